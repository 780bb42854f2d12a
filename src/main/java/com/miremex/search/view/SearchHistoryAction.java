/*
 * Menu action that opens a dialog listing the formatted search history with the current search
 * preselected. On OK it hands the removed searches and any changed history limit back to the
 * search manager.
 */
package com.miremex.search.view;

import com.miremex.search.SearchManager;
import com.miremex.search.SearchPlugin;
import com.miremex.search.resources.Messages;
import com.miremex.search.ui.SearchHistorySelectionDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

class SearchHistoryAction extends Action {

  public SearchHistoryAction() {
    super();
    setText(Messages.history);
  }

  public void run() {
    SearchHistorySelectionDialog dlg = new SearchHistorySelectionDialog(
        SearchPlugin.getActiveWorkbenchShell(),
        SearchManager.getSearchManager().formatHistory(SearchView.maxNameLength, false));
    dlg.setInitialSelection(SearchManager.getSearchManager().getCurrentSearchIndex());
    // Nothing changes unless the dialog is confirmed; a result with zero entries or more than one
    // entry is also ignored.
    if (dlg.open() == Window.OK) {
      Object[] objs = dlg.getResult();
      if (objs != null && objs.length == 1) {
        // The single result is the index of the search the user chose, and it is passed both with
        // the removals and with a new limit.
        Integer selIndex = (Integer) objs[0];
        SearchManager.getSearchManager().removeFromHistory(
            dlg.getRemovedSearchIndices(), selIndex);
        // setHistoryLimit is called only when the dialog's limit differs from the manager's
        // current limit.
        if (dlg.getHistoryLimit() != SearchManager.getSearchManager().getHistoryLimit()) {
          SearchManager.getSearchManager().setHistoryLimit(dlg.getHistoryLimit(), selIndex);
        }
      }
    }
  }
}
