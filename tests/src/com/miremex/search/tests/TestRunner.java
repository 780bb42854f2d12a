package com.miremex.search.tests;

import com.miremex.app.HostWorkbenchAdvisor;
import com.miremex.app.ModelFile;
import com.miremex.objectmodel.elements.MireMexWorkspace;

import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.TreeSet;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The test application: opens the host's workbench, runs every *Test class of this fragment with the
 * JUnit Platform from a non-UI thread, prints each failure and then "N passed, N failed", closes the
 * workbench; exit code 1 on a failure or when no test ran. Application argument: a model file to load.
 */
public class TestRunner implements IApplication, TestExecutionListener {

  private int passed;
  private int failed;

  @Override
  public Object start(IApplicationContext context) throws Exception {
    String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
    if (args != null && args.length > 0) {
      MireMexWorkspace.setGlobalContext(ModelFile.load(Path.of(args[0])));
    }
    Display display = PlatformUI.createDisplay();
    try {
      PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor() {
        @Override
        public void postStartup() {
          super.postStartup();
          Thread thread = new Thread(() -> runAndClose(display), "tests");
          thread.setDaemon(true);
          thread.start();
        }
      });
    } finally {
      display.dispose();
    }
    return exitCode();
  }

  private void runAndClose(Display display) {
    try {
      LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
      TreeSet<String> names = new TreeSet<>();
      Bundle host = FrameworkUtil.getBundle(getClass()); // its entries include this fragment's
      for (URL entry : Collections.list(host.findEntries("/", "*Test.class", true))) {
        names.add(entry.getPath().substring(1).replace(".class", "").replace('/', '.'));
      }
      for (String name : names) {
        if (!name.contains("$")) {
          request.selectors(DiscoverySelectors.selectClass(Class.forName(name)));
        }
      }
      // engines are not found through ServiceLoader in OSGi: Jupiter is named
      LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
          .addTestEngines(new JupiterTestEngine()).build()).execute(request.build(), this);
    } catch (Throwable e) {
      failed++;
      e.printStackTrace(System.out);
    }
    System.out.println(passed + " passed, " + failed + " failed");
    display.asyncExec(() -> {
      try {
        for (Shell shell : display.getShells()) {
          if (!shell.isDisposed() && shell.getParent() != null) {
            shell.dispose(); // a dialog left open by a failed test
          }
        }
      } finally {
        PlatformUI.getWorkbench().close();
      }
    });
    try {
      Thread.sleep(60000);
    } catch (InterruptedException e) {
      // exits all the same
    }
    System.out.println("The workbench did not close");
    Runtime.getRuntime().halt(exitCode());
  }

  private int exitCode() {
    return failed == 0 && passed > 0 ? 0 : 1;
  }

  @Override
  public void executionFinished(TestIdentifier test, TestExecutionResult result) {
    if (result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
      passed += test.isTest() ? 1 : 0;
    } else if (result.getStatus() == TestExecutionResult.Status.FAILED) {
      failed++;
      String name = test.getSource().filter(MethodSource.class::isInstance).map(MethodSource.class::cast)
          .map(method -> method.getClassName() + "." + method.getMethodName()).orElse(test.getDisplayName());
      System.out.println("FAILED " + name);
      result.getThrowable().ifPresent(e -> e.printStackTrace(System.out));
    }
  }

  @Override
  public void stop() {
    // the workbench closes when the tests are done
  }
}
