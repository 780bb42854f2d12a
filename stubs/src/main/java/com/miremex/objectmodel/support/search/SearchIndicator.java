// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.support.search;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.Indicator;

/**
 * A search match. Replacing earlier matches of the same text moves it: the replacement shift is
 * how much shorter this match's replacement made the text, the sum shift the total of the earlier
 * ones, which is taken off the offset.
 */
public class SearchIndicator extends Indicator {

  private int replacementShift;
  private int sumShift;

  public SearchIndicator(OMAbstractModelElement element, String propertyName, int recordIndex, int fieldIndex,
      int offset, int length) {
    super(element, propertyName, recordIndex, fieldIndex, offset, length);
  }

  @Override
  public int getOffsetSection() {
    return super.getOffsetSection() - sumShift;
  }

  public int getReplacementShift() {
    return replacementShift;
  }

  public void setReplacementShift(int shift) {
    replacementShift = shift;
  }

  public void setSumShift(int sumShift) {
    this.sumShift = sumShift;
  }
}
