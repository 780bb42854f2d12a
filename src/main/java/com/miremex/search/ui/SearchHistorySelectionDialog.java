package com.miremex.search.ui;

import com.miremex.search.SearchManager;
import com.miremex.search.SearchPlugin;
import com.miremex.search.preferences.SearchPreferenceConstants;
import com.miremex.search.resources.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user choose the search to show, remove searches and change the history size. Every index
 * it reports is a position in the list it was given, however many rows were removed before.
 */
public class SearchHistorySelectionDialog extends StatusDialog {

	private final String[] history;
	/**
	 * Row i of the list shows the search at shownIndices.get(i) of the given history.
	 */
	private final List<Integer> shownIndices = new ArrayList<Integer>();
	private final List<Integer> removedIndices = new ArrayList<Integer>();
	private int initialSelection = -1;
	private int historyLimit;
	private Object[] result = null;

	private org.eclipse.swt.widgets.List historyList = null;
	private Button removeButton = null;
	private Text limitText = null;

	public SearchHistorySelectionDialog(Shell parent, String[] formattedHistory) {
		super(parent);
		history = formattedHistory;
		for (int i = 0; i < history.length; i++) {
			shownIndices.add(i);
		}
		historyLimit = SearchManager.getSearchManager().getHistoryLimit();
		setTitle(Messages.previousSearches);
	}

	public void setInitialSelection(int index) {
		initialSelection = index;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 2;
		Label messageLabel = new Label(composite, SWT.NONE);
		messageLabel.setText(Messages.selectTheSearchToShow);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		createHistoryList(composite);
		removeButton = new Button(composite, SWT.PUSH);
		removeButton.setText(Messages.remove);
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelected();
			}
		});
		createLimitGroup(composite);
		removeButton.setEnabled(historyList.getSelectionIndex() >= 0);
		return composite;
	}

	private void createHistoryList(Composite composite) {
		historyList = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.SINGLE
				| SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = convertWidthInCharsToPixels(60);
		gridData.heightHint = convertHeightInCharsToPixels(12);
		historyList.setLayoutData(gridData);
		historyList.setItems(history);
		if (initialSelection >= 0 && initialSelection < history.length) {
			historyList.select(initialSelection);
			historyList.showSelection();
		}
		historyList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				removeButton.setEnabled(historyList.getSelectionIndex() >= 0);
			}

			/**
			 * A double-click chooses the search, unless an invalid size keeps OK disabled.
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				Button okButton = getButton(IDialogConstants.OK_ID);
				if (okButton != null && okButton.isEnabled()) {
					okPressed();
				}
			}
		});
	}

	private void createLimitGroup(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		group.setText(Messages.configureSearchHistorySize);
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		group.setLayout(new GridLayout(3, false));
		Label sizeLabel = new Label(group, SWT.NONE);
		sizeLabel.setText(Messages.historySize);
		limitText = new Text(group, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = convertWidthInCharsToPixels(8);
		limitText.setLayoutData(gridData);
		limitText.setText(Integer.toString(historyLimit));
		limitText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validateLimit();
			}
		});
		Button defaultButton = new Button(group, SWT.PUSH);
		defaultButton.setText(Messages.restoreDefault);
		defaultButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				limitText.setText(Integer.toString(SearchPlugin.getDefault().getPreferenceStore()
						.getDefaultInt(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT)));
			}
		});
	}

	/**
	 * Removes the selected row and selects the one that moved into its place, or the new last row.
	 */
	private void removeSelected() {
		int row = historyList.getSelectionIndex();
		if (row < 0) {
			return;
		}
		removedIndices.add(shownIndices.remove(row));
		historyList.remove(row);
		if (historyList.getItemCount() > 0) {
			historyList.select(Math.min(row, historyList.getItemCount() - 1));
		}
		removeButton.setEnabled(historyList.getSelectionIndex() >= 0);
	}

	/**
	 * Returns the size typed in, or -1 when it is not a positive whole number.
	 */
	private int parseLimit() {
		try {
			int limit = Integer.parseInt(limitText.getText().trim());
			return limit > 0 ? limit : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void validateLimit() {
		// The OK status carries no text, so the status line stays empty.
		updateStatus(parseLimit() > 0 ? new Status(IStatus.OK, getPluginId(), "")
				: new Status(IStatus.ERROR, getPluginId(), Messages.invalidHistorySize));
	}

	private static String getPluginId() {
		return SearchPlugin.getDefault().getBundle().getSymbolicName();
	}

	@Override
	protected void okPressed() {
		int row = historyList.getSelectionIndex();
		result = (row >= 0 ? new Object[] {shownIndices.get(row)} : null);
		int limit = parseLimit();
		if (limit > 0) {
			historyLimit = limit;
		}
		super.okPressed();
	}

	/**
	 * Holds one Integer, the chosen search's index in the given list; null after cancel or when
	 * no search was chosen.
	 */
	public Object[] getResult() {
		return result;
	}

	/**
	 * Indices in the given list of the searches removed with the Remove button, in ascending order.
	 */
	public List<Integer> getRemovedSearchIndices() {
		List<Integer> indices = new ArrayList<Integer>(removedIndices);
		Collections.sort(indices);
		return indices;
	}

	/**
	 * The size accepted with OK; otherwise the history limit the dialog started with.
	 */
	public int getHistoryLimit() {
		return historyLimit;
	}

}
