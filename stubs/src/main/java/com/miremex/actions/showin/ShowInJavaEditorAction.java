// Stand-in for the host product's core bundle.
package com.miremex.actions.showin;

import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.ui.IWorkbenchPage;

/** There is no Java editor here: it tells on the status line and on System.out what it would open. */
public class ShowInJavaEditorAction {

  private static String lastOpened;

  public static void openJavaEditor(IWorkbenchPage page, JavaClass javaClass) {
    openJavaEditor(page, javaClass, null);
  }

  public static void openJavaEditor(IWorkbenchPage page, OMAbstractModelElement element, String memberName) {
    lastOpened = ShowInGEAction.show("Java editor of " + element.getName() + (memberName != null ? "#" + memberName : ""));
  }

  /** The text last shown, or null. */
  public static String getLastOpened() {
    return lastOpened;
  }
}
