package com.talroria.idas.alice.eface.dispatcher.base;

/**
 * 报文处理者, 由EfaceDispatcher按条件选出(须有public无参构造函数).
 */
public interface Worker {
}
