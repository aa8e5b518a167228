/*
 * Handles the gateway side of one SOCKS connection, which it finds through serverCtxMap by source
 * port. Command replies drive a sequence of steps. A successful online sends the open-flow
 * request. A successful open-flow registers this channel in gwShortMap and sets typeMap before the
 * success reply is written to the client. A result other than 100 sends a failure reply and closes
 * both sides. When the gateway channel closes, it removes its own gwShortMap entry and closes the
 * SOCKS side.
 */
package com.talroria.sdp.handler;

import com.talroria.sdp.constants.MethodConstants;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.vo.CommonResult;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * SOCKS 连接的网关短连接：上线成功后打开流，流打开后回 SOCKS5 应答并进入转发状态（typeMap = 3），
 * 网关下行的类型52数据（去掉报文头与源端口）写回 SOCKS 客户端。
 */
public class GatewaySocksShortHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = "GatewaySocksShort";
    private byte[] openFlowReq;
    private int sport;
    private ByteBuf cumulation = Unpooled.buffer();

    public GatewaySocksShortHandler(byte[] openFlowReq, int sport) {
        this.openFlowReq = openFlowReq;
        this.sport = sport;
    }

    /**
     * Looked up on each call instead of stored, so a SOCKS side that is registered or removed
     * later is seen.
     */
    private ChannelHandlerContext socksCtx() {
        return (ChannelHandlerContext) SDPConstants.serverCtxMap.get(String.valueOf(sport));
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Looked up once per read, so every frame in the same read sees the same value.
        ChannelHandlerContext socksCtx = socksCtx();
        for (byte[] frame : GatewayHandlers.frames(cumulation, (ByteBuf) msg)) {
            int type = frame[1] & 0xff;
            // Stream data that arrives while no SOCKS side is registered is dropped.
            if (type == 52 && socksCtx != null) {
                SDPConstants.totalDownRateBytes += frame.length - 6;
                socksCtx.writeAndFlush(Unpooled.wrappedBuffer(frame, 6, frame.length - 6));
            } else if (type == 1) {
                CommonResult result = GatewayHandlers.result(frame);
                LogUtils.d(TAG, "sport:" + sport + " " + result.getCommand() + " " + result.getResult());
                if (!"100".equals(result.getResult())) {
                    if (socksCtx != null) {
                        socksCtx.writeAndFlush(Unpooled.wrappedBuffer(new byte[]{0x05, 0x05, 0x00, 0x01, 0, 0, 0, 0, 0, 0}));
                        socksCtx.close();
                    }
                    ctx.close();
                } else if (MethodConstants.ONLINE.equals(result.getCommand())) {
                    ctx.writeAndFlush(Unpooled.wrappedBuffer(openFlowReq));
                } else if (MethodConstants.OPEN_FLOW.equals(result.getCommand())) {
                    // Both maps are keyed by the port as a decimal string and are set before the
                    // success reply is written.
                    SDPConstants.gwShortMap.put(String.valueOf(sport), ctx);
                    SDPConstants.typeMap.put(String.valueOf(sport), 3);
                    if (socksCtx != null) {
                        socksCtx.writeAndFlush(Unpooled.wrappedBuffer(new byte[]{0x05, 0x00, 0x00, 0x01, 0, 0, 0, 0, 0, 0}));
                    }
                } else if (MethodConstants.CLOSE_FLOW.equals(result.getCommand()) && socksCtx != null) {
                    // Closes only after an empty flush completes, so earlier writes to the client
                    // go out first.
                    socksCtx.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
                }
            }
        }
        // 交给后面的读超时处理器计时
        ctx.fireChannelRead(msg);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        cumulation.release();
        // Removes the entry only while it still points at this channel, so a newer gateway channel
        // for the same port is kept.
        if (SDPConstants.gwShortMap.get(String.valueOf(sport)) == ctx) {
            SDPConstants.gwShortMap.remove(String.valueOf(sport));
        }
        ChannelHandlerContext socksCtx = socksCtx();
        if (socksCtx != null) {
            // Closing the gateway side always ends the SOCKS connection as well.
            socksCtx.close();
        }
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LogUtils.e(TAG, "sport:" + sport + " " + cause);
        // The close triggers channelInactive, which cleans up both sides.
        ctx.close();
    }
}
