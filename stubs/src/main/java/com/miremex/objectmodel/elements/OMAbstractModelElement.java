// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.List;

public interface OMAbstractModelElement extends ITreeNode {
  String getName();

  /** Names of the element's properties in model (file) order. */
  List<String> getPropertyNames();
}
