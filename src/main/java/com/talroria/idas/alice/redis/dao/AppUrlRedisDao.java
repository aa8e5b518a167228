/*
 * Stores, reads and deletes Redis strings under keys prefixed with "IDAS_APP_ID_URL:", so its
 * entries stay apart from the "IDAS_APP_ID:" ones; one shared instance is created lazily.
 */
package com.talroria.idas.alice.redis.dao;

import com.talroria.idas.alice.tools.RedisUtil;

public class AppUrlRedisDao {
	private static AppUrlRedisDao appUrlRedisDao;

	public static AppUrlRedisDao getAccountExpireRedisDao() {
		if (appUrlRedisDao == null) {
			synchronized (AppUrlRedisDao.class) {
				if (appUrlRedisDao == null) {
					appUrlRedisDao = new AppUrlRedisDao();
				}
			}
		}
		return appUrlRedisDao;
	}

	public String get(String key) {
		// Example: key "42" is read from "IDAS_APP_ID_URL:42".
		return RedisUtil.get("IDAS_APP_ID_URL:" + key);
	}

	public void set(String key, String value) {
		RedisUtil.set("IDAS_APP_ID_URL:" + key, value);
	}

	public void del(String key) {
		RedisUtil.delKey("IDAS_APP_ID_URL:" + key);
	}
}
