package com.miremex.search.ui;

import com.miremex.search.action.SearchAction.SearchQueryHistory;
import com.miremex.search.resources.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Builds the SWT query panel of the search dialog: a pattern combo, case-sensitive and
 * regular-expression checkboxes, a notation label, and a scope group with workspace and selection
 * radio buttons, all first filled from the static SearchQueryHistory. Each edit of the combo and
 * each toggle of the regex checkbox runs updateValidity. updateValidity test-compiles regex
 * patterns and notifies IErrorStatusListeners only when the search or replace enablement actually
 * flips. The package-private getters copy widget values into fields, and the dispose listener
 * calls them so those values are still readable once the widgets are gone.
 */
public class SearchComposite extends Composite implements DisposeListener {

	/**
	 * Shared by every instance: black for the notation hint and red for regex error text.
	 */
	private static final Color COLOR_NORMAL = new Color(null, 0, 0, 0);
	private static final Color COLOR_ERROR = new Color(null, 255, 0, 0);

	private Label containingLabel;
	private Combo searchCombo;
	private Button caseSensitiveButton = null;
	private Button regExpButton = null;

	private Group scopeGroup = null;
	private Button selectionButton = null;
	private Button workspaceButton = null;

	private boolean caseSensitive;
	private boolean useRegExp;
	private boolean selectionScope;
	private String pattern;
	private Label regExpNotationLabel = null;
	
	/**
	 * Both flags start true, and listeners hear only about changes. updateValidity already runs
	 * during construction, before any listener can be added, so a late listener should read
	 * isSearchEnabled and isReplaceEnabled for the current state.
	 */
	private boolean searchEnabled = true;
	private boolean replaceEnabled = true;
	private final List<IErrorStatusListener> errorListeners = new ArrayList<IErrorStatusListener>(1);

	public SearchComposite(Composite parent, int style, SearchQueryHistory history) {
		super(parent, style);
		buildLayout(history);
		addDisposeListener(this);		
	}

	private void buildLayout(SearchQueryHistory history) {
		GridData regExpLabelGridData = new GridData();
		regExpLabelGridData.horizontalAlignment = GridData.FILL;
		setSize(new Point(392, 121));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		setLayoutData(gridData);
		setLayout(layout);
		containingLabel = new Label(this, SWT.NONE);
		containingLabel.setText(Messages.containingText);
		new Label(this, SWT.NONE);
		createSearchCombo();
		caseSensitiveButton = new Button(this, SWT.CHECK);
		caseSensitiveButton.setText(Messages.caseSensitive);
		regExpNotationLabel = new Label(this, SWT.NONE);
		regExpNotationLabel.setLayoutData(regExpLabelGridData);
		regExpButton = new Button(this, SWT.CHECK);
		regExpButton.setText(Messages.regularExpression);
		regExpButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				updateRegExpNotation();
			}
		});
		createScopeGroup();
		restoreSettings(history);
	}

	private void restoreSettings(SearchQueryHistory history) {
		caseSensitiveButton.setSelection(SearchQueryHistory.isCaseSensitive());
		regExpButton.setSelection(SearchQueryHistory.isUseRegExp());
		String[] cache = SearchQueryHistory.getPatternCache();
		searchCombo.setItems(cache);			
		// An empty pattern cache leaves the combo blank instead of selecting entry 0.
		if (cache.length > 0) {
			searchCombo.select(0);
		} else {
			searchCombo.setText("");
		}
		selectionButton
				.setSelection(SearchQueryHistory.isScopeSelectionOrWorkspace());
		workspaceButton.setSelection(!selectionButton.getSelection());
		// Keeps a disabled selection radio from staying chosen by falling back to the workspace
		// scope.
		if (!selectionButton.isEnabled() && selectionButton.getSelection()) {
			selectionButton.setSelection(false);
			workspaceButton.setSelection(true);
		}
		updateRegExpNotation();
	}

	private void updateRegExpNotation() {
		boolean selected = regExpButton.getSelection();
		// In regex mode the label is cleared and turned red so that only syntax errors from
		// updateValidity appear in it. Otherwise it shows the notation hint in black. Validity is
		// rechecked because switching modes changes what counts as valid.
		regExpNotationLabel.setText(selected ? "" : Messages.regExpNotation);
		regExpNotationLabel.setForeground(selected ? COLOR_ERROR
				: COLOR_NORMAL);
		updateValidity();
	}

	private void reserved() {
	}

	private void createSearchCombo() {
		GridData searchComboGridData = new GridData();
		searchComboGridData.horizontalAlignment = GridData.FILL;
		searchComboGridData.grabExcessHorizontalSpace = true;
		searchComboGridData.verticalAlignment = GridData.CENTER;
		// Keeps the pattern field at least 300 pixels wide however the grid distributes space.
		searchComboGridData.minimumWidth = 300;
		searchCombo = new Combo(this, SWT.NONE);
		searchCombo.setLayoutData(searchComboGridData);
		searchCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				updateValidity();
			}
		});
	}	

	public void addErrorStatusListener(IErrorStatusListener listener) {
		// Duplicates, judged by equals, are ignored, so a listener is never notified twice for one
		// change.
		if (!errorListeners.contains(listener)) {
			errorListeners.add(listener);
		}
	}
	
	public void removeErrorStatusListener(IErrorStatusListener listener) {
		errorListeners.remove(listener);
	}	
	
	public boolean isSearchEnabled() {
		return searchEnabled;
	}
	
	public boolean isReplaceEnabled() {
		return replaceEnabled;
	}
	
	private void updateValidity() {
		boolean searchValidity = true;		
		// Only regex mode can make a search invalid. For example, "a(b" throws
		// PatternSyntaxException, and the label shows its description plus " near index " and the
		// index. Both search and replace then become disabled.
		if (regExpButton.getSelection()) {
			try {
				Pattern.compile(searchCombo.getText(), isCaseSensitive() ? 0
						: Pattern.CASE_INSENSITIVE);
				regExpNotationLabel.setText("");
			} catch (PatternSyntaxException e) {
				regExpNotationLabel.setText(e.getDescription()
						+ " near index " + e.getIndex());
				searchValidity = false;
			}
		}
		// Replace additionally needs non-empty text: an empty combo in plain mode leaves search
		// enabled and replace disabled.
		boolean replaceValidity = (searchValidity && searchCombo.getText().length() > 0);
		
		// Each flag is updated before its listeners are called, so a listener that queries the
		// composite sees the new value.
		if (searchValidity != searchEnabled) {
			boolean previousState = searchEnabled;
			searchEnabled = searchValidity;
			for (IErrorStatusListener listener : errorListeners) {
				listener.enableSearchChanged(previousState, searchEnabled);
			}
		}
		if (replaceValidity != replaceEnabled) {
			boolean previousState = replaceEnabled;
			replaceEnabled = replaceValidity;
			for (IErrorStatusListener listener : errorListeners) {
				listener.enableReplaceChanged(previousState, replaceEnabled);
			}
		}
	}

	private void createScopeGroup() {
		GridData scopeGroupGridData = new GridData();
		scopeGroupGridData.grabExcessHorizontalSpace = true;
		scopeGroupGridData.horizontalAlignment = GridData.FILL;
		scopeGroupGridData.horizontalSpan = 2;
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		scopeGroup = new Group(this, SWT.NONE);
		scopeGroup.setText(Messages.scope);
		scopeGroup.setLayoutData(scopeGroupGridData);
		scopeGroup.setLayout(layout);
		workspaceButton = new Button(scopeGroup, SWT.RADIO);
		workspaceButton.setText(Messages.workspace);
		// The workspace scope starts selected; restoreSettings then applies the remembered choice.
		workspaceButton.setSelection(true);
		selectionButton = new Button(scopeGroup, SWT.RADIO);
		selectionButton.setText(Messages.selection);
	}

	/**
	 * While the checkbox lives, its state is copied into the field; after disposal the last copied
	 * value is returned.
	 */
	boolean isCaseSensitive() {
		if (!caseSensitiveButton.isDisposed()) {
			caseSensitive = caseSensitiveButton.getSelection();
		}
		return caseSensitive;
	}

	boolean isUseRegExp() {
		if (!regExpButton.isDisposed()) {
			useRegExp = regExpButton.getSelection();
		}
		return useRegExp;
	}

	boolean isSelectionScope() {
		if (!selectionButton.isDisposed()) {
			selectionScope = selectionButton.getSelection();
		}
		return selectionScope;
	}

	String getPattern() {
		if (!searchCombo.isDisposed()) {
			pattern = searchCombo.getText();
		}
		return pattern;
	}

	@Override
	public void widgetDisposed(DisposeEvent event) {
		isCaseSensitive();
		isUseRegExp();
		isSelectionScope();
		getPattern();
	}

	/**
	 * Disabling the selection scope also forces the workspace radio on, so a choice that cannot be
	 * changed never stays selected.
	 */
	public void setSelectionScopeEnabled(boolean enabled) {
		if (!selectionButton.isDisposed()) {
			if (!enabled) {
				workspaceButton.setSelection(true);
				selectionButton.setSelection(false);
			}
			selectionButton.setEnabled(enabled);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (!isDisposed()) {
			removeDisposeListener(this);
		}
	}

}
