/*
 * Screens request URLs, query strings, parameter names and parameter values against configurable
 * case-insensitive regexes. Each check first deletes every substring that matches the category's
 * white pattern. It then reports the input as dirty if the black pattern is found anywhere in what
 * remains. The patterns are compiled once in the static block from configuration, so later changes
 * to the settings are not seen by this class.
 */
package com.talroria.idas.alice.security.interceptor;

import com.talroria.idas.alice.config.base.ConfigMgr;
import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.web.xss.UnicodeEscaper;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cross Site 及XSS 漏洞防范相关的工具类.
 */

public abstract class CrossSiteUtils {

    private static Logger logger = LoggerFactory.getLogger(CrossSiteUtils.class);
    private static final ConfigMgr config = ConfigMgrFactory.getSimpleConfigMgr();

    private static Pattern keyBlackPattern = null;
    private static Pattern keyWhitePattern = null;
    private static Pattern valueBlackPattern = null;
    private static Pattern valueWhitePattern = null;
    private static Pattern urlBlackPattern = null;
    private static Pattern urlWhitePattern = null;

	static {
		String XSSBlackRegex = config.getString("XSSBlackRegex", "");
		String XSSWhiteRegex = config.getString("XSSWhiteRegex", "");

		// Each category-specific setting falls back to the shared XSSBlackRegex or XSSWhiteRegex,
		// and those fall back to the empty string.
		String keyFilterBlackRegex = config.getString("ParamKeyFilterBlackRegex", XSSBlackRegex);
		String keyFilterWhiteRegex = config.getString("ParamKeyFilterWhiteRegex", XSSWhiteRegex);
		String valueFilterBlackRegex = config.getString("ParamValueFilterBlackRegex", XSSBlackRegex);
		String valueFilterWhiteRegex = config.getString("ParamValueFilterWhiteRegex", XSSWhiteRegex);
		String urlFilterBlackRegex = config.getString("UrlFilterBlackRegex", XSSBlackRegex);
		String urlFilterWhiteRegex = config.getString("UrlFilterWhiteRegex", XSSWhiteRegex);

		// An invalid regex in any setting makes Pattern.compile throw here, which fails class
		// initialization and so every later use of this class.
		keyBlackPattern = Pattern.compile(keyFilterBlackRegex, Pattern.CASE_INSENSITIVE);
		keyWhitePattern = Pattern.compile(keyFilterWhiteRegex, Pattern.CASE_INSENSITIVE);
		valueBlackPattern = Pattern.compile(valueFilterBlackRegex, Pattern.CASE_INSENSITIVE);
		valueWhitePattern = Pattern.compile(valueFilterWhiteRegex, Pattern.CASE_INSENSITIVE);
		urlBlackPattern = Pattern.compile(urlFilterBlackRegex, Pattern.CASE_INSENSITIVE);
		urlWhitePattern = Pattern.compile(urlFilterWhiteRegex, Pattern.CASE_INSENSITIVE);
	}
    /**
     * 去除所有匹配white列表的字符串
     * @param str 原始的字符串
     * @return whiteLIst filter的字符串
     */
    private static String replaceString(String str, Pattern whiteList) {
    	// Null or empty input is returned as is. An empty white pattern matches only empty
    	// strings, so replaceAll leaves the text unchanged.
    	if (Strings.isEmpty(str)) {
    		return str;
    	}
        return whiteList.matcher(str).replaceAll("");
    }

    /**
     * 扫描所有BLACK所列的字符及符串
     * @param str 被扫描的字符串
     * @return true: 存在于BLACK所列中
     */
    private static boolean matchString(String str, Pattern blackList) {
    	// An empty black pattern turns the check off, since it would otherwise find a match in
    	// every string.
    	if (Strings.isEmpty(str) || Strings.isEmpty(blackList.toString())) {
    		return false;
    	}
        return blackList.matcher(str).find();
    }

    /**
     * 扫描url及queryString是否匹配XSS的关键字
     * @param url 请求的url
     * @param parseString 请求的queryString
     * @return true: 存在XSS的危险
     */
    public static boolean hasDirtyString(String url, String parseString) {

        /** ParseString 是url 或 queryString, 参数值是否匹配XSS的关键字 */
        if (matchString(replaceString(url, urlWhitePattern), urlBlackPattern)) {
            logger.debug("URL: " + url + " has Dirty String.");
            return true;
        }

        /** ParseString 是url 或 queryString, 参数值是否匹配XSS的关键字 */
        if (matchString(replaceString(parseString, urlWhitePattern), urlBlackPattern)) {
            logger.debug("QueryString: " + parseString + " has Dirty String.");
            return true;
        }

        // Both the path and the query string are screened with the URL patterns; the parameter key
        // and value patterns are not used here.
        return false;
    }

    /**
     * 扫描参数名是否匹配XSS的关键字
     * @param kName 参数名称
     * @return true: 参数名存在XSS的危险
     */
    public static boolean hasDirtyString(String kName) {
        // Parameter names use the key patterns. For example, with black pattern <script and an
        // empty white pattern, the name a<SCRIPT> is dirty because matching ignores case.
        boolean result = matchString(replaceString(kName, keyWhitePattern), keyBlackPattern);
        if (result) {
            logger.debug("Param: " + kName + " has Dirty String.");
        }
        return result;
    }

    /**
     * 去除XSS 关键字串，减小查询字串的风险
     * @param values 原始的字串，处理结果直接写回该数组
     */
    public static void replaceValues(String[] values) {

        // Entries are replaced in place, so the caller's array is changed. Null or empty entries
        // are kept as they are, and values itself must not be null.
        for(int i =0; i < values.length; i++) {
            if (Strings.isEmpty(values[i])) {
            	continue;
            }
            values[i] = replaceValue(values[i]);
        }
    }

    /**
     * 去除XSS 关键字串，减小查询字串的风险
     * @param value 原始查询字串
     * @return 经过加工的查询字串
     */
    public static String replaceValue(String value) {
        /** 参数值是否匹配XSS的关键字 */
        if (matchString(replaceString(value, valueWhitePattern), valueBlackPattern)) {
            // A dirty value is not cleaned piece by piece but replaced whole by the empty string.
            logger.warn("Clean Dirty String: " + value);
            return "";
        }

        /** decode 后的参数值是否匹配XSS的关键字 */
        String valueUnicode = UnicodeEscaper.unescapeUnicode(value);
        // The check repeats on the text after UnicodeEscaper.unescapeUnicode, so a keyword in
        // escaped form is also caught. When both checks pass, the original text is returned, not
        // the unescaped one.
        if (matchString(replaceString(valueUnicode, valueWhitePattern), valueBlackPattern)) {
            logger.warn("Clean Dirty String: " + value);
            return "";
        }
        return value;
    }

}
