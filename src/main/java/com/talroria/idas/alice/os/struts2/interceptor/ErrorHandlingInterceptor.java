/*
 * Struts2 interceptor that runs the action and turns any exception into an error response. Ajax
 * requests, detected by header, get an HTTP error status with a padded message. Other requests get
 * request attributes holding the result name and display message, and the interceptor returns that
 * stored result name. Both paths walk the whole cause chain to pick the message.
 */
package com.talroria.idas.alice.os.struts2.interceptor;

import com.talroria.idas.alice.cache.impl.CacheMgrFactory;
import com.talroria.idas.alice.common.error.ErrorCodeMapping;
import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.exception.BusinessException;
import com.talroria.idas.alice.core.exception.InvalidExpressionException;
import com.talroria.idas.alice.core.exception.MessageException;
import com.talroria.idas.alice.core.exception.UamException;
import com.talroria.idas.alice.core.logger.Logger;
import com.talroria.idas.alice.core.logger.LoggerFactory;
import com.google.common.base.Strings;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;

/**
 * 异常处理拦截器
 *
 */
public class ErrorHandlingInterceptor extends AbstractInterceptor {

    private static final long serialVersionUID = 805322066049304117L;

    private static final Logger logger = LoggerFactory.getLogger(ErrorHandlingInterceptor.class);

    private static final String ERROR_KEY = "DISPLAY_ERROR";
    private static final String RESULT_KEY = "RESULT";

    private static final String SYSERR_RET_FRONT = "FrontInput";
    /**
     * Status sent for unrecognized and system exceptions; business and message exceptions use the
     * 400 code below.
     */
    private static final short AJAX_SYSERR_CODE = 500;

    private static final short AJAX_BIZERR_CODE = 400;

    private static final String DEFAULT_MSG = "系统繁忙，请稍候再试。";

    /**
     * Joins the front prefix and the message in every built error text.
     */
    private static final String SEPARATOR = "^_^";

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.opensymphony.xwork2.interceptor.AbstractInterceptor#intercept(com
     * .opensymphony.xwork2.ActionInvocation)
     */
    @Override
    public String intercept(final ActionInvocation invocation)
            throws Exception {
        try {
            logger.debug( "error intercept start..." );
            return invocation.invoke();
        } catch (Exception exception) {
            logger.error(exception);
            if(isAjaxRequest()){
                handleAjaxExcepion(exception);
                // Returns the Struts NONE result name, so no view is rendered after the error has
                // already been sent through the response.
                return "none";
            }else{
                handleFormExcepion(exception);
                // Returns whatever result name the form handler stored: "input" for business or
                // message errors, "FrontInput" otherwise.
                return (String)ServletActionContext.getRequest().getAttribute(RESULT_KEY);
            }
        }
    }

    private void handleAjaxExcepion(Exception ex) {
        HttpServletResponse response = ServletActionContext.getResponse();
        Throwable exception = ex;
        int errorCode = AJAX_SYSERR_CODE;
        String errMsg = DEFAULT_MSG;
        boolean done = false;
        try {
            // Every cause is visited and later matches overwrite earlier ones, so the deepest
            // recognized exception decides. For example, a BusinessException wrapping a
            // MessageException yields the message exception's text with status 400.
            while (exception != null) {
                if (exception instanceof MessageException) {
                    MessageException ue = (MessageException) exception;
                    errMsg = ue.getMessage();
                    errorCode = AJAX_BIZERR_CODE;
                    done = true;
                } else if (exception instanceof BusinessException) {
                    BusinessException be = (BusinessException) exception;
                    errMsg = getBizErrorMsg(be);
                    errorCode = AJAX_BIZERR_CODE;
                    done = true;
                } else if (exception instanceof UamException
                        || exception instanceof AppException
                        || exception instanceof InvalidExpressionException) {
                    errMsg = DEFAULT_MSG;
                    logExMsg(exception);
                    errorCode = AJAX_SYSERR_CODE;
                    done = true;
                }
                exception = exception.getCause();
            }
            // No recognized type anywhere in the chain: the default message and 500 stay, and only
            // the root cause message is logged.
            if (!done) {
                logExMsg(ex);
            }
            
            response.sendError(errorCode, buildErrorMsg(errMsg));
        } catch (Exception e) {
            logExMsg(e);
            try {
                response.sendError(AJAX_SYSERR_CODE, buildErrorMsg(errMsg));
            } catch (IOException ie) {
            }
        }
    }

    private void handleFormExcepion(Exception ex) {
        boolean done = false;
        try {
            Throwable exception = ex;
            // Only MessageException and BusinessException are recognized here, again with the
            // deepest match winning; any other chain falls to the default error.
            while (exception != null) {
                if (exception instanceof MessageException) {
                    MessageException ue = (MessageException) exception;
                    fillError4Display("input", ue.getMessage());
                    done = true;
                } else if (exception instanceof BusinessException) {
                    BusinessException be = (BusinessException) exception;
                    fillError4Display("input", getBizErrorMsg(be));
                    done = true;
                }
                
                exception = exception.getCause();
            }
            if (!done) {
                fillDefaultError();
                logExMsg(ex);
            }
            
        } catch (Exception e) {
            fillDefaultError();
            logExMsg(e);
        }
    }

    private boolean isAjaxRequest(){
        HttpServletRequest request=ServletActionContext.getRequest();
        String header=request.getHeader("X-Requested-With");
        // Only the exact header value "XMLHttpRequest" marks a request as Ajax.
        return header!=null&&"XMLHttpRequest".equals(header);
    }
    private void fillError4Display(String result, String message) {
        ServletActionContext.getRequest().setAttribute(RESULT_KEY, result);
        ServletActionContext.getRequest().setAttribute(ERROR_KEY, buildErrorMsg(message));
    }

    private void fillDefaultError() {
        fillError4Display(SYSERR_RET_FRONT, DEFAULT_MSG);
    }

    /**
     * Tracing the message "x": the result is "FrontInput^_^x" followed by 1000 spaces, 1014
     * characters in all.
     */
    private String buildErrorMsg(String msg) {
        StringBuilder sb = new StringBuilder();

        sb.append(SYSERR_RET_FRONT).append(SEPARATOR).append(msg).append(Strings.repeat(" ", 1000));

        return sb.toString();
    }

    private void logExMsg(Throwable be) {
        // Logs only the deepest cause's message, with no stack trace.
        Throwable rootCause = getRootCause(be);
        logger.error(rootCause.getMessage());

    }

    /**
     * Follows getCause until it returns null; an exception with no cause is its own root.
     */
    private Throwable getRootCause(Throwable be) {
        Throwable next = be.getCause();
        while (next != null) {
            be = next;
            next = be.getCause();
        }
        return be;
    }

    private String getBizErrorMsg(BusinessException be) {
        // A display message set on the exception wins; only when it is null or empty is the text
        // resolved from the "ErrorCodeCache" mapping using the message code and replacement
        // strings.
        String msg = be.getDisplayMsg();
        if (StringUtils.isEmpty(msg)) {
            String messageCode = be.getMessageCode();
            String[] replaceStrs = be.getReplaceStrs();
            ErrorCodeMapping mapping = (ErrorCodeMapping) CacheMgrFactory.getCacheMgrInstance().getCache("ErrorCodeCache");
            msg = mapping.getErrorMessage(messageCode,replaceStrs);
        }
        return msg;
    }
}
