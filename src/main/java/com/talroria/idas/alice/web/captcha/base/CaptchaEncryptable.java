/*
 * Contract for a captcha text cipher: set its parameters first, then encrypt or decrypt strings.
 */
package com.talroria.idas.alice.web.captcha.base;

import com.talroria.idas.alice.web.captcha.exception.CaptchaException;

public interface CaptchaEncryptable {

	void setParameters(String[] params);

	String encrypt(String text) throws CaptchaException;

	String decrypt(String text) throws CaptchaException;
}
