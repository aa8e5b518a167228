/*
 * Each interceptor names the event it handles through getTarget. The only target defined is
 * exceptions, which arrive as the RuntimeException argument.
 */
package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.eface.tag.EfaceTag;

/**
 * 拦截器: intercept返回true时吞掉异常.
 */
public interface Interceptor {

    enum Target {
        T_EXCEPTION
    }

    Target getTarget();

    boolean intercept(Object topObject, EfaceTag rootTag, Direction direction, RuntimeException e);
}
