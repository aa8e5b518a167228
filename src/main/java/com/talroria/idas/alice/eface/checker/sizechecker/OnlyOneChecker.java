/*
 * Size check that accepts a node count of exactly 1; both 0 and 2 throw with the tag name and the
 * actual count.
 */
package com.talroria.idas.alice.eface.checker.sizechecker;

import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.SizeChecker;

public class OnlyOneChecker implements SizeChecker{

    @Override
    public void check(String tagName, int count) {
        if (count != 1) {
            throw new EfaceException(tagName+"只能有一个节点，目前节点数" + count);
        }
    }

}
