// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements.references;

/** A property value that points at another model element. */
public interface IReference {
  /** The name of the referenced element. */
  String getElementName();
}
