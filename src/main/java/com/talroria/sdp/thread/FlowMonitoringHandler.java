/*
 * Thin subclass of Netty's ChannelTrafficShapingHandler that passes the three values straight to
 * it; a limit of zero means no limit.
 */
package com.talroria.sdp.thread;

import io.netty.handler.traffic.ChannelTrafficShapingHandler;

/**
 * 按控制器下发的限速（ratelimit）对单个通道整形：writeLimit、readLimit 为每秒字节数，checkInterval 为统计间隔（毫秒）
 */
public class FlowMonitoringHandler extends ChannelTrafficShapingHandler {

    public FlowMonitoringHandler(long writeLimit, long readLimit, long checkInterval) {
        super(writeLimit, readLimit, checkInterval);
    }
}
