package com.miremex.search;

/**
 * Told by the search manager when the current results or the search history change.
 */
public interface ISearchResultsListener {

    /**
     * The current search's results were replaced, or no search is current any more.
     */
    public void resultsUpdated();

    /**
     * The list of past searches or the current search index changed.
     */
    public void historyUpdated();
}
