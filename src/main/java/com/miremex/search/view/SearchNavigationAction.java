/*
 * Shared base for the next-match and previous-match actions. It follows the tree viewer's
 * selection and enables itself only for a non-empty structured selection. A disabled flag
 * overrides that until the next results update. Subclasses read the protected view and selection
 * fields in run.
 */
package com.miremex.search.view;

import com.miremex.search.ISearchResultsListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

abstract class SearchNavigationAction extends Action
    implements ISearchResultsListener, ISelectionChangedListener {

  protected final SearchView view;
  protected StructuredSelection selection;
  private boolean disabled = false;

  public SearchNavigationAction(final SearchView view, final String text) {
    super(text);
    this.view = view;
  }

  public void selectionChanged(SelectionChangedEvent evt) {
    ISelection sel = evt.getSelection();
    if (sel instanceof StructuredSelection) {
      selection = (StructuredSelection) sel;
    }
    else {
      // Any selection that is not structured counts as no selection, which disables the action.
      selection = null;
    }
    updateEnabled();
  }

  private void updateEnabled() {
    setEnabled(selection != null && !selection.isEmpty());
  }

  /**
   * The flag survives later selection changes because setEnabled masks with it; only
   * resultsUpdated clears it.
   */
  public void disable() {
    disabled = true;
    updateEnabled();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Every call to setEnabled, from this class or any other caller, is forced to false while the
    // flag is set.
    super.setEnabled(!disabled && enabled);
  }

  @Override
  public void historyUpdated() {
  }

  @Override
  public void resultsUpdated() {
    // New results clear the flag first, so the recomputed state follows the current selection
    // again.
    disabled = false;
    updateEnabled();
  }
}
