/*
 * Sends one UDP datagram holding the constructor's bytes to host:port through a connected Netty
 * datagram channel whose pipeline ends in UAuthHandler, then waits up to 10 seconds for the
 * channel to close before shutting the event loop group down. Read and write timeouts of 10
 * seconds each sit ahead of the handler. Failures are reported to CommonUtils.appHandler as
 * AUTH_ERR_CODE messages that include the port.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.UAuthHandler;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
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

public class UAuthThread extends Thread {
    private static final String TAG="UDP";
    private EventLoopGroup eventLoopGroup = null;
    private String host;
    private int port;
    private byte[] bytes;
    private static Channel channel;

    public UAuthThread(String host, int port,byte[] bytes) {
        this.host = host;
        this.port = port;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        LogUtils.d(TAG,"UAuthThread---------run()");
        try {
            eventLoopGroup = new NioEventLoopGroup();
            final Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(eventLoopGroup)
                    .channel(NioDatagramChannel.class)
                    // 支持广播
                    .option(ChannelOption.SO_BROADCAST,true)
                    // 设置连接超时时间，超过该时间还没建立连接任务是失败的
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                    .handler(new ChannelInitializer<NioDatagramChannel>() {
                        @Override
                        protected void initChannel(NioDatagramChannel nioDatagramChannel) throws Exception {
                            // With no datagram read for 10000 ms the ReadTimeoutHandler raises
                            // ReadTimeoutException and closes the channel, which also ends the
                            // closeFuture wait.
                            nioDatagramChannel.pipeline().addLast(
                                    new ReadTimeoutHandler(10000,TimeUnit.MILLISECONDS));
                            nioDatagramChannel.pipeline().addLast(
                                    new WriteTimeoutHandler(10000,TimeUnit.MILLISECONDS));
                            nioDatagramChannel.pipeline().addLast(new UAuthHandler());
                        }
                    });
            // Connecting a datagram channel fixes the default remote address so writes need no
            // recipient; sync throws on failure, so the listener below only sees a successful
            // connect.
            ChannelFuture future = bootstrap.connect(host, port).sync();
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        LogUtils.d(TAG,"connent server success");
                    } else {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE,"无法连接到服务器"));
                        UAuthThread.this.eventLoopGroup.shutdownGracefully();
                    }
                }
            });
            LogUtils.d(TAG,"UAuthThread---------future"+future.channel());
            // Unpooled.buffer grows to fit the payload; writeAndFlush releases it after the write.
            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeBytes(bytes);
            future.channel().writeAndFlush(byteBuf);
            // await returns false after 10000 ms without throwing, and the result is ignored;
            // either way finally shuts the group down.
            future.channel().closeFuture().await(10000);
        } catch (InterruptedException e) {
            LogUtils.d(TAG,"UDPServerThread Interrupted: "+e.getMessage());
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE,"异常中断-端口:"+port));
        } catch (Exception e) {
            LogUtils.d(TAG,"UDPServerThread Interrupted: "+e.getMessage());
            e.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE,"网络异常，认证处理器-端口"+port));
        } finally {
            eventLoopGroup.shutdownGracefully();
        }
    }
}
