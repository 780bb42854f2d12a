// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements.treegroups;

import java.util.List;

/** A node of the model tree: the workspace context at the root, model elements below it. */
public interface ITreeNode {
  ITreeNode getTreeParent();

  List<ITreeNode> getTreeChildren();
}
