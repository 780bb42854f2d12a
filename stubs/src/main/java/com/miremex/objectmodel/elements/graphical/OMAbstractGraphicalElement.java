// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMAbstractGraphicalElement extends OMAbstractModelElement {
}
