/*
 * Sends one datagram payload to the given host on the fixed port 55840 from its own thread, and
 * lets UdpBJDXGZZSHandler process whatever the channel receives. run() builds a private Netty
 * event loop group and UDP bootstrap, connects the datagram channel so later writes need no
 * address, writes the bytes once, then waits up to 10 seconds for the channel to close. Failures
 * are logged and reported to the app as AUTH_ERR_CODE, and the group is shut down in finally.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.UdpBJDXGZZSHandler;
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
public class UdpBJDXGZZSThread extends Thread {

    private static final String TAG = "BJDXGZZS";

    /**
     * Raw payload, written unchanged as the single outgoing datagram.
     */
    private byte[] bytes;
    private String host;

    /**
     * Created at the start of run() and shut down in its finally block, so each thread instance
     * owns one group.
     */
    private EventLoopGroup eventLoopGroup = null;

    public UdpBJDXGZZSThread(String host,byte[] bytes) {
        this.host = host;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        try {
            eventLoopGroup = new NioEventLoopGroup();
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);
            bootstrap.group(eventLoopGroup)
                    .channel(NioDatagramChannel.class)
                    .option(ChannelOption.SO_BROADCAST, true)
                    .handler(new ChannelInitializer<NioDatagramChannel>() {
                        @Override
                        protected void initChannel(NioDatagramChannel ch) throws Exception {
                            // Both timeout handlers sit ahead of the business handler; if nothing
                            // is read within 10 seconds, ReadTimeoutHandler raises
                            // ReadTimeoutException and closes the channel, which also ends the
                            // closeFuture wait below.
                            ch.pipeline().addLast(new ReadTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            ch.pipeline().addLast(new WriteTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            //添加自定义处理类，可添加多个
                            ch.pipeline().addLast(new UdpBJDXGZZSHandler());
                        }
                    });

            // sync() blocks until connect completes and rethrows its failure, so a bad host ends
            // up in the generic catch with the port-55840 message.
            ChannelFuture f = bootstrap.connect(host, 55840).sync();
            //发送初始化包
            ByteBuf buf = Unpooled.buffer();
            buf.writeBytes(bytes);
            f.channel().writeAndFlush(buf);

            // The returned boolean is ignored: after 10 seconds the thread moves on whether or not
            // the channel closed, and finally then shuts the group down.
            f.channel().closeFuture().await(10000);

        } catch (InterruptedException e) {
            LogUtils.d(TAG, "UDPServerThread Interrupted: " + e.getMessage());
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "异常中断"));
        } catch (Exception e) {
            LogUtils.d(TAG, "UDPServerThread Interrupted: " + e.getMessage());
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "网络异常，bjdx-biz-端口:55840"));
        } finally {
            eventLoopGroup.shutdownGracefully();
        }
    }
}
