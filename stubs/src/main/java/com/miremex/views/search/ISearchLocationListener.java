// Stand-in for the host product's core bundle.
package com.miremex.views.search;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.Indicator;

/** Told where a search result lives. */
public interface ISearchLocationListener {
  /** type: 2 a property location, 1 a Java source location, -1 none. */
  void locate(Indicator mi, int type);

  void locate(OMAbstractModelElement element);
}
