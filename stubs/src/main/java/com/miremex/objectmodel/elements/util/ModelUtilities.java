// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.Arrays;
import java.util.List;

public final class ModelUtilities {

  private ModelUtilities() {
  }

  /** The stored value, or null when the element has no such property. */
  public static Object getPropertyValue(OMAbstractModelElement element, String propertyName) {
    return element instanceof AbstractModelElement ? ((AbstractModelElement) element).getPropertyValue(propertyName) : null;
  }

  /** The nearest container above the element, or null. */
  public static OMAbstractContainerElement getContainer(OMAbstractGraphicalElement element) {
    for (ITreeNode node = element.getTreeParent(); node != null; node = node.getTreeParent()) {
      if (node instanceof OMAbstractContainerElement) {
        return (OMAbstractContainerElement) node;
      }
    }
    return null;
  }

  /**
   * The element to select in trees and the Properties view for the given one. Every element of
   * this model shows in the model tree, so it is the element itself.
   */
  public static OMAbstractModelElement getSelectableElement(OMAbstractModelElement element) {
    return element;
  }

  /** The kind of an element, which is also the name of its obj16 icon. */
  public static String getKind(Object element) {
    if (element instanceof JavaClass) {
      return "JavaClass";
    }
    if (element instanceof OMAbstractContainerElement) {
      return "Container";
    }
    return element instanceof OMAbstractGraphicalElement ? "GraphicalElement" : "Element";
  }

  /** A property value as shown to the user: references by the referenced name, records in brackets. */
  public static String getValueText(Object value) {
    if (value instanceof IReference) {
      return ((IReference) value).getElementName();
    }
    if (value instanceof double[]) {
      return Arrays.toString((double[]) value);
    }
    if (value instanceof Object[]) {
      value = Arrays.asList((Object[]) value);
    }
    if (value instanceof List<?>) {
      StringBuilder text = new StringBuilder("[");
      for (Object item : (List<?>) value) {
        text.append(text.length() > 1 ? ", " : "").append(getValueText(item));
      }
      return text.append(']').toString();
    }
    return value == null ? "" : String.valueOf(value);
  }
}
