/*
 * Each call starts one GatewaySocksShortServer thread, passing it the open-flow request and the
 * local source port.
 */
package com.talroria.sdp.api;

import android.content.Context;

import com.talroria.sdp.thread.GatewaySocksShortServer;

/**
 * 网关短连接：每个 SOCKS 连接经一条到网关的短连接打开流
 */
public class GatewayShortApi {

    public static void shortOnline(Context context, byte[] openFlowReq, int sport) {
        new GatewaySocksShortServer(context, openFlowReq, sport).start();
    }
}
