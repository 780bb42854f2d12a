package com.miremex.search.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.search.SearchIndicator;
import com.miremex.search.SearchPlugin;
import com.miremex.search.SearchResultEntry;
import com.miremex.search.WildcardPattern;
import com.miremex.search.action.SearchAction.SearchQueryHistory;
import com.miremex.search.replace.ITextInputValidator;
import com.miremex.search.replace.ReplaceValidator;
import com.miremex.search.replace.Utils;
import com.miremex.search.resources.Messages;
import com.miremex.search.view.SearchView;

import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A status dialog that walks the search view's matches one at a time and replaces them. The
 * constructor rebuilds the search pattern from the static query history. open() creates the
 * buttons disabled and moves to the first usable match. updateDialogState installs this dialog as
 * the ReplaceComposite's validator, so each edit of the replacement text flows through validate()
 * to the current match's validator and then, via updateStatus, into updateButtonsEnableState. The
 * shell's position is tracked while it moves, saved into the plug-in's dialog settings on close,
 * and read back when it next opens.
 */
public class ReplaceDialog extends StatusDialog implements ITextInputValidator {

	private static final String POSITION_SECTION = "ReplaceDialogPosition";
	private static final String X_KEY = "x";
	private static final String Y_KEY = "y";
	/**
	 * Client IDs are offset from IDialogConstants.CLIENT_ID so they cannot collide with the
	 * standard dialog button IDs handled by the superclass.
	 */
	private static final int REPLACE_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int REPLACE_ALL_BUTTON_ID = REPLACE_BUTTON_ID + 1;
	private static final int SKIP_BUTTON_ID = REPLACE_BUTTON_ID + 2;

	private ReplaceComposite replaceComposite;
	private final SearchQueryHistory history;
	private final SearchView searchView;

	private SearchIndicator currentIndicator = null;

	/**
	 * Set only by the shell's move and resize listener; while it stays null, close() saves no
	 * position.
	 */
	private Rectangle shellBounds = null;

	/**
	 * Null unless the search turned out to be a regular expression; replaceMatch passes it to
	 * Utils.replace only for regex replacements.
	 */
	private final Pattern searchPattern;
	private final String searchText;

	private SearchView.Iterator matchIterator;

	private ITextInputValidator currentValidator = null;
	
	public ReplaceDialog(Shell parent, SearchQueryHistory _history, SearchView view, 
			Map<OMAbstractModelElement, Map<String, SearchResultEntry>> scope) {
		super(parent);
		history = _history;
		searchView = view;
		matchIterator = view.iterator();
		final String exp = SearchQueryHistory.getPatternCache()[0];
		boolean regExp = SearchQueryHistory.isUseRegExp();
		String text;
		// A regex search is used as typed. A wildcard pattern is converted first, and it may
		// itself report being a regular expression, in which case its string form is compiled like
		// a regex search. Case-insensitive matching is added whenever the history says the search
		// was not case sensitive.
		if (regExp) {
			text = exp;
		} else {
			WildcardPattern wildcardPattern = WildcardPattern.process(exp);				
			regExp = wildcardPattern.isRegExp();
			text = wildcardPattern.toString();
		}
		searchText = text;
		searchPattern = (regExp ? 
				Pattern.compile(text, SearchQueryHistory.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE) : null);
		// Replaces the dialog's shell style with SWT.CLOSE alone.
		setShellStyle(SWT.CLOSE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		replaceComposite = new ReplaceComposite(composite, SWT.NONE, history);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		replaceComposite.setLayoutData(gridData);
		return composite;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.replace);
		shell.addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent event) {
				shellBounds = shell.getBounds();
			}

			@Override
			public void controlMoved(ControlEvent event) {
				shellBounds = shell.getBounds();
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, REPLACE_BUTTON_ID, Messages.replace, true);
		createButton(parent, REPLACE_ALL_BUTTON_ID, Messages.replaceAll, false);
		createButton(parent, SKIP_BUTTON_ID, Messages.skip, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Point point = super.getInitialLocation(initialSize);
		IDialogSettings dialogSettings = SearchPlugin.getDefault().getDialogSettings();
		IDialogSettings section = dialogSettings.getSection(POSITION_SECTION);
		// A missing or non-numeric entry makes getInt throw NumberFormatException, so that
		// coordinate keeps the default placement computed by the superclass.
		if (section != null) {
			try {
				point.x = section.getInt(X_KEY);
			} catch (NumberFormatException e) {
			}
			try {
				point.y = section.getInt(Y_KEY);
			} catch (NumberFormatException e) {
			}
		}
		return point;
	}

	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		// Keeps the dialog at least 450 pixels wide, however narrow the computed size is.
		size.x = Math.max(size.x, 450);
		return size;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case REPLACE_BUTTON_ID:
			// The replacement text is cached before the replacement is made. When no match is left
			// after replacing, cancelPressed closes the dialog.
			replaceComposite.saveHistory();
			if (currentIndicator != null) {
				replaceMatch(replaceComposite.getReplacementText(), replaceComposite.isUseRegExpReplace());
				if (!advanceToNextMatch()) {
					cancelPressed();
				}
			} else {
				System.err.println("ReplaceDialog.buttonPressed(): displayNextResult and buttons enabled state are inconsistent");
			}
			break;
		case REPLACE_ALL_BUTTON_ID:
			replaceComposite.saveHistory();
			if (currentIndicator != null) {
				int countMatches = 0;
				String replacementText = replaceComposite.getReplacementText();
				boolean useRegExpReplace = replaceComposite.isUseRegExpReplace();
				// Replaces the current match, then keeps going while a next match exists and that
				// match's validator accepts the same text. It stops at the first rejected match,
				// which stays current. For example, three matches that all accept the text give a
				// count of 3 and leave no current match, so updateDialogState returns false and
				// the dialog closes.
				do {
					countMatches ++;
					replaceMatch(replacementText, useRegExpReplace);
				} while (findNextMatch() && currentValidator != null 
						&& currentValidator.validate(replacementText).isOK());
				MessageDialog.openInformation(getShell(), "MireMex",
						String.format(Messages.modelSearhCompleted,
								countMatches));
				if (!updateDialogState()) {
					cancelPressed();
				}
			} else {
				System.err.println("ReplaceDialog.buttonPressed(): displayNextResult and buttons enabled state are inconsistent");
			}
			break;
		case SKIP_BUTTON_ID:
			if (!advanceToNextMatch()) {
				cancelPressed();
			}
			break;
		default:
			super.buttonPressed(buttonId);
		}

	}
	
	/**
	 * When isRegExp is true, currentValidator must be a ReplaceValidator, because it is cast to
	 * expand the groups. The expanded text is used only for the shift, while Utils.replace
	 * receives the unexpanded replacement together with the pattern.
	 */
	private void replaceMatch(String replacementText, boolean isRegExp) {		
		// Stored shift equals old length minus new length, e.g. 5 - 3 = 2 for replacing "apple"
		// with "fig"; a regular expression replacement counts with its groups expanded.
		String newText = isRegExp ? ((ReplaceValidator) currentValidator).expand(replacementText) : replacementText;
		currentIndicator.setReplacementShift(currentIndicator.getLengthAbsolute() - newText.length());
		Utils.replace(currentIndicator, 
				isRegExp ? searchPattern : null, replacementText);
	}

	@Override
	public int open() {
		// The buttons start disabled; only a passing validation through updateButtonsEnableState,
		// and a present match for Skip, turn them back on.
		if (getShell() == null || getShell().isDisposed()) {
			create();
			getButton(REPLACE_BUTTON_ID).setEnabled(false);
			getButton(REPLACE_ALL_BUTTON_ID).setEnabled(false);
			getButton(SKIP_BUTTON_ID).setEnabled(false);
		}
		advanceToNextMatch();
		return super.open();
	}

	@Override
	public boolean close() {
		boolean result = super.close();
		// Stores the last tracked bounds, creating the settings section on the first save so that
		// getInitialLocation finds it next time.
		if (result && shellBounds != null) {
			IDialogSettings dialogSettings = SearchPlugin.getDefault().getDialogSettings();
			IDialogSettings section = dialogSettings.getSection(POSITION_SECTION);
			if (section == null) {
				section = new DialogSettings(POSITION_SECTION);
				SearchPlugin.getDefault().getDialogSettings().addSection(section);
			}
			section.put(X_KEY, shellBounds.x);
			section.put(Y_KEY, shellBounds.y);
		}
		return result;
	}
	
	/**
	 * Returns whether a match is now current; the button handlers close the dialog when it is
	 * false.
	 */
	private boolean advanceToNextMatch() {
		findNextMatch();
		return updateDialogState();
	}

	private boolean updateDialogState() {
		boolean enableButtons = currentIndicator != null;
		replaceComposite.setResult(currentIndicator);
		// Installing the validator again makes the composite revalidate its current text, which is
		// what refreshes the Replace and Replace All buttons for the new match.
		replaceComposite.setReplaceTextValidator(this);
		getButton(SKIP_BUTTON_ID).setEnabled(enableButtons);
		// With no match left, the Cancel button is relabelled Close and takes focus, since nothing
		// remains to cancel.
		getButton(IDialogConstants.CANCEL_ID).setText(enableButtons ? Messages.cancel
				: Messages.close);
		if (enableButtons) {
			matchIterator.showPrevious();
			replaceComposite.setReplacementFocus();
		} else {
			getButton(IDialogConstants.CANCEL_ID).setFocus();
		}
		return enableButtons;
	}
	
	private boolean findNextMatch() {
		SearchIndicator iterElement = null;
		ITextInputValidator validator = null;
		// Iterator entries for which Utils.getValidator returns null are skipped, so
		// currentIndicator always comes paired with a non-null validator. When the iterator runs
		// out, both end up null.
		do {
			iterElement = matchIterator.hasNext() ? matchIterator.next() : null;
			if (iterElement == null) {
				break;
			}
			validator = Utils.getValidator(iterElement, searchPattern, searchText,
					!SearchQueryHistory.isCaseSensitive());
		} while (validator == null);
		currentIndicator = iterElement;
		currentValidator = iterElement != null ? validator : null;
		return currentIndicator != null;
	}

	@Override
	public IStatus validate(String text) {
		// With no current match, any text is accepted as OK; updateStatus then passes the status
		// on to updateButtonsEnableState.
		IStatus status = (currentValidator != null ? currentValidator.validate(text) : Status.OK_STATUS);
		updateStatus(status);
		return status;
	}

	@Override
	protected void updateButtonsEnableState(IStatus status) {
		// Overridden so the status drives the two replace buttons instead of an OK button. They
		// are enabled only when a match exists and the status is not an error. The null and
		// disposed checks cover calls made before the buttons exist or after they are gone.
		boolean enabled = (currentIndicator != null) && !status.matches(IStatus.ERROR);
		Button replaceSingle = getButton(REPLACE_BUTTON_ID);
		if (replaceSingle != null && !replaceSingle.isDisposed()) {
			replaceSingle.setEnabled(enabled);
		}
		Button replaceAll = getButton(REPLACE_ALL_BUTTON_ID);
		if (replaceAll != null && !replaceAll.isDisposed()) {
			replaceAll.setEnabled(enabled);
		}
	}
}
