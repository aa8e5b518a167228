/*
 * Unlike TagChecker, it returns nothing, so it cannot replace the value it checks.
 */
package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.eface.tag.EfaceTag;

/**
 * 值校验器, 校验失败时抛出异常.
 */
public interface ValueValidator {

    void validate(Object topObject, Object value, EfaceTag tag, Direction direction);
}
