// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

/** A container of graphical elements (a diagram). */
public class ContainerElement extends AbstractModelElement implements OMAbstractContainerElement {
  public ContainerElement(String name) {
    super(name);
  }
}
