/*
 * Workbench action that runs a search from a reusable dialog. Once the dialog is confirmed, run
 * stores the options and pattern through SearchQueryHistory, builds the list of nodes to search,
 * shows the search view and hands everything to the SearchManager singleton. For a replace, a
 * one-shot listener registered before the search opens a ReplaceDialog when the search history
 * updates. The replaceInProgress flag blocks new runs until that happens. SearchQueryHistory keeps
 * the options and two most-recent-first string lists in the plugin's dialog settings.
 */
package com.miremex.search.action;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.search.ISearchResultsListener;
import com.miremex.search.SearchManager;
import com.miremex.search.SearchPlugin;
import com.miremex.search.ui.ReplaceDialog;
import com.miremex.search.ui.SearchDialog;
import com.miremex.search.view.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SearchAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Static accessors over the plugin's dialog settings; an instance has no state of its own.
	 */
	public static class SearchQueryHistory {

        private static final int MAX_HISTORY_SIZE = 20;
        private static final int MAX_REPLACE_HISTORY_SIZE = 20;
        
		/**
		 * Read once when the class is initialized, so SearchPlugin.getDefault() has to return the
		 * started plugin by then.
		 */
		private static final IDialogSettings settings = 
				SearchPlugin.getDefault().getDialogSettings();

		public static void setCaseSensitive(boolean value) {
			settings.put(CASE_SENSITIVE_KEY, value);
		}

		public static void setUseRegExp(boolean value) {
			settings.put(USE_REG_EXP_KEY, value);
		}

		public static void setScopeSelectionOrWorkspace(boolean value) {
			settings.put(SCOPE_SELECTION_OR_WORKSPACE_KEY, value);
		}
		
		/**
		 * Keeps a most-recent-first list without duplicates: an equal entry is removed, the
		 * pattern goes to the front, and entries beyond MAX_HISTORY_SIZE are dropped. Example:
		 * history [b, a, c] and pattern a give [a, b, c].
		 */
		public static void cacheSearchPattern(final String searchPattern) {
			final String[] history = settings.getArray(HISTORY_KEY);
			if(history == null) {
				settings.put(HISTORY_KEY, new String[] {searchPattern});
			} else {
				final LinkedList<String> list = new LinkedList<String>(Arrays.asList(history));
				list.remove(searchPattern);
				list.addFirst(searchPattern);
				
				while(list.size() > MAX_HISTORY_SIZE) {
					list.removeLast();
				}
				
				settings.put(HISTORY_KEY, list.toArray(new String[list.size()]));
			}
		}

        /**
         * Same most-recent-first update as cacheSearchPattern, applied to replacement strings with
         * their own limit.
         */
        public static void cacheReplacement(final String replacement) {
            final String[] history = settings.getArray(REPLACE_HISTORY_KEY);
            if(history == null) {
                settings.put(REPLACE_HISTORY_KEY, new String[] {replacement});
            } else {
                final LinkedList<String> list = new LinkedList<String>(Arrays.asList(history));
                list.remove(replacement);
                list.addFirst(replacement);
                
                while(list.size() > MAX_REPLACE_HISTORY_SIZE) {
                    list.removeLast();
                }
                
                settings.put(REPLACE_HISTORY_KEY, list.toArray(new String[list.size()]));
            }
        }

		public static boolean isCaseSensitive() {
			return settings.getBoolean(CASE_SENSITIVE_KEY);
		}

		public static boolean isUseRegExp() {
			return settings.getBoolean(USE_REG_EXP_KEY);
		}

		public static boolean isScopeSelectionOrWorkspace() {
			return settings.getBoolean(SCOPE_SELECTION_OR_WORKSPACE_KEY);
		}

		/**
		 * Never returns null; a missing history yields an empty array.
		 */
		public static String[] getPatternCache() {
			final String[] history = settings.getArray(HISTORY_KEY);
			return history != null ? history : new String[0];
		}

        public static String[] getReplacementCache() {
            final String[] history = settings.getArray(REPLACE_HISTORY_KEY);
            return history != null ? history : new String[0];
        }

		private static final String CASE_SENSITIVE_KEY = "caseSensitive";
		private static final String USE_REG_EXP_KEY = "useRegExp";
		private static final String HISTORY_KEY = "history";
		private static final String REPLACE_HISTORY_KEY = "replaceHistory";
		private static final String SCOPE_SELECTION_OR_WORKSPACE_KEY = "scopeSelectionOrWorkspace";

	}

    /**
     * Handed to both the search dialog and the replace dialog.
     */
    private final SearchQueryHistory searchHistory = new SearchQueryHistory();
    
    /**
     * Set while a replace waits for its results; cleared only by the listener registered in run.
     */
    private boolean replaceInProgress = false;

    /**
     * Created on the first run and reused, so later runs open the same dialog again.
     */
    private SearchDialog searchDialog = null;
    
    public void run() {

        // Blocks a new search until the pending replace has opened its dialog and trimmed the
        // history.
        if (replaceInProgress) {
            System.err
                    .println("SearchAction.run(): cannot search while replace is in progress");
            return;
        }

        if (searchDialog == null) {
            searchDialog = new SearchDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getShell(), searchHistory);
        }

        if (searchDialog.open() == Window.OK) {
            
            try {

                // Options and pattern are stored before the search starts, so they persist even if
                // opening the view fails below.
                SearchQueryHistory.setScopeSelectionOrWorkspace(searchDialog.isScopeSelectionOrWorkspace());
                SearchQueryHistory.setCaseSensitive(searchDialog.isCaseSensitive());
                SearchQueryHistory.setUseRegExp(searchDialog.isRegExp());
                SearchQueryHistory.cacheSearchPattern(searchDialog.getSearchString());

                final List<ITreeNode> nodes;

                if (searchDialog.isScopeSelectionOrWorkspace()) {

                    nodes = new ArrayList<ITreeNode>();

                    final ISelection selection = PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow().getSelectionService()
                            .getSelection();
                    // Elements that are not tree nodes are skipped, and a selection that is not
                    // structured leaves the list empty.
                    if (selection instanceof IStructuredSelection) {
                        for (Object sel : (IStructuredSelection) selection) {
                            if (sel instanceof ITreeNode) {
                                nodes.add((ITreeNode) sel);
                            }
                        }
                    }
                    
                    // drop nodes that are already covered by a selected ancestor
                    for(int firstIndex = 0; firstIndex < nodes.size(); firstIndex++) {
                        ITreeNode firstNode = nodes.get(firstIndex);
                        for(int secondIndex = 0; secondIndex < nodes.size(); secondIndex++) {
                            if(secondIndex != firstIndex) {
                                ITreeNode secondNode = nodes.get(secondIndex);
                                // isAncestor also matches the same instance, so a node listed
                                // twice keeps only its later copy. Example: [A, B, C] with B under
                                // A becomes [A, C].
                                if(isAncestor(secondNode, firstNode)) {
                                    nodes.remove(firstIndex);
                                    // Steps back because the removal shifted the next node into
                                    // this index.
                                    firstIndex--;
                                    break;
                                }
                            }
                        }
                    }
                    
                } else {
                    // Workspace scope searches from the single global context node.
                    nodes = Collections.singletonList((ITreeNode) MireMexWorkspace.getGlobalContext());
                }

                // If the view cannot be opened, the PartInitException skips both the replace setup
                // and the search.
                PlatformUI
                        .getWorkbench()
                        .getActiveWorkbenchWindow()
                        .getActivePage()
                        .showView("com.miremex.search.view.SearchView");

                if (searchDialog.isReplace()) {
                    
                    replaceInProgress = true;
                    final SearchManager manager = SearchManager.getSearchManager();
                    // Registered before search is called, so it sees the history update caused by
                    // this search.
                    manager.addListener(new ISearchResultsListener() {
                        @Override
                        public void resultsUpdated() {
                        }

                        @Override
                        public void historyUpdated() {
                            // Removes itself first so that later searches do not reopen the
                            // replace dialog.
                            manager.removeListener(this);
                            final Map results = manager.getResults();
                            final SearchView view = (SearchView) PlatformUI
                                    .getWorkbench().getActiveWorkbenchWindow()
                                    .getActivePage()
                                    .findView("com.miremex.search.view.SearchView");
                            view.disableForCurrentSearchResults();
                            new ReplaceDialog(PlatformUI.getWorkbench()
                                    .getActiveWorkbenchWindow().getShell(),
                                    searchHistory, view, results).open();
                            // With two or more history entries it calls removeFromHistory with a
                            // list holding 0; with fewer, the whole history is cleared.
                            if (manager.getCurrentHistorySize() >= 2) {
                                manager.removeFromHistory(
                                        Collections.singletonList(0), 1);
                            } else {
                                manager.clearHistory();
                            }
                            // Only from here on may run start another search.
                            replaceInProgress = false;
                        }
                    });
                }
                SearchManager.getSearchManager().search(nodes, 
                        searchDialog.getSearchString(), searchDialog.isRegExp(),
                        searchDialog.isCaseSensitive(), searchDialog.isReplace());

            } catch (PartInitException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks from child up through getTreeParent comparing by identity, so a node counts as its own
     * ancestor; a null ancestor never matches.
     */
    private static boolean isAncestor(final ITreeNode ancestor, final ITreeNode child) {

        if(ancestor == null) {
            return false;
        }

        ITreeNode node = child;
        
        while(node != null) {
            if(node == ancestor) {
                return true;
            }
            node = node.getTreeParent();
        }
        
        return false;
    }
    
    @Override
    public void dispose() {
    }

    @Override
    public void init(IWorkbenchWindow window) {
    }

    @Override
    public void run(IAction action) {
		// Ignores the action and delegates to run().
		this.run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
