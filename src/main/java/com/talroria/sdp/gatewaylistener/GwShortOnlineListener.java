/*
 * Callbacks for one short gateway connection, keyed by its local source port.
 */
package com.talroria.sdp.gatewaylistener;

import io.netty.channel.ChannelHandlerContext;

/**
 * 网关短连接上线结果
 */
public interface GwShortOnlineListener {
    void onOnline(ChannelHandlerContext ctx, int sport);

    void onFault(int sport, String msg);
}
