/*
 * Holds one Metamorphosis client configuration whose ZooKeeper connect string comes from the
 * config key "metaq.zkconnect". It is built once and shared through the static accessor.
 */
package com.talroria.idas.alice.os.metaq.singleton;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.taobao.metamorphosis.client.MetaClientConfig;
import com.taobao.metamorphosis.utils.ZkUtils;

public class ClientConfigSingleton {
    /**
     * Created eagerly at class initialization, so the config lookup runs on first use of the class
     * and never again.
     */
    private static ClientConfigSingleton singleton = new ClientConfigSingleton();

    private MetaClientConfig metaClientConfig = null;

    private ClientConfigSingleton(){
        System.out.println("获取zk配置1");
        ZkUtils.ZKConfig zkConfig = new ZkUtils.ZKConfig();
        // Read only once; later changes to this key are not seen by the shared configuration.
        String zkConnect = ConfigMgrFactory.getConfigMgr().getString("metaq.zkconnect");
        System.out.println("获取到的zk地址为"+zkConnect);
        zkConfig.zkConnect = zkConnect;
        metaClientConfig = new MetaClientConfig();
        metaClientConfig.setZkConfig(zkConfig);
    }

    public MetaClientConfig getMetaClientConfig() {
        return metaClientConfig;
    }

    public static ClientConfigSingleton getSingleton() {
        return singleton;
    }
}
