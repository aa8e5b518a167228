/*
 * Supplies the Struts 2 actions WebAppTest drives over HTTP. Most of them print plain text through
 * write and return NONE, so no result page renders and the test reads exactly what the action
 * printed. echo, hello and captcha report what the filters, template helpers, captcha stores and
 * cookie helpers produced; fail throws one exception kind per name; SecureAction holds annotated
 * fields that step1 sets on one request and step2 reads on the next.
 */
package com.talroria.idas.alice.web;

import com.talroria.idas.alice.core.exception.BusinessException;
import com.talroria.idas.alice.core.exception.MessageException;
import com.talroria.idas.alice.os.struts2.util.Struts2Utils;
import com.talroria.idas.alice.security.annotations.SecurityAction;
import com.talroria.idas.alice.security.annotations.SecurityAjaxField;
import com.talroria.idas.alice.security.annotations.SecurityBinding;
import com.talroria.idas.alice.security.annotations.SecurityField;
import com.talroria.idas.alice.security.exception.SecurityException;
import com.talroria.idas.alice.web.captcha.impl.CaptchaStoreFactory;
import com.talroria.idas.alice.web.freemarker.FtlFunctions;
import com.talroria.idas.alice.web.freemarker.FtlUtils;
import com.talroria.idas.alice.web.util.CookieUtils;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** The caller's Struts 2 actions of WebAppTest (alice/struts-alice.xml). */
public class WebActions extends ActionSupport {

    /**
     * Filled by Struts through setName from the name parameter, so echo can set the bound value
     * beside the raw request parameter.
     */
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String echo() throws IOException {
        HttpServletRequest req = Struts2Utils.getRequest();
        // With name=bob and X-Note: ok this prints "bob|bob|ok"; a header that was not sent prints
        // as null.
        return write(name + "|" + req.getParameter("name") + "|" + req.getHeader("X-Note"));
    }

    public String hello() throws Exception {
        // Depth is taken before createContent, so a template helper that leaves extra entries on
        // the value stack shows up as the suffix " stack grew".
        int depth = ActionContext.getContext().getValueStack().size();
        String content = FtlUtils.createContent("alice/hello.ftl", this);
        return write(content + (ActionContext.getContext().getValueStack().size() == depth ? "" : " stack grew"));
    }

    public String captcha() throws IOException {
        // The same code goes into a cookie store and a session store; the test reads the session
        // attribute back and decrypts the cookie.
        CaptchaStoreFactory.newCaptchaStore("cookie").storeCaptcha("captcha", null, "x7Kp");
        CaptchaStoreFactory.newCaptchaStore("session").storeCaptcha("captcha", null, "x7Kp");
        HttpServletRequest req = Struts2Utils.getRequest();
        // The test expects a Set-Cookie for old with Max-Age=0 from this call.
        CookieUtils.deleteCookie(Struts2Utils.getResponse(), req, "old");
        // Fields joined with |: createSession4Captcha's result, the session timeout in seconds,
        // the stored code, the token cookie, that cookie split into parts, and buildToken("bob").
        return write(FtlFunctions.createSession4Captcha() + "|" + Struts2Utils.getSession().getMaxInactiveInterval() + "|"
                + Struts2Utils.getSession().getAttribute("captcha") + "|" + CookieUtils.getCookieValue(req, "token") + "|"
                + Arrays.toString(CookieUtils.getCookieValueArray(req, "token")) + "|" + CookieUtils.buildToken("bob"));
    }

    /**
     * Each recognised name throws a different exception kind; any other value, a missing name
     * included, falls through to IllegalStateException.
     */
    public String fail() {
        if ("biz".equals(name)) {
            throw new BusinessException("1001", null, "name");
        } else if ("msg".equals(name)) {
            throw new MessageException("msg-1");
        } else if ("uam".equals(name)) {
            throw new SecurityException("sec-1");
        }
        throw new IllegalStateException("other");
    }

    /**
     * Shared by the outer and nested actions; returning NONE tells Struts the response is already
     * written and no view follows.
     */
    static String write(String s) throws IOException {
        Struts2Utils.getResponse().setContentType("text/plain;charset=UTF-8");
        Struts2Utils.getResponse().getWriter().print(s);
        return NONE;
    }

    /**
     * Struts makes a new action per request, and account is assigned only in step1, so step2
     * printing acc-1 shows the security layer carried the field across requests.
     */
    @SecurityAction
    public static class SecureAction extends ActionSupport {
        @SecurityField
        private String account;
        @SecurityAjaxField
        private Map<String, Object> ajax = new HashMap<>();

        @SecurityBinding
        public String binding() {
            return "b1";
        }

        public Map<String, Object> getAjax() {
            return ajax;
        }

        public String step1() {
            account = "acc-1";
            return SUCCESS;
        }

        public String step2() throws IOException {
            // A field that was not restored would print account=null here.
            return write("account=" + account);
        }
    }
}
