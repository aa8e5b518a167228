/*
 * Holds an unsigned 16-bit value in an int within 0..65535. A short's bits are masked; an int or
 * decimal string is range-checked. Comparison, equality and hashing use that int.
 */
package com.talroria.idas.alice.core.joou;

public final class UShort extends UNumber implements Comparable<UShort> {

  private static final long serialVersionUID = 1L;
  private final int value;
  public static final int MIN_VALUE = 0;
  /**
   * 2 * 32767 + 1 = 65535.
   */
  public static final int MAX_VALUE = 2*Short.MAX_VALUE+1;

  /**
   * Example: (short) -1 is stored as 65535.
   */
  public UShort(short value) {
    // The signed value's bits read as unsigned.
    this.value = value & 0xffff;
  }

  /**
   * Range-checked, not masked, so -1 or 65536 throws NumberFormatException.
   */
  public UShort(int value) throws NumberFormatException {
    this.value = value;
    rangeCheck();
  }

  /**
   * Integer.parseInt rejects non-numeric text before the range check runs.
   */
  public UShort(String value) throws NumberFormatException {
    this.value = Integer.parseInt(value);
    rangeCheck();
  }

  private void rangeCheck() throws NumberFormatException {
    if (value < MIN_VALUE || value > MAX_VALUE) {
      throw new NumberFormatException("Value is out of range : " + value);
    }
  }

  @Override
  public int intValue() {
    // The int holds the full range, so no value is narrowed here.
    return value;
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
    return Integer.hashCode(value);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof UShort && value == ((UShort) obj).value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  @Override
  public int compareTo(UShort other) {
    return Integer.compare(value, other.value);
  }
}
