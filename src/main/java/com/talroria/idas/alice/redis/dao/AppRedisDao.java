/*
 * Stores, reads and deletes Redis strings, with every key given the "IDAS_APP_ID:" prefix before
 * it reaches RedisUtil; one shared instance is created lazily.
 */
package com.talroria.idas.alice.redis.dao;

import com.talroria.idas.alice.tools.RedisUtil;

public class AppRedisDao {
	private static AppRedisDao appRedisDao;

	public static AppRedisDao getAccountExpireRedisDao() {
		if (appRedisDao == null) {
			synchronized (AppRedisDao.class) {
				// The second null test inside the lock stops a thread that waited on the lock from
				// building another instance.
				if (appRedisDao == null) {
					appRedisDao = new AppRedisDao();
				}
			}
		}
		return appRedisDao;
	}

	public String get(String key) {
		return RedisUtil.get("IDAS_APP_ID:" + key);
	}

	public void set(String key, String value) {
		RedisUtil.set("IDAS_APP_ID:" + key, value);
	}

	public void del(String key) {
		RedisUtil.delKey("IDAS_APP_ID:" + key);
	}
}
