/*
 * Servlet listener that starts the Spring web context as usual and then hands it to the static
 * holder for lookups outside Spring.
 */
package com.talroria.idas.alice.os.spring;

import javax.servlet.ServletContextEvent;

import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * spring servlet 监听器
 *
 */
public class SpringContextLoaderListener extends ContextLoaderListener {

    @Override
    public void contextInitialized( ServletContextEvent event ) {
        super.contextInitialized( event );
        // Must follow the super call, which creates the context; the required lookup throws
        // IllegalStateException if no context was registered.
        SpringClient.setContext( WebApplicationContextUtils.getRequiredWebApplicationContext(event.getServletContext()));
    }

}
