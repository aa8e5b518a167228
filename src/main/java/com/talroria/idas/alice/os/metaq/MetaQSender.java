/*
 * Sends objects as messages to one MetaQ topic through a producer that ProducerCache holds for the
 * topic and session type. Each send fetches that producer, publishes the topic and converts the
 * data to text with MetaQUtils. It then sends the message synchronously and reports success as a
 * boolean. `close` asks ProducerCache to shut down the producer for the same topic and session
 * type, and `main` sends one test message.
 */
package com.talroria.idas.alice.os.metaq;

import com.talroria.idas.alice.core.lang.RByte;
import com.talroria.idas.alice.core.logger.Logger;
import com.talroria.idas.alice.core.logger.LoggerFactory;
import com.talroria.idas.alice.os.metaq.cache.ProducerCache;
import com.talroria.idas.alice.os.metaq.factory.ProducerFactory;
import com.talroria.idas.alice.os.metaq.session.SessionType;
import com.taobao.metamorphosis.Message;
import com.taobao.metamorphosis.client.producer.MessageProducer;
import com.taobao.metamorphosis.client.producer.SendResult;
import com.taobao.metamorphosis.exception.MetaClientException;

import java.io.Closeable;
import java.io.IOException;

/**
 * MetaQ消息发送者
 */
public class MetaQSender implements Closeable {
	
	private static final Logger logger = LoggerFactory.getLogger(MetaQSender.class);
	
	private final String topic;

	private final SessionType sessionType;

	public MetaQSender(String topic) {
		// The one-argument constructor uses SessionType.SIMPLE.
		this(SessionType.SIMPLE, topic);
	}

	public MetaQSender(SessionType sessionType, String topic) {
		this.topic = topic;
		this.sessionType = sessionType;
	}

	public boolean send(Object data) {
		// Sends to partition 0.
		return send(data, 0);
	}
	
	public boolean send(Object data, int partition) {
		System.out.println("进入生产者");
		// The producer for this topic and session type comes from ProducerCache; null ends the send with false.
		MessageProducer producer = ProducerCache.getProducer(topic, sessionType);
		System.out.println("获取到的生产者"+producer);
		if(producer==null){return false;}
		// Publishes the topic on the producer before every send.
		producer.publish(topic);
		String messageContent = MetaQUtils.toMetaQMessage(topic, data, partition);
		SendResult result = null;
		try {
			System.out.println("网topic发送消息"+producer);
			// The text becomes the message body through `RByte.toBytes`.
			result = producer.sendMessage(new Message(topic, RByte.toBytes(messageContent)));
			System.out.println("发送返回结果"+result.getErrorMessage());
			System.out.println("发送返回结果"+result.isSuccess());
			return result.isSuccess();
		} catch (MetaClientException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void close() throws IOException {
		ProducerCache.shutdownProducer(topic, sessionType);
	}
	
	public static void main(String[] args) throws IOException {
		
		MetaQSender sender = new MetaQSender("meta-test");
		// The first command-line argument is the payload; without one, a fixed test string is
		// sent.
		System.out.println("发送结果" + sender.send(args.length > 0 ? args[0] : "hello meta-test"));
		sender.close();
	}
	
	
}
