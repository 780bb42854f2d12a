/*
 * Feeds the search view's tree from a map of model elements to their property entries, keyed by
 * string. The overridden hooks expose the map's keys as the elements and each key's values as that
 * element's entries, and map an entry back to its element.
 */
package com.miremex.search.view;

import com.miremex.internal.util.PropertyEntryContentProvider;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.search.SearchResultEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SearchViewContentProvider extends PropertyEntryContentProvider<SearchResultEntry> {

  private Map<OMAbstractModelElement, Map<String, SearchResultEntry>> searchResults;

  public SearchViewContentProvider() {
    super(SearchResultEntry.class);
  }

  public void setSearchResults(Map<OMAbstractModelElement, Map<String, SearchResultEntry>> searchResult) {
    // The map is stored by reference, not copied, and the viewer has to be refreshed afterwards,
    // as SearchView.setResults does.
    this.searchResults = searchResult;
  }

  @Override
  protected OMAbstractModelElement getElementByPropertyEntry(SearchResultEntry entry) {
    return entry.getElement();
  }

  protected Set<OMAbstractModelElement> getElements() {
    // Before any results are set, the tree has no elements.
    return searchResults != null ? searchResults.keySet() : Collections.emptySet();
  }

  protected Collection<SearchResultEntry> getPropertyEntriesOfElement(OMAbstractModelElement element) {
    if (searchResults != null) {
      Map<String, SearchResultEntry> propEntries = searchResults.get(element);
      // An element missing from the map has no entries instead of causing an error.
      if (propEntries != null) {
        return propEntries.values();
      }
    }
    return Collections.emptyList();
  }

}
