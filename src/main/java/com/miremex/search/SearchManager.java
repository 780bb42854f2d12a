package com.miremex.search;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.search.SearchIndicator;
import com.miremex.search.preferences.SearchPreferenceConstants;
import com.miremex.search.resources.Messages;
import com.miremex.util.ValueListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs searches over the model's property values and keeps the history of searches, newest
 * first. The search at the current index supplies the results that the listeners show.
 */
public class SearchManager {

    private static final SearchManager searchManager = new SearchManager();

    /**
     * One past search: what was asked, and what it found when it last ran.
     */
    private static class Query {
        private final List<ITreeNode> nodes;
        private final String pattern;
        private final boolean regExp;
        private final boolean caseSensitive;
        private Map<OMAbstractModelElement, Map<String, SearchResultEntry>> results;
        private int matchCount;

        private Query(List<ITreeNode> nodes, String pattern, boolean regExp, boolean caseSensitive) {
            this.nodes = nodes;
            this.pattern = pattern;
            this.regExp = regExp;
            this.caseSensitive = caseSensitive;
        }
    }

    private final List<Query> history = new ArrayList<Query>();
    private int currentIndex = -1;
    private final List<ISearchResultsListener> listeners = new ArrayList<ISearchResultsListener>();

    private SearchManager() {
    }

    public static SearchManager getSearchManager() {
        return searchManager;
    }

    public void addListener(ISearchResultsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ISearchResultsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Searches the subtrees of the given nodes. A plain pattern honours the '*' and '?' wildcards
     * of WildcardPattern; a regular expression is used as it is. The new search goes to the front
     * of the history and becomes the current one. The replace flag marks a search that feeds a
     * replace; it is run and kept like any other, and its caller drops it afterwards.
     */
    public void search(List<ITreeNode> nodes, String pattern, boolean regExp, boolean caseSensitive,
            boolean replace) {
        Query query = new Query(new ArrayList<ITreeNode>(nodes), pattern, regExp, caseSensitive);
        run(query);
        history.add(0, query);
        currentIndex = 0;
        trimHistory();
        fireResultsUpdated();
        fireHistoryUpdated();
    }

    public void runCurrentSearchAgain() {
        if (hasQueries()) {
            run(history.get(currentIndex));
            fireResultsUpdated();
        }
    }

    /**
     * A switch leaves the history as it is, so only the results are told: a history update would
     * dispose the drop-down menu whose item is choosing the search.
     */
    public void switchToSearch(int index) {
        currentIndex = index;
        fireResultsUpdated();
    }

    /**
     * Removes the searches at the given indices; indices and selected are numbered as before the
     * removal. The selected search becomes the current one.
     */
    public void removeFromHistory(List<Integer> indices, int selected) {
        List<Integer> sorted = new ArrayList<Integer>(indices);
        Collections.sort(sorted, Collections.reverseOrder());
        int newIndex = selected;
        for (int index : sorted) {
            history.remove(index);
            if (index < selected) {
                newIndex--;
            }
        }
        currentIndex = Math.min(Math.max(0, newIndex), history.size() - 1);
        fireResultsUpdated();
        fireHistoryUpdated();
    }

    public void clearHistory() {
        history.clear();
        currentIndex = -1;
        fireResultsUpdated();
        fireHistoryUpdated();
    }

    public int getHistoryLimit() {
        return SearchPlugin.getDefault().getPreferenceStore()
                .getInt(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT);
    }

    /**
     * Stores the new limit and drops the oldest searches beyond it, all but the current one: the
     * selected search, which the caller has already made current through removeFromHistory, stays.
     */
    public void setHistoryLimit(int limit, int selected) {
        SearchPlugin.getDefault().getPreferenceStore()
                .setValue(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT, limit);
        trimHistory();
        fireResultsUpdated();
        fireHistoryUpdated();
    }

    public boolean hasQueries() {
        return currentIndex >= 0;
    }

    public int getCurrentHistorySize() {
        return history.size();
    }

    public int getCurrentSearchIndex() {
        return currentIndex;
    }

    /**
     * The current search's results: element to property name to entry, both in model order.
     */
    public Map<OMAbstractModelElement, Map<String, SearchResultEntry>> getResults() {
        if (!hasQueries()) {
            return Collections.emptyMap();
        }
        return history.get(currentIndex).results;
    }

    /**
     * The current search's name, or an empty string when there is none.
     */
    public String formatSearchName(int maxLength, boolean withMatches) {
        return hasQueries() ? format(history.get(currentIndex), maxLength, withMatches) : "";
    }

    public String[] formatHistory(int maxLength, boolean withMatches) {
        String[] names = new String[history.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = format(history.get(i), maxLength, withMatches);
        }
        return names;
    }

    /**
     * The pattern is cut to maxLength characters; with matches, the count and the scope follow.
     */
    private static String format(Query query, int maxLength, boolean withMatches) {
        String pattern = query.pattern;
        if (pattern.length() > maxLength) {
            pattern = pattern.substring(0, Math.max(0, maxLength - 3)) + "...";
        }
        String name = String.format(Messages.find, pattern);
        if (!withMatches) {
            return name;
        }
        String scope;
        if (query.nodes.isEmpty()) {
            scope = Messages.nowhere;
        } else if (query.nodes.size() == 1 && query.nodes.get(0) instanceof WorkspaceContext) {
            scope = Messages.workspace;
        } else {
            scope = Messages.selection;
        }
        return String.format(Messages.referencesIn, name, query.matchCount, scope);
    }

    private void trimHistory() {
        int limit = Math.max(1, getHistoryLimit());
        Query current = hasQueries() ? history.get(currentIndex) : null;
        for (int i = history.size() - 1; history.size() > limit; i--) {
            if (history.get(i) != current) {
                history.remove(i);
            }
        }
        currentIndex = history.indexOf(current);
    }

    private void fireResultsUpdated() {
        for (ISearchResultsListener listener : new ArrayList<ISearchResultsListener>(listeners)) {
            listener.resultsUpdated();
        }
    }

    private void fireHistoryUpdated() {
        for (ISearchResultsListener listener : new ArrayList<ISearchResultsListener>(listeners)) {
            listener.historyUpdated();
        }
    }

    private static void run(Query query) {
        String regex;
        if (query.regExp) {
            regex = query.pattern;
        } else {
            WildcardPattern wildcardPattern = WildcardPattern.process(query.pattern);
            regex = wildcardPattern.isRegExp() ? wildcardPattern.toString()
                    : Pattern.quote(wildcardPattern.toString());
        }
        // The same flags as the replace dialog's, so that every match found there validates.
        Pattern pattern = Pattern.compile(regex, query.caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
        query.results = new LinkedHashMap<OMAbstractModelElement, Map<String, SearchResultEntry>>();
        query.matchCount = 0;
        for (ITreeNode node : query.nodes) {
            searchNode(query, pattern, node);
        }
    }

    private static void searchNode(Query query, Pattern pattern, ITreeNode node) {
        if (node instanceof OMAbstractModelElement) {
            searchElement(query, pattern, (OMAbstractModelElement) node);
        }
        for (ITreeNode child : node.getTreeChildren()) {
            searchNode(query, pattern, child);
        }
    }

    /**
     * Reads each property value in the shapes that replace.Utils reads back: a reference by the
     * referenced element's name, arrays and lists by record index, value lists by field index.
     */
    private static void searchElement(Query query, Pattern pattern, OMAbstractModelElement element) {
        Map<String, SearchResultEntry> entries = new LinkedHashMap<String, SearchResultEntry>();
        for (String propertyName : element.getPropertyNames()) {
            SearchResultEntry entry = new SearchResultEntry(element, propertyName);
            Object value = ModelUtilities.getPropertyValue(element, propertyName);
            if (value instanceof IReference) {
                findInText(entry, pattern, ((IReference) value).getElementName(), -1, -1);
            } else if (value instanceof Object[]) {
                Object[] records = (Object[]) value;
                for (int i = 0; i < records.length; i++) {
                    findInRecord(entry, pattern, records[i], i);
                }
            } else if (value instanceof double[]) {
                double[] records = (double[]) value;
                for (int i = 0; i < records.length; i++) {
                    findInRecord(entry, pattern, Double.valueOf(records[i]), i);
                }
            } else if (value instanceof List<?>) {
                List<?> records = (List<?>) value;
                for (int i = 0; i < records.size(); i++) {
                    findInRecord(entry, pattern, records.get(i), i);
                }
            } else {
                findInRecord(entry, pattern, value, -1);
            }
            if (entry.getMatchCount() > 0) {
                entries.put(propertyName, entry);
                query.matchCount += entry.getMatchCount();
            }
        }
        if (!entries.isEmpty()) {
            query.results.put(element, entries);
        }
    }

    private static void findInRecord(SearchResultEntry entry, Pattern pattern, Object value, int recordIndex) {
        if (ValueListUtils.isValueList(value)) {
            for (int i = 0; i < ValueListUtils.getSize(value); i++) {
                findInField(entry, pattern, ValueListUtils.getValue(value, i), recordIndex, i);
            }
        } else {
            findInField(entry, pattern, value, recordIndex, -1);
        }
    }

    private static void findInField(SearchResultEntry entry, Pattern pattern, Object value, int recordIndex,
            int fieldIndex) {
        Object field = value instanceof ICodeValue ? ((ICodeValue) value).getCode() : value;
        if (field instanceof Number || field instanceof Boolean || field instanceof String) {
            findInText(entry, pattern, String.valueOf(field), recordIndex, fieldIndex);
        }
    }

    /**
     * Adds a match indicator for every non-empty match in the text.
     */
    private static void findInText(SearchResultEntry entry, Pattern pattern, String text, int recordIndex,
            int fieldIndex) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (matcher.end() > matcher.start()) {
                entry.getMatchIndicators().add(new SearchIndicator(entry.getElement(),
                        entry.getPropertyNameMessage(), recordIndex, fieldIndex, matcher.start(),
                        matcher.end() - matcher.start()));
            }
        }
    }
}
