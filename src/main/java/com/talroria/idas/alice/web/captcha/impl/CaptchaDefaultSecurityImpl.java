/*
 * Captcha encryption that hands text and a key to PageSecurityImpl for encoding and decoding. The
 * key is set once through setParameters, and any failure from encrypt or decrypt comes back
 * wrapped in a CaptchaException.
 */
package com.talroria.idas.alice.web.captcha.impl;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.security.PageSecurityImpl;
import com.talroria.idas.alice.web.captcha.base.CaptchaEncryptable;
import com.talroria.idas.alice.web.captcha.exception.CaptchaException;

import org.apache.commons.lang.StringUtils;

public class CaptchaDefaultSecurityImpl implements CaptchaEncryptable {
	private String key;

	@Override
	public void setParameters(String[] params) {
		// The first parameter is taken as the key when it is non-empty; otherwise the second
		// parameter names a config entry to read the key from. For example, {"", "X"} reads the
		// entry X. With null or an empty array, the key stays unchanged.
		if (params != null && params.length > 0
				&& StringUtils.isNotEmpty(params[0])) {
			this.key = params[0];
		} else if(params != null && params.length > 1){
			this.key = ConfigMgrFactory.getSimpleConfigMgr().getString(params[1]);
		}
	}
	
	@Override
	public String encrypt(String text) throws CaptchaException {		
		try {
			// A new PageSecurityImpl is made on each call, and any exception it throws is wrapped.
			return new PageSecurityImpl().encode(text, this.key);
		} catch (Exception e) {
			throw new CaptchaException(e);
		}
	}
	
	@Override
	public String decrypt(String text) throws CaptchaException {
		try {
			return new PageSecurityImpl().decode(text, this.key);
		} catch (Exception e) {
			throw new CaptchaException(e);
		}
	}
 
}
