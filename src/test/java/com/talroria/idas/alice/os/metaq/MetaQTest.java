/*
 * Starts an in-process broker once for the class and checks the sender, the session factories and
 * the consumers against it. Before any client config loads, user.home is pointed at a new temp
 * folder, and it is put back after all tests. The broker joins the ZooKeeper named in the client's
 * config, so client and broker agree. The topic names match SessionType names because the consumer
 * test publishes to type.name(). The subscribe helper turns a consumer into a queue of message
 * texts, which tests poll with a timeout.
 */
package com.talroria.idas.alice.os.metaq;

import com.alibaba.fastjson.JSON;
import com.talroria.idas.alice.core.lang.RByte;
import com.talroria.idas.alice.os.metaq.factory.ConsumerFactory;
import com.talroria.idas.alice.os.metaq.session.SessionType;
import com.talroria.idas.alice.os.metaq.singleton.AsyncSessionSingleton;
import com.talroria.idas.alice.os.metaq.singleton.ClientConfigSingleton;
import com.talroria.idas.alice.os.metaq.singleton.OrderedSessionSingleton;
import com.talroria.idas.alice.os.metaq.singleton.SimpleSessionSingleton;
import com.taobao.metamorphosis.Message;
import com.taobao.metamorphosis.client.consumer.MessageConsumer;
import com.taobao.metamorphosis.client.consumer.MessageListener;
import com.taobao.metamorphosis.client.MetaMessageSessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** MetaQ sessions against the real broker, with ZooKeeper at the shipped metaq.zkconnect. */
public class MetaQTest {

    private static String userHome;

    @BeforeClass
    public static void startBroker() throws Exception {
        // the client keeps broadcast offsets and local messages under user.home: a fresh one for a fresh broker
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("metaq-home").toString());
        String zkConnect = ClientConfigSingleton.getSingleton().getMetaClientConfig().getZkConfig().zkConnect;
        int brokerPort;
        // Binding port 0 lets the OS pick a free port. The socket closes right away so the broker
        // can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            brokerPort = free.getLocalPort();
        }
        MetaQBroker.start(Integer.parseInt(zkConnect.substring(zkConnect.lastIndexOf(':') + 1)), brokerPort,
                "meta-test", "SIMPLE", "BROADCAST", "ASYNC");
    }

    @AfterClass
    public static void restoreUserHome() {
        System.setProperty("user.home", userHome);
    }

    @Test
    public void closeShutsDownTheProducerThatSendUsed() throws Exception {
        // ORDERED needs no topic of its own here, because all three types send to meta-test.
        for (SessionType type : new SessionType[] {SessionType.SIMPLE, SessionType.ASYNC, SessionType.ORDERED}) {
            MetaMessageSessionFactory factory = type == SessionType.ASYNC
                    ? AsyncSessionSingleton.getSingleton().getAsyncMessageSessionFactory()
                    : type == SessionType.ORDERED ? OrderedSessionSingleton.getSingleton().getOrderedMessageSessionFactory()
                    : SimpleSessionSingleton.getSingleton().getSimpleMessageSessionFactory();
            // Counting the factory's producers before and after shows that two sends open at most
            // one producer and that close releases it.
            int open = factory.getChildren().size();
            MetaQSender sender = new MetaQSender(type, "meta-test");
            assertTrue(type.name(), sender.send("hello", 0));
            assertTrue(type.name(), sender.send("again", 1));
            assertTrue(type + " producers", factory.getChildren().size() <= open + 1);
            sender.close();
            assertEquals(type + " producers after close", open, factory.getChildren().size());
        }
    }

    @Test
    public void consumerReceivesWhatTheSenderSent() throws Exception {
        for (SessionType type : new SessionType[] {SessionType.SIMPLE, SessionType.BROADCAST, SessionType.ASYNC}) {
            String topic = type.name();
            // The message is sent and the sender closed before the consumer subscribes, so
            // delivery here depends on the consumer reading what the broker already holds.
            MetaQSender sender = new MetaQSender(topic);
            assertTrue(sender.send("to " + type, 0));
            sender.close();
            MessageConsumer consumer = ConsumerFactory.create(type, topic);
            BlockingQueue<String> received = subscribe(consumer, topic);
            String text = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(type + " received nothing", text);
            // The received text is JSON carrying the payload under data and the topic name under
            // topic.
            assertEquals("to " + type, JSON.parseObject(text).getString("data"));
            assertEquals(topic, JSON.parseObject(text).getString("topic"));
            consumer.shutdown();
        }
    }

    @Test
    public void mainSendsItsArgumentToMetaTest() throws Exception {
        String sent = "from main " + System.nanoTime();
        MetaQSender.main(new String[] {sent});
        // A SIMPLE consumer created with the name main-check reads meta-test.
        MessageConsumer consumer = ConsumerFactory.create(SessionType.SIMPLE, "main-check");
        BlockingQueue<String> received = subscribe(consumer, "meta-test");
        String text;
        do { // meta-test also carries the other test's messages
            text = received.poll(30, TimeUnit.SECONDS);
            assertNotNull("main's message not received", text);
        } while (!sent.equals(JSON.parseObject(text).getString("data")));
        consumer.shutdown();
    }

    private static BlockingQueue<String> subscribe(MessageConsumer consumer, String topic) throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        // 1024 * 1024 = 1048576 is the maximum fetch size in bytes. The listener decodes each
        // message's data into the queue, which the test thread polls.
        consumer.subscribe(topic, 1024 * 1024, new MessageListener() {
            public void recieveMessages(Message message) {
                received.add(RByte.toStr(message.getData()));
            }

            public Executor getExecutor() {
                return null;
            }
        }).completeSubscribe();
        return received;
    }
}
