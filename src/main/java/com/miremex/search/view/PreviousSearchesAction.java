/*
 * Toolbar action with a drop-down of previous searches: each request rebuilds the menu from the
 * search manager's formatted history, giving one radio item per entry plus the history and
 * clear-history actions. Clicking the button itself runs the search history action. As a results
 * listener, it is enabled only while the manager has queries, and it drops its menu when the
 * history changes.
 */
package com.miremex.search.view;

import com.miremex.ImageManager;
import com.miremex.search.ISearchResultsListener;
import com.miremex.search.SearchManager;
import com.miremex.search.resources.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class PreviousSearchesAction extends Action implements ISearchResultsListener, IMenuCreator {
	/**
	 * The stored index is the entry's position in the formatted history, which the search manager
	 * uses to pick the search to switch to.
	 */
	private class HistoryItemAction extends Action {
		private final int index;

		public HistoryItemAction(int index, String text) {
			// Radio style makes the checked state show as a selection mark, so only the current
			// search appears chosen.
			super("", AS_RADIO_BUTTON); //$NON-NLS-1$
			this.index = index;

			// A trailing '@' keeps an '@' inside the text from being read as an accelerator separator
			if (text.indexOf('@') >= 0) {
				text += '@';
			}

			setText(text);

			setImageDescriptor(SearchView.imageManager.findImage("tsearch_dpdn", ImageManager.ImageType.OBJECT)); //$NON-NLS-1$
		}

		@Override
		public void run() {
			SearchManager.getSearchManager().switchToSearch(index);
		}
	}

	/**
	 * Holds the last drop-down built, so that it can be disposed before the next one is created.
	 */
	private Menu menu;
	private final SearchHistoryAction searchHistoryAction;
	private final ClearHistoryAction clearHistoryAction;

	public PreviousSearchesAction() {
		setText(Messages.showPreviousSearches);
		SearchView.setActionImages(this, "search_history"); //$NON-NLS-1$
		setMenuCreator(this);

		searchHistoryAction = new SearchHistoryAction();
		clearHistoryAction = new ClearHistoryAction();

		// Sets the enabled state and clears any menu at construction, the same as the listener
		// callbacks do later.
		resultsUpdated();
		historyUpdated();
	}

	@Override
	public void dispose() {
		disposeMenu();
	}

	void disposeMenu() {
		if (menu != null) {
			menu.dispose();
		}
	}

	public Menu getMenu(Menu parent) {
		return null;
	}

	public Menu getMenu(Control parent) {
		// The old menu is disposed first, because a new one is built from the current history on
		// every request.
		disposeMenu();

		menu = new Menu(parent);

		// Every history entry is listed at its position in the returned array, its name cut to
		// the view's maximum name length.
		String[] searches = SearchManager.getSearchManager().formatHistory(SearchView.maxNameLength, true);
		int idx = SearchManager.getSearchManager().getCurrentSearchIndex();

		// With an empty history, the menu comes back with no items at all, not even the separator.
		if (searches.length > 0) {
			for (int i = 0; i < searches.length; ++i) {
				HistoryItemAction a = new HistoryItemAction(i, searches[i]);
				// For example, if the current index is 2, only the third item is checked.
				a.setChecked(i == idx);
				addItem(menu, a);
			}

			new MenuItem(menu, SWT.SEPARATOR);

			addItem(menu, searchHistoryAction);
			addItem(menu, clearHistoryAction);
		}

		return menu;
	}

	protected void addItem(Menu menu, Action action) {
		ActionContributionItem item = new ActionContributionItem(action);
		// An index of -1 appends the item after those already added.
		item.fill(menu, -1);
	}

	@Override
	public void run() {
		searchHistoryAction.run();
	}

	public void resultsUpdated() {
		setEnabled(SearchManager.getSearchManager().hasQueries());
	}

	public void historyUpdated() {
		disposeMenu();
	}

	public void disable() {
		setEnabled(false);
	}
}
