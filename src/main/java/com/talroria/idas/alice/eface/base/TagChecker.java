/*
 * Callers should keep the returned value, because it may replace the input.
 */
package com.talroria.idas.alice.eface.base;

/**
 * 节点值校验器: 返回(可能已转换的)值, 校验失败抛出EfaceException.
 */
public interface TagChecker {

    Object check(Object topObject, Object inputValue, Direction direction);
}
