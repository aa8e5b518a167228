/*
 * Starts a standalone ZooKeeper server and a MetaQ broker inside the current process, both on the
 * loopback address, with all their data in one new temp folder. The broker gets the ZooKeeper
 * address from its MetaConfig. Each topic passed in is added to the topic list and also given its
 * own TopicConfig. main starts such a pair and keeps it running until the process is killed.
 */
package com.talroria.idas.alice.os.metaq;

import com.taobao.gecko.service.config.ServerConfig;
import com.taobao.gecko.service.impl.DefaultRemotingServer;
import com.taobao.metamorphosis.network.MetamorphosisWireFormatType;
import com.taobao.metamorphosis.server.assembly.MetaMorphosisBroker;
import com.taobao.metamorphosis.server.utils.MetaConfig;
import com.taobao.metamorphosis.server.utils.TopicConfig;
import com.taobao.metamorphosis.utils.ZkUtils;
import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * ZooKeeper and a MetaQ broker (metamorphosis-server) in this process on 127.0.0.1, data in a temp folder.
 * main: a hand run on ZooKeeper 2181 (metaq.zkconnect) and broker 8123, topics from the arguments.
 */
public class MetaQBroker {

    public static MetaMorphosisBroker start(int zkPort, int brokerPort, String... topics) throws Exception {
        File dir = Files.createTempDirectory("metaq").toFile();
        NIOServerCnxnFactory zk = new NIOServerCnxnFactory();
        zk.configure(new InetSocketAddress("127.0.0.1", zkPort), 100);
        // Snapshots and the transaction log share the zk folder. 2000 is the tick time in
        // milliseconds, and the 100 passed to configure caps client connections.
        zk.startup(new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 2000));
        MetaConfig config = new MetaConfig();
        ZkUtils.ZKConfig zkConfig = new ZkUtils.ZKConfig();
        zkConfig.zkConnect = "127.0.0.1:" + zkPort;
        config.setZkConfig(zkConfig);
        config.setHostName("127.0.0.1");
        config.setServerPort(brokerPort);
        config.setDataPath(new File(dir, "data").getPath());
        config.setUnflushThreshold(0);
        for (String topic : topics) {
            config.getTopics().add(topic);
            config.getTopicConfigMap().put(topic, new TopicConfig(topic, config));
        }
        MetaMorphosisBroker broker = new MetaMorphosisBroker(config);
        ServerConfig loopback = new ServerConfig(); // the broker binds every interface: 127.0.0.1 only here
        loopback.setWireFormatType(new MetamorphosisWireFormatType());
        loopback.setLocalInetSocketAddress(new InetSocketAddress("127.0.0.1", brokerPort));
        ((DefaultRemotingServer) broker.getRemotingServer()).setServerConfig(loopback);
        broker.start();
        return broker;
    }

    public static void main(String[] args) throws Exception {
        // With no arguments, only the meta-test topic is created.
        start(2181, 8123, args.length > 0 ? args : new String[] {"meta-test"});
        System.out.println("MetaQ broker on 127.0.0.1:8123, ZooKeeper on 127.0.0.1:2181");
        // A thread joining itself never returns, so main blocks and both servers keep running.
        Thread.currentThread().join();
    }
}
