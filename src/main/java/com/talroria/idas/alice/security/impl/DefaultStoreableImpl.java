/*
 * Keeps each stored content in the process-wide DefaultStore map under its key. readSecurity
 * removes the entry after fetching it, so each content can be read once and a second read of the
 * same key returns null.
 */
package com.talroria.idas.alice.security.impl;

import com.talroria.idas.alice.security.base.SecurityStoreable;
import com.talroria.idas.alice.security.bean.SecurityBean;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认实现的存储share内存。
 * 
 *
 */
public class DefaultStoreableImpl implements SecurityStoreable {

	private static Logger logger = LoggerFactory.getLogger(DefaultStoreableImpl.class);

	public void writeSecurity(String key, SecurityBean bean) {
		DefaultStore.setSecurityMap(key, bean.getSecurityContent());
		logger.info("存储敏感信息");
	}

	public Map readSecurity(String key) {
		Map map = DefaultStore.getSecurityMap(key);
		DefaultStore.securityMap.remove(key);
		return map;
	}

}
