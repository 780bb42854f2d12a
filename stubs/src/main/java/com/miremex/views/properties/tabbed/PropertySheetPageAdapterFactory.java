// Stand-in for the host product's core bundle.
package com.miremex.views.properties.tabbed;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * Gives every workbench part (see plugin.xml) a new {@link PropertySheetPage}, so the standard
 * Properties view shows model elements.
 */
public class PropertySheetPageAdapterFactory implements IAdapterFactory {

  public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
    return adapterType == IPropertySheetPage.class ? adapterType.cast(new PropertySheetPage()) : null;
  }

  public Class<?>[] getAdapterList() {
    return new Class<?>[] { IPropertySheetPage.class };
  }
}
