/*
 * Chooses the captcha store: "cookie" gives a CaptchaCookieStore, and any other value, null
 * included, gives a CaptchaSessionStore.
 */
package com.talroria.idas.alice.web.captcha.impl;

import com.talroria.idas.alice.web.captcha.base.CaptchaStorable;

public class CaptchaStoreFactory {
	public static CaptchaStorable newCaptchaStore(String storeType){
		if("cookie".equals(storeType)){
			return new CaptchaCookieStore();
		}
		return new CaptchaSessionStore();
	}
}
