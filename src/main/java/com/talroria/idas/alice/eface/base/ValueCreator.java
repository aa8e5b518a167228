/*
 * Receives the top object and the tag whose value is missing.
 */
package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.eface.tag.EfaceTag;

/**
 * 值为空时生成节点值.
 */
public interface ValueCreator {

    Object create(Object topObject, EfaceTag tag);
}
