/*
 * Runs custom ValueValidator instances built from the tag property by
 * ExtraInfoUtils.createObjects, in the order they were created, after the wrapped checkers. Each
 * validator receives the top object, the current value, the tag and the direction, and the value
 * is returned unchanged.
 */
package com.talroria.idas.alice.eface.checker;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.ValueValidator;
import com.talroria.idas.alice.eface.util.ExtraInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class ValidatorChecker extends CheckerDecorator {
    /**
     * setTagProperty appends to this list without clearing it, so calling it twice keeps the
     * validators from both calls.
     */
    private final List<ValueValidator> validators = new ArrayList<ValueValidator>();

    @Override
    public void setTagProperty(String propVal) {
        super.setTagProperty(propVal);
        try {
            for (Object obj : ExtraInfoUtils.createObjects(propVal)) {
                this.validators.add((ValueValidator) obj);
            }
        } catch (Exception e) {
            throw new EfaceException(this.getTagName() + "'s validator " + propVal + " is uncorrect: " + e.getMessage());
        }
    }

    public Object check(Object topObject, Object inputValue, Direction direction) {
        Object value = super.check(topObject, inputValue, direction);
        for (ValueValidator validator : this.validators) {
            validator.validate(topObject, value, super.getTag(), direction);
        }
        return value;
    }
}
