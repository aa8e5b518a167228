package com.talroria.idas.alice.os.metaq;

import com.alibaba.fastjson.JSON;
import com.talroria.idas.alice.core.lang.RByte;
import com.talroria.idas.alice.os.metaq.cache.ProducerCache;
import com.talroria.idas.alice.os.metaq.factory.ConsumerFactory;
import com.talroria.idas.alice.os.metaq.session.SessionType;
import com.talroria.idas.alice.os.metaq.singleton.ClientConfigSingleton;
import com.taobao.metamorphosis.Message;
import com.taobao.metamorphosis.client.consumer.MessageConsumer;
import com.taobao.metamorphosis.client.consumer.MessageListener;
import com.taobao.metamorphosis.client.producer.MessageProducer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** MetaQ sessions against the real broker, with ZooKeeper at the shipped metaq.zkconnect. */
public class MetaQTest {

    @BeforeClass
    public static void startBroker() throws Exception {
        String zkConnect = ClientConfigSingleton.getSingleton().getMetaClientConfig().getZkConfig().zkConnect;
        int brokerPort;
        try (ServerSocket free = new ServerSocket(0)) {
            brokerPort = free.getLocalPort();
        }
        MetaQBroker.start(Integer.parseInt(zkConnect.substring(zkConnect.lastIndexOf(':') + 1)), brokerPort,
                "meta-test", "SIMPLE", "BROADCAST", "ASYNC");
    }

    @Test
    public void sendThenCloseShutsDownTheProducerSendUsed() throws Exception {
        MetaQSender.main(new String[0]);
        for (SessionType type : new SessionType[] {SessionType.SIMPLE, SessionType.ASYNC, SessionType.ORDERED}) {
            MetaQSender sender = new MetaQSender(type, "meta-test");
            assertTrue(type.name(), sender.send("hello", 0));
            MessageProducer used = ProducerCache.getProducer("meta-test", type);
            assertTrue(type.name(), sender.send("again", 0));
            assertSame(used, ProducerCache.getProducer("meta-test", type));
            sender.close();
            try {
                used.publish("meta-test");
                fail(type + " producer still open after close");
            } catch (IllegalStateException shutdown) {
                // closed
            }
        }
    }

    @Test
    public void consumerReceivesWhatTheSenderSent() throws Exception {
        for (SessionType type : new SessionType[] {SessionType.SIMPLE, SessionType.BROADCAST, SessionType.ASYNC}) {
            String topic = type.name();
            final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
            MessageConsumer consumer = ConsumerFactory.create(type, topic);
            consumer.subscribe(topic, 1024 * 1024, new MessageListener() {
                public void recieveMessages(Message message) {
                    received.add(RByte.toStr(message.getData()));
                }

                public Executor getExecutor() {
                    return null;
                }
            }).completeSubscribe();
            MetaQSender sender = new MetaQSender(topic);
            assertTrue(sender.send("to " + type, 0));
            sender.close();
            String text = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(type + " received nothing", text);
            assertEquals("to " + type, JSON.parseObject(text).getString("data"));
            assertEquals(topic, JSON.parseObject(text).getString("topic"));
            consumer.shutdown();
        }
    }
}
