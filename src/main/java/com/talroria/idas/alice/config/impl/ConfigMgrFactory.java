/*
 * Hands out two lazily built, process-wide DefaultConfigMgr singletons: a full one whose format
 * providers come from envspace.props, and a simple one with the built-in providers fixed. Both
 * getters are synchronized, so each manager is constructed and loaded once.
 */
package com.talroria.idas.alice.config.impl;

import com.talroria.idas.alice.config.base.ConfigMgr;
import com.talroria.idas.alice.config.exception.ConfigIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfigMgrFactory {
	private static final Logger logger = LoggerFactory
			.getLogger(ConfigMgrFactory.class);
	private static ConfigMgr defaultConfigMgr;
	private static ConfigMgr simpleConfigMgr;
	
	/**
	 * 创建配置管理器
	 * @return 配置管理器
	 */
	public synchronized static ConfigMgr getConfigMgr() {
		if(defaultConfigMgr == null){
			defaultConfigMgr = new DefaultConfigMgr();
			try {
				// A failed load is only logged; the manager is still cached and returned, so later
				// calls to this getter do not retry the load.
				defaultConfigMgr.loadConfig(null);
			} catch (ConfigIOException e) {
				logger.warn("加载配置管理类失败",e);
			}
		}
		return defaultConfigMgr;
	}
	/**
	 * 创建简化配置管理器，配置格式提供者固定为内置实现，
	 * 不读取envspace.props中的configformatproviders
	 * @return 简化配置管理器
	 */
	public synchronized static ConfigMgr getSimpleConfigMgr() {
		if(simpleConfigMgr == null){
			simpleConfigMgr = new DefaultConfigMgr(true);
			try {
				simpleConfigMgr.loadConfig(null);
			} catch (ConfigIOException e) {
				logger.warn("加载配置管理类失败",e);
			}
		}
		return simpleConfigMgr;
	}
}
