/*
 * Sends one encrypted request datagram to host:port on its own thread and reports the decrypted
 * reply through a UdpAuthListener. run builds a Netty UDP bootstrap whose pipeline holds 10-second
 * read and write timeout handlers and an inbound handler. That handler decrypts the reply, parses
 * it into CommonResult and asks the overridable succeeded/successValue pair which callback to
 * fire. Replies, pipeline exceptions and failures in connect, send or wait all end in a listener
 * call. After a reply or exception the channel is closed, which lets run's wait return so the
 * event loop can be shut down.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.listener.UdpAuthListener;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.sdp.vo.CommonResult;
import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.concurrent.TimeUnit;

/**
 * 认证请求（UdpAuth.auth）：结果交给调用方的 UdpAuthListener，"100" 为成功（整条应答），否则为失败（comment）。
 * 子类改写 succeeded/successValue 以其他结果码和内容应答（UdpCaptchaThread）。
 */
public class UdpAuthThread extends Thread {
    private static final String TAG = "UDP";
    private String host;
    private int port;
    private byte[] bytes;
    private UdpAuthListener listener;
    /**
     * Label inserted into fault messages so the caller can tell which processor failed, e.g.
     * "服务器连接超时,认证处理器-port:9000".
     */
    private String what;

    public UdpAuthThread(String host, int port, byte[] bytes, UdpAuthListener listener) {
        this(host, port, bytes, listener, "认证处理器");
    }

    /**
     * Subclasses use this constructor to supply their own listener adapter and fault label.
     */
    protected UdpAuthThread(String host, int port, byte[] bytes, UdpAuthListener listener, String what) {
        this.host = host;
        this.port = port;
        this.bytes = bytes;
        this.listener = listener;
        this.what = what;
    }

    /**
     * Hook that decides success from the reply's result code; subclasses override it to accept a
     * different code.
     */
    protected boolean succeeded(CommonResult result) {
        return "100".equals(result.getResult());
    }

    /**
     * Value handed to onSuccess; by default it is the whole decrypted JSON text, not just one
     * field.
     */
    protected String successValue(CommonResult result, String resp) {
        return resp;
    }

    @Override
    public void run() {
        // Each run creates its own event loop group, and the finally block shuts it down, so no
        // threads outlive the request.
        EventLoopGroup eventLoopGroup = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(eventLoopGroup)
                    .channel(NioDatagramChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                    .handler(new ChannelInitializer<NioDatagramChannel>() {
                        @Override
                        protected void initChannel(NioDatagramChannel ch) throws Exception {
                            // When no reply arrives within 10 s, the read timeout raises an
                            // exception that reaches exceptionCaught below and becomes the timeout
                            // fault.
                            ch.pipeline().addLast(new ReadTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            ch.pipeline().addLast(new WriteTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            ch.pipeline().addLast(new SimpleChannelInboundHandler<DatagramPacket>() {
                                @Override
                                protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
                                    try {
                                        // The whole datagram payload is one encrypted reply, so
                                        // all readable bytes are copied out before decryption.
                                        byte[] data = new byte[msg.content().readableBytes()];
                                        msg.content().readBytes(data);
                                        String resp = SecurityUtil.getDecryptByte(data);
                                        CommonResult result = JSONObject.parseObject(resp, CommonResult.class);
                                        // A decryption failure, bad JSON or a null result all
                                        // throw here or in succeeded, and the catch turns them
                                        // into the parse-error fault.
                                        if (succeeded(result)) {
                                            listener.onSuccess(successValue(result, resp));
                                        } else {
                                            listener.onFault(result.getComment());
                                        }
                                    } catch (Exception e) {
                                        listener.onFault("返回报文解析异常");
                                    } finally {
                                        // Closing in finally means only the first reply is
                                        // handled, and it completes the closeFuture that run is
                                        // waiting on.
                                        ctx.close();
                                    }
                                }

                                @Override
                                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                    // Every pipeline exception, including the read and write
                                    // timeouts, is reported as a connection timeout naming the
                                    // label and port.
                                    listener.onFault("服务器连接超时," + what + "-port:" + port);
                                    ctx.close();
                                }
                            });
                        }
                    });
            // Connecting a datagram channel fixes the remote address, so the write below needs no
            // address; sync blocks and throws if the connect fails.
            ChannelFuture future = bootstrap.connect(host, port).sync();
            future.channel().writeAndFlush(Unpooled.wrappedBuffer(bytes));
            // This wait is bounded to 10 s; when no reply comes, the read timeout of the same
            // length is what closes the channel.
            future.channel().closeFuture().await(10000);
        } catch (Exception e) {
            LogUtils.d(TAG, getClass().getSimpleName() + ": " + e.getMessage());
            // Exceptions from connect, sync or the wait are logged and reported as a network error
            // with the label and port.
            listener.onFault("网络异常，" + what + "-端口" + port);
        } finally {
            eventLoopGroup.shutdownGracefully();
        }
    }
}
