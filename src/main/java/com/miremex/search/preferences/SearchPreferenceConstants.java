package com.miremex.search.preferences;

public class SearchPreferenceConstants {
    /**
     * This key holds the maximum number of searches kept in history.
     */
    public static final String SEARCH_HISTORY_LIMIT = "SearchHistoryLimit";

    private SearchPreferenceConstants() { // suppress default constructor to prevent instantiation
    }
}
