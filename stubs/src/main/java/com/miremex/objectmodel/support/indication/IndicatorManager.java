// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.support.indication;

/** Keeps the indicator the user is looking at. */
public final class IndicatorManager {

  private static Indicator activeIndicator;

  private IndicatorManager() {
  }

  public static void setActiveIndicator(Indicator indicator) {
    activeIndicator = indicator;
  }

  public static Indicator getActiveIndicator() {
    return activeIndicator;
  }
}
