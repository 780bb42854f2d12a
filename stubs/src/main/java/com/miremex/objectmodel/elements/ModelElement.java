// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

/** A plain model element. */
public class ModelElement extends AbstractModelElement {
  public ModelElement(String name) {
    super(name);
  }
}
