/*
 * Static helper methods that FtlManager finds through FtlFunctionTag and exposes to FreeMarker
 * templates under the name "e", so a template can call e.json(x) or e.res(path). They cover JSON
 * output, date formatting, config lookups, thread context values, resource URLs, captcha sessions
 * and URL encoding, each reading what it needs from ConfigMgrFactory or the current request.
 */
package com.talroria.idas.alice.web.freemarker;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.core.lang.Dates;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.core.lang.ThreadContext;
import com.talroria.idas.alice.os.struts2.util.Struts2Utils;
import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @功能:freemarker自定义方法扩展 
 */
@FtlFunctionTag("e")
public abstract class FtlFunctions {

    /**
     * json转换
     * @param o
     * @return
     */
    public static String json(Object o) {
        return JSON.toJSONString(o);
    }

    /**
     * 当前时间
     * @return
     */
    public static String date() {
        return Dates.now();
    }

    /**
     * 指定格式当前时间
     * @param format
     * @return
     */
    public static String date(String format) {
        return Dates.format(new Date(), format);
    }

    /**
     * 指定日期指定格式时间
     * @param date
     * @param format
     * @return
     */
    public static String date(Date date, String format) {
        try {
        	// If formatting with the given pattern throws a RuntimeException, the date is
        	// formatted with the default format instead.
        	return Dates.format(date, format);
		} catch (RuntimeException e) {
			return Dates.format(date);
		}
    }

    /**
     * 获取配置值
     * @param propKey
     * @return
     */
    public static String getProperty(String propKey) {
        // Reads from getConfigMgr, while the resource and captcha helpers below also use
        // getSimpleConfigMgr.
        return ConfigMgrFactory.getConfigMgr().getString(propKey);
    }

    /**
     * 获取配置值
     * @param propKey
     * @return
     */
    public static String getProperty(String propKey, String defaultValue) {
        return ConfigMgrFactory.getConfigMgr().getString(propKey, defaultValue);
    }

    /**
     * 获取线程上下文
     * @param key
     * @return
     */
    public static Object getThreadContext(String key) {
        return ThreadContext.get(key);
    }

    /**
     * 获取线程上下文，若对象不存在，返回默认值
     * @param key
     * @return
     */
    public static Object getThreadContext(String key, Object defaultValue) {
        Object obj = getThreadContext(key);
        // The default is returned only when the stored value is null.
        if (obj != null) {
            return obj;
        } else {
            return defaultValue;
        }
    }

    
	public static String addTimeStampToResUrl(String url){
		// An empty URL gives null, not an empty string.
		if(Strings.isEmpty(url)){
			return null;
		}
		String timeStamp = ConfigMgrFactory.getSimpleConfigMgr().getString("HotDeploy.Timestamp");
		// Without a configured HotDeploy.Timestamp, the URL comes back unchanged.
		if(Strings.isEmpty(timeStamp)){
			return url;
		}
    	// With timestamp T, "/a.js" becomes "/a.js?timstamp=T" and "/a.js?x=1" becomes
    	// "/a.js?x=1&timstamp=T".
    	if(url.indexOf("?")!=-1){
    		return url+"&timstamp="+timeStamp;
    	}
    	return url+"?timstamp="+timeStamp;
	}
    
    public static String createSession4Captcha(){
    	// Creates the session if needed and sets its idle timeout in seconds from
    	// SESSION_CAPTCHA_TIMEOUT, 600 by default, then returns the session id.
    	HttpSession session = Struts2Utils.getSession(true);
    	session.setMaxInactiveInterval(ConfigMgrFactory.getSimpleConfigMgr().getInt("SESSION_CAPTCHA_TIMEOUT", 600));
    	return session.getId();
    }
    public static String res(String resFilepath){
    	// Joins BaseResPath and the file path with exactly one slash and adds the ResVer config
    	// value. For example, "/static/" and "/js/a.js" with ResVer 3 give
    	// "/static/js/a.js?resVer=3".
    	return new StringBuffer(org.apache.commons.lang.StringUtils.removeEnd(ConfigMgrFactory.getConfigMgr().getString("BaseResPath"),"/")).append("/").append(org.apache.commons.lang.StringUtils.removeStart(resFilepath,"/")).append("?resVer=").append(ConfigMgrFactory.getConfigMgr().getString("ResVer")).toString();
    }
    public static String joinPath(String[] paths){
    	if(ArrayUtils.isEmpty(paths)){
    		return "";
    	}
    	StringBuffer sb = new StringBuffer();
    	// Each part loses one leading slash and ends in a slash; for example, {"/a", "b/"} gives
    	// "a/b/".
    	for(String path:paths){
    		sb.append(org.apache.commons.lang.StringUtils.removeStart(path, "/"));
    		if(!Strings.endsWith(path, "/")){
    			sb.append("/");
    		}
    	}
    	return sb.toString();
    }    
    
    public static String encode(String s) throws UnsupportedEncodingException{
    	// Form-style UTF-8 encoding, so a space becomes "+".
    	return URLEncoder.encode(s,"UTF-8");
    }
}
