// Stand-in for the host product's core bundle.
package com.miremex.views.search;

public interface ISearchLocationProvider {
  void addLocationListener(ISearchLocationListener listener);

  void removeLocationListener(ISearchLocationListener listener);
}
