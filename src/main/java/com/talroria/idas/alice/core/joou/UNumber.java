/*
 * Common Number supertype for UShort, UInteger and ULong.
 */
package com.talroria.idas.alice.core.joou;

/**
 * 无符号数的基类。
 */
public abstract class UNumber extends Number {
  private static final long serialVersionUID = 1L;
}
