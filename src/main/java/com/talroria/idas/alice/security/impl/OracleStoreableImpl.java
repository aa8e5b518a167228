package com.talroria.idas.alice.security.impl;

import com.talroria.idas.alice.security.base.SecurityStoreable;
import com.talroria.idas.alice.security.bean.SecurityBean;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oracle 存储实现
 * 
 *
 */
public class OracleStoreableImpl implements SecurityStoreable {

	private static Logger logger = LoggerFactory.getLogger(OracleStoreableImpl.class);

	/**
	 * The column values are built here but are not written anywhere in this method. Only the log
	 * line runs.
	 */
	public void writeSecurity(String key, SecurityBean bean) {
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("SESSION_KEY", key);
		value.put("EXPIRED_TIME", bean.getExpiredTime());
		value.put("BUSI_BIND", bean.getBinding());
		value.put("SESSION_CONTENT", JSON.toJSONString(bean.getSecurityContent()));

		logger.info("存储敏感信息");
	}

	/**
	 * Always returns null, so getPhwSecurity sets null content when this store is configured.
	 */
	public Map readSecurity(String key) {
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("SESSION_KEY", key);

		return null;
	}

}
