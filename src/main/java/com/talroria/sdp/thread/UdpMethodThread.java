/*
 * Sends a single UDP packet to a given host and port and hands any response to UdpMethodHandler.
 * run() builds a private Netty event loop group, connects a broadcast-enabled datagram channel,
 * writes the payload, then waits at most 10 seconds for the channel to close, with read and write
 * timeouts of the same length. Interrupts and other exceptions are logged and sent to
 * CommonUtils.appHandler as AUTH_ERR_CODE, the latter with the port in the text. The group is shut
 * down in finally.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.UdpMethodHandler;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.concurrent.TimeUnit;

/**
 * udp-netty client 操作与通道建立
 */
public class UdpMethodThread extends Thread {

    private static final String TAG = "UDP";

    private byte[] bytes;
    private String host;
    /**
     * Destination port used by connect; it also appears in the generic error message.
     */
    private int port;

    /**
     * Assigned once per run(); a Thread can only be started once, so each send needs a new
     * instance and therefore gets a new group.
     */
    private EventLoopGroup eventLoopGroup = null;

    public UdpMethodThread(String host, int port, byte[] bytes) {
        this.host = host;
        this.bytes = bytes;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            eventLoopGroup = new NioEventLoopGroup();
            Bootstrap bootstrap = new Bootstrap();
            //设置channel参数
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);
            //设置group
            bootstrap.group(eventLoopGroup)
                    //设置channel类型为NIO类型（相当于UDP的Socket）
                    .channel(NioDatagramChannel.class)
                    //设置option参数
                    .option(ChannelOption.SO_BROADCAST, true)
                    //设置channelHandler
                    .handler(new ChannelInitializer<NioDatagramChannel>() {
                        @Override
                        protected void initChannel(NioDatagramChannel ch) throws Exception {
                            // The read timeout and the closeFuture wait both use 10 seconds, so
                            // the thread returns no later than about 10 seconds after the write,
                            // whether or not a reply came.
                            ch.pipeline().addLast(new ReadTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            ch.pipeline().addLast(new WriteTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            //添加自定义处理类，可添加多个
                            ch.pipeline().addLast(new UdpMethodHandler());
                        }
                    });

            //连接远程服务器
            ChannelFuture f = bootstrap.connect(host, port).sync();
            //发送初始化包
            ByteBuf buf = Unpooled.buffer();
            buf.writeBytes(bytes);
            // Written once with no retry; the returned future is not checked.
            f.channel().writeAndFlush(buf);

            f.channel().closeFuture().await(10000);
        } catch (InterruptedException e) {
            LogUtils.d(TAG, "UDPServerThread Interrupted: " + e.getMessage());
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "异常中断"));
        } catch (Exception e) {
            LogUtils.d(TAG, "UDPServerThread Interrupted: " + e.getMessage());
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "网络异常，udp包处理-端口:"+port));
        } finally {
            // Runs on the normal path and after either catch block, releasing the group's event
            // loop threads.
            eventLoopGroup.shutdownGracefully();
        }
    }


}
