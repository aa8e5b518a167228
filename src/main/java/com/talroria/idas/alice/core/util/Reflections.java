/*
 * Sets and reads an object's property by name through reflection, first trying a setter or getter
 * declared on the given class and falling back to the declared field of that name. Only members
 * declared directly on targetClazz are found, not inherited ones, so callers pass the declaring
 * class when it differs from the runtime class. Failures never propagate from the fallback; they
 * are logged at debug and the call silently does nothing or returns null.
 */
package com.talroria.idas.alice.core.util;

import com.talroria.idas.alice.core.lang.Strings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 反射工具类.
 * 提供访问私有变量等Util函数.
 */
public abstract class Reflections {

	private static final Logger logger = LoggerFactory.getLogger(Reflections.class);

	/**
	 * 将字段值写入到给定名称的属性/字段当中
	 * 名称和类型转换为方法名字，如果方法找不到，则查找字段名字
	 *
	 * @param target
	 *            拥有类属性对象
	 * @param fieldName
	 *            类属性名
	 * @param fieldValue
	 *            类属性值
	 */
	public static void setFieldValue(Object target, String fieldName, Object fieldValue) {
		// The value's runtime class becomes the setter parameter type, so an Integer value finds
		// setX(Integer) but not setX(int); a null value cannot be passed here.
		setFieldValue(target, target.getClass(), fieldName, fieldValue.getClass(), fieldValue);
	}

	/**
	 * 将字段值写入到给定名称的属性/字段当中
	 * 名称和类型转换为方法名字，如果方法找不到，则查找字段名字
	 *
	 * @param target
	 *            拥有类属性对象
	 * @param fieldName
	 *            类属性名
	 * @param fieldType
	 *            类属性类型
	 * @param fieldValue
	 *            类属性值
	 */
	public static void setFieldValue(Object target, String fieldName, Class<?> fieldType, Object fieldValue){
		setFieldValue(target, target.getClass(),fieldName, fieldType, fieldValue);
    }

    public static void setFieldValue(Object target, Class<?> targetClazz, String fieldName, Class<?> fieldType, Object fieldValue){
	 	//属性名与类型都存在，并且类型兼容
	    if (target == null || fieldName == null || "".equals(fieldName)){
	        return ;
	    }

	    // A null value skips this check and is written as null; a value of another type is dropped
	    // with no error.
	    if (fieldValue != null && !fieldType.isAssignableFrom(fieldValue.getClass())){
	        //属性不兼容,直接忽略
	        return;
	    }

	    //找类对应的方法
		try{
			// For fieldName "name" this looks up setName(fieldType); any failure, including an
			// exception thrown by the setter itself, falls through to writing the field directly.
			Method method = targetClazz.getDeclaredMethod("set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1), fieldType);
			method.setAccessible(true);
			method.invoke(target, fieldValue);
		}catch (Exception e) {
			try{
				Field field = targetClazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(target, fieldValue);
			} catch (Exception ex) {
				logger.debug("exception",e);
			}
		}
    }

    public static Object getFieldValue(Object target, String fieldName){
    	return getFieldValue(target, target.getClass(), fieldName);
	}

	public static Object getFieldValue(Object target, Class<?> targetClazz,  String fieldName){
		if(target != null && fieldName != null && !"".equals(fieldName)) {
			//通过类对应的方法获取到类属性的值
			try{
				// Unlike the setter path, only these three exceptions lead to the field fallback;
				// others propagate to the caller.
				Method method = targetClazz.getDeclaredMethod("get" + Strings.capitalize(fieldName));
				method.setAccessible(true);
				return method.invoke(target);
			}catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e){
				try{
					Field field = targetClazz.getDeclaredField(fieldName);
					field.setAccessible(true);
					return field.get(target);
				}catch(Exception ex){
					logger.debug("getDeclaredField exception", ex);
				}
			}
		}
		// Null is also the result when the property exists and holds null, so callers cannot tell
		// that apart from a failed lookup.
		return null;
	}
}
