/*
 * Steps forward one match. From a node with children it jumps to the first match of the first leaf
 * below it, within the current entry it moves to the next match, and otherwise it goes to the
 * first match of the next leaf, wrapping at the end of the tree.
 */
package com.miremex.search.view;

import com.miremex.search.resources.Messages;

class ShowNextMatchAction extends SearchNavigationAction {

  public ShowNextMatchAction(final SearchView view) {
    super(view, Messages.showNextMatch);

    SearchView.setActionImages(this, "search_next");
  }

  public void run() {
    if (selection == null || selection.isEmpty()) {
      return;
    }

    Object obj = selection.getFirstElement();
    if (view.contentProvider.hasChildren(obj)) {
      view.locate(view.getFirstLeaf(obj), 0);
    }
    else {
      // For example, at match 1 of a 3-match entry it shows match 2; at match 2 it moves on to the
      // next leaf.
      if (obj == view.currentEntry) {
        if (view.matchIndex < view.currentEntry.getMatchCount() - 1) {
          view.locate(view.currentEntry, view.matchIndex + 1);
          return;
        }
      }
      view.locate(view.getNextLeaf(obj), 0);
    }
  }
}
