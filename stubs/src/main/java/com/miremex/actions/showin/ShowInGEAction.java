// Stand-in for the host product's core bundle.
package com.miremex.actions.showin;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * There is no graphical editor here: it tells on the active view's status line and on System.out
 * what it would open.
 */
public class ShowInGEAction {

  private static String lastOpened;

  public static void openGraphicalEditor(OMAbstractContainerElement container, OMAbstractGraphicalElement element) {
    lastOpened = show("Graphical editor of " + container.getName() + ", showing " + element.getName());
  }

  /** The text last shown, or null. */
  public static String getLastOpened() {
    return lastOpened;
  }

  static String show(String text) {
    System.out.println(text);
    IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
    IWorkbenchPart part = window != null && window.getActivePage() != null ? window.getActivePage().getActivePart() : null;
    // the active view's status line is the window's
    if (part != null && part.getSite() instanceof IViewSite) {
      ((IViewSite) part.getSite()).getActionBars().getStatusLineManager().setMessage(text);
    }
    return text;
  }
}
