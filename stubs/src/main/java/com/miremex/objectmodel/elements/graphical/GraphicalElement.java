// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements.graphical;

/** A shape drawn in its container's graphical editor. */
public class GraphicalElement extends AbstractGraphicalElement {
  public GraphicalElement(String name) {
    super(name);
  }
}
