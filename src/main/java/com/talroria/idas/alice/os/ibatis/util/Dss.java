/*
 * Lazily builds one JNDI-backed DataSource per tenant id from that tenant's routing properties and
 * caches it in a static map, so later calls for the same id reuse it; the no-argument form uses
 * the empty-string tenant.
 */
package com.talroria.idas.alice.os.ibatis.util;

import com.talroria.idas.alice.os.ibatis.engine.DsRouting;
import com.ibatis.sqlmap.engine.datasource.JndiDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

public abstract class Dss {

    private static final Map<String, DataSource> dsMap = new HashMap<String, DataSource>();

    public static synchronized DataSource getDs() {
        return getDs("");
    }

    /**
     * Synchronized on the class across both overloads, so two first calls for one tenant cannot
     * both build and store a DataSource.
     */
    public static synchronized DataSource getDs(String tenantId) {
        DataSource ds = dsMap.get(tenantId);
        if (ds == null) {
            DsRouting.Route route = DsRouting.getRoute((tenantId == null) ? "" : tenantId);
            JndiDataSourceFactory dsf = new JndiDataSourceFactory();
            dsf.initialize(route.getProperties());
            ds = dsf.getDataSource();
            dsMap.put(tenantId, ds);
        }
        return ds;
    }
}
