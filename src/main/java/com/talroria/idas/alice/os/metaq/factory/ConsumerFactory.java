/*
 * Builds a Metamorphosis consumer for one topic. It takes the session factory from the singleton
 * that matches the session type: broadcast, async, or the simple factory for any other type. A
 * null simple factory makes it return null.
 */
package com.talroria.idas.alice.os.metaq.factory;

import com.talroria.idas.alice.os.metaq.session.SessionType;
import com.talroria.idas.alice.os.metaq.singleton.AsyncSessionSingleton;
import com.talroria.idas.alice.os.metaq.singleton.BroadcastSessionSingleton;
import com.talroria.idas.alice.os.metaq.singleton.SimpleSessionSingleton;
import com.taobao.metamorphosis.client.MetaMessageSessionFactory;
import com.taobao.metamorphosis.client.consumer.ConsumerConfig;
import com.taobao.metamorphosis.client.consumer.MessageConsumer;

public class ConsumerFactory {
    public static MessageConsumer create(SessionType sessionType, String topic){
        if(sessionType==SessionType.BROADCAST){
            return BroadcastSessionSingleton.getSingleton().getBroadcastMessageSessionFactory()
                    .createBroadcastConsumer(new ConsumerConfig(topic));
        }else if(sessionType==SessionType.ASYNC){
            return AsyncSessionSingleton.getSingleton().getAsyncMessageSessionFactory().createConsumer(new ConsumerConfig(topic));
        }else{
            // Unlike the broadcast and async branches, this factory is checked for null; when
            // absent, control falls through to the final return.
            MetaMessageSessionFactory factory = SimpleSessionSingleton.getSingleton().getSimpleMessageSessionFactory();
            if(factory!=null){
                return factory.createConsumer(new ConsumerConfig(topic));
            }
        }
        // Reached only when the simple factory is null, so callers must handle a missing consumer.
        return null;
    }
}
