/*
 * Action that re-runs the current search: it first sets the view's results to empty, then asks the
 * search manager to run the search again. It is enabled only while the manager has queries.
 */
package com.miremex.search.view;

import com.miremex.search.ISearchResultsListener;
import com.miremex.search.SearchManager;
import com.miremex.search.resources.Messages;

import org.eclipse.jface.action.Action;

class SearchAgainAction extends Action implements ISearchResultsListener {
	private final SearchView searchView;

	public SearchAgainAction(SearchView searchView) {
		super();
		this.searchView = searchView;

		setText(Messages.runCurrentSearchAgain);
		SearchView.setActionImages(this, "search_again"); //$NON-NLS-1$

		resultsUpdated();
	}

	@Override
	public void run() {
		// Results are cleared before the new run starts, so the view does not show the previous
		// results meanwhile.
		searchView.setResults(false, null, null);
		SearchManager.getSearchManager().runCurrentSearchAgain();
	}

	public void resultsUpdated() {
		setEnabled(SearchManager.getSearchManager().hasQueries());
	}

	public void historyUpdated() {
	}

	public void disable() {
		setEnabled(false);
	}
}
