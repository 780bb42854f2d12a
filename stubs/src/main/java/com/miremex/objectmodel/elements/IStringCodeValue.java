// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

/** A code value whose code is a string. */
public interface IStringCodeValue extends ICodeValue {
  String getCode();

  /** Returns a new value with the same label and the given code. */
  IStringCodeValue copy(String newCode);
}
