package com.miremex.search;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the search plug-in. Its dialog settings and preference store are the ones
 * inherited from AbstractUIPlugin, saved in the workspace when the bundle stops.
 */
public class SearchPlugin extends AbstractUIPlugin {

    private static SearchPlugin plugin;

    public SearchPlugin() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static SearchPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the shell of the active workbench window, or null when no window is active.
     */
    public static Shell getActiveWorkbenchShell() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window != null ? window.getShell() : null;
    }
}
