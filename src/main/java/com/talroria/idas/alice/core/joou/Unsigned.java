/*
 * Static factory methods for the unsigned wrapper types, each delegating to the matching
 * constructor. The String overloads return null for null input instead of throwing. The overloads
 * that declare NumberFormatException pass on the constructor's rejection of out-of-range values.
 */
package com.talroria.idas.alice.core.joou;

import java.math.BigInteger;

public final class Unsigned {

  public static UByte ubyte(String value) throws NumberFormatException {
    // A null string yields null, and any other string is parsed and range-checked by the UByte
    // constructor.
    return value == null ? null : new UByte(value);
  }

  public static UByte ubyte(byte value) {
    return new UByte(value);
  }

  public static UByte ubyte(short value) throws NumberFormatException {
    return new UByte(value);
  }

  public static UShort ushort(String value) throws NumberFormatException {
    return value == null ? null : new UShort(value);
  }

  public static UShort ushort(short value) {
    return new UShort(value);
  }

  public static UShort ushort(int value) throws NumberFormatException {
    return new UShort(value);
  }

  public static UInteger uint(String value) throws NumberFormatException {
    return value == null ? null : new UInteger(value);
  }

  public static UInteger uint(int value) {
    return new UInteger(value);
  }

  public static UInteger uint(long value) throws NumberFormatException {
    return new UInteger(value);
  }

  public static ULong ulong(String value) throws NumberFormatException {
    return value == null ? null : new ULong(value);
  }

  public static ULong ulong(long value) {
    return new ULong(value);
  }

  public static ULong ulong(BigInteger value) throws NumberFormatException {
    return new ULong(value);
  }
  
  /**
   * The private constructor leaves the static factories as the only way to use the class.
   */
  private Unsigned() {}
}
