package com.talroria.idas.alice.security.impl;

import com.talroria.idas.alice.core.lang.Collections;

import java.util.Map;

/**
 * 默认实现的存储share内存。封闭处理。
 * 
 *
 */
class DefaultStore {
	/**
	 * One process-wide map shared by every request, keyed by the storage key with the stored
	 * content map as the value; synchronized, as requests write and read it at the same time.
	 */
	public static Map securityMap = java.util.Collections.synchronizedMap(Collections.newHashMap());

	public static Map getSecurityMap(String key) {
		return (Map) securityMap.get(key);
	}
	
	public static void setSecurityMap(String key, Map map) {
		securityMap.put(key, map);
	}
}
