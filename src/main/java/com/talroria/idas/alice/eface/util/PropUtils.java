/*
 * Reads and writes named properties on either Maps or beans, with dotted paths walked head first
 * by recursion. Maps use the name as the key exactly as given. Beans are reached by several
 * different means: field reflection, Commons PropertyUtils, or a declared getter. getProperty2 and
 * getNestedProperty2 return a (value, found) pair, so that a missing property can be told apart
 * from one whose value is null.
 */
package com.talroria.idas.alice.eface.util;

import com.talroria.idas.alice.core.lang.Pair;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.core.util.Reflections;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class PropUtils {

    public static Object getProperty(final Object object, final String name) {
        if (object instanceof Map) {
            return ((Map)object).get(name);
        }
        // Introspector.decapitalize turns "Name" into "name" but leaves "URL" as is, because its
        // first two letters are upper case.
        return Reflections.getFieldValue(object, Introspector.decapitalize(name));
    }

    public static Object getNestedProperty(final Object object, final String name) {
        try {
            // A reflection failure anywhere along the nested path gives null, the same result as a
            // property whose value is null.
            return PropertyUtils.getNestedProperty(object, name);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }
        return null;
    }

    public static Pair<Object, Boolean> getProperty2(final Object object, final String name) {
        boolean isMap = object instanceof Map;
        if (isMap) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>)object;
            // A key mapped to null gives (null, true); a missing key gives (null, false).
            isMap = map.containsKey(name);
            return Pair.makePair(isMap ? map.get(name) : null, isMap);
        }
        // The getter name is built as "get" plus the capitalised name, for example "name" becomes
        // "getName"; there is no "is" form.
        final String methodName = "get" + Strings.capitalize(name);
        // getDeclaredMethods lists only the runtime class's own methods, so a getter inherited
        // from a superclass is not found and the result is (null, false).
        final Method[] methods = object.getClass().getDeclaredMethods();
        try {
            if (methods != null && methods.length > 0) {
                for (Method method : methods) {
                    if (method.getName().equals(methodName)) {
                        // The first method with this name is invoked with no arguments; if that
                        // invocation fails, the exception is caught and (null, false) is returned.
                        return Pair.makePair(method.invoke(object, new Object[0]), true);
                    }
                }
            }
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (RuntimeException e) {
        }
        return Pair.makePair(null, false);
    }

    public static Pair<Object, Boolean> getNestedProperty2(final Object object, final String name) {
        if (object == null) {
            return Pair.makePair(null, false);
        }
        final int index = name.indexOf('.');
        if (index < 0) {
            return getProperty2(object, name);
        }
        final String head = name.substring(0, index);
        final String tail = name.substring(index + 1);
        // For "a.b.c" this reads "a" and then recurses on "b.c" from its value. The found flag of
        // each step before the last is dropped, and a null step ends the walk with (null, false).
        return getNestedProperty2(getProperty2(object, head).getFirst(), tail);
    }

    public static void setNestedProperty(final Object object, final String name, final Object value) {
        final int index = name.indexOf('.');
        if (index < 0) {
            setProperty(object, name, value);
            return;
        }
        final String head = name.substring(0, index);
        final String tail = name.substring(index + 1);
        // Intermediate values are read with getProperty, meaning a map key or a field, not a
        // getter. The boolean returned by setProperty is discarded.
        setNestedProperty(getProperty(object, head), tail, value);
    }

    public static boolean setProperty(final Object object, final String name, final Object value) {
        if (object instanceof Map) {
            ((Map)object).put(name, value);
            return true;
        }
        try {
            // For beans the name is decapitalised and set through a setter, while maps keep the
            // name unchanged.
            PropertyUtils.setProperty(object, Introspector.decapitalize(name), value);
            return true;
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        }
        return false;
    }
}
