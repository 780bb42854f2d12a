// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

/** An element backed by Java source; its matches are shown in the Java editor. */
public class JavaClass extends AbstractModelElement {
  public JavaClass(String name) {
    super(name);
  }
}
