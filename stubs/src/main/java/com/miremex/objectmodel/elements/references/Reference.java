// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.WorkspaceContext;

/** Points at an element by its path or name within a workspace context, resolved on each use. */
public class Reference implements IReference {

  private final WorkspaceContext context;
  private final String path;

  public Reference(WorkspaceContext context, String path) {
    this.context = context;
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  /** The referenced element, or null when the path names none. */
  public OMAbstractModelElement getTarget() {
    return context.findElement(path);
  }

  /** The referenced element's name; for a dangling reference, the last name of the path. */
  public String getElementName() {
    OMAbstractModelElement target = getTarget();
    return target != null ? target.getName() : path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public String toString() {
    return getElementName();
  }
}
