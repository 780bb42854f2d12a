// Stand-in for the host product's core bundle.
package com.miremex.app;

import com.miremex.internal.util.PropertyEntryLabelProvider;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.views.modeltree.ModelTreeViewDecoratingProvider;
import com.miremex.views.search.ISearchLocationListener;
import com.miremex.views.search.ISearchLocationProvider;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

/**
 * The model tree, the site's selection provider of tree nodes. It selects the element that a
 * search location provider (the Search view) locates.
 */
public class ModelTreeView extends ViewPart implements ISearchLocationListener {

  public static final String ID = "com.miremex.app.ModelTreeView";

  private TreeViewer viewer;
  private final Set<ISearchLocationProvider> providers = new HashSet<ISearchLocationProvider>();

  private final IPartListener2 partListener = new IPartListener2() {
    @Override
    public void partOpened(IWorkbenchPartReference ref) {
      follow(ref.getPart(false));
    }
  };

  @Override
  public void createPartControl(Composite parent) {
    viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    viewer.setContentProvider(new ITreeContentProvider() {
      public Object[] getElements(Object input) {
        return getChildren(input);
      }

      public Object[] getChildren(Object node) {
        return ((ITreeNode) node).getTreeChildren().toArray();
      }

      public Object getParent(Object node) {
        return ((ITreeNode) node).getTreeParent();
      }

      public boolean hasChildren(Object node) {
        return !((ITreeNode) node).getTreeChildren().isEmpty();
      }
    });
    viewer.setLabelProvider(new ModelTreeViewDecoratingProvider(new PropertyEntryLabelProvider<Void>(Void.class) {
      protected Image getElementImage(Object entry) {
        return null;
      }

      protected String getElementText(Object entry) {
        return null;
      }
    }));
    viewer.setInput(MireMexWorkspace.getGlobalContext());
    getSite().setSelectionProvider(viewer);
    getSite().getPage().addPartListener(partListener);
    for (IViewReference ref : getSite().getPage().getViewReferences()) {
      follow(ref.getPart(false));
    }
  }

  private void follow(IWorkbenchPart part) {
    if (part instanceof ISearchLocationProvider && providers.add((ISearchLocationProvider) part)) {
      ((ISearchLocationProvider) part).addLocationListener(this);
    }
  }

  public void locate(Indicator mi, int type) {
    locate(ModelUtilities.getSelectableElement(mi.getElement()));
  }

  /** Selects and reveals the element. */
  public void locate(OMAbstractModelElement element) {
    viewer.setSelection(new StructuredSelection(element), true);
  }

  public TreeViewer getViewer() {
    return viewer;
  }

  @Override
  public void setFocus() {
    viewer.getControl().setFocus();
  }

  @Override
  public void dispose() {
    getSite().getPage().removePartListener(partListener);
    for (ISearchLocationProvider provider : providers) {
      provider.removeLocationListener(this);
    }
    providers.clear();
    super.dispose();
  }
}
