/*
 * Checks the shared search manager against Gui.MODEL: what a search finds and where, how its
 * patterns are read, how the history is ordered, limited and trimmed, and in what order listeners
 * are told. setUp reloads the model, which also clears the history, and tearDown resets the
 * history limit settings, since the manager outlives each test. Every call runs on the UI thread
 * through Gui.ui or Gui.run.
 */
package com.miremex.search;

import static com.miremex.search.Gui.element;
import static com.miremex.search.Gui.load;
import static com.miremex.search.Gui.run;
import static com.miremex.search.Gui.ui;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.support.search.SearchIndicator;
import com.miremex.search.preferences.SearchPreferenceConstants;
import com.miremex.search.replace.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 2 (searching the model) and job 11 (history size), with the rules they rest on. */
class SearchManagerTest {

  private final SearchManager manager = SearchManager.getSearchManager();

  @BeforeEach
  void setUp() {
    load(Gui.MODEL);
  }

  @AfterEach
  void tearDown() {
    // Passes the manager its own limit with 0 as second argument, which the history test uses as
    // the current search's index.
    run(() -> manager.setHistoryLimit(manager.getHistoryLimit(), 0));
    // historyIsNewestFirst expects the stored default of 10, so a changed preference must not
    // reach the next test.
    run(() -> SearchPlugin.getDefault().getPreferenceStore().setToDefault(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT));
  }

  private Map<OMAbstractModelElement, Map<String, SearchResultEntry>> search(List<? extends ITreeNode> nodes,
      String pattern, boolean regExp, boolean caseSensitive) {
    return ui(() -> {
      manager.search(new ArrayList<>(nodes), pattern, regExp, caseSensitive, false);
      return manager.getResults();
    });
  }

  private Map<OMAbstractModelElement, Map<String, SearchResultEntry>> search(String pattern, boolean regExp,
      boolean caseSensitive) {
    return search(List.of(MireMexWorkspace.getGlobalContext()), pattern, regExp, caseSensitive);
  }

  /**
   * Renders each match as record/field@offset+length after the property name, -1 marking a record
   * or field that does not apply; offsets come from getOffsetSection, so replacement shifts are
   * already taken off.
   */
  private static String where(SearchResultEntry entry) {
    StringBuilder text = new StringBuilder(entry.getPropertyNameMessage());
    for (SearchIndicator mi : entry.getMatchIndicators()) {
      text.append(' ').append(mi.getRecordIndex()).append('/').append(mi.getFieldIndex()).append('@')
          .append(mi.getOffsetSection()).append('+').append(mi.getLengthAbsolute());
    }
    return text.toString();
  }

  @Test
  void findsEveryValueShapeInModelOrderAndEachMatchCanBeReplaced() {
    Map<OMAbstractModelElement, Map<String, SearchResultEntry>> results = search("12", false, false);

    // Only elements with a match appear, in model order; Flow, Ship and OrderService hold no 12.
    assertEquals(List.of(element("Flow/Receive"), element("Customer")), new ArrayList<>(results.keySet()));
    List<String> found = new ArrayList<>();
    results.get(element("Customer")).values().forEach(entry -> found.add(where(entry)));
    // Records are numbered for arrays and lists (addresses 0, weights and tags 1), fields only for
    // the value list contact (2); every 12 starts its value's text, hence @0+2.
    assertEquals(List.of("orders -1/-1@0+2", "addresses 0/-1@0+2", "weights 1/-1@0+2", "tags 1/-1@0+2",
        "contact -1/2@0+2", "priority -1/-1@0+2"), found);
    for (Map<String, SearchResultEntry> entries : results.values()) {
      for (SearchResultEntry entry : entries.values()) {
        for (SearchIndicator mi : entry.getMatchIndicators()) {
          assertNotNull(Utils.getValidator(mi, null, "12", true), where(entry));
        }
      }
    }

    // references are matched by the referenced element's name, code values by their code
    assertEquals("favourite -1/-1@0+4", where(search("Ship", false, true).get(element("Customer")).get("favourite")));
    // Case-insensitive eur would also fit the name Euro, yet one match is expected, so only the
    // code is searched.
    assertEquals("currency -1/-1@0+3", where(search("eur", false, false).get(element("Customer")).get("currency")));
  }

  @Test
  void wildcardsEscapesCaseAndRegularExpressions() {
    // '?' stands for one character, '*' for any run; case is honoured when asked
    assertEquals(7, count(search("o?der", false, false)));
    // The 7 are two in Receive's label and one each in Ship's label, OrderService's source,
    // addresses, tags and contact; with case honoured the capital O in Ship's label and in
    // addresses drops out, leaving 5.
    assertEquals(5, count(search("o?der", false, true)));
    // The star takes the longest run, so the whole 34-character label, up to the second order, is
    // one match.
    assertEquals("label -1/-1@0+34",
        where(search("rec*der", false, true).get(element("Flow/Receive")).get("label")));
    // an escaped wildcard is a literal character, and '\' before another character stays itself
    assertTrue(search("1\\?", false, false).isEmpty());
    // This is backslash and d taken literally, not a digit class that would find every 12.
    assertTrue(search("\\d", false, false).isEmpty());
    // a regular expression is used as it is; an empty match is no result
    assertEquals("weights 0/-1@0+3 1/-1@0+4",
        where(search("[0-9]+\\.5", true, false).get(element("Customer")).get("weights")));
    assertTrue(search("x*", true, false).isEmpty());
    // with nodes given, only their subtrees are searched
    assertEquals(List.of(element("Flow/Ship")),
        new ArrayList<>(search(List.of(element("Flow/Ship")), "order", false, false).keySet()));
  }

  private static int count(Map<OMAbstractModelElement, Map<String, SearchResultEntry>> results) {
    return results.values().stream().flatMap(m -> m.values().stream()).mapToInt(SearchResultEntry::getMatchCount).sum();
  }

  @Test
  void historyIsNewestFirstAndTheLimitDropsTheOldest() {
    assertEquals(10, ui(() -> SearchPlugin.getDefault().getPreferenceStore()
        .getDefaultInt(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT)));
    assertEquals(10, ui(manager::getHistoryLimit));
    for (String pattern : new String[] {"q1", "q2", "q3", "q4"}) {
      search(pattern, false, false);
    }
    run(() -> manager.switchToSearch(1));
    // History is newest first, so index 1 is q3.
    assertEquals("\"q3\"", ui(() -> manager.formatSearchName(50, false)));

    run(() -> manager.setHistoryLimit(3, 1));
    assertEquals(3, ui(manager::getHistoryLimit));
    assertArrayEquals(new String[] {"\"q4\"", "\"q3\"", "\"q2\""}, ui(() -> manager.formatHistory(50, false)));
    assertEquals(1, ui(manager::getCurrentSearchIndex));
    search("q5", false, false);
    // q5 goes to the front and pushes q2 out; true adds the match count and scope.
    assertArrayEquals(new String[] {"\"q5\" - 0 matches in Workspace", "\"q4\" - 0 matches in Workspace",
        "\"q3\" - 0 matches in Workspace"}, ui(() -> manager.formatHistory(50, true)));
    assertEquals("\"q5\"", ui(() -> manager.formatSearchName(50, false)));
    assertEquals("\"ab...\"", ui(() -> {
      manager.search(List.of(), "abcdefgh", false, false, false);
      // Width 5 leaves two characters and three dots inside the quotes; even a search over no
      // nodes enters the history, pushing q3 out.
      return manager.formatSearchName(5, false);
    }));
    // a smaller limit drops the oldest searches but the current one
    run(() -> manager.switchToSearch(2));
    // History is abcdefgh, q5, q4 with q4 current, so keeping two drops q5, not q4.
    run(() -> manager.setHistoryLimit(2, 2));
    assertArrayEquals(new String[] {"\"ab...\"", "\"q4\""}, ui(() -> manager.formatHistory(5, false)));
    run(() -> manager.setHistoryLimit(1, 1));
    assertArrayEquals(new String[] {"\"q4\""}, ui(() -> manager.formatHistory(5, false)));
    // Only the current q4 is left, now at index 0.
    assertEquals(0, ui(manager::getCurrentSearchIndex));
  }

  @Test
  void removingSearchesKeepsTheSelectedOneCurrent() {
    for (String pattern : new String[] {"q1", "q2", "q3", "q4"}) {
      search(pattern, false, false);
    }
    // From q4, q3, q2, q1 with q1 current at index 3 this drops q4 and q2; q1 stays current at its
    // new index 1.
    run(() -> manager.removeFromHistory(Arrays.asList(0, 2), 3));
    assertArrayEquals(new String[] {"\"q3\"", "\"q1\""}, ui(() -> manager.formatHistory(50, false)));
    assertEquals("\"q1\"", ui(() -> manager.formatSearchName(50, false)));

    run(() -> manager.removeFromHistory(Arrays.asList(0, 1), 1));
    assertFalse(ui(manager::hasQueries));
    assertEquals(0, ui(manager::getCurrentHistorySize));
    assertTrue(ui(manager::getResults).isEmpty());
  }

  @Test
  void listenersHearResultsBeforeHistoryAndMayRemoveThemselves() {
    List<String> heard = new ArrayList<>();
    run(() -> manager.addListener(new ISearchResultsListener() {
      public void resultsUpdated() {
        heard.add("results " + manager.getResults().size());
      }

      public void historyUpdated() {
        heard.add("history");
        manager.removeListener(this);
      }
    }));
    search("order", false, false);
    search("order", false, false);
    // Receive, Ship, OrderService and Customer hold order, so 4; the listener removed itself
    // during the first history call, so the second search is not heard.
    assertEquals(List.of("results 4", "history"), heard);
  }
}
