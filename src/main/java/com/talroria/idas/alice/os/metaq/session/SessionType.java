/*
 * Four constants, and ProducerCache uses their names inside its cache keys.
 */
package com.talroria.idas.alice.os.metaq.session;

/**
 * MetaQ会话类型：每种类型对应一个共享的会话工厂
 */
public enum SessionType {
    SIMPLE, ASYNC, ORDERED, BROADCAST
}
