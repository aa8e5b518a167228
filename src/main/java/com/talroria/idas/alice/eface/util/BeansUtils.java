/*
 * Sets a bean property through Commons BeanUtils, which converts the value to the property's type,
 * and ignores any exception thrown.
 */
package com.talroria.idas.alice.eface.util;

import org.apache.commons.beanutils.BeanUtils;

public abstract class BeansUtils {

    public static void setPropertyQuietly(final Object object, final String name, final Object value) {
        try {
            BeanUtils.setProperty(object, name, value);
        } catch (Exception e) {
            return;
        }
    }

}
