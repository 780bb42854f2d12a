// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

/** A code (Integer, Boolean, ...) with its label. */
public class CodeValue implements ICodeValue {

  private final Object code;
  private final String label;

  public CodeValue(Object code, String label) {
    this.code = code;
    this.label = label;
  }

  public Object getCode() {
    return code;
  }

  public String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return label == null ? String.valueOf(code) : label + " (" + code + ")";
  }
}
