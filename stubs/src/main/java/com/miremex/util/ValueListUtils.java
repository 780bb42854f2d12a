// Stand-in for the host product's core bundle.
package com.miremex.util;

/** Access to value lists ({@link ValueList}), which are neither arrays nor lists. */
public final class ValueListUtils {

  private ValueListUtils() {
  }

  public static boolean isValueList(Object value) {
    return value instanceof ValueList;
  }

  public static Object getValue(Object valueList, int fieldIndex) {
    return ((ValueList) valueList).get(fieldIndex);
  }

  /** Returns a new value list equal to the given one except at fieldIndex. */
  public static Object cloneWithNewValue(Object valueList, int fieldIndex, Object newValue) {
    return ((ValueList) valueList).with(fieldIndex, newValue);
  }

  public static int getSize(Object valueList) {
    return ((ValueList) valueList).size();
  }
}
