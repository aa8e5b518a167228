/*
 * Issues and redeems one-time secure sessions. putPhwSecurity stores a bean's content under a
 * random storage key and returns a random token plus an encrypted safekey. getPhwSecurity decrypts
 * that safekey with the token, checks it against the current request and then fetches the content.
 * The safekey plaintext holds six ^-separated fields in this order: binding, step action, IP,
 * domain, expiry millis and storage key. generateSafeKey builds it, and getPhwSecurity and
 * checkSafeKey parse it by position. The store and encryptor classes come from the
 * PhwSecurityStoreable and PhwSecurityEncryptor settings, so writing and reading must see the same
 * configuration.
 */
package com.talroria.idas.alice.security.impl;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.security.exception.SecurityException;
import com.talroria.idas.alice.security.base.SecurityStoreable;
import com.talroria.idas.alice.security.bean.SecurityBean;
import com.talroria.idas.alice.security.util.SecurityUtils;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Security {
	private static final String PHW_SECURITY_ENCRYPTOR = "PhwSecurityEncryptor";
	private static final String PHW_SECURITY_STOREABLE = "PhwSecurityStoreable";

	private static Logger logger = LoggerFactory.getLogger(Security.class);

	/**
	 * 存储敏感信息。 接收参数：业务信息（选填），主要用于安全校验,业务信息建议不定义为显著相关业务的字段。 安全组件上一次执行的Action（选填），用于校验动作链的合法性。
	 * 安全有效期 （选填，默认1小时）。 会设置：安全token,加密安全key
	 * 
	 * @param securityBean
	 * @return
	 */
	public static SecurityBean putPhwSecurity(SecurityBean securityBean) {
		logger.info("====开始写入敏感信息====");
		String[] parameters = new String[1];
		String token = UUID.randomUUID().toString();
		parameters[0] = token;

		String key = UUID.randomUUID().toString();

		// Must run before writeSecurity, because it sets the bean's expiry time, which a store may
		// persist along with the content.
		String safekey = generateSafeKey(securityBean, key);

		SecurityStoreable service = SecurityUtils.getStoreableInstance(
				ConfigMgrFactory.getSimpleConfigMgr().getString(PHW_SECURITY_STOREABLE));
		service.writeSecurity(key, securityBean);
		logger.info("写入敏感信息");

		// The token is passed as the encryptor's parameter, so the same token must come back with
		// the safekey for decryption to work.
		String encryptSK = SecurityUtils.encrypt(safekey,
				ConfigMgrFactory.getSimpleConfigMgr().getString(PHW_SECURITY_ENCRYPTOR), parameters);

		securityBean.setSecurityToken(token);
		securityBean.setSecuritySafekey(encryptSK);
		return securityBean;
	}

	/**
	 * 读取敏感信息。
	 * 
	 * @param securityBean
	 * @return
	 */
	public static SecurityBean getPhwSecurity(SecurityBean securityBean) {
		logger.info("====开始读取敏感信息====");
		// Without a token there is nothing to redeem, so the bean is returned with whatever
		// content it already had.
		if (securityBean.getSecurityToken() != null) {

			String skString = decryptSafeKey(securityBean);
			String[] sk = skString.split("\\^");
			checkSafeKey(sk, securityBean);

			// 获取敏感信息内容
			String key = sk[5];
			SecurityStoreable service = SecurityUtils.getStoreableInstance(
					ConfigMgrFactory.getSimpleConfigMgr().getString(PHW_SECURITY_STOREABLE));
			// The key used here is sk[5], the storage key from generateSafeKey. Both stores in
			// this package delete the entry when it is read, so a safekey yields its content only
			// once.
			Map value = service.readSecurity(key);
			securityBean.setSecurityContent(value);
			logger.info("返回敏感信息");
		}
		return securityBean;
	}

	/**
	 * 生成加密前的SafeKey（明文）
	 * 
	 * @param securityBean
	 * @param key
	 * @return
	 */
	private static String generateSafeKey(SecurityBean securityBean, String key) {
		String busiBind = securityBean.getBinding() == null ? "" : securityBean.getBinding();
		String stepAction = securityBean.getStepAction() == null ? "" : securityBean.getStepAction();
		String ip = securityBean.getIp() == null ? "" : securityBean.getIp();
		String domain = securityBean.getDomain() == null ? "" : securityBean.getDomain();
		//有效期间
		long millisToLive = securityBean.getMinituesToLive() == 0 ? 1000 * 60 * 60 : securityBean.getMinituesToLive() * 60 * 1000;
		// A minituesToLive of 0 means one hour: 0 gives 3,600,000 ms, while 5 gives 5 * 60 * 1000
		// = 300,000 ms, added to the current time.
		long expiredTime = millisToLive + System.currentTimeMillis();
		securityBean.setExpiredTime(expiredTime);

		// Null fields become empty strings so that every safekey splits into the same six
		// positions; the last field is the non-empty UUID key.
		return busiBind + "^" + stepAction + "^" + ip + "^" + domain + "^" + expiredTime + "^" + key;
	}

	/**
	 * 解密加密后的SafeKey（密文）
	 * 
	 * @param securityBean
	 * @return
	 */
	private static String decryptSafeKey(SecurityBean securityBean) {
		String[] parameters = new String[1];
		String token = securityBean.getSecurityToken();
		parameters[0] = token;

		return SecurityUtils.decrypt(securityBean.getSecuritySafekey(),
				ConfigMgrFactory.getSimpleConfigMgr().getString(PHW_SECURITY_ENCRYPTOR), parameters);
	}

	/**
	 * 校验safekey至此确认safekey有效
	 * 
	 * @param sk
	 * @param securityBean
	 */
	private static void checkSafeKey(String[] sk, SecurityBean securityBean) {
		//校验业务信息是否正确（当设置了业务信息时，进行校验。）
		String busiBind = securityBean.getBinding();
		// Binding and previous action are checked only when the current bean sets them. sk[1]
		// holds the step action of the request that issued the safekey, so from must name that
		// action class's simple name.
		if (StringUtils.isNotEmpty(busiBind) && !sk[0].equals(busiBind)) {
			throw new SecurityException("业务信息不一致，获取敏感信息失败！");
		}
		//校验上一步骤
		String fromAction = securityBean.getFromAction();
		if (StringUtils.isNotEmpty(fromAction) && !sk[1].equals(fromAction)) {
			throw new SecurityException("上一步骤校验失败，获取敏感信息失败！");
		}
		//校验IP
		if (!sk[2].equals(securityBean.getIp())) {
			// IP and domain are compared exactly on every read, so a request from another address
			// or host fails even when all other fields match.
			throw new SecurityException("IP校验失败，获取敏感信息失败！,上次IP:" + sk[2] + ", 本次IP：" + securityBean.getIp());
		}
		//校验域名
		if (!sk[3].equals(securityBean.getDomain())) {
			throw new SecurityException("域名校验失败，获取敏感信息失败！");
		}
		//校验失效时间
		if (Long.valueOf(sk[4]) < System.currentTimeMillis()) {
			// sk[4] is the absolute expiry in epoch millis set by generateSafeKey; a time equal to
			// the current time still passes.
			throw new SecurityException("敏感信息已过期，获取敏感信息失败！");
		}
	}
}
