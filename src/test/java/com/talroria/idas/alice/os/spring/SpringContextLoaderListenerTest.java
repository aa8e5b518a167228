/*
 * Starts Jetty on the loopback address with SpringContextLoaderListener and spring-test.xml. It
 * then checks that SpringClient serves beans from the web application context the listener
 * published, and returns that very instance.
 */
package com.talroria.idas.alice.os.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.talroria.idas.alice.os.ibatis.page.Pager;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContextLoaderListenerTest {

    @Test
    public void publishesWebContextToSpringClient() throws Exception {
        // Port 0 lets Jetty pick a free port. Stopping in finally frees the port even when an
        // assertion fails.
        Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setInitParameter("contextConfigLocation", "classpath:spring-test.xml");
        context.addEventListener(new SpringContextLoaderListener());
        server.setHandler(context);
        server.start();
        try {
            assertEquals(25, ((Pager) SpringClient.getBean("pager")).getPageSize());
            assertSame(WebApplicationContextUtils.getWebApplicationContext(context.getServletContext()),
                    SpringClient.getContext());
        } finally {
            server.stop();
        }
    }
}
