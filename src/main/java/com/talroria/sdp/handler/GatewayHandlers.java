/*
 * Handles one long-lived tunnel channel to a gateway and feeds its results into shared state. On
 * activation it records the gateway host and writes the SPA packet and then the online request.
 * channelRead reassembles the stream into frames and routes each one by type. A successful online
 * reply adds the virtual address, one DNS record per domain and this channel to ExecutionMethod's
 * shared collections, keyed by host. The latch passed in is counted down at most once, by the
 * first online reply or by disconnect. A writer-idle event sends a keep-alive.
 */
package com.talroria.sdp.handler;

import android.content.Context;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.constants.MethodConstants;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.DataAnalysis;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.UdpClientUtils;
import com.talroria.sdp.vo.CommonResult;
import com.talroria.sdp.vo.DNSRecord;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 网关隧道：先发SPA（明文），TLS建立后上线；上线成功登记虚拟地址与通道。
 * 报文自行分帧（4字节报文头）：类型1 指令应答，类型56 IP包（写回虚拟网卡），类型52 TCP流数据（源端口2字节 + 数据）。
 */
public class GatewayHandlers extends ChannelInboundHandlerAdapter {

    private static final String TAG = "GatewayHandlers";
    public Context context;
    /**
     * Set when the channel becomes active; it is null before that.
     */
    public ChannelHandlerContext ctx;
    /**
     * Released by the first online reply, whether or not it succeeds, or by disconnect, so a
     * waiter never blocks on a failed gateway.
     */
    private CountDownLatch countDownLatch;
    private boolean counted = false;
    /**
     * Numeric gateway IP taken from the remote address. It is the key for gwChannelMap, the DNS
     * records and the status updates.
     */
    private String host;
    /**
     * Holds the bytes of a partial frame between reads. It is released in channelInactive and must
     * not be used after that.
     */
    private ByteBuf cumulation = Unpooled.buffer();

    public GatewayHandlers(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        this.ctx = ctx;
        host = ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress();
        LogUtils.d(TAG, "网关通道准备完毕：" + ctx.channel());
        // Both writes go out on the same channel in call order, so the SPA packet always precedes
        // the online request.
        ctx.writeAndFlush(Unpooled.wrappedBuffer(UdpClientUtils.getData("SPA", new byte[0])));
        ctx.writeAndFlush(Unpooled.wrappedBuffer(InterfaceMethod.getOnline(CommonUtils.getUserInfo(), CommonUtils.getUuid())));
        super.channelActive(ctx);
    }

    /**
     * 取出累积数据中的完整报文（含报文头）
     */
    static List<byte[]> frames(ByteBuf cumulation, ByteBuf in) {
        // Consumes all readable bytes of in. The caller still owns in and must release it.
        cumulation.writeBytes(in);
        List<byte[]> frames = new ArrayList<>();
        while (cumulation.readableBytes() >= 4) {
            // Header bytes 2 and 3 hold the body length as an unsigned big-endian short, read
            // without moving the reader index. For example, header 00 01 00 0A means a 10-byte
            // body and a 14-byte frame.
            int len = cumulation.getUnsignedShort(cumulation.readerIndex() + 2);
            // A partial frame stops the loop, and its bytes stay in the cumulation until the next
            // read completes it.
            if (cumulation.readableBytes() < 4 + len) {
                break;
            }
            byte[] frame = new byte[4 + len];
            cumulation.readBytes(frame);
            frames.add(frame);
        }
        // Drops the consumed bytes so the buffer does not keep growing across reads.
        cumulation.discardReadBytes();
        return frames;
    }

    static CommonResult result(byte[] frame) {
        // Parses the UTF-8 JSON body after the 4-byte header.
        return JSONObject.parseObject(new String(frame, 4, frame.length - 4, StandardCharsets.UTF_8), CommonResult.class);
    }

    /** 类型52报文中的源端口 */
    static int sport(byte[] frame) {
        // Big-endian port from the first two body bytes; for example, 0x1F 0x90 gives 8080.
        return ((frame[4] & 0xff) << 8) | (frame[5] & 0xff);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            for (byte[] frame : frames(cumulation, (ByteBuf) msg)) {
                // The type is byte 1 of the header; byte 0 is not examined.
                int type = frame[1] & 0xff;
                if (type == 56) {
                    toTun(frame);
                } else if (type == 52) {
                    // Keyed by the port as a decimal string, matching the key ServerHandler
                    // registers under.
                    ChannelHandlerContext serverCtx = (ChannelHandlerContext) SDPConstants.serverCtxMap.get(String.valueOf(sport(frame)));
                    // Counts the payload without the 6 prefix bytes, even when no local connection
                    // matches and the data is dropped.
                    SDPConstants.totalDownRateBytes += frame.length - 6;
                    if (serverCtx != null) {
                        // The wrapped buffer shares the frame array and starts after the header
                        // and the port.
                        serverCtx.writeAndFlush(Unpooled.wrappedBuffer(frame, 6, frame.length - 6));
                    }
                } else if (type == 1) {
                    command(ctx, result(frame));
                }
            }
        } finally {
            // msg is released even if parsing throws, because frames has already copied its bytes
            // out.
            ReferenceCountUtil.release(msg);
        }
    }

    private void command(ChannelHandlerContext ctx, CommonResult result) {
        LogUtils.d(TAG, "网关应答：" + JSONObject.toJSONString(result));
        if (MethodConstants.ONLINE.equals(result.getCommand())) {
            // Only result code 100 counts as a successful online.
            if ("100".equals(result.getResult())) {
                JSONObject content = JSONObject.parseObject(result.getContent());
                ExecutionMethod.getInstance().vaddrList.add(content.getString("vaddr"));
                JSONArray domains = content.getJSONArray("domains");
                if (domains != null) {
                    for (int i = 0; i < domains.size(); i++) {
                        DNSRecord record = new DNSRecord();
                        record.setDomain(domains.getString(i));
                        record.setGwhost(host);
                        ExecutionMethod.getInstance().dnsRecordList.add(record);
                    }
                }
                // ServerHandler falls back to any channel in this map when no gateway matches a
                // destination.
                ExecutionMethod.getInstance().gwChannelMap.put(host, ctx);
                DataAnalysis.SUCCESS_NUM++;
                // Status 1 marks the host online; a failed online sets status 2.
                CommonUtils.UpdateDataCenterStatus(host, 1);
            } else {
                LogUtils.e(TAG, "网关上线失败：" + result.getComment());
                CommonUtils.UpdateDataCenterStatus(host, 2);
            }
            // Runs for both outcomes; countDown ignores every call after the first.
            countDown();
        } else if (MethodConstants.CLOSE_FLOW.equals(result.getCommand())) {
            JSONObject content = JSONObject.parseObject(result.getContent());
            // Removing the entry first means ServerHandler.channelInactive no longer finds its own
            // context, so it sends no second close-flow request.
            ChannelHandlerContext serverCtx = (ChannelHandlerContext) SDPConstants.serverCtxMap.remove(content.getString("sport"));
            if (serverCtx != null) {
                // closes after the writes that the shaper still holds have gone out
                serverCtx.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    /** 下行IP包写回虚拟网卡，长度取IP头中的总长 */
    private void toTun(byte[] frame) throws Exception {
        int version = (frame[4] & 0xff) >> 4;
        // For IPv6 the total is the 40-byte fixed header plus the payload length in IP bytes 4-5
        // (frame bytes 8-9). For IPv4 the total length is in IP bytes 2-3 (frame bytes 6-7).
        int length = version == 6 ? 40 + (((frame[8] & 0xff) << 8) | (frame[9] & 0xff))
                : ((frame[6] & 0xff) << 8) | (frame[7] & 0xff);
        // Capped at the bytes actually present after the header. If the frame holds more than the
        // IP length, the extra bytes are not written.
        length = Math.min(length, frame.length - 4);
        SDPConstants.totalDownRateBytes += length;
        // Without a VPN output the packet is dropped, but it has already been counted.
        if (SDPService.vpnOutput != null) {
            SDPService.vpnOutput.write(frame, 4, length);
        }
    }

    private synchronized void countDown() {
        // The counted flag makes every call after the first a no-op.
        if (!counted) {
            counted = true;
            countDownLatch.countDown();
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // super runs first so later handlers still see the event. Only writer-idle sends a
        // keep-alive; other idle states are ignored here.
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.WRITER_IDLE) {
            ctx.writeAndFlush(Unpooled.wrappedBuffer(InterfaceMethod.getKeepaLiveRequest(0)));
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.e(TAG, "网关通道断开：" + ctx.channel());
        // Removes the entry only while it still points at this channel, so a newer channel for the
        // same host is left in place.
        if (host != null && ExecutionMethod.getInstance().gwChannelMap.get(host) == ctx) {
            ExecutionMethod.getInstance().gwChannelMap.remove(host);
        }
        cumulation.release();
        // Releases a waiter even when the channel closes before any online reply arrives.
        countDown();
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LogUtils.e(Constants.TAG, "网关通道异常：" + cause);
        // Closing leads to channelInactive, which does the map cleanup and the countdown.
        ctx.close();
    }
}
