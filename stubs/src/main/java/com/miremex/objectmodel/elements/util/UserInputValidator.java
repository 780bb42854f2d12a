// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.util.ValueListUtils;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks text typed (or produced by a replacement) for a property against the type of the value
 * stored at that place.
 */
public final class UserInputValidator {

  public static final String PLUGIN_ID = "com.miremex.core";
  /** OK with no text, so a status line showing it stays empty. */
  private static final IStatus OK = new Status(IStatus.OK, PLUGIN_ID, "");

  private UserInputValidator() {
  }

  /**
   * recordIndex picks the record of an Object[], double[] or List value, fieldIndex the field of
   * a value list; a code value is checked against its code. A reference must name an element.
   */
  public static IStatus validatePropertyValue(OMAbstractModelElement element, String propertyName, int recordIndex,
      int fieldIndex, String text) {
    Object value = ModelUtilities.getPropertyValue(element, propertyName);
    if (value == null) {
      return error("No property \"" + propertyName + "\"");
    }
    if (value instanceof IReference) {
      return getRoot(element).findElement(text) != null ? OK : error("No element named \"" + text + "\"");
    }
    if (value instanceof List<?>) {
      value = ((List<?>) value).toArray();
    }
    if (value instanceof Object[] || value instanceof double[]) {
      if (recordIndex < 0 || recordIndex >= Array.getLength(value)) {
        return error("No record " + recordIndex);
      }
      value = Array.get(value, recordIndex);
    }
    if (ValueListUtils.isValueList(value)) {
      if (fieldIndex < 0 || fieldIndex >= ValueListUtils.getSize(value)) {
        return error("No field " + fieldIndex);
      }
      value = ValueListUtils.getValue(value, fieldIndex);
    }
    if (value instanceof IStringCodeValue && text.trim().isEmpty()) {
      return error("A code must not be empty");
    }
    if (value instanceof ICodeValue) {
      value = ((ICodeValue) value).getCode();
    }
    return check(value, text);
  }

  private static IStatus check(Object value, String text) {
    if (value instanceof String) {
      return OK;
    } else if (value instanceof Boolean) {
      return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false") ? OK : error("Not true or false");
    } else if (value instanceof Double || value instanceof Float) {
      try {
        Double.valueOf(text);
        return OK;
      } catch (NumberFormatException e) {
        return error("Not a number");
      }
    } else if (!(value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)) {
      return error("A " + (value == null ? "missing value" : value.getClass().getSimpleName()) + " cannot be edited as text");
    }
    // the bits of the type, sign included
    int bits = value instanceof Long ? 64 : value instanceof Integer ? 32 : value instanceof Short ? 16 : 8;
    try {
      return new BigInteger(text).bitLength() < bits ? OK : error("Out of range for " + value.getClass().getSimpleName());
    } catch (NumberFormatException e) {
      return error("Not a whole number");
    }
  }

  private static WorkspaceContext getRoot(ITreeNode node) {
    while (node.getTreeParent() != null) {
      node = node.getTreeParent();
    }
    return node instanceof WorkspaceContext ? (WorkspaceContext) node : MireMexWorkspace.getGlobalContext();
  }

  private static IStatus error(String reason) {
    return new Status(IStatus.ERROR, PLUGIN_ID, reason);
  }
}
