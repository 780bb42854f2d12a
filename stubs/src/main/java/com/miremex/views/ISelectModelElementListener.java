// Stand-in for the host product's core bundle.
package com.miremex.views;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface ISelectModelElementListener {
  void modelElementsSelected(IStructuredSelection selection);
}
