/*
 * Enforces that a tag occurs at least once. check inspects a message value directly, while
 * getSizeChecker hands out an AtleastOneChecker that applies the same rule to a plain node count.
 * setTag must be called before check, because check reads the tag.
 */
package com.talroria.idas.alice.eface.checker.constraint;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.SizeChecker;
import com.talroria.idas.alice.eface.checker.sizechecker.AtleastOneChecker;

import java.util.List;

/**
 * tag至少有一个
 */
public class MoreConstraint extends RepeatedConstraint {
    @Override
    public void check(Object value, Direction direction) {
        // A missing value passes only when the tag is non-leaf, its isNonMappingAble is true and
        // the direction is send; any other null fails.
        if (value == null) {
            if (tag.isLeaf() || direction != Direction.Dir_Send ||!tag.isNonMappingAble()) {
                throw new EfaceException(direction + "报文节点" + tag.getTagName() +"最少有一个，" +
                        "实际节点数量" + 0 + "个");
            }
        } else if (value instanceof List) {
            if (((List) value).size() == 0) {
                throw new EfaceException(direction + "报文节点" + tag.getTagName() +
                        "最少有一个，实际节点数量" + 0 + "个");
            }
        }
    }

    @Override
    public SizeChecker getSizeChecker() {
        return new AtleastOneChecker();
    }
}
