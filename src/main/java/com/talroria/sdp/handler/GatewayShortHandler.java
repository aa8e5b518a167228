/*
 * Drives one short gateway connection for a single source port. It has no channelActive of its
 * own, so the code that opens the channel must send the online request. When the online reply
 * succeeds it writes the stored open-flow request. When the open-flow reply succeeds it hands the
 * context to the listener. Only type-1 command frames are acted on. Any reply whose result is not
 * 100 reports its comment as a fault and closes the channel. Unlike GatewaySocksShortHandler, it
 * forwards no data and registers nothing in the shared maps.
 */
package com.talroria.sdp.handler;

import android.content.Context;

import com.talroria.sdp.constants.MethodConstants;
import com.talroria.sdp.gatewaylistener.GwShortOnlineListener;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.vo.CommonResult;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

/**
 * 网关短连接：上线成功后打开流，流打开（或失败）时告诉调用方的监听
 */
public class GatewayShortHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = "GatewayShort";
    public Context context;
    private GwShortOnlineListener gwShortOnlineListener;
    private byte[] openFlowReq;
    private int sport;
    private ByteBuf cumulation = Unpooled.buffer();

    public GatewayShortHandler(GwShortOnlineListener gwShortOnlineListener, byte[] openFlowReq, int sport) {
        this.gwShortOnlineListener = gwShortOnlineListener;
        this.openFlowReq = openFlowReq;
        this.sport = sport;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            // Reuses the GatewayHandlers framing, so a partial frame carries over between reads in
            // cumulation.
            for (byte[] frame : GatewayHandlers.frames(cumulation, (ByteBuf) msg)) {
                if ((frame[1] & 0xff) != 1) {
                    continue;
                }
                CommonResult result = GatewayHandlers.result(frame);
                LogUtils.d(TAG, "sport:" + sport + " " + result.getCommand() + " " + result.getResult());
                // The result is checked before the command, so a failed online and a failed
                // open-flow take the same fault path.
                if (!"100".equals(result.getResult())) {
                    gwShortOnlineListener.onFault(sport, result.getComment());
                    ctx.close();
                } else if (MethodConstants.ONLINE.equals(result.getCommand())) {
                    ctx.writeAndFlush(Unpooled.wrappedBuffer(openFlowReq));
                } else if (MethodConstants.OPEN_FLOW.equals(result.getCommand())) {
                    // Passes the gateway context to the listener and leaves the channel open.
                    gwShortOnlineListener.onOnline(ctx, sport);
                }
            }
        } finally {
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // The cumulation is released once the channel is gone, so no further read may touch it.
        cumulation.release();
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Reports the cause's string form as the message, then closes, which triggers
        // channelInactive.
        gwShortOnlineListener.onFault(sport, String.valueOf(cause));
        ctx.close();
    }
}
