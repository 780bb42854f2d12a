// Stand-in for the host product's core bundle.
package com.miremex.views.modeltree;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.PlatformUI;

/** Labels of model trees, decorated by the workbench's label decorators. */
public class ModelTreeViewDecoratingProvider extends DecoratingLabelProvider {
  public ModelTreeViewDecoratingProvider(ILabelProvider provider) {
    super(provider, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
  }
}
