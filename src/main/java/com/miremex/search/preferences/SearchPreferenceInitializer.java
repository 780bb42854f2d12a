/*
 * Registers 10 as the default for the search history limit in the search plugin's preference
 * store.
 */
package com.miremex.search.preferences;

import com.miremex.search.SearchPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class SearchPreferenceInitializer extends AbstractPreferenceInitializer {
    @Override
    public void initializeDefaultPreferences() {
        SearchPlugin.getDefault().getPreferenceStore().setDefault(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT, 10);
    }
}
