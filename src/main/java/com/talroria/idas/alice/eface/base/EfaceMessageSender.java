/*
 * HttpMessageSender below implements this contract and also takes its class-name arguments through
 * ExtraInfoSetter.
 */
package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.eface.engine.EfaceEngine;

/**
 * 报文发送器: 发送请求报文并返回应答报文, lastResponse是前一个发送器的应答.
 */
public interface EfaceMessageSender {

    String sendReceive(EfaceEngine engine, String request, String lastResponse);
}
