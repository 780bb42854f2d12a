// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

/** A value chosen from a code table: the stored code (for example an Integer) and its label. */
public interface ICodeValue {
  Object getCode();
}
