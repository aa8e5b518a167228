/*
 * Requires exactly one occurrence of the tag. check turns the value into a count and rejects
 * anything but 1, and getSizeChecker supplies an OnlyOneChecker with the same rule for bare
 * counts.
 */
package com.talroria.idas.alice.eface.checker.constraint;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.SizeChecker;
import com.talroria.idas.alice.eface.checker.sizechecker.OnlyOneChecker;

import java.util.List;

/**
 * tag只能有一个
 */
public class OnlyConstraint extends RepeatedConstraint {
    @Override
    public void check(Object value, Direction direction) {
        int size = 0;
        // A null counts as one, not zero, when the tag is non-leaf, isNonMappingAble is true and
        // the message is being sent, so such a node may be absent on send.
        if (value == null) {
            if (!tag.isLeaf() && direction == Direction.Dir_Send &&tag.isNonMappingAble()) {
                size = 1;
            } else {
                size = 0;
            }
        } else if (value instanceof List) {
            size = ((List) value).size();
        } else {
            // Any single non-list value counts as one, while a list of two gives size 2 and fails.
            size = 1;
        }
        if (size != 1) {
            throw new EfaceException(direction + "报文节点" + tag.getTagName() +
                    "只允许有一个，实际节点数量" + size + "个");
        }
    }

    @Override
    public SizeChecker getSizeChecker() {
        return new OnlyOneChecker();
    }
}
