// Stand-in for the host product's core bundle.
package com.miremex.internal.util;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.FrameworkUtil;

/** Labels for trees of model elements and their property entries (of type T). */
public abstract class PropertyEntryLabelProvider<T> extends LabelProvider {

  protected static final ImageManager MIREMEX_IMAGE_MANAGER = ImageManager.getInstance(FrameworkUtil.getBundle(ImageManager.class));

  private final Class<T> entryClass;
  private final Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();

  protected PropertyEntryLabelProvider(Class<T> entryClass) {
    this.entryClass = entryClass;
  }

  /** The image of the descriptor, created once and disposed with this provider. */
  protected Image getImage(ImageDescriptor descriptor) {
    return images.computeIfAbsent(descriptor, ImageDescriptor::createImage);
  }

  protected abstract Image getElementImage(Object entry);

  protected abstract String getElementText(Object entry);

  @Override
  public String getText(Object element) {
    if (entryClass.isInstance(element)) {
      return getElementText(element);
    }
    return element instanceof OMAbstractModelElement ? ((OMAbstractModelElement) element).getName() : super.getText(element);
  }

  @Override
  public Image getImage(Object element) {
    if (entryClass.isInstance(element)) {
      return getElementImage(element);
    }
    if (element instanceof OMAbstractModelElement) {
      return getImage(MIREMEX_IMAGE_MANAGER.findImage(ModelUtilities.getKind(element), ImageManager.ImageType.OBJECT));
    }
    return null;
  }

  @Override
  public void dispose() {
    for (Image image : images.values()) {
      image.dispose();
    }
    images.clear();
    super.dispose();
  }
}
