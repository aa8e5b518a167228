/*
 * Holds an unsigned 32-bit value in a long. The value is kept within 0..4294967295 either by
 * masking an int's bits or by range-checking a long or decimal string. Comparison, equality and
 * hashing all work on that long.
 */
package com.talroria.idas.alice.core.joou;

public final class UInteger extends UNumber implements Comparable<UInteger> {

  private static final long serialVersionUID = 1L;
  private final long value;
  public static final long MIN_VALUE = 0;
  public static final long MAX_VALUE = 0xffffffffL;

  /**
   * Example: new UInteger(-1) stores 4294967295.
   */
  public UInteger(int value) {
    // The signed value's bits read as unsigned.
    this.value = value & 0xffffffffL;
  }

  /**
   * Range-checked rather than masked, so -1L or 4294967296L throws NumberFormatException.
   */
  public UInteger(long value) throws NumberFormatException {
    this.value = value;
    rangeCheck();
  }

  /**
   * Long.parseLong rejects non-numeric text with NumberFormatException before the range check
   * runs.
   */
  public UInteger(String value) throws NumberFormatException {
    this.value = Long.parseLong(value);
    rangeCheck();
  }

  private void rangeCheck() throws NumberFormatException {
    if (value < MIN_VALUE || value > MAX_VALUE) {
      throw new NumberFormatException("Value is out of range : " + value);
    }
  }

  @Override
  public int intValue() {
    // Narrowing keeps the low 32 bits, so 4294967295 comes back as -1.
    return (int) value;
  }

  @Override
  public long longValue() {
    return value;
  }

  @Override
  public float floatValue() {
    return value;
  }

  @Override
  public double doubleValue() {
    return value;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(value);
  }

  @Override
  public boolean equals(Object obj) {
    // Only another UInteger can be equal; a UShort holding the same number is not.
    return obj instanceof UInteger && value == ((UInteger) obj).value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  @Override
  public int compareTo(UInteger other) {
    return Long.compare(value, other.value);
  }
}
