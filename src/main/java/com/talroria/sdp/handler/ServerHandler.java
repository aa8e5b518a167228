/*
 * Relays each connection accepted by the local TCP service through a gateway tunnel. On activation
 * the peer port becomes the key, and the destination port is looked up in saddrMap or
 * saddrIpv6Map. The gateway is chosen by destination host, with a fallback to any registered
 * gateway channel. The context is then registered in serverCtxMap and an open-flow request is
 * sent. Reads are requested explicitly, first after activation and then after each read batch.
 * Every chunk read is wrapped in a type-52 frame. On close, a close-flow request goes out only if
 * the map entry is still this connection's own.
 */
package com.talroria.sdp.handler;

import android.content.Context;

import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.DataManagement;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * 本地TCP服务（52762）：虚拟网卡中的TCP连接经 DataPackageUtils.chanageTcp 转到这里，
 * 对端地址即原目的地址，原目的端口按源端口取回；经网关打开流并以类型52报文转发数据。
 */
public class ServerHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = "AIS-SDP";
    private Context context;
    /**
     * Gateway channel chosen at activation; every frame of this connection goes to it.
     */
    private ChannelHandlerContext gwctx;
    /**
     * Local peer port. It is the key into serverCtxMap and the port field of each outgoing frame.
     */
    private int sport;

    public ServerHandler(Context context) {
        this.context = context;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        InetSocketAddress remote = (InetSocketAddress) ctx.channel().remoteAddress();
        sport = remote.getPort();
        String dhost = remote.getAddress().getHostAddress();
        // IPv6 peers use a separate port map and the IPv6 flow type.
        boolean ipv6 = remote.getAddress() instanceof Inet6Address;
        Object dport = ipv6 ? SDPConstants.saddrIpv6Map.get(String.valueOf(sport)) : SDPConstants.saddrMap.get(String.valueOf(sport));
        gwctx = CommonUtils.getGwHost(dhost);
        // With no gateway matched for the destination, the first channel in gwChannelMap's
        // iteration order is used.
        if (gwctx == null && !ExecutionMethod.getInstance().gwChannelMap.isEmpty()) {
            gwctx = (ChannelHandlerContext) ExecutionMethod.getInstance().gwChannelMap.values().iterator().next();
        }
        LogUtils.d(TAG, "本地TCP连接 " + dhost + ":" + dport + " sport:" + sport + " gwctx:" + gwctx);
        // Closing before registration means channelInactive finds no entry of its own and sends no
        // close-flow request.
        if (dport == null || gwctx == null) {
            ctx.close();
            return;
        }
        // Registered before the open-flow request, so downstream data for this port can already
        // find the connection.
        SDPConstants.serverCtxMap.put(String.valueOf(sport), ctx);
        gwctx.writeAndFlush(Unpooled.wrappedBuffer(InterfaceMethod.getOpenFlow(dhost, String.valueOf(dport), sport,
                ipv6 ? "IPv6" : "IPv4", new ArrayList<>())));
        // The first read is requested only after the flow request has been written.
        ctx.read();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            ByteBuf buf = (ByteBuf) msg;
            int len = buf.readableBytes();
            // The frame is the 4-byte header, a 2-byte big-endian source port, then the data. For
            // example, 100 bytes read with sport 52000 give a 106-byte frame whose header length
            // is 102.
            byte[] frame = new byte[len + 6];
            // Only the first 4 header bytes are copied; the length covers the port plus the data.
            System.arraycopy(DataManagement.getHead(0, 0, 0, 52, len + 2), 0, frame, 0, 4);
            frame[4] = (byte) ((sport >> 8) & 0xff);
            frame[5] = (byte) (sport & 0xff);
            buf.readBytes(frame, 6, len);
            // The upload counter counts payload bytes only.
            SDPConstants.totalUpRateBytes += len;
            gwctx.writeAndFlush(Unpooled.wrappedBuffer(frame));
        } finally {
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        // Requests the next read once the current batch has been handled.
        ctx.read();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (SDPConstants.serverCtxMap.get(String.valueOf(sport)) == ctx) {
            SDPConstants.serverCtxMap.remove(String.valueOf(sport));
            // The close-flow request is sent only while the gateway channel is still active.
            if (gwctx != null && gwctx.channel().isActive()) {
                gwctx.writeAndFlush(Unpooled.wrappedBuffer(InterfaceMethod.getCloseFlow(sport)));
            }
        }
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LogUtils.e(TAG, "本地TCP连接异常 sport:" + sport + " " + cause);
        // Closing runs channelInactive, which does the map cleanup.
        ctx.close();
    }
}
