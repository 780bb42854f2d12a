/*
 * Steps the view's selection backward from the last match: into its last child, to the previous
 * index within it, or up to its parent.
 */
package com.miremex.search.view;

import com.miremex.search.resources.Messages;

/**
 * {@code Backward} search action.
 */
class PreviousMatchAction extends SearchAction {
  public PreviousMatchAction(SearchView view) {
    super(view, Messages.showPreviousMatch);
    SearchView.registerAction(this, "search_prev");
  }
  
  public void run() {
    // With no matches, the selection is left untouched.
    if(matches == null || matches.isEmpty()) return;
    
    Object o = matches.toList().get(matches.size() - 1);
    if(view.tree.hasChildren(o)) {
      view.select(view.lastChild(o), -1);
    } else if(o == view.selectedItem && view.selectedIndex > 0) {
      view.select(view.selectedItem, view.selectedIndex - 1);
    } else {
      view.select(view.parentOf(o), -1);
    }
  }
}
