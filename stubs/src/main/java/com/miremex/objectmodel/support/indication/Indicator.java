// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A place in the model: a span of a property value's text. recordIndex picks the record of an
 * array or list value, fieldIndex the field of a value list.
 */
public class Indicator {

  private final OMAbstractModelElement element;
  private final String propertyName;
  private final int recordIndex;
  private final int fieldIndex;
  private final int offset;
  private final int length;

  public Indicator(OMAbstractModelElement element, String propertyName, int recordIndex, int fieldIndex, int offset,
      int length) {
    this.element = element;
    this.propertyName = propertyName;
    this.recordIndex = recordIndex;
    this.fieldIndex = fieldIndex;
    this.offset = offset;
    this.length = length;
  }

  public OMAbstractModelElement getElement() {
    return element;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public int getRecordIndex() {
    return recordIndex;
  }

  public int getFieldIndex() {
    return fieldIndex;
  }

  /** The start of the span within the value's text. */
  public int getOffsetSection() {
    return offset;
  }

  public int getLengthAbsolute() {
    return length;
  }

  /**
   * A property of an element shown in the Properties view; the properties of a Java class live
   * in its source instead.
   */
  public boolean hasPropertyLocation() {
    return propertyName != null && !hasJavaSourceLocation();
  }

  public boolean hasJavaSourceLocation() {
    return element instanceof JavaClass;
  }

  @Override
  public String toString() {
    return element + "." + propertyName + "[" + recordIndex + "," + fieldIndex + "]@" + getOffsetSection() + "+" + length;
  }
}
