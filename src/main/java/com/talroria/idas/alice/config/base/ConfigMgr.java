/*
 * Declares a configuration manager that is itself a Configurable. It adds loading a stream into a
 * given Configurable type, name lookup of loaded ConfigBean resources singly or in bulk, a
 * parallel use* pair with clearResources, and access to the environment configuration.
 */
package com.talroria.idas.alice.config.base;

import com.talroria.idas.alice.config.bean.ConfigBean;

import java.io.InputStream;
import java.util.Collection;

/**
 * 配置管理器：管理配置目录下的所有配置资源，并可按线程限定使用其中的几个。
 */
public interface ConfigMgr extends Configurable {
	<T extends Configurable> Configurable loadConfig(InputStream inStream, Class<T> clazz);

	Collection<ConfigBean> getResources(String... resourceNames);

	ConfigBean getResource(String resourceName);

	Collection<ConfigBean> useResources(String... resourceNames);

	ConfigBean useResource(String resourceName);

	void clearResources();

	/** envspace.props 的配置 */
	Configurable getEnvConfig();
}
