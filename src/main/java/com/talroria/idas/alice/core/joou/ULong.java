/*
 * Holds an unsigned 64-bit value as a BigInteger within 0..MAX_VALUE. A signed long is mapped by
 * adding 2^64 when it is negative, while a BigInteger or decimal string is range-checked. All
 * other methods delegate to the BigInteger.
 */
package com.talroria.idas.alice.core.joou;

import java.math.BigInteger;

public final class ULong extends UNumber implements Comparable<ULong> {

  private static final long serialVersionUID = 1L;
  private final BigInteger value;
  public static final BigInteger MIN_VALUE = BigInteger.ZERO;
  /**
   * 2^64 - 1, the largest unsigned 64-bit value.
   */
  public static final BigInteger MAX_VALUE = new BigInteger("18446744073709551615");

  /**
   * Example: -1 becomes -1 + 18446744073709551615 + 1 = 18446744073709551615, the same bits read
   * as unsigned.
   */
  public ULong(long value) {
    // The signed value's bits read as unsigned.
    this.value = value >= 0 ? BigInteger.valueOf(value) : BigInteger.valueOf(value).add(MAX_VALUE).add(BigInteger.ONE);
  }

  /**
   * A null argument fails inside rangeCheck with NullPointerException.
   */
  public ULong(BigInteger value) throws NumberFormatException {
    this.value = value;
    rangeCheck();
  }

  /**
   * Malformed text fails in the BigInteger constructor with NumberFormatException;
   * "18446744073709551616" passes parsing but fails the range check.
   */
  public ULong(String value) throws NumberFormatException {
    this.value = new BigInteger(value);
    rangeCheck();
  }

  private void rangeCheck() throws NumberFormatException {
    if (value.compareTo(MIN_VALUE) < 0 || value.compareTo(MAX_VALUE) > 0) {
      throw new NumberFormatException("Value is out of range : " + value);
    }
  }

  @Override
  public int intValue() {
    return value.intValue();
  }

  @Override
  public long longValue() {
    // Keeps the low 64 bits, so MAX_VALUE comes back as -1; intValue likewise keeps the low 32
    // bits.
    return value.longValue();
  }

  @Override
  public float floatValue() {
    return value.floatValue();
  }

  @Override
  public double doubleValue() {
    return value.doubleValue();
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Only another ULong can be equal, and only by BigInteger value.
    return obj instanceof ULong && value.equals(((ULong) obj).value);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  @Override
  public int compareTo(ULong other) {
    return value.compareTo(other.value);
  }
}
