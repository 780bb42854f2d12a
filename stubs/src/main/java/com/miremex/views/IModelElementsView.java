// Stand-in for the host product's core bundle.
package com.miremex.views;

/** A view that tells listeners which model elements the user selected in it. */
public interface IModelElementsView {
  void addSelectModelElementListener(ISelectModelElementListener listener);

  void removeSelectModelElementListener(ISelectModelElementListener listener);
}
