/*
 * Exercises the Search view against Gui.MODEL. Before each test the model is loaded, the view and
 * its tree viewer are taken, and the whole workspace is searched for "order", so each test starts
 * from 7 matches. Toolbar actions are found by their text through action, and results are reached
 * through the search manager's map from element to property to entry. The view's current entry and
 * match index are read directly to see which match is shown, while the tests drive the tree, the
 * toolbar and the previous-searches menu.
 */
package com.miremex.search.view;

import static com.miremex.search.Gui.element;
import static com.miremex.search.Gui.load;
import static com.miremex.search.Gui.page;
import static com.miremex.search.Gui.run;
import static com.miremex.search.Gui.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.app.ModelTreeView;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.search.Gui;
import com.miremex.search.SearchManager;
import com.miremex.search.SearchResultEntry;
import com.miremex.views.search.ISearchLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 7 and 9: the Search view, its toolbar and its previous-searches menu. */
class SearchViewTest {

  private SearchView view;
  private TreeViewer viewer;

  @BeforeEach
  void setUp() {
    load(Gui.MODEL);
    view = Gui.view();
    // The view's selection provider is its tree viewer; it is cast so the tests can expand, select
    // and read tree items.
    viewer = (TreeViewer) view.getSite().getSelectionProvider();
    search("order");
  }

  private void search(String pattern) {
    run(() -> SearchManager.getSearchManager().search(List.of(MireMexWorkspace.getGlobalContext()), pattern, false,
        false, false));
  }

  private IAction action(String text) {
    return ui(() -> {
      for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
        if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
          return ((ActionContributionItem) item).getAction();
        }
      }
      // A missing action fails the test at once, instead of returning null and failing later with
      // a less clear error.
      throw new AssertionError("no action " + text);
    });
  }

  private SearchResultEntry entry(String element, String property) {
    // Results are looked up first by element, then by property name.
    return SearchManager.getSearchManager().getResults().get(element(element)).get(property);
  }

  /** The shown match as "element.property#index". */
  private String shown() {
    return ui(() -> view.currentEntry.getElement().getName() + "." + view.currentEntry.getPropertyNameMessage() + "#"
        + view.matchIndex);
  }

  @Test
  void searchFillsTheViewWithElementsAndTheirEntries() {
    // Only two levels are read: element rows, and their entry rows indented by two spaces. An
    // entry with more than one match shows its count, as Receive's label does with 2.
    List<String> rows = ui(() -> {
      viewer.expandAll();
      List<String> texts = new ArrayList<>();
      for (TreeItem item : viewer.getTree().getItems()) {
        texts.add(item.getText());
        for (TreeItem child : item.getItems()) {
          texts.add("  " + child.getText());
        }
      }
      return texts;
    });
    // Receive's label holds 2 matches, Ship's label and OrderService's source 1 each, and
    // Customer's three entries 3, which makes 7.
    assertEquals(List.of("Receive", "  label (2 matches)", "Ship", "  label", "OrderService", "  source", "Customer",
        "  addresses", "  tags", "  contact"), rows);
    assertEquals("\"order\" - 7 matches in Workspace", ui(view::getContentDescription));
  }

  @Test
  void doubleClickLocatesTheMatchForEveryListener() {
    List<String> told = new ArrayList<>();
    ISearchLocationListener listener = new ISearchLocationListener() {
      public void locate(Indicator mi, int type) {
        told.add(mi.getElement().getName() + " " + mi.getOffsetSection() + " " + type);
      }

      public void locate(OMAbstractModelElement element) {
        told.add(element.getName());
      }
    };
    List<Object> selected = new ArrayList<>();
    run(() -> {
      view.addLocationListener(listener);
      view.addSelectModelElementListener(selection -> selected.add(selection.getFirstElement()));
      // Selecting the entry and firing DefaultSelection is how a double-click reaches the view.
      viewer.setSelection(new StructuredSelection(entry("Flow/Ship", "label")), true);
      viewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());
    });
    assertEquals("Graphical editor of Flow, showing Ship", ShowInGEAction.getLastOpened());
    // Locating Ship's label opens the graphical editor of its parent Flow and tells the listener
    // about the indicator. It also gives the entry to the model element listener, selects Ship in
    // the model tree and shows the Properties view.
    assertEquals(List.of("Ship 9 2"), told);
    assertSame(entry("Flow/Ship", "label"), selected.get(0));
    ModelTreeView tree = (ModelTreeView) page().findView(ModelTreeView.ID);
    assertSame(element("Flow/Ship"), ui(() -> ((IStructuredSelection) tree.getViewer().getSelection()).getFirstElement()));
    assertTrue(ui(() -> page().findView("org.eclipse.ui.views.PropertySheet") != null));

    // a Java class opens in the Java editor; an element node is located without a match
    run(() -> view.locate(entry("OrderService", "source"), 0));
    assertEquals("Java editor of OrderService", ShowInJavaEditorAction.getLastOpened());
    run(() -> view.locate(element("Customer"), 0));
    assertEquals(List.of("Ship 9 2", "OrderService 5 1", "Customer"), told);
    // The listener is removed at the end so it gets no calls from later tests.
    run(() -> view.removeLocationListener(listener));
  }

  @Test
  void nextAndPreviousStepWithinAnEntryThenAcrossEntriesAndWrap() {
    IAction next = action(com.miremex.search.resources.Messages.showNextMatch);
    IAction previous = action(com.miremex.search.resources.Messages.showPreviousMatch);
    assertFalse(ui(next::isEnabled));

    run(() -> viewer.setSelection(new StructuredSelection(element("Flow/Receive"))));
    assertTrue(ui(next::isEnabled));
    // Next steps through the matches of one entry by index first: Receive's label has #0 and #1,
    // and only then does it move on to Ship's label.
    run(next::run);
    assertEquals("Receive.label#0", shown());
    run(next::run);
    assertEquals("Receive.label#1", shown());
    run(next::run);
    assertEquals("Ship.label#0", shown());
    run(previous::run);
    assertEquals("Receive.label#1", shown());
    run(previous::run);
    // Two steps back from Receive#1 reach Receive#0 and then wrap to the last match, Customer's
    // contact; Next from there wraps forward to the first match.
    run(previous::run);
    assertEquals("Customer.contact#0", shown());
    run(next::run);
    assertEquals("Receive.label#0", shown());
  }

  @Test
  void expandAllAndCollapseAll() {
    run(action(com.miremex.search.resources.Messages.expandAll)::run);
    // Expand All leaves the four element rows expanded: Receive, Ship, OrderService and Customer.
    assertEquals(4, ui(() -> viewer.getExpandedElements().length));
    run(action(com.miremex.search.resources.Messages.collapseAll)::run);
    assertEquals(0, ui(() -> viewer.getExpandedElements().length));
  }

  @Test
  void runAgainFindsTheChangedModel() {
    // Customer's name2 adds two more matches, which turn 7 into 9 once the current search is run
    // again on the changed model.
    run(() -> ((AbstractModelElement) element("Customer")).setPropertyValue("name2", "Order Order"));
    run(action(com.miremex.search.resources.Messages.runCurrentSearchAgain)::run);
    assertEquals("\"order\" - 9 matches in Workspace", ui(view::getContentDescription));
    assertEquals(2, entry("Customer", "name2").getMatchCount());
  }

  @Test
  void previousSearchesMenuSwitchesSearchesAndClearsTheHistory() {
    // A second search makes "ship", with 2 matches, the current search and puts it above "order"
    // in the menu.
    search("ship");
    IAction previous = action(com.miremex.search.resources.Messages.showPreviousSearches);
    List<String> items = ui(() -> {
      Menu menu = previous.getMenuCreator().getMenu(viewer.getControl());
      List<String> texts = new ArrayList<>();
      for (MenuItem item : menu.getItems()) {
        // A checked radio item is marked with an asterisk, so the current search can be seen in
        // the list.
        texts.add(item.getText() + (item.getSelection() ? " *" : ""));
      }
      // as SWT fires a radio choice: first the item losing its check, then the chosen one
      menu.getItem(0).setSelection(false);
      menu.getItem(0).notifyListeners(SWT.Selection, new Event());
      menu.getItem(1).setSelection(true);
      menu.getItem(1).notifyListeners(SWT.Selection, new Event());
      return texts;
    });
    // The menu lists the two searches newest first with the current one checked, then a separator
    // with empty text, then History and Clear History.
    assertEquals(List.of("\"ship\" - 2 matches in Workspace *", "\"order\" - 7 matches in Workspace", "",
        com.miremex.search.resources.Messages.history, com.miremex.search.resources.Messages.clearHistory), items);
    assertEquals("\"order\" - 7 matches in Workspace", ui(view::getContentDescription));

    run(() -> {
      Menu menu = previous.getMenuCreator().getMenu(viewer.getControl());
      // Item 4, Clear History, empties the history: the view loses its description and rows, and
      // the previous-searches and Expand All actions are turned off.
      menu.getItem(4).notifyListeners(SWT.Selection, new Event());
    });
    assertEquals("", ui(view::getContentDescription));
    assertEquals(0, ui(() -> viewer.getTree().getItemCount()));
    assertFalse(ui(previous::isEnabled));
    assertFalse(ui(action(com.miremex.search.resources.Messages.expandAll)::isEnabled));
  }
}
