/*
 * Contract for saving a captcha's text under a store name and a file name.
 */
package com.talroria.idas.alice.web.captcha.base;

public interface CaptchaStorable {

	void storeCaptcha(String storeName, String fileName, String captchaText);
}
