// Stand-in for the host product's core bundle.
package com.miremex.internal.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collection;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/** A two-level tree: model elements at the top, their property entries (of type T) below them. */
public abstract class PropertyEntryContentProvider<T> implements ITreeContentProvider {

  private static final Object[] NONE = new Object[0];

  private final Class<T> entryClass;
  private Object input;

  protected PropertyEntryContentProvider(Class<T> entryClass) {
    this.entryClass = entryClass;
  }

  protected abstract OMAbstractModelElement getElementByPropertyEntry(T entry);

  protected abstract Set<OMAbstractModelElement> getElements();

  protected abstract Collection<T> getPropertyEntriesOfElement(OMAbstractModelElement element);

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    input = newInput;
  }

  public Object[] getElements(Object inputElement) {
    return getElements().toArray();
  }

  public Object[] getChildren(Object parentElement) {
    if (entryClass.isInstance(parentElement)) {
      return NONE;
    }
    if (parentElement instanceof OMAbstractModelElement) {
      return getPropertyEntriesOfElement((OMAbstractModelElement) parentElement).toArray();
    }
    return getElements().toArray();
  }

  public Object getParent(Object element) {
    if (entryClass.isInstance(element)) {
      return getElementByPropertyEntry(entryClass.cast(element));
    }
    return element instanceof OMAbstractModelElement ? input : null;
  }

  public boolean hasChildren(Object element) {
    return getChildren(element).length > 0;
  }
}
