/*
 * Hands out one shared DefaultCacheMgr as the CacheMgr; it is created when this class loads.
 */
package com.talroria.idas.alice.cache.impl;

import com.talroria.idas.alice.cache.base.CacheMgr;

/**
 * 缓存管理器工厂方法，用于获取缓存管理器。
 */ 
public class CacheMgrFactory {

	private static DefaultCacheMgr instance = new DefaultCacheMgr();

	public static CacheMgr getCacheMgrInstance(){
		return instance;
	}
}
