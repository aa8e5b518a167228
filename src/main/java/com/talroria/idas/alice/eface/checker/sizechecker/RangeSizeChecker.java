/*
 * Size check that tests a node count against a Range, as RangeContraint does for message values.
 * The error message quotes the range expression and the actual count.
 */
package com.talroria.idas.alice.eface.checker.sizechecker;

import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.SizeChecker;
import com.talroria.idas.alice.eface.range.Range;

public class RangeSizeChecker implements SizeChecker {
    private final Range numberRange;

    /**
     * The range is kept for the checker's lifetime, and every check is delegated to it.
     */
    public RangeSizeChecker(Range numberRange) {
        this.numberRange = numberRange;
    }

    @Override
    public void check(String tagName, int size) {
        if (!numberRange.inRange(Integer.valueOf(size))) {
            throw new EfaceException(tagName + "只能有" + numberRange.getExpr() + "个节点，目前节点数" + size);
        }
    }
}
