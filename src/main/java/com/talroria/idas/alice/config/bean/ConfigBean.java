/*
 * Plain mutable holder with no logic. It pairs a loaded Configurable with the Spring Resource it
 * came from and a modification time. Whoever fills it keeps the three fields consistent.
 */
package com.talroria.idas.alice.config.bean;

import com.talroria.idas.alice.config.base.Configurable;

import org.springframework.core.io.Resource;

/**
 * 一个已加载的配置资源。
 */
public class ConfigBean {
	private Configurable config;

	private Resource configResource;

	/**
	 * Stays 0 until setLastModified is called.
	 */
	private long lastModified;

	public Configurable getConfig() {
		return config;
	}

	public void setConfig(Configurable config) {
		this.config = config;
	}

	public Resource getConfigResource() {
		return configResource;
	}

	public void setConfigResource(Resource configResource) {
		this.configResource = configResource;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
