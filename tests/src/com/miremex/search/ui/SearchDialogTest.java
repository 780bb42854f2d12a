/*
 * Checks the search dialog, the previous-searches dialog and the settings saved at shutdown
 * against the shared model Gui.MODEL, which is loaded again before each test; any dialog left open
 * is closed after each test. Dialogs are opened with openSearchDialog or found by title with
 * shell, and filled in with type, check and click. Results are read from the Search view's content
 * description, the search manager's history and the plug-in's stored settings. The two tests that
 * change the history limit set it back to its default at the end, so later tests see the default
 * again.
 */
package com.miremex.search.ui;

import static com.miremex.search.Gui.button;
import static com.miremex.search.Gui.check;
import static com.miremex.search.Gui.click;
import static com.miremex.search.Gui.element;
import static com.miremex.search.Gui.find;
import static com.miremex.search.Gui.load;
import static com.miremex.search.Gui.openSearchDialog;
import static com.miremex.search.Gui.page;
import static com.miremex.search.Gui.run;
import static com.miremex.search.Gui.shell;
import static com.miremex.search.Gui.type;
import static com.miremex.search.Gui.ui;
import static com.miremex.search.Gui.waitClosed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.app.ModelTreeView;
import com.miremex.search.Gui;
import com.miremex.search.SearchManager;
import com.miremex.search.SearchPlugin;
import com.miremex.search.action.SearchAction.SearchQueryHistory;
import com.miremex.search.preferences.SearchPreferenceConstants;
import com.miremex.search.resources.Messages;
import com.miremex.search.view.SearchView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

/** Job 1 (the search dialog), job 8 (the history dialog) and job 12 (settings kept across restarts). */
class SearchDialogTest {

  @BeforeEach
  void setUp() {
    load(Gui.MODEL);
  }

  @AfterEach
  void tearDown() {
    Gui.closeDialogs();
  }

  /** Fills in the open search dialog and presses Search. */
  private static void search(Shell dialog, String pattern, boolean selectionScope) {
    // The second check box switches regular expressions; clearing it makes the pattern plain text,
    // and pressing Search is expected to close the dialog.
    check(find(dialog, Button.class, 1), false);
    type(find(dialog, Combo.class, 0), pattern);
    if (selectionScope) {
      check(button(dialog, Messages.selection), true);
    }
    click(button(dialog, Messages.search));
    waitClosed(dialog);
  }

  private static String description() {
    return ui(() -> ((SearchView) page().findView(SearchView.ID)).getContentDescription());
  }

  @Test
  void searchMenuItemSearchesTheWorkspaceAndKeepsThePattern() {
    Shell dialog = openSearchDialog();
    check(find(dialog, Button.class, 0), false);
    search(dialog, "order", false);
    // With the first check box cleared the search ignores case, and that choice is stored along
    // with the pattern.
    assertEquals("\"order\" - 7 matches in Workspace", description());
    assertEquals("order", SearchQueryHistory.getPatternCache()[0]);
    assertFalse(SearchQueryHistory.isCaseSensitive());

    // the dialog comes back with the last pattern chosen
    dialog = openSearchDialog();
    assertEquals("order", ui(find(dialog, Combo.class, 0)::getText));
    click(button(dialog, "Cancel"));
  }

  @Test
  void buttonsFollowThePatternAndSelectionScopeNeedsTreeNodes() {
    // With the Search view active instead of the model tree, no tree nodes are selected, so the
    // Selection scope starts disabled.
    run(() -> page().activate(page().findView(SearchView.ID)));
    Shell dialog = openSearchDialog();
    Button search = button(dialog, Messages.search);
    Button replace = button(dialog, Messages.replace2);
    assertFalse(ui(button(dialog, Messages.selection)::isEnabled));

    check(find(dialog, Button.class, 1), true);
    // With regular expressions on, "(order" does not compile: Search and Replace are both turned
    // off and the third Label shows the parser's message.
    type(find(dialog, Combo.class, 0), "(order");
    assertFalse(ui(search::isEnabled));
    assertFalse(ui(replace::isEnabled));
    assertTrue(ui(() -> find(dialog, Label.class, 2).getText()).startsWith("Unclosed group"));

    // An empty pattern can still be searched but not replaced.
    type(find(dialog, Combo.class, 0), "");
    assertTrue(ui(search::isEnabled));
    assertFalse(ui(replace::isEnabled));

    // the panel disposed on its own keeps its last pattern
    type(find(dialog, Combo.class, 0), "ord");
    SearchComposite panel = find(dialog, SearchComposite.class, 0);
    run(panel::dispose);
    assertEquals("ord", panel.getPattern());
    click(button(dialog, "Cancel"));
  }

  @Test
  void selectionScopeSearchesEachSelectedSubtreeOnce() {
    // Flow, its child Flow/Ship and Customer are selected. Ship already lies inside Flow, so
    // treating it as a root of its own would count its matches twice.
    ui(() -> {
      ModelTreeView tree = (ModelTreeView) page().showView(ModelTreeView.ID);
      tree.getViewer().setSelection(new StructuredSelection(
          List.of(element("Flow"), element("Flow/Ship"), element("Customer"))));
      return null;
    });
    Shell dialog = openSearchDialog();
    search(dialog, "order", true);
    // OrderService, a top-level element outside the selection, holds one of the workspace's seven
    // matches, which leaves 6.
    assertEquals("\"order\" - 6 matches in Selection", description());
    assertTrue(SearchQueryHistory.isScopeSelectionOrWorkspace());
  }

  @Test
  void historyDialogRemovesSearchesChoosesOneAndChangesTheSize() {
    SearchManager manager = SearchManager.getSearchManager();
    for (String pattern : new String[] {"q1", "q2", "q3"}) {
      // Three searches make q3 the newest. The history dialog lists the newest first, so row 0,
      // selected on opening, is q3.
      run(() -> manager.search(List.of(com.miremex.objectmodel.elements.MireMexWorkspace.getGlobalContext()),
          pattern, false, false, false));
    }
    SearchView view = Gui.view();
    run(() -> {
      for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
        if (item instanceof ActionContributionItem
            && Messages.showPreviousSearches.equals(((ActionContributionItem) item).getAction().getText())) {
          // The action opens a modal dialog, so it is posted for later and the test goes on to
          // find the dialog by its title.
          org.eclipse.swt.widgets.Display.getDefault().asyncExec(((ActionContributionItem) item).getAction()::run);
        }
      }
    });
    Shell dialog = shell(Messages.previousSearches);
    org.eclipse.swt.widgets.List rows = find(dialog, org.eclipse.swt.widgets.List.class, 0);
    assertEquals(0, ui(rows::getSelectionIndex));
    click(button(dialog, Messages.remove));
    assertArrayEquals(new String[] {"\"q2\"", "\"q1\""}, ui(rows::getItems));

    Text size = find(dialog, Text.class, 0);
    // A size of 0 is refused and turns OK off; Restore Default puts back 10.
    type(size, "0");
    assertFalse(ui(button(dialog, "OK")::isEnabled));
    click(button(dialog, Messages.restoreDefault));
    assertEquals("10", ui(size::getText));
    type(size, "2");
    // Row 1 is q1. OK applies the limit 2 and shows the chosen search, which finds 0 matches in
    // this model.
    run(() -> rows.select(1));
    click(button(dialog, "OK"));
    waitClosed(dialog);

    assertArrayEquals(new String[] {"\"q2\"", "\"q1\""}, ui(() -> manager.formatHistory(50, false)));
    assertEquals("\"q1\" - 0 matches in Workspace", ui(view::getContentDescription));
    assertEquals(2, ui(manager::getHistoryLimit));
    // The limit is a stored preference, so it is reset for the tests that follow.
    run(() -> SearchPlugin.getDefault().getPreferenceStore().setToDefault(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT));
  }

  @Test
  void optionsAndPatternsAreSavedWithThePlugInsSettings() throws Exception {
    Shell dialog = openSearchDialog();
    check(find(dialog, Button.class, 0), true);
    search(dialog, "Ship", false);
    run(() -> SearchManager.getSearchManager().setHistoryLimit(7, 0));

    // what the workbench does when it shuts down
    IPath state = ui(() -> {
      PlatformUI.getDialogSettingsProvider(FrameworkUtil.getBundle(SearchPlugin.class)).saveDialogSettings();
      ((IPersistentPreferenceStore) SearchPlugin.getDefault().getPreferenceStore()).save();
      return SearchPlugin.getDefault().getStateLocation();
    });
    DialogSettings saved = new DialogSettings("Workbench");
    // Dialog settings are read from dialog_settings.xml in the plug-in's state location. The
    // newest pattern heads the history array, and the case-sensitive option chosen before the
    // search is stored as true.
    saved.load(state.append("dialog_settings.xml").toOSString());
    assertEquals("Ship", saved.getArray("history")[0]);
    assertTrue(saved.getBoolean("caseSensitive"));
    // The preference file is found from the parent of the state location, and the saved limit
    // appears in it as the key followed by =7.
    File prefs = state.removeLastSegments(1).append("org.eclipse.core.runtime/.settings/com.miremex.search.prefs").toFile();
    assertTrue(Files.readString(prefs.toPath()).contains(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT + "=7"));
    run(() -> SearchPlugin.getDefault().getPreferenceStore().setToDefault(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT));
  }
}
