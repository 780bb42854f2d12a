// Stand-in for the host product's core bundle.
package com.miremex.app;

import com.miremex.objectmodel.elements.MireMexWorkspace;

import java.nio.file.Path;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The host application: loads the model file named by the first application argument that is not
 * an option, then runs the workbench on it.
 */
public class Application implements IApplication {

  public Object start(IApplicationContext context) throws Exception {
    String file = null;
    for (String arg : (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS)) {
      if (!arg.startsWith("-")) {
        file = arg;
        break;
      }
    }
    if (file == null) {
      System.err.println("Usage: give the model file to open (for example stubs/sample.model)");
      return Integer.valueOf(1);
    }
    MireMexWorkspace.setGlobalContext(ModelFile.load(Path.of(file)));
    Display display = PlatformUI.createDisplay();
    try {
      int code = PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor());
      return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
    } finally {
      display.dispose();
    }
  }

  public void stop() {
    if (!PlatformUI.isWorkbenchRunning()) {
      return;
    }
    IWorkbench workbench = PlatformUI.getWorkbench();
    workbench.getDisplay().syncExec(() -> {
      if (!workbench.getDisplay().isDisposed()) {
        workbench.close();
      }
    });
  }
}
