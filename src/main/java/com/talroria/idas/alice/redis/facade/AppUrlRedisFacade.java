/*
 * Static wrappers that forward set, get and del to the shared AppUrlRedisDao, which is obtained
 * once when the class loads, so callers need no instance.
 */
package com.talroria.idas.alice.redis.facade;

import com.talroria.idas.alice.redis.dao.AppUrlRedisDao;

public class AppUrlRedisFacade {
	private static AppUrlRedisDao appUrlRedisDao = AppUrlRedisDao.getAccountExpireRedisDao();

	public static void set(String key, String value) {
		appUrlRedisDao.set(key, value);
	}

	public static String get(String key) {
		return appUrlRedisDao.get(key);
	}
	
	public static void del(String key) {
		appUrlRedisDao.del(key);
	}
}
