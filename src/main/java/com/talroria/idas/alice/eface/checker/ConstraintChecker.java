/*
 * Turns a tag's constraint property into a cardinality rule: "+", "?", "*" and "1" map to fixed
 * constraint classes, and anything else must parse as exactly one integer range. Choosing a
 * constraint also sets the tag's own size checker, nullable and allow-multiple flags, so getTag
 * must already be set when setTagProperty runs. At check time the wrapped checkers run first, and
 * the chosen constraint then checks their result for the given direction.
 */
package com.talroria.idas.alice.eface.checker;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.checker.constraint.MoreConstraint;
import com.talroria.idas.alice.eface.checker.constraint.OnlyConstraint;
import com.talroria.idas.alice.eface.checker.constraint.OptionalConstraint;
import com.talroria.idas.alice.eface.checker.constraint.RangeContraint;
import com.talroria.idas.alice.eface.checker.constraint.RepeatedConstraint;
import com.talroria.idas.alice.eface.converter.IntegerConverter;
import com.talroria.idas.alice.eface.range.Range;
import com.talroria.idas.alice.eface.range.RangeParser;

public class ConstraintChecker extends CheckerDecorator {
    /**
     * Every constraint class assigned here fits this declared type; it is set by setTagProperty
     * and used by check.
     */
    private RepeatedConstraint constraint;

    @Override
    public void setTagProperty(String propVal) {
        super.setTagProperty(propVal);
        if ("+".equals(propVal)) {
            moreConstraint();
        } else if ("?".equals(propVal)) {
            optionalConstraint();
        } else if ("*".equals(propVal)) {
            repeatedContraint();
        } else if ("1".equals(propVal)) {
            onlyContraint();
        } else {
            maybeRangeContraint(propVal);
        }
        // Runs after the branch so the new constraint carries the same tag that the branch just
        // configured.
        constraint.setTag(getTag());
    }

    private void maybeRangeContraint(String propVal) {
        Range range = null;
        try {
            // Any RuntimeException from parsing, and any result with zero or several ranges,
            // leaves range null, so every invalid form reaches the same error below.
            Range[] ranges = RangeParser.parse(propVal, IntegerConverter.getInstance());
            if (ranges.length == 1) {
                range = ranges[0];
            }
        } catch (RuntimeException runtimeException) {
        }
        if (range != null) {
            rangeContraint(range);
        } else {
            super.throwEfaceException("\u8282\u70b9\u7684constraint\u5c5e\u6027\u53ea\u80fd\u53d6\u503c1\u3001+\u3001*\u6216\u8005?\uff0c\u6216\u8005\u5355\u4e00\u6574\u6570\u8303\u56f4");
        }
    }

    private void rangeContraint(Range range) {
        this.constraint = new RangeContraint(range);
        super.getTag().setSizeChecker(this.constraint.getSizeChecker());
        // A range that admits 0 makes the tag nullable, because zero occurrences are then
        // acceptable.
        super.getTag().setNullable(range.inRange(Integer.valueOf(0)));
        super.getTag().setAllowMultiple(this.isAllowMultiple(range));
    }

    private boolean isAllowMultiple(Range range) {
        Integer threshold = 2;
        // Multiple occurrences are allowed when the range admits 2: for a single value v this
        // means v >= 2, so a single value of 3 allows multiple and 1 does not; for other range
        // types, 2 must lie inside the range.
        return range.getRangeType() == Range.RangeType.SINGLE_VALUE ? range.getStart().compareTo(threshold) >= 0 : range.inRange(threshold);
    }

    private void onlyContraint() {
        this.constraint = new OnlyConstraint();
        super.getTag().setSizeChecker(this.constraint.getSizeChecker());
    }

    private void repeatedContraint() {
        // Unlike the other branches, "*" installs no size checker on the tag; it only marks the
        // tag nullable and multi-valued.
        this.constraint = new RepeatedConstraint();
        super.getTag().setNullable(true);
        super.getTag().setAllowMultiple(true);
    }

    private void optionalConstraint() {
        this.constraint = new OptionalConstraint();
        super.getTag().setSizeChecker(this.constraint.getSizeChecker());
        super.getTag().setNullable(true);
    }

    private void moreConstraint() {
        this.constraint = new MoreConstraint();
        super.getTag().setSizeChecker(this.constraint.getSizeChecker());
        super.getTag().setAllowMultiple(true);
    }

    public Object check(Object topObject, Object inputValue, Direction direction) {
        Object obj = super.check(topObject, inputValue, direction);
        // The constraint sees the value after the inner checkers have run, not the raw input.
        this.constraint.check(obj, direction);
        return obj;
    }
}
