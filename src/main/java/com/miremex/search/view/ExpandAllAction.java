/*
 * Toolbar action that expands every node of the tree viewer it is given, and is enabled only while
 * the search manager reports queries.
 */
package com.miremex.search.view;

import com.miremex.search.ISearchResultsListener;
import com.miremex.search.SearchManager;
import com.miremex.search.resources.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.AbstractTreeViewer;

class ExpandAllAction extends Action implements ISearchResultsListener {

  private final AbstractTreeViewer viewer;

  public ExpandAllAction(AbstractTreeViewer viewer) {
    this.viewer = viewer;
    setText(Messages.expandAll);

    SearchView.setActionImages(this, "expandall");

    // Both listener callbacks run once here to set the enabled state before the view registers the
    // action with the search manager; only historyUpdated has an effect.
    resultsUpdated();
    historyUpdated();
  }

  public void run() {
    viewer.expandAll();
  }

  @Override
  public void historyUpdated() {
    // Runs again on every history change, so the action greys out once the search manager has no
    // queries left.
    setEnabled(SearchManager.getSearchManager().hasQueries());
  }

  @Override
  public void resultsUpdated() {
  }
}
