/*
 * Size check for a count of nodes: a count of 2 or more throws, while 0 and 1 pass.
 */
package com.talroria.idas.alice.eface.checker.sizechecker;

import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.SizeChecker;

public class AtMostOneChecker implements SizeChecker{
    @Override
    public void check(String tagName, int count) {
        if (count > 1) {
            throw new EfaceException(tagName+"最多有一个节点，目前节点数" + count);
        }
    }
}
