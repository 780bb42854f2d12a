// Stand-in for the host product's core bundle.
package com.miremex;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Finds the icons of one bundle: icons/obj16/NAME.png for objects, icons/elcl16/NAME.png and
 * icons/dlcl16/NAME.png for enabled and disabled actions.
 */
public class ImageManager {

  public enum ImageType {
    OBJECT, ACTION_BAR
  }

  private static final Map<Bundle, ImageManager> instances = new HashMap<Bundle, ImageManager>();

  private final Bundle bundle;
  private final Map<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();

  private ImageManager(Bundle bundle) {
    this.bundle = bundle;
  }

  public static synchronized ImageManager getInstance(Bundle bundle) {
    return instances.computeIfAbsent(bundle, ImageManager::new);
  }

  public ImageDescriptor findImage(String name, ImageType type) {
    return findImage(name, type, false, true);
  }

  /** There are only small icons, so large is not used. A missing file gives the missing image. */
  public synchronized ImageDescriptor findImage(String name, ImageType type, boolean large, boolean enabled) {
    String folder = type == ImageType.OBJECT ? "obj16" : enabled ? "elcl16" : "dlcl16";
    String path = "icons/" + folder + "/" + name + ".png";
    return descriptors.computeIfAbsent(path, p -> {
      URL url = bundle.getEntry(p);
      return url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
    });
  }
}
