package com.talroria.idas.alice.web.captcha.impl;

import com.talroria.idas.alice.web.captcha.base.CaptchaEncryptable;
import com.talroria.idas.alice.web.captcha.base.CaptchaStorable;
import com.talroria.idas.alice.web.util.CookieUtils;

import org.apache.struts2.ServletActionContext;

public class CaptchaCookieStore implements CaptchaStorable {
	/**
	 * Keeps the captcha text in the cookie storeName, encrypted under the key in setting
	 * CaptchaSecurityKey; fileName is not used.
	 */
	@Override
	public void storeCaptcha(String storeName, String fileName, String captchaText) {
		// A new encryptor per call, so no key state carries over between requests.
		CaptchaEncryptable encryptor = new CaptchaDefaultSecurityImpl();
		// The first parameter stays null; the second names the setting holding the key.
		encryptor.setParameters(new String[] { null, "CaptchaSecurityKey" });
		// Needs a running Struts action, which supplies the current request and response.
		CookieUtils.setCookie(ServletActionContext.getResponse(), ServletActionContext.getRequest(), storeName,
				encryptor.encrypt(captchaText));
	}
}
