/*
 * Steps back one match, working from the last selected element. From a node with children it jumps
 * to the last match of the last leaf below it, within the current entry it moves to the previous
 * match, and otherwise it goes to the last match of the previous leaf, wrapping at the start of
 * the tree.
 */
package com.miremex.search.view;

import com.miremex.search.resources.Messages;

class ShowPreviousMatchAction extends SearchNavigationAction {

  public ShowPreviousMatchAction(final SearchView view) {
    super(view, Messages.showPreviousMatch);

    SearchView.setActionImages(this, "search_prev");
  }

  public void run() {
    if (selection == null || selection.isEmpty()) {
      return;
    }

    Object obj = selection.toList().get(selection.size() - 1);
    if (view.contentProvider.hasChildren(obj)) {
      // -1 makes locate pick the last match of that leaf.
      view.locate(view.getLastLeaf(obj), -1);
    }
    else {
      if (obj == view.currentEntry) {
        // For example, at match 1 it shows match 0; at match 0 it moves to the previous leaf.
        if (view.matchIndex > 0) {
          view.locate(view.currentEntry, view.matchIndex - 1);
          return;
        }
      }
      view.locate(view.getPreviousLeaf(obj), -1);
    }
  }
}
