// Stand-in for the host product's core bundle.
package com.miremex.app;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * One window in the host perspective, with a menu bar (holding the additions group that action
 * sets contribute to) and a status line.
 */
public class HostWorkbenchAdvisor extends WorkbenchAdvisor {

  @Override
  public String getInitialWindowPerspectiveId() {
    return Perspective.ID;
  }

  @Override
  public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
    return new WorkbenchWindowAdvisor(configurer) {
      @Override
      public void preWindowOpen() {
        configurer.setInitialSize(new Point(1100, 750));
        configurer.setShowMenuBar(true);
        configurer.setShowCoolBar(false);
        configurer.setShowStatusLine(true);
        configurer.setTitle("MireMex");
      }

      @Override
      public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
        return new ActionBarAdvisor(actionBarConfigurer) {
          @Override
          protected void fillMenuBar(IMenuManager menuBar) {
            menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
          }
        };
      }
    };
  }
}
