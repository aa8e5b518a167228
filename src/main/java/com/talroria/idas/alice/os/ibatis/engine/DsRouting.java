/*
 * Maps a data source name to a Route parsed from CSV configuration rows. Routes are loaded
 * explicitly from a file or string, or lazily on the first getRoute call from the file named by
 * the DsRoutingFileName setting (default dsrouting.csv). The config framework fills each Route by
 * calling apply with one row's key. apply turns that row into a name, a jta/jdbc flag and a
 * property map for the data source. The routes collection is shared static state, and every public
 * method synchronizes on the class.
 */
package com.talroria.idas.alice.os.ibatis.engine;

import com.talroria.idas.alice.config.base.BeanAppliable;
import com.talroria.idas.alice.config.base.Configurable;
import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.config.impl.CsvConfig;
import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.lang.Collections;
import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.core.lang.Ios2;
import com.talroria.idas.alice.core.lang.Strings;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据源路径配置
 */
public abstract class DsRouting {
    /**
     * One parsed CSV row. apply can return false after dsName and xa are already set, when the
     * second column is neither jta nor jdbc; properties is then left as it was.
     */
    public static class Route implements BeanAppliable {

        private String dsName;
        private Map<String, String> properties;
        private String providerUrl;
        private boolean xa;

        public boolean isXa() {
            return xa;
        }

        public Map<String, String> getProperties() {
            return properties;
        }

        @Override
        public boolean apply(Configurable parent, Configurable config, String key) {
            // The row arrives as a String[] of its columns; any other value type rejects the row.
            Object value = config.getConfigProperties().get(key);

            if (!(value instanceof String[])) {
                logger.warn("{} 无效配置行{}", config.getResourceUrl(), key);
                return false;
            }
            String[] param = (String[]) value;

            // Columns are name, transaction kind, data source and an optional provider URL; a row
            // shorter than three columns throws ArrayIndexOutOfBoundsException here or at
            // param[2].
            dsName = param[0].trim();
            // The comparison ignores case, so "JTA" sets xa and "JDBC" passes the check below with
            // xa false.
            xa = Strings.equalsIgnoreCase(param[1], "jta");
            if (!xa && !Strings.equalsIgnoreCase(param[1], "jdbc")) {
                logger.warn("{} 配置行{}既不是jta，也不是jdbc", config.getResourceUrl(), key);
                return false;
            }
            String dataSouce = param[2].trim();
            // A row with only three columns gets an empty providerUrl, so the map below holds just
            // the DataSource entry.
            providerUrl = param.length > 3 ? param[3].trim() : "";
            Map<String, String> properties = Collections.newHashMap(3);
            properties.put("DataSource", dataSouce);
            // A non-empty provider URL adds a fixed initial context factory class and the URL as
            // entries for the JNDI naming context.
            if (providerUrl.length() > 0) {
                properties.put("context.java.naming.factory.initial",
                        "weblogic.jndi.WLInitialContextFactory");
                properties.put("context.java.naming.provider.url", providerUrl);
            }
            // The field is assigned only after the map is complete, so a rejected row never leaves
            // a half-built map.
            this.properties = properties;
            return true;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(DsRouting.class);

    /**
     * Null means not loaded yet; getRoute then loads it from the configured resource.
     */
    private static Collection<Route> routes = null;


    /**
     * Parses the string as CSV, replacing any routes loaded before.
     */
    public static synchronized void loadConfigString(String content) {
        loadConfig(Ios.toInputStream(content));
    }

    private static void loadConfig(InputStream is) {
        routes = ConfigMgrFactory.getConfigMgr().loadConfig(is, CsvConfig.class).getObjects(Route.class);
    }

    /**
     * 数据源相关配置
     * @param fileName 数据源配置文件名
     */
    public static synchronized void loadConfig(String fileName) {
        loadConfig(Ios2.readFileToStream(fileName));
    }

    public static synchronized Route getRoute(String dsName) {
        if (routes == null) {
            // The lazy load registers the resource with the shared config manager, reads the
            // routes, then clears the resources again.
            String dsRoutingFileName = ConfigMgrFactory.getConfigMgr().getString("DsRoutingFileName", "dsrouting.csv");

            ConfigMgrFactory.getConfigMgr().useResource(dsRoutingFileName);
            routes = ConfigMgrFactory.getConfigMgr().getObjects(Route.class);
            ConfigMgrFactory.getConfigMgr().clearResources();
        }
        // Exact matches are tried before the wildcard, so a named route wins over "*" wherever the
        // two sit in the file.
        for (Route route : routes) {
            if (StringUtils.equals(dsName, route.dsName)) {
                return route;
            }
        }
        for (Route route : routes) {
            if (StringUtils.equals("*", route.dsName)) {
                return route;
            }
        }
        // Reached when no route has this name and none is named "*", including when the file
        // yields no routes.
        throw new AppException("没有找到数据源配置(DsName:" + dsName + ")");
    }
}
