package com.talroria.idas.alice.eface.tag;

import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Collections;
import com.talroria.idas.alice.eface.checker.CheckerDecorator;
import com.talroria.idas.alice.eface.checker.ConstraintChecker;
import com.talroria.idas.alice.eface.checker.LengthChecker;
import com.talroria.idas.alice.eface.checker.RangeChecker;
import com.talroria.idas.alice.eface.checker.RegexChecker;
import com.talroria.idas.alice.eface.checker.ValidatorChecker;

import java.util.Map;

/**
 * Maps a checker attribute name (constraint, range, length, regex or validator) to its
 * CheckerDecorator class and creates a new instance on each call to createConstraintChecker, so no
 * checker is shared between tags. An unknown name makes map.get return null, which is passed on to
 * Clazz.newInstance.
 */
class CheckerCreator {

    private static Map<String, Class<CheckerDecorator>> map = Collections.asMap(
            "constraint", ConstraintChecker.class,
            "range", RangeChecker.class,
            "length", LengthChecker.class,
            "regex", RegexChecker.class,
            "validator", ValidatorChecker.class);

    static CheckerDecorator createConstraintChecker(String name) {
        return Clazz.newInstance(map.get(name));
    }
}
