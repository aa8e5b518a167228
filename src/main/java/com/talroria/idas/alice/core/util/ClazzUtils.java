/*
 * Reflection helpers that look up classes by name, test inheritance and interface relations,
 * create instances, find methods, resources and generic type arguments, and scan the classpath for
 * classes matching a predicate. There are two lookup routes. getClass uses Class.forName and wraps
 * failures in RuntimeException, while loadClass uses the thread's context class loader and wraps
 * failures in UamException. The relation tests use getClass; the scanning and method helpers use
 * loadClass.
 */
package com.talroria.idas.alice.core.util;

import com.talroria.idas.alice.core.exception.UamException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;

public abstract class ClazzUtils {

	public static boolean classExists(String className) {
		if (StringUtils.isEmpty(className)) {
			return false;
		}
		try {
			// Class.forName also initialises the class, so any static initializer runs as a side
			// effect of this check.
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	//若类的名字是superClass或直接/间接派生自superClass，则返回true
	public static boolean classExtends(Class<?> clazz, String superClass) {
		if (clazz == null) {
			return false;
		}

		// This check runs before superClass is loaded, so a class matches its own name even when
		// the name can't be resolved; otherwise getClass throws RuntimeException for an unknown
		// name.
		if (clazz.getName().equals(superClass)) {
			return true;
		}

		Class<?> c = clazz.getSuperclass();
		Class<?> superClazz = getClass(superClass);
		// Only the superclass chain is walked; interfaces are left to classImplements.
		while (c != null) {
			if (c.equals(superClazz)) {
				return true;
			}
			c = c.getSuperclass();
		}
		return false;
	}

	//若类本身或其某个父类直接实现了superIfcClass，则返回true
	public static boolean classImplements(Class<?> clazz, Class<?> superIfcClass) {
		Class<?> c = clazz;
		while (c != null) {
			Class<?>[] ifcs = c.getInterfaces();
			// Only interfaces listed directly on each class in the chain are compared, not their
			// super-interfaces. A class implementing java.util.List gives false for Collection
			// unless some class in its chain names Collection itself.
			for (Class<?> ifc : ifcs) {
				if (ifc.equals(superIfcClass)) {
					return true;
				}
			}
			c = c.getSuperclass();
		}
		return false;
	}

	//若类本身或其某个父类直接实现了superIfcClass，则返回true
	public static boolean classImplements(Class<?> clazz, String superIfcClass) {
		// An unknown interface name throws RuntimeException from getClass instead of returning
		// false.
		return classImplements(clazz, getClass(superIfcClass));
	}

	//若类直接/间接派生自superX，或类本身/其父类直接实现了superX，则返回true
	public static boolean classInstanceOf(Class<?> clazz, String superX) {
		// Because classImplements resolves superX first, an unresolvable name throws here before
		// classExtends gets its chance to match by name.
		if (classImplements(clazz, superX)) {
			return true;
		}
		if (classExtends(clazz, superX)) {
			return true;
		}
		return false;
	}

	public static Object createObject(Class<?> clazz) {
		try {
			// This needs an accessible no-argument constructor; the two checked reflection
			// failures are wrapped in RuntimeException.
			return clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object createObject(String clazz) {
		return createObject(getClass(clazz));
	}

	public static Class getClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		}
	}

	public static Class<?>[] getClasses(String path, Predicate predicate) {
		PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
		MetadataReaderFactory metaReader = new CachingMetadataReaderFactory(resourcePatternResolver);
		try {
			// The classpath*: prefix makes the resolver search every classpath root, jars
			// included. Each match is read as class metadata, then loaded, so the predicate
			// receives Class objects and never raw resources.
			Resource[] resources = resourcePatternResolver.getResources("classpath*:" + path);
			List<Class<?>> classes = new ArrayList<Class<?>>();

			for (Resource resource : resources) {
				MetadataReader reader = metaReader.getMetadataReader(resource);
				Class<?> clazz = loadClass(reader.getClassMetadata().getClassName());
				if (predicate.evaluate(clazz)) {
					classes.add(clazz);
				}
			}
			// An empty array is returned when nothing matches.
			return classes.toArray(new Class[0]);
		} catch (IOException e) {
			throw new UamException(e);
		}
	}

	public static ClassLoader getClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

	public static Field getDeclaredField(Class<?> clazz, String name) {
		try {
			return clazz.getDeclaredField(name);
		} catch (Exception e) {
			throw new UamException(e);
		}
	}

	public static String getExternalForm(String resNme) {
		// getResource gives null for a missing resource, which makes this call throw
		// NullPointerException.
		return getClassLoader().getResource(resNme).toExternalForm();
	}

	public static <T> Class<T> getGenericArgsType(Class<?> clazz) {
		return getGenericArgumentsType(clazz, 0);
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<T> getGenericArgumentsType(Class<?> clazz, int index) {
		// Only the direct superclass is inspected. For class A extends Base<String>, index 0 gives
		// String. A superclass that is not parameterized, or an argument that is not a plain
		// Class, ends in ClassCastException.
		return (Class<T>) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[index];
	}

	public static Method getMethod(Class<?> clazz, String name, Class<?>... classes) {
		// getAccessibleMethod returns null when no accessible method matches the name and
		// parameter types.
		return MethodUtils.getAccessibleMethod(clazz, name, classes);
	}

	public static Method getMethod(String className, String name, Class<?>... classes) {
		return getMethod(loadClass(className), name, classes);
	}

	public static URL getResource(String resNme) {
		return getClassLoader().getResource(resNme);
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<? extends T>[] getSubClasses(String path, final Class<T> superClass) {
		return (Class<T>[]) getClasses(path, new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				Class<?> clazz = (Class<?>) object;
				// Interfaces are excluded, but abstract classes and superClass itself still pass.
				return !clazz.isInterface() && superClass.isAssignableFrom(clazz);
			}
		});
	}

	public static Object invokeQuietly(Object host, Method method) {
		try {
			// The method is called with no arguments.
			return method.invoke(host, (Object[]) null);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
			// Only InvocationTargetException prints a stack trace. A RuntimeException thrown by
			// the method is rethrown; checked exceptions, errors and the two other reflection
			// failures all end in a null result.
			e.printStackTrace();
			if (e.getTargetException() instanceof RuntimeException) {
				throw (RuntimeException) e.getTargetException();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<T> loadClass(String className) {
		try {
			// The context class loader is used here, so classes visible only to that loader
			// resolve, unlike with getClass.
			return (Class<T>) getClassLoader().loadClass(className);
		} catch (ClassNotFoundException e) {
			throw new UamException(e);
		}
	}

	public static InputStream loadResource(String location) {
		try {
			return new ClassPathResource(location).getInputStream();
		} catch (IOException e) {
			throw new UamException(e);
		}
	}

	public static <T> T newInstance(Class<T> clazz) {
		try {
			return clazz.newInstance();
		} catch (InstantiationException e) {
			throw new UamException(e);
		} catch (IllegalAccessException e) {
			throw new UamException(e);
		}
	}

	public static <T> T newInstance(Class<T> clazz, Class<?>[] parameterTypes, Object[] args) {
		try {
			Constructor<T> constructor = clazz.getConstructor(parameterTypes);
			return constructor.newInstance(args);
		} catch (InstantiationException e) {
			throw new UamException(e);
		} catch (IllegalAccessException e) {
			throw new UamException(e);
		} catch (IllegalArgumentException e) {
			throw new UamException(e);
		} catch (InvocationTargetException e) {
			throw new UamException(e);
		} catch (NoSuchMethodException e) {
			throw new UamException(e);
		}

	}

	public static <T> T newInstance(Class<T> clazz, Object... params) {
		List<Class> parameterTypes = new ArrayList<Class>(params.length + 1);
		for (Object param : params) {
			// Parameter types come from each argument's runtime class, so getConstructor needs an
			// exact match. An Integer argument won't find an int constructor, and a null argument
			// throws NullPointerException.
			parameterTypes.add(param.getClass());
		}
		return newInstance(clazz, parameterTypes.toArray(new Class<?>[0]), params);
	}

	public static Object newInstance(String className) {
		try {
			return loadClass(className).newInstance();
		} catch (InstantiationException e) {
			throw new UamException(e);
		} catch (IllegalAccessException e) {
			throw new UamException(e);
		}
	}

	public static Method getExactMethod(Class clazz, String methodName, Class[] paramTypes) {
		Method meth = getMethod(clazz, methodName, paramTypes);
		if (meth != null) {
			return meth;
		}
		// When there is no exact accessible match, this falls back to the first public method with
		// the same name and parameter count, whatever the parameter types.
		for (Method method : clazz.getMethods()) {
			if (!Modifier.isPublic(method.getModifiers())) {
				continue;
			}
			if (!method.getName().equals(methodName)) {
				continue;
			}
			if (method.getParameterTypes().length != paramTypes.length) {
				continue;
			}
			return method;
		}

		// Reached when neither the exact lookup nor the name-and-count fallback finds a method.
		throw new UamException("Not Find ", clazz.getCanonicalName() + " 's method " + methodName);

	}
}
