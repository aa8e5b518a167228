/*
 * Static methods that pass set, get and del straight to the single AppRedisDao instance, which is
 * fetched once when the class loads.
 */
package com.talroria.idas.alice.redis.facade;

import com.talroria.idas.alice.redis.dao.AppRedisDao;

public class AppRedisFacade {
	private static AppRedisDao appRedisDao = AppRedisDao.getAccountExpireRedisDao();

	public static void set(String key, String value) {
		appRedisDao.set(key, value);
	}

	public static String get(String key) {
		return appRedisDao.get(key);
	}
	
	public static void del(String key) {
		appRedisDao.del(key);
	}
}
