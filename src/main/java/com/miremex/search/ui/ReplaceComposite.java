/*
 * Builds the two-column SWT panel of the replace dialog: the current search pattern shown
 * read-only, an editable combo for the replacement text, a regular-expression checkbox and a red
 * no-matches label that starts hidden. The constructor creates the controls before loading the
 * replacement cache, because loading writes into the combo that createControls builds. Every edit
 * of the combo is passed to whatever validator setReplaceTextValidator installed. setResult
 * switches the inputs on or off for the current match, and saveHistory pushes accepted replacement
 * text into the static SearchQueryHistory cache.
 */
package com.miremex.search.ui;

import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.search.action.SearchAction.SearchQueryHistory;
import com.miremex.search.replace.ITextInputValidator;
import com.miremex.search.resources.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ReplaceComposite extends Composite {

	private Label replaceLabel = null;
	private Text patternText = null;
	private Label withLabel = null;
	private Combo replacementCombo = null;
	private Button regExpButton = null;
	private final SearchQueryHistory history;
	private String lastReplacement = null;
	private Label noMatchesLabel = null;

	/**
	 * Null until setReplaceTextValidator is called; while it is null, edits are not checked at
	 * all.
	 */
	private ITextInputValidator validator = null;

	public ReplaceComposite(Composite parent, int style, SearchQueryHistory _history) {
		super(parent, style);
		history = _history;
		createControls();
		loadReplacementCache();
	}

	private void loadReplacementCache() {
		String[] cache = SearchQueryHistory.getReplacementCache();
		replacementCombo.setItems(cache);
	}

	private void createControls() {
		GridData replacementGridData = new GridData();
		replacementGridData.grabExcessHorizontalSpace = true;
		replacementGridData.horizontalAlignment = GridData.FILL;
		setSize(new Point(300, 110));
		GridData patternGridData = new GridData();
		patternGridData.grabExcessHorizontalSpace = true;
		patternGridData.horizontalAlignment = GridData.FILL;
		GridData noMatchesGridData = new GridData();
		noMatchesGridData.horizontalSpan = 2;
		noMatchesGridData.horizontalAlignment = GridData.FILL;
		noMatchesGridData.grabExcessHorizontalSpace = true;
		replaceLabel = new Label(this, SWT.NONE);
		replaceLabel.setText(Messages.replaceColon);
		patternText = new Text(this, SWT.BORDER);
		patternText.setEditable(false);
		patternText.setLayoutData(patternGridData);
		// Reads the first entry of the pattern cache, so that cache must hold at least one pattern
		// when this panel is built.
		patternText.setText(SearchQueryHistory.getPatternCache()[0]);
		withLabel = new Label(this, SWT.NONE);
		withLabel.setText(Messages.withColon);
		replacementCombo = new Combo(this, SWT.NONE);
		replacementCombo.setLayoutData(replacementGridData);
		replacementCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				validateText(((Combo)event.widget).getText());				
			}
		});
		// An empty label fills the first grid column, so the checkbox lands in the second column
		// under the combo.
		new Label(this, SWT.NONE);
		regExpButton = new Button(this, SWT.CHECK);
		regExpButton.setText(Messages.regularExpression);
		// The checkbox mirrors the search's regular-expression setting and is enabled only when
		// that search was a regular expression; plain searches cannot request regex replacement.
		regExpButton.setSelection(SearchQueryHistory.isUseRegExp());
		regExpButton.setEnabled(SearchQueryHistory.isUseRegExp());

		noMatchesLabel = new Label(this, SWT.NONE);
		// Formatting with an empty string gives placeholder text; setResult fills in the real
		// pattern when there is no match.
		noMatchesLabel.setText(String.format(Messages.noMatchesFoundFor, ""));
		noMatchesLabel.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_RED));
		noMatchesLabel.setVisible(false);

		noMatchesLabel.setLayoutData(noMatchesGridData);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
	}

	/**
	 * Synchronized together with setReplaceTextValidator, so a validation never runs halfway
	 * through a validator swap.
	 */
	private synchronized void validateText(String txt) {
		if (validator == null) {
			return;
		}
		validator.validate(txt);
	}

	/**
	 * Revalidates the text already in the combo right away, so the status reflects the new
	 * validator without waiting for the next keystroke; the combo is skipped once it is disposed.
	 */
	public synchronized void setReplaceTextValidator(ITextInputValidator validator) {
		this.validator = validator;
		if (replacementCombo != null && !replacementCombo.isDisposed()) {
			validateText(replacementCombo.getText());
		}
	}
	
	/**
	 * A match counts as missing when there is no indicator or its property value reads as null. In
	 * that case the message shows the first cached pattern and both inputs are disabled. Otherwise
	 * the combo is re-enabled and the checkbox follows the regex setting again.
	 */
	public void setResult(Indicator indicator) {
		if (indicator == null
				|| ModelUtilities.getPropertyValue(indicator.getElement(),
						indicator.getPropertyName()) == null) {
			noMatchesLabel.setVisible(true);
			noMatchesLabel.setText(String.format(Messages.noMatchesFoundFor,
					SearchQueryHistory.getPatternCache()[0]));
			replacementCombo.setEnabled(false);
			regExpButton.setEnabled(false);
		} else {
			noMatchesLabel.setVisible(false);
			replacementCombo.setEnabled(true);
			regExpButton.setEnabled(SearchQueryHistory.isUseRegExp());
		}
	}

	public String getReplacementText() {
		return replacementCombo.getText();
	}

	/**
	 * Text equal to the last saved replacement is not cached again. After the combo's items are
	 * replaced from the updated cache, the text is set back so the field keeps what the user
	 * typed.
	 */
	public void saveHistory() {
		String txt = replacementCombo.getText();
		if (txt.equals(lastReplacement)) {
			return;
		}
		lastReplacement = txt;
		SearchQueryHistory.cacheReplacement(txt);
		replacementCombo.setItems(SearchQueryHistory.getReplacementCache());
		replacementCombo.setText(txt);
	}

	public boolean setReplacementFocus() {
		return replacementCombo.setFocus();
	}

	public boolean isUseRegExpReplace() {
		return regExpButton.getSelection();
	}
}
