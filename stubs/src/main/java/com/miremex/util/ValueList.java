// Stand-in for the host product's core bundle.
package com.miremex.util;

/** A fixed tuple of field values (for example a point or a name and a count). It is immutable. */
public final class ValueList {

  private final Object[] values;

  public ValueList(Object... values) {
    this.values = values.clone();
  }

  public Object get(int fieldIndex) {
    return values[fieldIndex];
  }

  public int size() {
    return values.length;
  }

  public ValueList with(int fieldIndex, Object value) {
    ValueList copy = new ValueList(values);
    copy.values[fieldIndex] = value;
    return copy;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder("(");
    for (int i = 0; i < values.length; i++) {
      text.append(i > 0 ? ", " : "").append(values[i]);
    }
    return text.append(')').toString();
  }
}
