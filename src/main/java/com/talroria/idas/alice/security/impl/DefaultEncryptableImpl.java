package com.talroria.idas.alice.security.impl;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.security.exception.SecurityException;
import com.talroria.idas.alice.security.PageSecurityImpl;
import com.talroria.idas.alice.security.base.SecurityEncryptable;

import org.apache.commons.lang.StringUtils;

/**
 * 基于配置文件和token的加密器
 * 
 *
 */
public class DefaultEncryptableImpl implements SecurityEncryptable {
	private String key;
	private String token;

	/**
	 * A non-empty params[0] is the token and selects the default key from the PhwSecurityDefaultKey
	 * setting. Otherwise params[1], when present, names the setting to read the key from.
	 */
	public void setParameters(String[] params) {
		if (params != null && params.length > 0 && StringUtils.isNotEmpty(params[0])) {
			token = params[0];
			key = ConfigMgrFactory.getSimpleConfigMgr().getString("PhwSecurityDefaultKey");
		} else if (params != null && params.length > 1) {
			key = ConfigMgrFactory.getSimpleConfigMgr().getString(params[1]);
		}
	}

	public String encrypt(String safekey) {
		try {
			// The cipher key is the token followed by the configured key, so decrypting needs the
			// same token that was used to encrypt.
			return new PageSecurityImpl().encode(safekey, token + key);
		} catch (Exception e) {
			throw new SecurityException("加密safeKey失败！", e);
		}
	}

	public String decrypt(String safekey) {
		try {
			return new PageSecurityImpl().decode(safekey, token + key);
		} catch (Exception e) {
			throw new SecurityException("解密safeKey失败！", e);
		}
	}

}
