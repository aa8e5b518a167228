/*
 * Declares one configuration source. It remembers its resource URL and owning ConfigMgr, fills its
 * Properties from an InputStream through loadConfig, and then answers key lookups. Typed getters
 * come in overload pairs. The Class-taking getObject variants are restricted to BeanAppliable
 * types, so the returned objects can populate themselves from this configuration.
 */
package com.talroria.idas.alice.config.base;

import com.talroria.idas.alice.config.exception.ConfigConvertException;
import com.talroria.idas.alice.config.exception.ConfigIOException;
import com.talroria.idas.alice.config.exception.ConfigNotFoundException;

import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;

/**
 * 一份配置：从流加载，按键取值（分类键 "分类^键" 可继承父分类），取对象。
 */
public interface Configurable {
	void setResourceUrl(String resourceUrl);

	String getResourceUrl();

	ConfigMgr getConfigManager();

	void setConfigManager(ConfigMgr configMgr);

	Properties getConfigProperties();

	/**
	 * Declared to throw ConfigIOException for stream problems; the keys come from the loaded
	 * stream.
	 */
	void loadConfig(InputStream inputStream) throws ConfigIOException;

	Collection<String> getConfigKeys();

	boolean existsConfig(String configKey);

	String getString(String configKey);

	String getString(String configKey, String defaultValue);

	/**
	 * Each typed getter has two forms. Without a default, it declares ConfigNotFoundException for
	 * a missing key and ConfigConvertException for an unconvertible value. The form with a default
	 * declares no exceptions.
	 */
	int getInt(String configKey) throws ConfigNotFoundException, ConfigConvertException;

	int getInt(String configKey, int defaultValue);

	long getLong(String configKey) throws ConfigNotFoundException, ConfigConvertException;

	long getLong(String configKey, long defaultValue);

	float getFloat(String configKey) throws ConfigNotFoundException, ConfigConvertException;

	float getFloat(String configKey, float defaultValue);

	double getDouble(String configKey) throws ConfigNotFoundException, ConfigConvertException;

	double getDouble(String configKey, double defaultValue);

	/**
	 * Unlike the numeric getters, the boolean getter declares no conversion exception, only the
	 * not-found one.
	 */
	boolean getBoolean(String configKey) throws ConfigNotFoundException;

	boolean getBoolean(String configKey, boolean defaultValue);

	<T> T getObject(String typeKey);

	<T> Collection<T> getObjects(String... typeKeys);

	<T extends BeanAppliable> T getObject(String configKey, Class<T> clazz);

	<T extends BeanAppliable> Collection<T> getObjects(Class<T> clazz, String... configKeys);
}
