/*
 * Action labelled from the message bundle that, when run, asks the shared search manager to clear
 * its search history.
 */
package com.miremex.search.view;

import com.miremex.search.SearchManager;
import com.miremex.search.resources.Messages;

import org.eclipse.jface.action.Action;

class ClearHistoryAction extends Action {
	public ClearHistoryAction() {
		setText(Messages.clearHistory);
	}

	@Override
	public void run() {
		SearchManager.getSearchManager().clearHistory();
	}
}
