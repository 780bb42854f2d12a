// Stand-in for the host product's core bundle.
package com.miremex.objectmodel.elements;

/** A string code with its label. */
public class StringCodeValue extends CodeValue implements IStringCodeValue {

  public StringCodeValue(String code, String label) {
    super(code, label);
  }

  @Override
  public String getCode() {
    return (String) super.getCode();
  }

  public IStringCodeValue copy(String newCode) {
    return new StringCodeValue(newCode, getLabel());
  }
}
