/*
 * Static holder for the Spring application context, filled in by the servlet listener so that code
 * outside Spring can look up beans by name.
 */
package com.talroria.idas.alice.os.spring;

import org.springframework.context.ApplicationContext;

/**
 * Spring client
 *
 */
public class SpringClient {
    
    private static ApplicationContext context;
    
    private SpringClient(){
        
    }
    
    public static Object getBean( String name ) {
        // The context stays null until setContext runs, so calling this earlier throws
        // NullPointerException.
        return context.getBean( name );
    }

    public static ApplicationContext getContext() {
        return context;
    }

    public static void setContext(ApplicationContext context) {
        SpringClient.context = context;
    }
}
