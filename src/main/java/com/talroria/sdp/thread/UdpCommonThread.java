/*
 * Sends one UDP packet to a caller-chosen host and port and lets UdpCommonHandler handle the
 * reply. run() sets up a dedicated Netty event loop group and datagram bootstrap, connects,
 * registers a listener that reports a failed connect, writes the payload, and waits up to 30
 * seconds for the channel to close. Errors are logged and posted to CommonUtils.appHandler as
 * AUTH_ERR_CODE; the generic case includes kport in its text. The group is shut down in finally.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.UdpCommonHandler;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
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
 * 普通的udp报文
 */
public class UdpCommonThread extends Thread {

    private static final String TAG = "UDP";

    private byte[] bytes;
    private String host;
    /**
     * Remote port used by connect and quoted in the generic network error message.
     */
    private int kport;

    private EventLoopGroup eventLoopGroup = null;

    public UdpCommonThread(String host,int kport, byte[] bytes) {
        this.host = host;
        this.bytes = bytes;
        this.kport = kport;
    }

    @Override
    public void run() {
        try {
            eventLoopGroup = new NioEventLoopGroup();
            // The connect timeout set next is 3000 ms, shorter than the 10 seconds the sibling
            // threads use, while the read and write timeouts stay at 30 seconds.
            Bootstrap bootstrap = new Bootstrap();
            //设置channel参数
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000);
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
                            ch.pipeline().addLast(new ReadTimeoutHandler(30000, TimeUnit.MILLISECONDS));
                            ch.pipeline().addLast(new WriteTimeoutHandler(30000, TimeUnit.MILLISECONDS));
                            //添加自定义处理类，可添加多个
                            ch.pipeline().addLast(new UdpCommonHandler());
                        }
                    });

            //连接远程服务器
            ChannelFuture f = bootstrap.connect(host, kport).sync();
            // sync() has already returned, so the future is complete when this listener is added
            // and Netty notifies it right away; a failed connect would have thrown from sync()
            // into the catch blocks before reaching this point.
            f.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    if (channelFuture.isSuccess()) {
                        System.out.println("connent server success");
                    } else {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "无法连接到服务器"));
                        // Shutting the group down here and again in finally is harmless, because
                        // shutdownGracefully on a group that is already shutting down just returns
                        // its termination future.
                        eventLoopGroup.shutdownGracefully();
                    }
                }
            });
            //发送初始化包
            ByteBuf buf = Unpooled.buffer();
            buf.writeBytes(bytes);
            // The future returned by writeAndFlush is not checked, so a failed send posts no
            // message here; the wait below then ends when the read timeout closes the channel or
            // after 30 seconds.
            f.channel().writeAndFlush(buf);

            f.channel().closeFuture().await(30000);
        } catch (InterruptedException e) {
            LogUtils.d(TAG, "UdpCommonThread Interrupted: " + e.getMessage());
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "异常中断"));
        } catch (Exception e) {
            LogUtils.d(TAG, "UdpCommonThread Interrupted: " + e.getMessage());
            // The text includes kport so the report shows which port failed; for example, kport
            // 9000 yields a message ending in "-port:9000".
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "网络异常，命令处理器-port:"+kport));
        } finally {
            eventLoopGroup.shutdownGracefully();
        }
    }



}
