/*
 * Static shortcuts that reach the servlet request, response, parameters and session of the Struts2
 * action currently running, through the ActionContext bound to the calling thread. Each call reads
 * that context afresh, so the results only make sense on a thread that is processing an action.
 */
package com.talroria.idas.alice.os.struts2.util;

import com.opensymphony.xwork2.ActionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Struts2相关的辅助方法集合
 */
public abstract class Struts2Utils {

    public static ActionContext getActionContext() {
        return ActionContext.getContext();
    }
    
    public static HttpServletRequest getRequest() {
        // The request is stored in the context map under the Struts HTTP_REQUEST key and cast
        // here; the parameter and session helpers below all start from it.
        return (HttpServletRequest) getActionContext().get(org.apache.struts2.StrutsStatics.HTTP_REQUEST);
    }

    /**
     * 取得HttpServletResponse的简化方法.
     */
    public static HttpServletResponse getResponse() {
    	ActionContext ctx = ActionContext.getContext();
        return (HttpServletResponse) ctx.get(org.apache.struts2.StrutsStatics.HTTP_RESPONSE);
    }
    
    /**
     * 取得参数的简化方法.
     */
    public static String getParameter(String name) {
        return getRequest().getParameter(name);
    }

    /**
     * 取得session的简化方法.
     */
    public static HttpSession getSession(boolean create) {
        return getRequest().getSession(create);
    }

    /**
     * 取得session的简化方法.
     */
    public static HttpSession getSession() {
        return getRequest().getSession();
    }

}
