/*
 * Allows the tag zero or one time; getSizeChecker supplies an AtMostOneChecker for bare counts.
 */
package com.talroria.idas.alice.eface.checker.constraint;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.SizeChecker;
import com.talroria.idas.alice.eface.checker.sizechecker.AtMostOneChecker;

import java.util.List;

/**
 * tag可以有也可以没有
 */
public class OptionalConstraint extends RepeatedConstraint {
    @Override
    public void check(Object value, Direction direction) {
        int size = 0;
        // Null and non-list values leave size at 0, so only a list can fail: a list of 2 fails,
        // while an empty list or a single value passes.
        if (value != null && value instanceof List) {
            size = ((List) value).size();
        }
        if (size > 1) {
            throw new EfaceException(direction + "报文节点" + tag.getTagName() +"最多有一个，" +
                    "实际节点数量" + size + "个");
        }
    }

    @Override
    public SizeChecker getSizeChecker() {
        return new AtMostOneChecker();
    }
}
