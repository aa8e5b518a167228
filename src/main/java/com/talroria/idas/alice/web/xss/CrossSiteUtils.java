package com.talroria.idas.alice.web.xss;

import com.talroria.idas.alice.config.base.ConfigMgr;
import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.core.lang.Strings;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CrossSiteUtils {

    private static Logger logger = LoggerFactory.getLogger(CrossSiteUtils.class);

    private final static ConfigMgr config = ConfigMgrFactory.getSimpleConfigMgr();

    //XSS黑白名单
    private static Pattern keyBlackPattern = null;
    private static Pattern keyWhitePattern = null;
    private static Pattern valueBlackPattern = null;
    private static Pattern valueWhitePattern = null;
    private static Pattern urlBlackPattern = null;
    private static Pattern urlWhitePattern = null;

    static {
        // Each category-specific key falls back to the shared XSS key. The shared key itself falls
        // back to an empty string, so one pair of settings can cover all three categories.
        String keyBlackKey = "ParamKeyFilterBlackRegex";
        String keyWhiteKey = "ParamKeyFilterWhiteRegex";
        String valueBlackKey = "ParamValueFilterBlackRegex";
        String valueWhiteKey = "ParamValueFilterWhiteRegex";
        String urlBlackKey = "UrlFilterBlackRegex";
        String urlWhiteKey = "UrlFilterWhiteRegex";

        String xssBlackKey = "XSSBlackRegex";
        String xssWhiteKey = "XSSWhiteRegex";

        String xssBlackValue = config.getString(xssBlackKey, "");
        String xssWhiteValue = config.getString(xssWhiteKey, "");

        String keyBlackValue = config.getString(keyBlackKey, xssBlackValue);
        String keyWhiteValue = config.getString(keyWhiteKey, xssWhiteValue);
        String valueBlackValue = config.getString(valueBlackKey, xssBlackValue);
        String valueWhiteValue = config.getString(valueWhiteKey, xssWhiteValue);
        String urlBlackValue = config.getString(urlBlackKey, xssBlackValue);
        String urlWhiteValue = config.getString(urlWhiteKey, xssWhiteValue);

        // An invalid regex in configuration makes the static block throw. The class then fails to
        // initialise, and every later use fails with it.
        keyBlackPattern = Pattern.compile(keyBlackValue, Pattern.CASE_INSENSITIVE);
        keyWhitePattern = Pattern.compile(keyWhiteValue, Pattern.CASE_INSENSITIVE);
        valueBlackPattern = Pattern.compile(valueBlackValue, Pattern.CASE_INSENSITIVE);
        valueWhitePattern = Pattern.compile(valueWhiteValue, Pattern.CASE_INSENSITIVE);
        urlBlackPattern = Pattern.compile(urlBlackValue, Pattern.CASE_INSENSITIVE);
        urlWhitePattern = Pattern.compile(urlWhiteValue, Pattern.CASE_INSENSITIVE);
    }

    /**
     * 去除指定字符
     *
     * @param source  字符串
     * @param pattern 正则对象
     * @return 去除匹配内容后的字符串
     */
    private static String replaceString(String source, Pattern pattern) {
        if (Strings.isEmpty(source)) {
            return source;
        }
        // Every whitelist match is deleted, so allowed fragments cannot trigger the blacklist.
        // With whitelist "<br>" and blacklist "<", the value "a<br>b" becomes "ab" and is not
        // flagged. An empty whitelist pattern only matches empty text, so nothing is removed.
        return pattern.matcher(source).replaceAll("");
    }

    private static boolean matchString(String source, Pattern pattern) {
        // An unset blacklist compiles to an empty pattern, and this check makes it match nothing
        // rather than everything.
        if (Strings.isEmpty(source) || Strings.isEmpty(pattern.toString())) {
            return false;
        }
        // find() accepts a match anywhere in the text; the whole string does not have to match.
        return pattern.matcher(source).find();
    }

    /**
     * 判断请求URL中是否存在非法字符
     *
     * @param uri         URI
     * @param queryString QueryString
     * @return 存在返回true，不存在返回false
     */
    public static boolean hasDirtyString(String uri, String queryString) {
        // The URI is tested before the query string, and the first hit returns. Both use the URL
        // pattern pair.
        if (matchString(replaceString(uri, urlWhitePattern), urlBlackPattern)) {
            logger.debug("URL: " + uri + " has Dirty String.");
            return true;
        }
        if (matchString(replaceString(queryString, urlWhitePattern), urlBlackPattern)) {
            logger.debug("QueryString: " + queryString + " has Dirty String.");
            return true;
        }
        return false;
    }

    /**
     * 判断请求参数中是否存在非法字符
     *
     * @param parameter 参数
     * @return 存在返回true，不存在返回false
     */
    public static boolean hasDirtyString(String parameter) {
        // Used both for parameter names and, through the wrapper, for header names.
        boolean result = matchString(replaceString(parameter, keyWhitePattern), keyBlackPattern);
        if (result) {
            logger.debug("Param: " + parameter + " has Dirty String.");
        }
        return result;
    }

    /**
     * 批量替换字符串中的特殊字符
     *
     * @param parameters 参数列表
     */
    public static void replaceValues(String[] parameters) {
        // Overwrites entries of the given array in place. Empty entries are skipped and left as
        // they are.
        for (int i = 0; i < parameters.length; i++) {
            if (!Strings.isEmpty(parameters[i])) {
                parameters[i] = replaceValue(parameters[i]);
            }
        }
    }

    /**
     * 去除字符串中的特殊字符
     *
     * @param value 需要替换的字符
     * @return 存在非法字符时返回空字符串，否则返回原值
     */
    public static String replaceValue(String value) {
        //非法字符
        if (matchString(replaceString(value, valueWhitePattern), valueBlackPattern)) {
            // A dirty value is replaced by an empty string as a whole; the offending part is not
            // cut out.
            logger.debug("Clean Dirty String: " + value);
            return "";
        }

        //unicode转字符后的非法字符
        String unicode2Asc = UnicodeEscaper.unescapeUnicode(value);
        if (matchString(replaceString(unicode2Asc, valueWhitePattern), valueBlackPattern)) {
            logger.debug("Clean Dirty String: " + value);
            return "";
        }
        return value;
    }
}
