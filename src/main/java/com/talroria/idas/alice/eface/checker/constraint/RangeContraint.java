/*
 * Checks how many times a tag occurs against a Range given at construction. The same Range is used
 * in check and in the RangeSizeChecker returned by getSizeChecker, so both paths accept the same
 * counts.
 */
package com.talroria.idas.alice.eface.checker.constraint;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.SizeChecker;
import com.talroria.idas.alice.eface.checker.sizechecker.RangeSizeChecker;
import com.talroria.idas.alice.eface.range.Range;

import java.util.List;

public class RangeContraint extends RepeatedConstraint {
    private final Range numberRange;

    public RangeContraint(Range numberRange) {
        this.numberRange = numberRange;
    }

    @Override
    public void check(Object value, Direction direction) {
        int size = 0;
        // Counting matches OnlyConstraint: null is 1 for a non-leaf, isNonMappingAble tag on send
        // and 0 otherwise, a list gives its size, and any other value is 1.
        if (value == null) {
            if (!tag.isLeaf() && direction == Direction.Dir_Send &&tag.isNonMappingAble()) {
                size = 1;
            } else {
                size = 0;
            }
        } else if (value instanceof List) {
            size = ((List) value).size();
        } else {
            size = 1;
        }
        // The count is boxed and handed to the Range, so a list of 3 items is tested as
        // inRange(3); the error message quotes the range's own expression.
        if (!numberRange.inRange(Integer.valueOf(size))) {
            throw new EfaceException(direction + "报文节点" + tag.getTagName() +"允许有"+ numberRange.getExpr() + "个，" +
                    "实际节点数量" + size + "个");
        }
    }

    @Override
    public SizeChecker getSizeChecker() {
        return new RangeSizeChecker(numberRange);
    }
}
