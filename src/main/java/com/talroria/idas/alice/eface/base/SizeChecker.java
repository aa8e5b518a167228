/*
 * Receives the tag name and its count and returns nothing, so it can only signal a problem by
 * throwing.
 */
package com.talroria.idas.alice.eface.base;

/**
 * 节点个数校验器, 个数不符时抛出EfaceException.
 */
public interface SizeChecker {

    void check(String tagName, int count);
}
