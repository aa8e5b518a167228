/*
 * Size check that throws only when the count is exactly 0; every other count, including 1 and
 * larger, passes.
 */
package com.talroria.idas.alice.eface.checker.sizechecker;

import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.SizeChecker;

public class AtleastOneChecker implements SizeChecker{
    @Override
    public void check(String tagName, int count) {
        if (count == 0) {
            throw new EfaceException(tagName+"至少有一个节点，目前节点数" + count);
        }
    }
}
