package com.miremex.search;

import com.miremex.app.ModelFile;
import com.miremex.app.ModelTreeView;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.search.resources.Messages;
import com.miremex.search.view.SearchView;

import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench from the test thread as a user would: everything touching widgets runs on
 * the UI thread through syncExec, dialogs are opened with asyncExec and then found by title.
 */
public final class Gui {

  public static final String MODEL = String.join("\n",
      "container Flow",
      "  graphical Receive",
      "    label = \"receive the order, check the order\"",
      "    count = 12",
      "  graphical Ship",
      "    label = \"ship the Order\"",
      "javaclass OrderService",
      "  source = \"void order() {}\"",
      "element Customer",
      "  name2 = \"Ada\"",
      "  orders = 12",
      "  vip = true",
      "  rate = 1.5",
      "  addresses = [\"12 Order Street\", \"Dover\"]",
      "  weights = double[1.5, 12.5]",
      "  tags = list[\"order\", 12]",
      "  contact = (\"Ada\", \"order desk\", 12)",
      "  currency = code \"EUR\" \"Euro\"",
      "  priority = code 12 \"High\"",
      "  favourite = ref Flow/Ship");

  private Gui() {
  }

  public static <T> T ui(Callable<T> call) {
    Object[] result = new Object[1];
    RuntimeException[] error = new RuntimeException[1];
    Display.getDefault().syncExec(() -> {
      try {
        result[0] = call.call();
      } catch (Throwable e) {
        error[0] = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
      }
    });
    if (error[0] != null) {
      throw error[0];
    }
    @SuppressWarnings("unchecked")
    T value = (T) result[0];
    return value;
  }

  public static void run(Runnable runnable) {
    ui(() -> {
      runnable.run();
      return null;
    });
  }

  /** Loads the model, shows it in the model tree and empties the search history. */
  public static void load(String model) {
    run(() -> {
      MireMexWorkspace.setGlobalContext(ModelFile.parse(model));
      ((ModelTreeView) page().findView(ModelTreeView.ID)).getViewer().setInput(MireMexWorkspace.getGlobalContext());
      SearchManager.getSearchManager().clearHistory();
    });
  }

  public static IWorkbenchPage page() {
    return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
  }

  public static SearchView view() {
    return ui(() -> (SearchView) page().showView(SearchView.ID));
  }

  public static OMAbstractModelElement element(String path) {
    ITreeNode node = MireMexWorkspace.getGlobalContext();
    for (String name : path.split("/")) {
      node = node.getTreeChildren().stream().filter(n -> ((OMAbstractModelElement) n).getName().equals(name))
          .findFirst().orElseThrow();
    }
    return (OMAbstractModelElement) node;
  }

  /** Waits up to ten seconds for a visible shell with this title. */
  public static Shell shell(String title) {
    for (int i = 0; i < 200; i++) {
      Shell shell = ui(() -> {
        for (Shell s : Display.getDefault().getShells()) {
          if (s.isVisible() && s.getParent() != null && title.equals(s.getText())) {
            return s;
          }
        }
        return null;
      });
      if (shell != null) {
        return shell;
      }
      sleep(50);
    }
    throw new AssertionError("no shell " + title);
  }

  /** Closes every dialog a failed test left open, innermost first. */
  public static void closeDialogs() {
    for (int i = 0; i < 10; i++) {
      Shell open = ui(() -> {
        Shell[] shells = Display.getDefault().getShells();
        for (int j = shells.length - 1; j >= 0; j--) {
          if (shells[j].isVisible() && shells[j] != PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()) {
            return shells[j];
          }
        }
        return null;
      });
      if (open == null) {
        return;
      }
      run(open::close);
      sleep(100);
    }
  }

  public static void waitClosed(Shell shell) {
    for (int i = 0; i < 200 && !ui(shell::isDisposed); i++) {
      sleep(50);
    }
  }

  /** The index-th control of this type, depth first. */
  public static <C extends Control> C find(Composite parent, Class<C> type, int index) {
    return ui(() -> {
      java.util.List<C> found = new java.util.ArrayList<>();
      collect(parent, type, found);
      return found.get(index);
    });
  }

  private static <C extends Control> void collect(Composite parent, Class<C> type, java.util.List<C> found) {
    for (Control child : parent.getChildren()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Composite) {
        collect((Composite) child, type, found);
      }
    }
  }

  public static Button button(Composite parent, String text) {
    return ui(() -> {
      java.util.List<Button> found = new java.util.ArrayList<>();
      collect(parent, Button.class, found);
      return found.stream().filter(b -> b.getText().replace("&", "").equals(text.replace("&", ""))).findFirst()
          .orElseThrow(() -> new AssertionError("no button " + text));
    });
  }

  /** Clicks a push button, or toggles a check box or picks a radio button, as the user would. */
  public static void click(Button button) {
    run(() -> {
      if ((button.getStyle() & SWT.CHECK) != 0) {
        button.setSelection(!button.getSelection());
      } else if ((button.getStyle() & SWT.RADIO) != 0) {
        for (Control sibling : button.getParent().getChildren()) {
          if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
            ((Button) sibling).setSelection(sibling == button);
          }
        }
      }
      button.notifyListeners(SWT.Selection, new Event());
    });
  }

  /** Sets a check box or radio button as the user would, whatever its state was. */
  public static void check(Button button, boolean selected) {
    if (ui(button::getSelection) != selected) {
      click(button);
    }
  }

  /** Types into a combo or text field (setText sends the modify event). */
  public static void type(Control field, String text) {
    run(() -> {
      if (field instanceof Combo) {
        ((Combo) field).setText(text);
      } else {
        ((Text) field).setText(text);
      }
    });
  }

  /** Clicks a push button later, for a button that opens a modal dialog and so does not return. */
  public static void clickLater(Button button) {
    Display.getDefault().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
  }

  /** Chooses Search &gt; Search... in the workbench window's menu bar and returns the dialog. */
  public static Shell openSearchDialog() {
    Display.getDefault().asyncExec(() -> {
      Menu menu = item(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar(), "Search").getMenu();
      menu.notifyListeners(SWT.Show, new Event());
      item(menu, "Search...").notifyListeners(SWT.Selection, new Event());
    });
    return shell(Messages.search);
  }

  private static MenuItem item(Menu menu, String text) {
    for (MenuItem item : menu.getItems()) {
      if (item.getText().replace("&", "").startsWith(text)) {
        return item;
      }
    }
    throw new AssertionError("no menu item " + text);
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
