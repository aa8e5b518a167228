/*
 * Sets one bean property from a string: the setter is found through a PropertyDescriptor, and the
 * text is converted to the property's declared type by Converts.convert. A null bean, an unknown
 * property or a failing invocation returns with no effect.
 */
package com.talroria.idas.alice.core.lang;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Beans {
	public static void setProperty(Object bean, String param, String value){
		if (bean==null){
			return;
		}
		PropertyDescriptor pd;
		try {
			pd=new PropertyDescriptor(param,bean.getClass());
		} catch (IntrospectionException e) {
			return;
		}
		Method writeMethod=pd.getWriteMethod();
		try {
			writeMethod.invoke(bean,Converts.convert(value, pd.getPropertyType()));
		} catch (IllegalArgumentException |IllegalAccessException |
				InvocationTargetException e) {
		}
	}
}
