// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The root of the model tree. It is not a model element and has no parent. */
public class WorkspaceContext implements ITreeNode {

  private final List<ITreeNode> children = new ArrayList<ITreeNode>();

  public ITreeNode getTreeParent() {
    return null;
  }

  public List<ITreeNode> getTreeChildren() {
    return Collections.unmodifiableList(children);
  }

  public <T extends AbstractModelElement> T addChild(T child) {
    child.setTreeParent(this);
    children.add(child);
    return child;
  }

  /**
   * Finds an element by a path of names from the root ("Diagram/Start"), or by a plain name
   * anywhere in the tree (the first in tree order). Returns null when there is none.
   */
  public OMAbstractModelElement findElement(String path) {
    if (!path.contains("/")) {
      return find(children, path, true);
    }
    ITreeNode node = this;
    for (String name : path.split("/")) {
      if ((node = find(node.getTreeChildren(), name, false)) == null) {
        return null;
      }
    }
    return (OMAbstractModelElement) node;
  }

  private static OMAbstractModelElement find(List<ITreeNode> nodes, String name, boolean deep) {
    for (ITreeNode node : nodes) {
      OMAbstractModelElement found = node instanceof OMAbstractModelElement && name.equals(((OMAbstractModelElement) node).getName())
          ? (OMAbstractModelElement) node : deep ? find(node.getTreeChildren(), name, true) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return "Workspace";
  }
}
