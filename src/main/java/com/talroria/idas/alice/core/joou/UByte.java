/*
 * Wraps an unsigned 8-bit value in a short, so 0 to 255 fit without losing the sign. Signed bytes
 * are reinterpreted by masking. Short and string inputs are range-checked and rejected with
 * NumberFormatException. Equality, hashing and ordering all compare the stored short.
 */
package com.talroria.idas.alice.core.joou;

public final class UByte extends UNumber implements Comparable<UByte> {

  private static final long serialVersionUID = -6821055240959745390L;
  private final short value;
  public static final short MIN_VALUE = 0;
  /**
   * Evaluates to 2*127+1 = 255, the largest unsigned byte.
   */
  public static final short MAX_VALUE = 2*Byte.MAX_VALUE+1;
  
  public static UByte valueOf(String s) throws NumberFormatException {
    return new UByte(s);
  }

  public static UByte valueOf(byte b) {
    return new UByte(b);
  }

  public UByte(short value) throws NumberFormatException {
    this.value = value;
	  // Runs after the assignment because rangeCheck reads the field, so a value such as 256 or -1
	  // is rejected.
	  rangeCheck();
  }
  
  public UByte(byte value) {
    // Masking with 0xff turns a negative byte into its unsigned value, e.g. (byte) -1 becomes 255,
    // so no range check is needed here.
    this.value = (short) (value & 0xff);
  }

  public UByte(String value) throws NumberFormatException {
    // A string outside short range already fails inside parseShort, while "300" parses and is then
    // rejected by rangeCheck.
    this.value = Short.parseShort(value);
    rangeCheck();
  }

  private void rangeCheck() throws NumberFormatException {
    if (value < MIN_VALUE || value > MAX_VALUE) {
      throw new NumberFormatException("Value is out of range : " + value);
    }
  }

  @Override
  public int intValue() {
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
    // Matches the boxed short's hash, so values that are equal also hash alike.
    return Short.valueOf(value).hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof UByte && value == ((UByte) obj).value;
  }

  @Override
  public String toString() {
    return Short.valueOf(value).toString();
  }

  @Override
  public int compareTo(UByte other) {
    return (value < other.value) ? -1 : ((value == other.value) ? 0 : 1);
  }
}
