package com.miremex.search.ui;

import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.search.action.SearchAction.SearchQueryHistory;
import com.miremex.search.resources.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Search dialog around a SearchComposite. Search and Replace both close it with OK; isReplace tells
 * them apart. The getters read the composite, which keeps its values after the dialog has closed.
 */
public class SearchDialog extends Dialog implements IErrorStatusListener {

	/**
	 * Search uses the OK id; Replace takes an id clear of the standard dialog button ids.
	 */
	private static final int REPLACE_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;

	private final SearchQueryHistory history;
	private SearchComposite searchComposite = null;
	private boolean replace = false;

	public SearchDialog(Shell parent, SearchQueryHistory _history) {
		super(parent);
		history = _history;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.search);
	}

	/**
	 * Runs on every open, since the shell is rebuilt each time, so a fresh composite reads the
	 * current history and selection.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		searchComposite = new SearchComposite(composite, SWT.NONE, history);
		searchComposite.setSelectionScopeEnabled(hasTreeNodeSelection());
		searchComposite.addErrorStatusListener(this);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.search, true);
		createButton(parent, REPLACE_BUTTON_ID, Messages.replace2, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// The composite has already checked its pattern, before this dialog listened to it.
		enableButton(IDialogConstants.OK_ID, searchComposite.isSearchEnabled());
		enableButton(REPLACE_BUTTON_ID, searchComposite.isReplaceEnabled());
	}

	/**
	 * Selection scope is offered only when the workbench selection holds at least one tree node.
	 */
	private static boolean hasTreeNodeSelection() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return false;
		}
		ISelection selection = window.getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection) {
			for (Object element : (IStructuredSelection) selection) {
				if (element instanceof ITreeNode) {
					return true;
				}
			}
		}
		return false;
	}

	private void enableButton(int buttonId, boolean enabled) {
		Button button = getButton(buttonId);
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled);
		}
	}

	@Override
	public int open() {
		replace = false;
		return super.open();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == REPLACE_BUTTON_ID) {
			replace = true;
			setReturnCode(Window.OK);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public void enableSearchChanged(boolean previousState, boolean newState) {
		enableButton(IDialogConstants.OK_ID, newState);
	}

	@Override
	public void enableReplaceChanged(boolean previousState, boolean newState) {
		enableButton(REPLACE_BUTTON_ID, newState);
	}

	public boolean isReplace() {
		return replace;
	}

	/**
	 * True for the Selection scope, false for the Workspace.
	 */
	public boolean isScopeSelectionOrWorkspace() {
		return searchComposite.isSelectionScope();
	}

	public boolean isCaseSensitive() {
		return searchComposite.isCaseSensitive();
	}

	public boolean isRegExp() {
		return searchComposite.isUseRegExp();
	}

	public String getSearchString() {
		return searchComposite.getPattern();
	}

}
