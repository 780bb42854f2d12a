// Stand-in for the host product's core bundle.
package com.miremex.app;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** The model tree on the left, the Search view and below it the Properties view on the right. */
public class Perspective implements IPerspectiveFactory {

  public static final String ID = "com.miremex.app.perspective";
  public static final String SEARCH_VIEW_ID = "com.miremex.search.view.SearchView";

  public void createInitialLayout(IPageLayout layout) {
    String editorArea = layout.getEditorArea();
    layout.setEditorAreaVisible(false);
    layout.addView(ModelTreeView.ID, IPageLayout.LEFT, 0.3f, editorArea);
    layout.addView(SEARCH_VIEW_ID, IPageLayout.TOP, 0.55f, editorArea);
    layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.55f, SEARCH_VIEW_ID);
  }
}
