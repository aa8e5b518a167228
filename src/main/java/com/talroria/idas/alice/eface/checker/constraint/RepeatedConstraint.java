/*
 * Base for occurrence constraints on a tag. Its check accepts everything and it has no size
 * checker, so subclasses override both.
 */
package com.talroria.idas.alice.eface.checker.constraint;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.SizeChecker;
import com.talroria.idas.alice.eface.tag.EfaceTag;

public class RepeatedConstraint {
    /**
     * Must be set with setTag before a subclass's check runs, since subclasses read it without a
     * null test.
     */
    protected EfaceTag tag;

    public void setTag(EfaceTag tag) {
        this.tag = tag;
    }

    public void check(Object value, Direction direction) {
    }

    public SizeChecker getSizeChecker() {
        return null;
    }
}
