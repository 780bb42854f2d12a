// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;

/** Holds the model shown by the application and the command stack that changes it. */
public final class MireMexWorkspace {

  private static WorkspaceContext globalContext = new WorkspaceContext();
  private static final BasicCommandStack commandStack = new BasicCommandStack();

  private MireMexWorkspace() {
  }

  public static WorkspaceContext getGlobalContext() {
    return globalContext;
  }

  /** Replaces the model; the undo history of the old one is dropped. */
  public static void setGlobalContext(WorkspaceContext context) {
    globalContext = context;
    commandStack.flush();
  }

  public static CommandStack getCommandStack() {
    return commandStack;
  }
}
