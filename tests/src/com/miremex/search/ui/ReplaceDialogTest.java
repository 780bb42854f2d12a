/*
 * Drives the replace flow end to end: each test loads MODEL, and replace opens the search dialog,
 * starts a replace search and returns the replace dialog. The test then presses Replace, Skip,
 * Replace All or Cancel and reads the changed values back through value. Before each test a plain
 * search for "earlier" puts one entry in the history, and after each test any dialog still open is
 * closed, so a failed test leaves no modal shell behind.
 */
package com.miremex.search.ui;

import static com.miremex.search.Gui.button;
import static com.miremex.search.Gui.check;
import static com.miremex.search.Gui.click;
import static com.miremex.search.Gui.clickLater;
import static com.miremex.search.Gui.element;
import static com.miremex.search.Gui.find;
import static com.miremex.search.Gui.load;
import static com.miremex.search.Gui.openSearchDialog;
import static com.miremex.search.Gui.run;
import static com.miremex.search.Gui.shell;
import static com.miremex.search.Gui.type;
import static com.miremex.search.Gui.ui;
import static com.miremex.search.Gui.waitClosed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.search.Gui;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.search.SearchManager;
import com.miremex.search.action.SearchAction.SearchQueryHistory;
import com.miremex.search.resources.Messages;
import com.miremex.util.ValueListUtils;

import java.util.List;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 10: Replace... in the search dialog, then the replace dialog over the Search view's matches. */
class ReplaceDialogTest {

  /**
   * One element holds the patterns in every value shape. "order", ignoring case, matches 3 times
   * in text, twice in records and once each in tags, pair and code, 8 in all. "12" matches label,
   * count, big, weights and pair, 5 in all.
   */
  private static final String MODEL = String.join("\n",
      "element A",
      "  text = \"order order order\"",
      "  label = \"12 apples\"",
      "  count = 12",
      "  big = 12L",
      "  flag = true",
      "  records = [\"Order 1\", \"order 2\"]",
      "  weights = double[12.5]",
      "  tags = list[\"order\"]",
      "  pair = (\"order\", 12)",
      "  code = code \"ORDER\" \"Order\"");

  @BeforeEach
  void setUp() {
    load(MODEL);
    // An empty list of elements is searched, so the history gets the single entry "earlier" that
    // the first test later finds unchanged.
    run(() -> SearchManager.getSearchManager().search(List.of(), "earlier", false, false, false));
  }

  @AfterEach
  void tearDown() {
    Gui.closeDialogs();
  }

  /** Runs a replace search from the search dialog and returns the replace dialog. */
  private static Shell replace(String pattern, boolean regExp) {
    Shell dialog = openSearchDialog();
    // In the search dialog the first check box sets case sensitivity and the second sets regular
    // expressions, as the search dialog tests show; case is turned off here so "Order" and "ORDER"
    // match too.
    check(find(dialog, Button.class, 0), false);
    check(find(dialog, Button.class, 1), regExp);
    type(find(dialog, Combo.class, 0), pattern);
    click(button(dialog, Messages.replace2));
    return shell(Messages.replace);
  }

  private static Object value(String property) {
    return ModelUtilities.getPropertyValue(element("A"), property);
  }

  /** Presses Replace All, reads and closes the count message, waits for the dialog to close. */
  private static String replaceAll(Shell dialog, String replacement) {
    type(find(dialog, Combo.class, 0), replacement);
    // The press is posted without waiting, because Replace All opens a count message that must be
    // found and closed before the test goes on; the message's second Label holds the count text.
    clickLater(button(dialog, Messages.replaceAll));
    Shell message = shell("MireMex");
    String text = ui(() -> find(message, Label.class, 1).getText());
    click(find(message, Button.class, 0));
    return text;
  }

  @Test
  void replaceAllChangesEveryShapeAndTheReplaceSearchLeavesTheHistory() {
    Shell dialog = replace("order", false);
    assertEquals("8 matches replaced.", replaceAll(dialog, "item"));
    waitClosed(dialog);
    assertEquals("item item item", value("text"));
    assertArrayEquals(new Object[] {"item 1", "item 2"}, (Object[]) value("records"));
    assertEquals(List.of("item"), value("tags"));
    assertEquals("item", ValueListUtils.getValue(value("pair"), 0));
    assertEquals("item", ((IStringCodeValue) value("code")).getCode());
    // The typed replacement heads the replacement cache, while the history still holds only
    // "earlier", so a replace search adds no history entry.
    assertEquals("item", SearchQueryHistory.getReplacementCache()[0]);
    assertArrayEquals(new String[] {"\"earlier\""}, ui(() -> SearchManager.getSearchManager().formatHistory(50, false)));

    dialog = replace("12", false);
    assertEquals("5 matches replaced.", replaceAll(dialog, "13"));
    waitClosed(dialog);
    // Each numeric shape keeps its type: 12 becomes the int 13, 12L the long 13L, 12.5 in the
    // double array 13.5, and the pair's second value 13.
    assertEquals(List.of("13 apples", 13, 13L, 13.5, 13),
        List.of(value("label"), value("count"), value("big"), ((double[]) value("weights"))[0],
            ValueListUtils.getValue(value("pair"), 1)));
  }

  @Test
  void replaceAllStopsAtAValueThatFailsValidation() {
    Shell dialog = replace("12", false);
    // Label takes "1x apples" first, but the int count can't take "1x", so the run stops there
    // with 1 replaced.
    assertEquals("1 matches replaced.", replaceAll(dialog, "1x"));
    assertEquals("1x apples", value("label"));
    assertEquals(12, value("count"));
    assertFalse(ui(button(dialog, Messages.replace)::isEnabled));
    assertFalse(ui(button(dialog, Messages.replaceAll)::isEnabled));
    assertTrue(ui(() -> find(dialog, CLabel.class, 0).getText()).contains("\"1x\""));
    // A valid replacement turns Replace back on; Cancel then closes the dialog without touching
    // count, which stays 12.
    type(find(dialog, Combo.class, 0), "13");
    assertTrue(ui(button(dialog, Messages.replace)::isEnabled));
    click(button(dialog, Messages.cancel));
    waitClosed(dialog);
    assertEquals(12, value("count"));
  }

  @Test
  void replaceAndSkipFollowEarlierReplacementsInTheSameText() {
    Shell dialog = replace("order", false);
    type(find(dialog, Combo.class, 0), "x");
    // In "order order order" the first match becomes x, Skip leaves the second, and the third
    // becomes x, giving "x order x".
    click(button(dialog, Messages.replace));
    click(button(dialog, Messages.skip));
    click(button(dialog, Messages.replace));
    assertEquals("x order x", value("text"));
    run(() -> dialog.setLocation(123, 145));
    click(button(dialog, Messages.cancel));
    waitClosed(dialog);

    // the dialog comes back where it was left; a regular expression's groups can be used, and
    // only the found match is replaced, so that the next one in the same text follows it
    Shell again = replace("(p)", true);
    assertEquals(new Point(123, 145), ui(again::getLocation));
    check(find(again, Button.class, 0), true);
    // In "12 apples" the group (p) matches twice, and $1Q writes the matched p back followed by Q.
    // One Replace gives "apQples", and Replace All handles the one match left, giving "apQpQles".
    type(find(again, Combo.class, 0), "$1Q");
    click(button(again, Messages.replace));
    assertEquals("12 apQples", value("label"));
    assertEquals("1 matches replaced.", replaceAll(again, "$1Q"));
    assertEquals("12 apQpQles", value("label"));
    waitClosed(again);
  }

  @Test
  void booleanValuesTakeOnlyTrueOrFalse() {
    Shell dialog = replace("true", false);
    type(find(dialog, Combo.class, 0), "yes");
    // flag is a boolean, so "yes" keeps Replace off; "false" is accepted and, being the only
    // match, closes the dialog once it is replaced.
    assertFalse(ui(button(dialog, Messages.replace)::isEnabled));
    type(find(dialog, Combo.class, 0), "false");
    click(button(dialog, Messages.replace));
    waitClosed(dialog);
    assertEquals(false, value("flag"));
  }
}
