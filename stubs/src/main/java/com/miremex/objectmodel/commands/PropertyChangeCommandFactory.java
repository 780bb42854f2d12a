// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.command.Command;
import org.eclipse.jface.viewers.IStructuredSelection;

/** Creates undoable commands that set a property of the selected model elements. */
public final class PropertyChangeCommandFactory {

  private PropertyChangeCommandFactory() {
  }

  /**
   * The command sets the property on every selected model element that has it; it cannot
   * execute when there is none.
   */
  public static Command createCommand(IStructuredSelection selection, String propertyName, Object value) {
    List<AbstractModelElement> elements = new ArrayList<AbstractModelElement>();
    for (Object item : selection.toList()) {
      if (item instanceof AbstractModelElement && ((AbstractModelElement) item).getPropertyNames().contains(propertyName)) {
        elements.add((AbstractModelElement) item);
      }
    }
    return new PropertyChangeCommand(elements, propertyName, value);
  }

  private static class PropertyChangeCommand extends AbstractCommand {

    private final List<AbstractModelElement> elements;
    private final String propertyName;
    private final Object value;
    private final Object[] oldValues;

    PropertyChangeCommand(List<AbstractModelElement> elements, String propertyName, Object value) {
      super("Change " + propertyName);
      this.elements = elements;
      this.propertyName = propertyName;
      this.value = value;
      this.oldValues = new Object[elements.size()];
    }

    @Override
    protected boolean prepare() {
      return !elements.isEmpty();
    }

    public void execute() {
      for (int i = 0; i < oldValues.length; i++) {
        oldValues[i] = elements.get(i).getPropertyValue(propertyName);
      }
      redo();
    }

    public void redo() {
      for (AbstractModelElement element : elements) {
        element.setPropertyValue(propertyName, value);
      }
    }

    @Override
    public void undo() {
      for (int i = 0; i < oldValues.length; i++) {
        elements.get(i).setPropertyValue(propertyName, oldValues[i]);
      }
    }
  }
}
