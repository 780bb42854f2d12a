/*
 * Holds the match indicators that the search manager appends for one element property, so its
 * match count is just how many were added; an entry that ends with none is not kept in the
 * results.
 */
package com.miremex.search;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.search.SearchIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * One property of one model element, with the matches found in its value in text order.
 */
public class SearchResultEntry {

    private final OMAbstractModelElement element;
    private final String propertyName;
    /**
     * Starts empty and getMatchIndicators hands out this list itself, which is how the search code
     * adds each match.
     */
    private final List<SearchIndicator> matchIndicators = new ArrayList<SearchIndicator>();

    public SearchResultEntry(final OMAbstractModelElement element, final String propertyName) {
        this.element = element;
        this.propertyName = propertyName;
    }

    public OMAbstractModelElement getElement() {
        return element;
    }

    public List<SearchIndicator> getMatchIndicators() {
        return matchIndicators;
    }

    public int getMatchCount() {
        return matchIndicators.size();
    }

    /**
     * Returns the property name exactly as given to the constructor; the search copies it into
     * each match indicator.
     */
    public String getPropertyNameMessage() {
        return propertyName;
    }
}
