// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;

public abstract class AbstractGraphicalElement extends AbstractModelElement implements OMAbstractGraphicalElement {
  protected AbstractGraphicalElement(String name) {
    super(name);
  }
}
