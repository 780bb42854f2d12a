// Stand-in for the host product's core bundle.
package com.miremex.views.properties.tabbed;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheetSorter;

/**
 * Shows the properties of a selected model element, read-only and in model order, as name and
 * value text. Anything else shows nothing. It refreshes after every command.
 */
public class PropertySheetPage extends org.eclipse.ui.views.properties.PropertySheetPage {

  private final CommandStackListener refresher = event -> {
    if (getControl() != null && !getControl().isDisposed()) {
      refresh();
    }
  };

  public PropertySheetPage() {
    setPropertySourceProvider(object -> object instanceof AbstractModelElement ? new ElementSource((AbstractModelElement) object) : null);
    setSorter(new PropertySheetSorter() {
      @Override
      public int compare(IPropertySheetEntry entryA, IPropertySheetEntry entryB) {
        return 0;
      }
    });
    MireMexWorkspace.getCommandStack().addCommandStackListener(refresher);
  }

  @Override
  public void dispose() {
    MireMexWorkspace.getCommandStack().removeCommandStackListener(refresher);
    super.dispose();
  }

  private static class ElementSource implements IPropertySource {

    private final AbstractModelElement element;

    ElementSource(AbstractModelElement element) {
      this.element = element;
    }

    public Object getEditableValue() {
      return element;
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
      return element.getPropertyNames().stream().map(name -> new PropertyDescriptor(name, name))
          .toArray(IPropertyDescriptor[]::new);
    }

    public Object getPropertyValue(Object id) {
      return ModelUtilities.getValueText(element.getPropertyValue((String) id));
    }

    public boolean isPropertySet(Object id) {
      return false;
    }

    public void resetPropertyValue(Object id) {
    }

    public void setPropertyValue(Object id, Object value) {
    }
  }
}
