/*
 * Creates a Metamorphosis producer from the session factory held by the singleton that matches the
 * session type. ASYNC gives an async producer and ORDERED a producer from the ordered factory.
 * Every other type, BROADCAST included, uses the simple factory. A missing simple factory yields
 * null instead of a producer.
 */
package com.talroria.idas.alice.os.metaq.factory;

import com.talroria.idas.alice.os.metaq.session.SessionType;
import com.talroria.idas.alice.os.metaq.singleton.AsyncSessionSingleton;
import com.talroria.idas.alice.os.metaq.singleton.OrderedSessionSingleton;
import com.talroria.idas.alice.os.metaq.singleton.SimpleSessionSingleton;
import com.taobao.metamorphosis.client.MetaMessageSessionFactory;
import com.taobao.metamorphosis.client.producer.MessageProducer;

public class ProducerFactory {

    public static MessageProducer create(SessionType sessionType){
        MessageProducer producer;
        if(sessionType==SessionType.ASYNC){
            producer = AsyncSessionSingleton.getSingleton().getAsyncMessageSessionFactory().createAsyncProducer();
        }else if(sessionType==SessionType.ORDERED){
            producer = OrderedSessionSingleton.getSingleton().getOrderedMessageSessionFactory().createProducer();
        }else{
            // Console messages bracket the simple factory lookup; the second one prints only when
            // a factory was found.
            System.out.println("生产者创建工厂");
            MetaMessageSessionFactory factory = SimpleSessionSingleton.getSingleton().getSimpleMessageSessionFactory();
            if(factory==null){
                // Returning early keeps createProducer from being called on a null factory.
                return null;
            }
            System.out.println("生产者创建工厂完成");
            producer = factory.createProducer();
        }
        return producer;
    }
}
