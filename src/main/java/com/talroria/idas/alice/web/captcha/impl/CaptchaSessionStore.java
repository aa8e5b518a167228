/*
 * Stores captcha text as an attribute of the current HTTP session, named by storeName.
 */
package com.talroria.idas.alice.web.captcha.impl;

import com.talroria.idas.alice.web.captcha.base.CaptchaStorable;

import org.apache.struts2.ServletActionContext;

public class CaptchaSessionStore implements CaptchaStorable {
	@Override
	public void storeCaptcha(String storeName, String fileName,
			String captchaText) {
		// Needs a current Struts2 request; the session is created if it does not yet exist.
		ServletActionContext.getRequest().getSession().setAttribute(storeName, captchaText);
	}
	
}
