/*
 * Reads and writes servlet cookies with path "/" and a domain taken from the request's server
 * name, falling back to the configured "CookieDomain" value when that name is blank. Every lookup
 * goes through getCookie, and both value getters and getCookieValueArray build on it. buildToken
 * joins a login and the configured domain with "@", and getCookieValueArray accepts only values
 * that split on "@" into exactly two parts. deleteCookie reuses setCookie with age 0.
 */
package com.talroria.idas.alice.web.util;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public abstract class CookieUtils {

    public static final String DEFAULT_DOMAIN = "uam.example";
    /**
     * A negative max age makes a session cookie that the browser drops when it exits.
     */
    private static final int DEFAULT_AGE = -1;
    private static final String COOKIE_DOMAIN_KEY = "CookieDomain";

    public static void setCookie(HttpServletResponse response, HttpServletRequest request, String key,
                                 String value) {
        setCookie(response, request, key, value, DEFAULT_AGE);
    }

    public static void setCookie(HttpServletResponse response,
                                 HttpServletRequest request, String key, String value, int age) {
        Cookie cookie = new Cookie(key, value);
        cookie.setMaxAge(age);
        String domain = request.getServerName();
        // The request's host wins; the configured domain, or DEFAULT_DOMAIN if the config supplies
        // none, is used only when getServerName is blank.
        cookie.setDomain(StringUtils.isBlank(domain) ? ConfigMgrFactory.getConfigMgr().getString(COOKIE_DOMAIN_KEY,
                                                                                                DEFAULT_DOMAIN) : domain);
        cookie.setPath("/");
        // Cookie跨域
        response.setHeader("P3P", "CP=CAO PSA OUR");
        response.addCookie(cookie);
    }

    public static String getCookieValue(HttpServletRequest request,
                                        String key, String defaultValue) {
        Cookie cookie = getCookie(request, key);
        return cookie != null ? cookie.getValue() : defaultValue;
    }

    /**
     * Returns null when the request carries no cookies or none matches; with duplicate names the
     * first one wins. key must not be null.
     */
    public static Cookie getCookie(HttpServletRequest request, String key) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        Cookie cookie = null;
        for (Cookie cookiedData : cookies) {
            if (key.equals(cookiedData.getName())) {
                cookie = cookiedData;
                break;
            }
        }
        return cookie;
    }

    public static String buildToken(String usrLogin) {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(usrLogin).append("@").append(ConfigMgrFactory
                .getConfigMgr().getString(COOKIE_DOMAIN_KEY, DEFAULT_DOMAIN));
        return sbuf.toString();
    }

    public static String[] getCookieValueArray(HttpServletRequest request,
                                               String key) {
        Cookie cookie = getCookie(request, key);
        if (cookie == null) {
            return null;
        }
        String value = cookie.getValue();
        // indexOf > 0 rejects a leading "@", and split drops trailing empty strings: "a@b" gives
        // two parts and is returned, while "a@" (one part) and "a@b@c" (three parts) give null.
        if (value != null && value.indexOf("@") > 0) {
            String[] vs = value.split("@");
            if (vs.length == 2) {
                return vs;
            }
        }
        return null;
    }

    public static String getCookieValue(HttpServletRequest request, String key) {
        Cookie cookie = getCookie(request, key);
        if (cookie == null) {
            return null;
        }
        return cookie.getValue();
    }

    public static void deleteCookie(HttpServletResponse response,
                                    HttpServletRequest request, String key) {
        // A null value with age 0 tells the browser to remove the cookie; the domain and path come
        // from setCookie, so they match cookies set through it.
        setCookie(response, request, key, null, 0);
    }

}
