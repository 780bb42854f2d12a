// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A named element with child elements and named properties kept in the order they were set. */
public abstract class AbstractModelElement implements OMAbstractModelElement {

  private final String name;
  private ITreeNode parent;
  private final List<ITreeNode> children = new ArrayList<ITreeNode>();
  private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

  protected AbstractModelElement(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public ITreeNode getTreeParent() {
    return parent;
  }

  void setTreeParent(ITreeNode parent) {
    this.parent = parent;
  }

  public List<ITreeNode> getTreeChildren() {
    return Collections.unmodifiableList(children);
  }

  /** Appends child below this element and returns it. */
  public <T extends AbstractModelElement> T addChild(T child) {
    child.setTreeParent(this);
    children.add(child);
    return child;
  }

  public List<String> getPropertyNames() {
    return new ArrayList<String>(properties.keySet());
  }

  public Object getPropertyValue(String propertyName) {
    return properties.get(propertyName);
  }

  /** A new property goes last; setting an existing one keeps its place. */
  public void setPropertyValue(String propertyName, Object value) {
    properties.put(propertyName, value);
  }

  @Override
  public String toString() {
    return name;
  }
}
