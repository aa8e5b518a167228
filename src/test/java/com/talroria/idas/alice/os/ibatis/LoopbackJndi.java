/*
 * Supplies an in-process JNDI for tests. install names this class as the initial context factory
 * through a system property, so each new InitialContext is created by getInitialContext. It also
 * returns the shared H2 DataSource. The context is a dynamic proxy that answers only lookup.
 */
package com.talroria.idas.alice.os.ibatis;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * The tests' JNDI: an in-process InitialContextFactory whose context holds one H2 DataSource under
 * "jdbc/alice", the name the shipped dsrouting.csv routes to.
 */
public class LoopbackJndi implements InitialContextFactory {
    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive until the JVM exits, so tables
     * persist between connections and tests.
     */
    public static final String URL = "jdbc:h2:mem:alice;DB_CLOSE_DELAY=-1";
    /**
     * There is a single static instance, so each lookup returns the same object, which
     * DsRoutingTest checks with assertSame.
     */
    private static final JdbcDataSource DS = new JdbcDataSource();

    static {
        DS.setURL(URL);
        DS.setUser("sa");
    }

    public static DataSource install() {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, LoopbackJndi.class.getName());
        return DS;
    }

    @Override
    public Context getInitialContext(Hashtable<?, ?> env) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                (proxy, m, args) -> {
                    // Every Context method other than lookup returns null.
                    if (!m.getName().equals("lookup")) {
                        return null;
                    }
                    // String.valueOf treats a Name argument and a String argument alike.
                    if (!"jdbc/alice".equals(String.valueOf(args[0]))) {
                        throw new NameNotFoundException(String.valueOf(args[0]));
                    }
                    return DS;
                });
    }
}
