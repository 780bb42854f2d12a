/*
 * Eclipse view that shows the search manager's current results as a tree of model elements and
 * their matching property entries, and lets the user step through the matches. createPartControl
 * builds the viewer, creates the toolbar actions and registers the view and those actions with the
 * search manager, whose resultsUpdated callback reloads the content provider; dispose unregisters
 * the same set. locate is the central step: it selects an entry, opens a graphical editor, a Java
 * editor or the property sheet for the chosen match, and notifies location and selection
 * listeners. The leaf helpers walk the content provider's tree, and the nested Iterator walks all
 * matches in tree order, computing each match's cumulative replacement shift.
 */
package com.miremex.search.view;

import com.miremex.ImageManager;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.internal.util.PropertyEntryLabelProvider;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.objectmodel.support.search.SearchIndicator;
import com.miremex.search.ISearchResultsListener;
import com.miremex.search.SearchManager;
import com.miremex.search.SearchPlugin;
import com.miremex.search.SearchResultEntry;
import com.miremex.search.resources.Messages;
import com.miremex.views.IModelElementsView;
import com.miremex.views.ISelectModelElementListener;
import com.miremex.views.SelectModelElementObserver;
import com.miremex.views.modeltree.ModelTreeViewDecoratingProvider;
import com.miremex.views.properties.tabbed.PropertySheetPage;
import com.miremex.views.search.ISearchLocationListener;
import com.miremex.views.search.ISearchLocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class SearchView extends ViewPart
    implements ISearchResultsListener, IModelElementsView, ISearchLocationProvider {

  /**
   * The ID of the view as specified by the extension.
   */
  public static final String ID = "com.miremex.search.view.SearchView";
  /**
   * Longest search name passed to the search manager when formatting the view's content
   * description and the history lists.
   */
  static final int maxNameLength = 50;
  /**
   * Null until createPartControl runs; most methods below assume it has been created.
   */
  private TreeViewer viewer = null;
  /**
   * Package-private because the navigation actions query the tree through it; created in init so
   * it exists before createPartControl installs it.
   */
  SearchViewContentProvider contentProvider;
  private ShowNextMatchAction nextAction;
  private ShowPreviousMatchAction previousAction;
  private ExpandAllAction expandAction;
  private CollapseAllAction collapseAction;
  private SearchAgainAction searchAgainAction;
  private PreviousSearchesAction previousSearchesAction;
  /**
   * Additions and removals synchronize on this list.
   */
  private final List<ISearchLocationListener> locationListeners
      = new ArrayList<ISearchLocationListener>();
  /**
   * Built-in listener, registered in createPartControl, that pushes the located element into the
   * Properties view.
   */
  private final ISearchLocationListener locationListener = new ISearchLocationListener() {

    @Override
    public void locate(Indicator mi, int type) {
      // Only a property location reacts here; for a Java source location locateIndicator has
      // already opened the editor.
      switch (type) {
        // property location
        case 2:
          selectInPropertySheet(ModelUtilities.getSelectableElement(mi.getElement()));
          break;
      }
    }

    @Override
    public void locate(OMAbstractModelElement element) {
      selectInPropertySheet(element);
    }

    // Looks up the Properties view on the active page and hands its tabbed page a one-element
    // selection; locateIndicator and locateElement call showView for that view before notifying
    // listeners.
    private void selectInPropertySheet(OMAbstractModelElement element) {
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      IViewPart propSheet = page.findView(IPageLayout.ID_PROP_SHEET);
      PropertySheetPage pp = (PropertySheetPage) propSheet.getAdapter(PropertySheetPage.class);
      pp.selectionChanged(propSheet, new StructuredSelection(element));
    }
  };
  /**
   * Entry most recently located, or null; the navigation actions compare the selection against it
   * to decide whether to step within the entry or move on.
   */
  SearchResultEntry currentEntry = null;
  /**
   * Index within currentEntry of the match last located.
   */
  int matchIndex;
  private final SelectModelElementObserver selectObserver = new SelectModelElementObserver();

  /**
   * Shared empty map handed to the content provider when there are no queries, so the provider is
   * never given null.
   */
  private static final Map<OMAbstractModelElement, Map<String, SearchResultEntry>> emptyResults =
      Collections.emptyMap();

  public SearchView() {
  }

  @Override
  public void dispose() {
    super.dispose();
    final SearchManager mgr = SearchManager.getSearchManager();
    mgr.removeListener(this);
    mgr.removeListener(previousAction);
    mgr.removeListener(nextAction);
    mgr.removeListener(searchAgainAction);
    mgr.removeListener(previousSearchesAction);
    mgr.removeListener(expandAction);
    mgr.removeListener(collapseAction);
    viewer.removeSelectionChangedListener(nextAction);
    viewer.removeSelectionChangedListener(previousAction);
  }

  @Override
  public void init(IViewSite site) throws PartInitException {
    // The content provider must exist before createPartControl, which installs it in the viewer.
    super.init(site);
    contentProvider = new SearchViewContentProvider();
  }

  /**
   * Compares by identity, not equals; returns -1 when the object is absent.
   */
  private static int indexOf(Object[] a, Object obj) {
    for (int i = 0; i < a.length; i++) {
      if (obj == a[i]) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Must run after the viewer exists, because the expand and collapse actions keep the viewer they
   * receive here.
   */
  private void createActions() {
    nextAction = new ShowNextMatchAction(this);
    previousAction = new ShowPreviousMatchAction(this);
    expandAction = new ExpandAllAction(viewer);
    collapseAction = new CollapseAllAction(viewer);
    searchAgainAction = new SearchAgainAction(this);
    previousSearchesAction = new PreviousSearchesAction();
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize it.
   */
  public void createPartControl(Composite parent) {
    // Zero margins and spacing in a single column let the tree fill the whole view.
    panel = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.numColumns = 1;
    panel.setLayout(gridLayout);
    //Create the viewer
    viewer = new TreeViewer(panel, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
    viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    viewer.addDoubleClickListener(new SearchDoubleClickListener());
    viewer.setContentProvider(contentProvider);
    viewer.setLabelProvider(
        new ModelTreeViewDecoratingProvider(new SearchResultLabelProvider()));
    final WorkspaceContext globalContext = MireMexWorkspace.getGlobalContext();
    viewer.setInput(globalContext);

    //Set the selection provider
    getSite().setSelectionProvider(viewer);

    //Setup actions
    createActions();
    // Registered only after createActions, since the action fields are null before that.
    viewer.addSelectionChangedListener(nextAction);
    viewer.addSelectionChangedListener(previousAction);

    // Loads any results that already exist before the view starts listening for updates.
    resultsUpdated();

    // dispose removes exactly this set of listeners.
    SearchManager mgr = SearchManager.getSearchManager();
    mgr.addListener(this);
    mgr.addListener(previousAction);
    mgr.addListener(nextAction);
    mgr.addListener(searchAgainAction);
    mgr.addListener(previousSearchesAction);
    mgr.addListener(expandAction);
    mgr.addListener(collapseAction);

    //Setup toolbar
    fillToolBar();

    addLocationListener(locationListener);

    PlatformUI.getWorkbench().getHelpSystem().setHelp(panel, "com.miremex.core.SearchView");
  }

  private void fillToolBar() {
    IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();

    toolbarManager.add(nextAction);
    toolbarManager.add(previousAction);
    toolbarManager.add(new Separator());
    toolbarManager.add(expandAction);
    toolbarManager.add(collapseAction);
    toolbarManager.add(new Separator());
    toolbarManager.add(searchAgainAction);
    toolbarManager.add(previousSearchesAction);
  }

  public void setFocus() {
    // The panel is null if the part control has not been created yet.
    if (panel != null) {
      panel.setFocus();
    }
  }

  private class SearchDoubleClickListener implements IDoubleClickListener {
    public void doubleClick(DoubleClickEvent evt) {
      if (evt.getSelection() instanceof IStructuredSelection) {
        IStructuredSelection selection = (IStructuredSelection) evt.getSelection();
        assert selection.size() == 1;
        Object obj = selection.getFirstElement();
        // Match number 0 shows the first match of a double-clicked entry.
        locate(obj, 0);
      }
    }
  }

  /**
   * For a SearchResultEntry this selects it, shows the requested match and returns its indicator.
   * For a model element it shows that element in the property sheet, and anything else clears the
   * current entry and the selection; in both cases it returns null. matchNum must lie between 0
   * and the entry's match count minus one, or be -1.
   */
  Indicator locate(Object obj, int matchNum) {
    Indicator mi = null;
    final ISelection oldsel = viewer.getSelection();
    if (obj instanceof SearchResultEntry) {
      SearchResultEntry entry = (SearchResultEntry) obj;
      OMAbstractModelElement element = entry.getElement();
      if (element instanceof OMAbstractGraphicalElement) {
        openGraphicalEditor((OMAbstractGraphicalElement) element);
      }
      currentEntry = (SearchResultEntry) obj;
      // -1 selects the last match of the entry
      if (matchNum == -1) {
        // For example, an entry with 3 matches and matchNum -1 shows match 2.
        matchNum = currentEntry.getMatchCount() - 1;
      }
      // The tree selection is set only when it differs, so stepping through the matches of one
      // entry leaves the selection alone; the true flag scrolls the entry into view.
      if (!(oldsel instanceof IStructuredSelection) || oldsel.isEmpty()
          || ((IStructuredSelection) oldsel).getFirstElement() != obj) {
        viewer.setSelection(new StructuredSelection(obj), true);
      }
      mi = currentEntry.getMatchIndicators().get(matchNum);
      locateIndicator(mi);
      matchIndex = matchNum;
    }
    else {
      // A graphical element opens its editor and is then also shown in the property sheet through
      // the model-element branch.
      if (obj instanceof AbstractGraphicalElement) {
        openGraphicalEditor((AbstractGraphicalElement) obj);
      }
      if (obj instanceof AbstractModelElement) {
        locateElement((AbstractModelElement)obj);
      }
      else {
        currentEntry = null;
        if (oldsel != null && !oldsel.isEmpty()) {
          viewer.setSelection(StructuredSelection.EMPTY);
        }
      }
    }

    // The cast relies on the tree viewer returning a structured selection.
    selectObserver.notifyListeners((IStructuredSelection) viewer.getSelection());

    return mi;
  }

  private static void openGraphicalEditor(OMAbstractGraphicalElement element) {
    // Without a container no editor is opened.
    OMAbstractContainerElement container = ModelUtilities.getContainer(element);
    if (container != null) {
      ShowInGEAction.openGraphicalEditor(container, element);
    }
  }

  public void addSelectModelElementListener(ISelectModelElementListener listener) {
    selectObserver.addSelectModelElementListener(listener);
  }

  public void removeSelectModelElementListener(ISelectModelElementListener listener) {
    selectObserver.removeSelectModelElementListener(listener);
  }

  @Override
  public void resultsUpdated() {
    SearchManager mgr = SearchManager.getSearchManager();
    if (mgr.hasQueries()) {
      // The search name is shortened to maxNameLength before it becomes the view's content
      // description.
      setResults(true, mgr.getResults(), mgr.formatSearchName(maxNameLength, true));
    }
    else {
      setResults(false, null, null);
    }
  }

  @Override
  public void historyUpdated() {
    // overriden actions handle it
  }

  void setResults(boolean hasResults, Map<OMAbstractModelElement,
                        Map<String, SearchResultEntry>> results, String name) {
    // Without results the provider gets the shared empty map and the description becomes empty.
    contentProvider.setSearchResults(hasResults ? results : emptyResults);
    setContentDescription(hasResults ? name : "");
    // Clearing currentEntry and the selection restarts navigation; the empty selection also
    // reaches the navigation actions, which disable themselves.
    currentEntry = null;
    viewer.setSelection(StructuredSelection.EMPTY);
    viewer.refresh();
    if (hasResults && results.size() > 0) {
      // Scrolls the first leaf into view only when there is at least one result.
      viewer.reveal(getFirstLeaf(viewer.getInput()));
    }
  }

  /**
   * Follows the first child down until it reaches a node without children; for example, input,
   * then element A, then entries e1 and e2, yields e1. If the input has no children, the input
   * itself is returned.
   */
  Object getFirstLeaf(final Object pObj) {
    Object child = pObj;
    while (contentProvider.hasChildren(child)) {
      child = contentProvider.getChildren(child)[0];
    }
    return child;
  }

  /**
   * Mirror of getFirstLeaf: follows the last child at each level.
   */
  Object getLastLeaf(final Object pObj) {
    Object obj = pObj;
    while (contentProvider.hasChildren(obj)) {
      Object[] ch = contentProvider.getChildren(obj);
      obj = ch[ch.length - 1];
    }
    return obj;
  }

  /**
   * Climbs toward the root until a level has an earlier sibling, then returns that sibling's last
   * leaf. From the very first leaf it wraps around to the last leaf of the whole tree.
   */
  Object getPreviousLeaf(final Object pObj) {
    Object obj = pObj;
    Object parent = contentProvider.getParent(obj);
    while (parent != null) {
      Object[] ch = contentProvider.getChildren(parent);
      int index = indexOf(ch, obj);
      if (index > 0) {
        return getLastLeaf(ch[index - 1]);
      }
      obj = parent;
      parent = contentProvider.getParent(obj);
    }
    return getLastLeaf(viewer.getInput());
  }

  /**
   * Climbs until a level has a later sibling and returns that sibling's first leaf; past the last
   * leaf it wraps around to the first leaf of the tree.
   */
  Object getNextLeaf(final Object pObj) {
    Object obj = pObj;
    Object parent = contentProvider.getParent(obj);
    while (parent != null) {
      Object[] ch = contentProvider.getChildren(parent);
      int index = indexOf(ch, obj);
      if (index < ch.length - 1) {
        return getFirstLeaf(ch[index + 1]);
      }
      obj = parent;
      parent = contentProvider.getParent(obj);
    }
    return getFirstLeaf(viewer.getInput());
  }

  public void addLocationListener(ISearchLocationListener listener) {
    // Null is rejected, and a listener that is already registered is not added twice.
    if (listener == null) {
      throw new IllegalArgumentException("listener is null");
    }

    synchronized (locationListeners) {
      if (!locationListeners.contains(listener)) {
        locationListeners.add(listener);
      }
    }
  }

  public void removeLocationListener(ISearchLocationListener listener) {
    synchronized (locationListeners) {
      locationListeners.remove(listener);
    }
  }

  /**
   * Makes the indicator active, opens the view that fits its location, then tells every location
   * listener the location type. A property location takes precedence over a Java source location.
   */
  private void locateIndicator(Indicator mi) {
    System.out.println("SearchView.locate(" + mi + ")");
    IndicatorManager.setActiveIndicator(mi);
    // -1: no location, 1: Java source, 2: property
    int locationType = -1;
    if (mi.hasPropertyLocation()) {
      locationType = 2;
      try {
        getSite().getPage().showView(IPageLayout.ID_PROP_SHEET);
      }
      catch (PartInitException e) {
        // A failure to open the property sheet is only printed, and the listeners are still
        // notified.
        e.printStackTrace();
      }
    }
    else if (mi.hasJavaSourceLocation()) {
      locationType = 1;
      OMAbstractModelElement selectable = ModelUtilities.getSelectableElement(mi.getElement());
      // A JavaClass goes to the overload that takes the class; any other selectable element is
      // opened with a null third argument.
      if (selectable instanceof JavaClass) {
        ShowInJavaEditorAction.openJavaEditor(getSite().getPage(), (JavaClass) selectable);
      }
      else {
        ShowInJavaEditorAction.openJavaEditor(getSite().getPage(), selectable, null);
      }
    }

    // Listeners are notified after the view or editor is opened, so the built-in listener can find
    // the Properties view.
    for (java.util.Iterator<ISearchLocationListener> it = locationListeners.iterator(); it.hasNext(); ) {
      ISearchLocationListener listener = it.next();
      listener.locate(mi, locationType);
    }
  }

  /**
   * Always brings up the property sheet, resolves the element's selectable form and passes it to
   * each listener's element overload.
   */
  private void locateElement(OMAbstractModelElement element) {
    System.out.println("SearchView.locate(" + element + ")");
    try {
      getSite().getPage().showView(IPageLayout.ID_PROP_SHEET);
    }
    catch (PartInitException e) {
      e.printStackTrace();
    }
    OMAbstractModelElement el = ModelUtilities.getSelectableElement(element);
    for (java.util.Iterator<ISearchLocationListener> it = locationListeners.iterator(); it.hasNext(); ) {
      ISearchLocationListener listener = it.next();
      listener.locate(el);
    }
  }

  /**
   * Labels each entry with its property name and, when it has more than one match, with the match
   * count formatted through matchesFound; every entry gets the Property object image.
   */
  private static class SearchResultLabelProvider extends PropertyEntryLabelProvider<SearchResultEntry> {
    protected SearchResultLabelProvider() {
      super(SearchResultEntry.class);
    }

    protected String describe(SearchResultEntry entry) {
      int count = entry.getMatchIndicators().size();
      if (count > 1) {
        return String.format(Messages.matchesFound, entry.getPropertyNameMessage(), count);
      }
      else {
        return entry.getPropertyNameMessage();
      }
    }

    protected Image getEntryImage(SearchResultEntry entry) {
      return getImage(MIREMEX_IMAGE_MANAGER.findImage("Property", ImageManager.ImageType.OBJECT));
    }

    protected Image getElementImage(Object element) {
      return getEntryImage((SearchResultEntry) element);
    }

    protected String getElementText(Object element) {
      return describe((SearchResultEntry) element);
    }
  }

  /**
   * Static, so it is created once from the search plugin's bundle when the class loads.
   */
  static final ImageManager imageManager = ImageManager.getInstance(SearchPlugin.getDefault().getBundle());

  static void setActionImages(Action action, String imageName) {
    // The enabled descriptor serves as the hover image too; the disabled image is looked up with
    // the last flag set to false.
    ImageDescriptor enabled = imageManager.findImage(imageName, ImageManager.ImageType.ACTION_BAR, false, true);
    action.setImageDescriptor(enabled);
    action.setHoverImageDescriptor(enabled);
    ImageDescriptor disabled = imageManager.findImage(imageName, ImageManager.ImageType.ACTION_BAR, false, false);
    action.setDisabledImageDescriptor(disabled);
  }

  private Composite panel;

  public Iterator iterator() {
    return new Iterator();
  }

  /**
   * Walks every match of every entry in tree order without wrapping around. entry and matchIndex
   * point to the next match to return, while current and currentIndex hold the one last returned.
   */
  public final class Iterator implements java.util.Iterator<SearchIndicator> {
    private SearchResultEntry entry;
    private int matchIndex;
    private SearchResultEntry current;
    private int currentIndex;

    private Iterator() {
      // Starts at the first leaf and skips forward if that leaf is not an entry.
      advanceToEntry(getFirstLeaf(viewer.getInput()));
      current = null;
      currentIndex = -1;
    }

    /**
     * Skips leaves that are not entries; when the tree runs out, entry becomes null and matchIndex
     * becomes -1, which ends the iteration.
     */
    private void advanceToEntry(Object pObj) {
      Object obj = pObj;
      while (obj != null && !(obj instanceof SearchResultEntry)) {
        obj = findNextLeaf(obj);
      }
      entry = (SearchResultEntry) obj;
      matchIndex = entry != null ? 0 : -1;
    }

    /**
     * Same climb as getNextLeaf, but it returns null after the last leaf instead of wrapping,
     * which lets the iteration end.
     */
    private Object findNextLeaf(final Object pObj) {
      Object obj = pObj;
      Object parent = contentProvider.getParent(obj);
      while (parent != null) {
        Object[] ch = contentProvider.getChildren(parent);
        int index = indexOf(ch, obj);
        if (index < ch.length - 1) {
          return getFirstLeaf(ch[index + 1]);
        }
        obj = parent;
        parent = contentProvider.getParent(obj);
      }
      return null;
    }

    /**
     * Re-locates in the view the match most recently returned by next; before any call to next
     * there is nothing to show.
     */
    public void showPrevious() {
      if (current == null) {
        throw new NoSuchElementException("Call next() before calling this method");
      }
      locate(current, currentIndex);
    }

    @Override
    public boolean hasNext() {
      return entry != null;
    }

    @Override
    public SearchIndicator next() {
      if (!hasNext()) {
        throw new NoSuchElementException("Check hasNext() before calling this method");
      }
      current = entry;
      currentIndex = matchIndex;
      List<SearchIndicator> matchIndicators = current.getMatchIndicators();
      // The cursor first moves to the next match of the same entry, and only after that entry's
      // last match to the next entry.
      if (matchIndex + 1 < matchIndicators.size()) {
        matchIndex++;
      }
      else {
        advanceToEntry(findNextLeaf(entry));
      }

      // Example: if matches 0 and 1 have shifts 3 and -1, match 2 gets a sum shift of 2. This is
      // the offset left by the earlier replacements in the same text, that is the same record and
      // field of the property.
      SearchIndicator match = matchIndicators.get(currentIndex);
      int sum = 0;
      for (int i = 0; i < currentIndex; i++) {
        SearchIndicator earlier = matchIndicators.get(i);
        if (earlier.getRecordIndex() == match.getRecordIndex() && earlier.getFieldIndex() == match.getFieldIndex()) {
          sum += earlier.getReplacementShift();
        }
      }
      match.setSumShift(sum);

      return match;
    }

    @Override
    public void remove() {
      // Removal is not supported.
      throw new UnsupportedOperationException();
    }
  }

  /**
   * The two navigation actions stay disabled until resultsUpdated clears their flag; the expand
   * and collapse actions are not touched.
   */
  public void disableForCurrentSearchResults() {
    previousAction.disable();
    nextAction.disable();
    searchAgainAction.disable();
    previousSearchesAction.disable();
  }
}
