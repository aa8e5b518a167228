/*
 * Sends a caller-built UDP packet to the fixed port 55840 and routes the reply to
 * UdpCommonBHandler. That handler receives the function type and callback given to the
 * constructor, so each request's result goes back through its own callback. run() creates its own
 * Netty event loop group, connects a datagram channel, writes the bytes once and waits up to 30
 * seconds for the channel to close, with 30-second read and write timeouts. Interruptions and
 * other failures are logged and posted to CommonUtils.appHandler as AUTH_ERR_CODE, and the group
 * is shut down in finally.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.UdpCommonBHandler;
import com.talroria.sdp.listener.SDPCommonMethodCallBack;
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
 * 普通的udp报文
 */
public class UdpCommonBThread extends Thread {

    private static final String TAG = "UDP";

    private byte[] bytes;
    private String host;
    //类型
    private String function;

    /**
     * Handed, together with function, to the handler created in initChannel; this class never
     * calls it directly.
     */
    private SDPCommonMethodCallBack callBack;

    private EventLoopGroup eventLoopGroup = null;

    public UdpCommonBThread(String host, byte[] bytes, String function, SDPCommonMethodCallBack callBack) {
        this.host = host;
        this.bytes = bytes;
        this.function = function;
        this.callBack = callBack;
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
                            // A 30-second read timeout closes the channel when no reply arrives,
                            // which releases the closeFuture wait; this is longer than the 10
                            // seconds used by UdpBJDXGZZSThread on the same port.
                            ch.pipeline().addLast(new ReadTimeoutHandler(30000, TimeUnit.MILLISECONDS));
                            ch.pipeline().addLast(new WriteTimeoutHandler(30000, TimeUnit.MILLISECONDS));
                            //添加自定义处理类，可添加多个
                            ch.pipeline().addLast(new UdpCommonBHandler(function, callBack));
                        }
                    });

            //连接远程服务器
            ChannelFuture f = bootstrap.connect(host, 55840).sync();
            //发送初始化包
            ByteBuf buf = Unpooled.buffer();
            buf.writeBytes(bytes);
            // writeAndFlush is not awaited; a write failure only fails the returned future, which
            // is not checked here.
            f.channel().writeAndFlush(buf);

            // Returns after the channel closes or 30 seconds pass, whichever comes first; the
            // boolean result is not checked.
            f.channel().closeFuture().await(30000);
        } catch (InterruptedException e) {
            LogUtils.d(TAG, "UdpCommonThread Interrupted: " + e.getMessage());
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "异常中断"));
        } catch (Exception e) {
            LogUtils.d(TAG, "UdpCommonThread Interrupted: " + e.getMessage());
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "网络异常，命令处理器-端口:55840"));
        } finally {
            // Runs after the wait or after either catch block, stopping the group this thread
            // created.
            eventLoopGroup.shutdownGracefully();
        }
    }


}
