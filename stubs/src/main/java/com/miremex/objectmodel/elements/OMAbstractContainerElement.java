// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

/** An element that holds graphical elements, shown together in a graphical editor. */
public interface OMAbstractContainerElement extends OMAbstractModelElement {
}
