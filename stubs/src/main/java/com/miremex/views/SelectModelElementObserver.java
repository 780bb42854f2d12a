// Stand-in for the host product's core bundle.
package com.miremex.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/** The listener list of an {@link IModelElementsView}. */
public class SelectModelElementObserver {

  private final List<ISelectModelElementListener> listeners = new ArrayList<ISelectModelElementListener>();

  public synchronized void addSelectModelElementListener(ISelectModelElementListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void removeSelectModelElementListener(ISelectModelElementListener listener) {
    listeners.remove(listener);
  }

  /** Tells each listener once; listeners may add or remove listeners meanwhile. */
  public void notifyListeners(IStructuredSelection selection) {
    List<ISelectModelElementListener> copy;
    synchronized (this) {
      copy = new ArrayList<ISelectModelElementListener>(listeners);
    }
    for (ISelectModelElementListener listener : copy) {
      listener.modelElementsSelected(selection);
    }
  }
}
