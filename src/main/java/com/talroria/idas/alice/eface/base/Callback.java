/*
 * A single-method hook that receives the top object, the parent, the produced value, its tag and
 * the direction.
 */
package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.eface.tag.EfaceTag;

/**
 * 节点值生成后的回调.
 */
public interface Callback {

    void call(Object topObject, Object parent, Object value, EfaceTag tag, Direction direction);
}
