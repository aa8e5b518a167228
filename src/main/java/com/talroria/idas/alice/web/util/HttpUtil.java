/*
 * Makes outgoing HTTP calls with commons-httpclient and reads one cookie from a servlet request.
 * postSMS sends a fixed-layout text body from constructSMSMapString, with the number, times and
 * code filled in, encoded as GBK; it returns the response body, or null after logging any failure.
 * getMethod returns the body of a GET and logs and rethrows failures. postMethod posts form pairs
 * and writes the response to the file named by getRegisterFile. Each call builds its own
 * HttpClient and releases its connection in finally.
 */
package com.talroria.idas.alice.web.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 静态类 HttpUtil<br>
 * 根据网址，组装网址发送POST请求或GET请求<br>
 */
public class HttpUtil {
	private static Log log = LogFactory.getLog(HttpUtil.class);
	
	public static final String SP_REGISTER_FILE = "sp_register.xml";

	/**
	 * 向短信接口发送信息
	 */
	public static String postSMS(String url, String msisdn, String punishTime, String loginTime, String captcha) {
		HttpClient httpClient = new HttpClient();
		// 10000 ms limits only how long connecting may take.
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
		PostMethod post = null;
		String responseStr = null;
		try {
			// GBKPostMethod adds nothing to PostMethod; the GBK encoding comes from getBytes
			// below.
			post = new GBKPostMethod(url);
			post.setRequestHeader("Connection", "close");
			String vars = constructSMSMapString(msisdn, punishTime, loginTime, captcha);
			// An UnsupportedEncodingException from getBytes is caught by the generic catch, so the
			// method returns null.
			ByteArrayInputStream body = new ByteArrayInputStream(vars.getBytes("GBK"));
			post.setRequestBody(body);

			post.addRequestHeader("Content-Type", "application/x-www-form-urlencoded;");
			httpClient.executeMethod(post);
			responseStr = post.getResponseBodyAsString();
		} catch (HttpException e) {
			log.error("Post URL:" + url + e.getMessage(), e);
		} catch (Exception e) {
			log.error("Post URL:" + url + e.getMessage(), e);
		}finally{
			// post is still null if the constructor threw, so the release is skipped.
			if(post != null){
				post.releaseConnection();
			}
		}
		return responseStr;
	}

	/**
	 * The four arguments are inserted verbatim between the double quotes of their fields, with no
	 * quoting or escaping applied.
	 */
	private static String constructSMSMapString(String msisdn, String punishTime, String loginTime, String captcha) {
		return "{TRADE_TERMINAL_ID=[\"203.0.113.129\"], TRADE_DEPART_ID=[\"300\"], PROVINCE_CODE=[\"QING\"], "
                + "TRADE_STAFF_ID=[\"SSO\"], "
                + "MESSAGE=[{FORCE_REFER_COUNT=[\"1\"], FORCE_END_TIME=[\"\"], "
                + "BRAND_CODE=[\"G001\"], SMS_PRIORITY=[\"1000\"], RECV_OBJECT_TYPE=[\"00\"], "
                + "SEND_TIME_CODE=[\"\"], RECV_ID=[\"00\"], EPARCHY_CODE=[\"0898\"], SEND_COUNT_CODE=[\"\"], "
                + "REFERED_COUNT=[\"0\"], NOTICE_CONTENT_TYPE=[\"0\"], FORCE_OBJECT=[\"\"], RECV_OBJECT=[\"" + msisdn + "\"], CHAN_ID=[\"SSO\"], "
                + "FORCE_START_TIME=[\"\"], REFER_TIME=[\"" + punishTime + "\"], SEND_OBJECT_CODE=[\"\"], "
                + "REFER_DEPART_ID=[\"\"], SMS_KIND_CODE=[\"02\"], NOTICE_CONTENT=[\"您于" + loginTime + "尝试登录示例通信门户网站，动态短信验证码为：" + captcha
				+ ".请妥善保管，示例通信不会以任何方式向您索取该密码，请勿告知他人！\"], REVC3=[\"\"], REVC2=[\"\"], "
				+ "REVC1=[\"\"], REMARK=[\"\"], SMS_TYPE_CODE=[\"20\"], REVC4=[\"\"], "
				+ "REFER_STAFF_ID=[\"\"]}], "
                + "TRADE_DEPART_PASSWD=[\"<trade-depart-password>\"], ROUTE_EPARCHY_CODE=[\"0971\"], " +
				"TRADE_CITY_CODE=[\"QHSJ\"], "
				+ "TRADE_EPARCHY_CODE=[\"0971\"], STAFF_PASSWD=[\"<staff-password>\"], TRADE_ROUTE_TYPE=[\"00\"], "
				+ "TRADE_ROUTE_VALUE=[\"0971\"], IN_MODE_CODE=[\"2\"], "
				+ "CHANNEL_TRADE_ID=[\"E00320090401165020000000000000\"], X_TRANS_CODE=[\"ITF_smsGroupSend\"]}";
	}

	/**
	 * Sends a GET request and returns the response body; status codes of 400
	 * and above raise an HttpException.
	 */
	public static String getMethod(String url) throws IOException {
		HttpClient httpClient = new HttpClient();
		// Connecting may take at most 5000 ms.
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
		GetMethod get = new GetMethod(url);
		try {
			httpClient.executeMethod(get);
			int responseCode = get.getStatusCode();
			if (responseCode >= 400) {
				// This exception is caught by the HttpException clause below, logged, and rethrown
				// to the caller.
				throw new HttpException(url + " return error code=" + responseCode);
			}
			return get.getResponseBodyAsString();
		} catch (ConnectTimeoutException e) {
			// 增加一个log，方便排查
			log.error("GET URL:" + url + e.getMessage(), e);
			// ConnectTimeoutException and HttpException are both IOException subclasses, so their
			// clauses must come before the IOException one to compile.
			throw e;
		} catch (HttpException e) {
			log.error("GET URL:" + url + e.getMessage(), e);
			throw e;
		} catch (IOException e) {
			log.error("GET URL:" + url + e.getMessage(), e);
			throw e;
		} finally {
			// Runs after the return value is read as well as after a throw.
			get.releaseConnection();
		}
	}

	/**
	 * Returns the value of the first cookie with a matching name, or "" when there are no cookies
	 * or no match.
	 */
	public static String getCookieValue(String cookieName, HttpServletRequest httprequest) {
		Cookie[] cookies = httprequest.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookieName.equals(cookies[i].getName())) {
					return cookies[i].getValue();
				}
			}
		}
		return "";
	}

	public static void postMethod(String url, NameValuePair[] nameValuePairs) {
		HttpClient httpClient = new HttpClient();
		PostMethod post = new PostMethod(url);
		post.setRequestBody(nameValuePairs);
		// The form fields are sent urlencoded, and the header declares a gb2312 charset.
		post.addRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=gb2312");
		try {
			httpClient.executeMethod(post);
			String response = post.getResponseBodyAsString();
			// The response is written to the path from getRegisterFile (SP_REGISTER_FILE).
			String registerFile = getRegisterFile();
			// SP_REGISTER_FILE is a relative path, so the file lands in the JVM's working
			// directory and is overwritten on each call; FileWriter uses the platform default
			// charset.
			File file = new File(registerFile);
			FileWriter fw = new FileWriter(file);
			fw.write(response);
			fw.close();
		} catch (HttpException e) {
			log.error("Post URL:" + url + e.getMessage(), e);
		} catch (IOException e) {
			log.error("Post URL:" + url + e.getMessage(), e);
		} finally {
			post.releaseConnection();
		}
	}

	public static String getRegisterFile() {
		return SP_REGISTER_FILE;
	}
	
	/**
	 * No methods are overridden, so it behaves exactly like PostMethod.
	 */
	public static class GBKPostMethod extends PostMethod {
		public GBKPostMethod(String uri) {
			super(uri);
		}
	};
}
