/*
 * Debug-logs each request passing through Struts2. Before the action runs, it logs the action
 * class, its public methods and every request parameter with its values. It then invokes the rest
 * of the chain. Afterwards, for a servlet dispatcher result, it logs the final location that was
 * forwarded to. The action's result name is passed back unchanged.
 */
package com.talroria.idas.alice.os.struts2.interceptor;

import com.talroria.idas.alice.core.logger.Logger;
import com.talroria.idas.alice.core.logger.LoggerFactory;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.util.Map;
import java.util.Set;

import org.apache.struts2.dispatcher.ServletDispatcherResult;

/**
 *
 * 请求日志记录
 *
 */
public class LoggerInterceptor extends AbstractInterceptor{

    private static final Logger logger = LoggerFactory.getLogger(LoggerInterceptor.class);

    @Override
    public String intercept(ActionInvocation actionInvocation) throws Exception {
        logger.debug("Action:{}",actionInvocation.getAction().getClass().getName());
        logger.debug("Method:{}",actionInvocation.getAction().getClass().getMethods());
        Map params = actionInvocation.getInvocationContext().getParameters();
        // The parameter map is raw, so its keys are cast to strings for iteration.
        for(String key:(Set<String>)params.keySet()){
            Object obj = params.get(key);
            // Only String[] values are logged; parameters of any other value type are skipped
            // without a message.
            if (obj instanceof String[]) {
                String[] p = (String[])obj;
                logger.debug("Param key:{}",key);
                for(String v:p){
                    logger.debug("Param value:{}",v);
                }
            }
        }
        String result =  actionInvocation.invoke();
        // The result object is only available after invoke, so it is read once the action and
        // later interceptors have finished.
        Result actionResult = actionInvocation.getResult();
        if(actionResult instanceof ServletDispatcherResult){
            ServletDispatcherResult dispatcherResult =  (ServletDispatcherResult)actionResult;
            // getLastFinalLocation is specific to dispatcher results; other result kinds log
            // nothing here.
            logger.debug("next res:{}",dispatcherResult.getLastFinalLocation());
        }
        return result;
    }
}
