package com.talroria.idas.alice.security.impl;

import com.talroria.idas.alice.os.ibatis.util.Dss;
import com.talroria.idas.alice.os.ibatis.util.Stmts;
import com.talroria.idas.alice.security.base.SecurityStoreable;
import com.talroria.idas.alice.security.bean.SecurityBean;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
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
	 * Writes one row of table PHW_SECURITY_SESSION (phw_security_session.sql) in the default data source.
	 */
	public void writeSecurity(String key, SecurityBean bean) {
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("SESSION_KEY", key);
		value.put("EXPIRED_TIME", bean.getExpiredTime());
		value.put("BUSI_BIND", bean.getBinding());
		value.put("SESSION_CONTENT", JSON.toJSONString(bean.getSecurityContent()));
		Stmts.executeUpdate(Dss.getDs(), "INSERT INTO PHW_SECURITY_SESSION (SESSION_KEY, EXPIRED_TIME, BUSI_BIND, SESSION_CONTENT) VALUES (?, ?, ?, ?)",
				value.get("SESSION_KEY"), value.get("EXPIRED_TIME"), value.get("BUSI_BIND"), value.get("SESSION_CONTENT"));

		logger.info("存储敏感信息");
	}

	/**
	 * Returns the stored content of the key, or null when no row holds it. The row is deleted when
	 * read, so each stored content is fetched once, as in DefaultStoreableImpl.
	 */
	public Map readSecurity(String key) {
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("SESSION_KEY", key);
		List<Map<String, Object>> rows = Stmts.executeQuery(Dss.getDs(),
				"SELECT SESSION_CONTENT FROM PHW_SECURITY_SESSION WHERE SESSION_KEY = ?", condition.get("SESSION_KEY"));
		Stmts.executeUpdate(Dss.getDs(), "DELETE FROM PHW_SECURITY_SESSION WHERE SESSION_KEY = ?", condition.get("SESSION_KEY"));
		return rows.isEmpty() ? null : JSON.parseObject((String) rows.get(0).get("SESSION_CONTENT"));
	}

}
