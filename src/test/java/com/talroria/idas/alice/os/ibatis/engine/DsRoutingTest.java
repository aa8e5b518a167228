/*
 * Tests data source routing. Dss resolves the routed JNDI name through the loopback JNDI, and
 * DsRouting matches an exact route name before the "*" wildcard. The route table is static and
 * shared, so the second test reloads the shipped config in finally.
 */
package com.talroria.idas.alice.os.ibatis.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.os.ibatis.LoopbackJndi;
import com.talroria.idas.alice.os.ibatis.util.Dss;

import javax.sql.DataSource;

import org.junit.Test;

public class DsRoutingTest {

    @Test
    public void dssLooksUpTheRoutedJndiDataSource() throws Exception {
        DataSource ds = LoopbackJndi.install();
        // The default route and tenant1 both resolve to the same JNDI DataSource.
        assertSame(ds, Dss.getDs());
        assertSame(ds, Dss.getDs("tenant1"));
        // These are the expected JTA values under the shipped config: an empty provider URL and a
        // timeout of 30.
        assertEquals("", JtaConfig.getProviderUrl());
        assertEquals(30, JtaConfig.getTransactionTimeout());
    }

    @Test
    public void exactNameBeatsWildcard() {
        try {
            // Each row holds a name, a kind and a JNDI name. t1 matches exactly and its JTA kind
            // makes it XA; t2 has no row of its own and falls to "*".
            DsRouting.loadConfigString("*,jdbc,jdbc/any\nt1,JTA,jdbc/t1\n");
            assertEquals("jdbc/t1", DsRouting.getRoute("t1").getProperties().get("DataSource"));
            assertTrue(DsRouting.getRoute("t1").isXa());
            assertEquals("jdbc/any", DsRouting.getRoute("t2").getProperties().get("DataSource"));
            assertFalse(DsRouting.getRoute("t2").isXa());

            // This table has no wildcard, so the unknown name t3 raises AppException.
            DsRouting.loadConfigString("t1,jdbc,jdbc/t1\n");
            try {
                DsRouting.getRoute("t3");
                fail();
            } catch (AppException expected) {
            }
        } finally {
            // Reloading the shipped routes keeps later tests, such as PDaoTest's "app" route,
            // working on this static table.
            DsRouting.loadConfig("uamconfig/dsrouting.csv");
        }
    }
}
