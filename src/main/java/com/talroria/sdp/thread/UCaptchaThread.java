/*
 * Runs one captcha request on its own thread with its own event loop group. It connects a UDP
 * channel to host and port, sends the prepared bytes and waits up to 10 seconds for the channel to
 * close. UCaptchaHandler, built with type and loginFlag, handles the reply. An exception during
 * connect, send or wait is logged and posted to CommonUtils.appHandler as a captcha timeout
 * message that names the port. The group is shut down in every case, which also closes the
 * channel.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.UCaptchaHandler;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;

import io.netty.bootstrap.Bootstrap;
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
 * 获取验证码：发出一个UDP请求，应答交给 UCaptchaHandler
 */
public class UCaptchaThread extends Thread {
    private static final String TAG = "UDP";
    private String host;
    private int port;
    private byte[] bytes;
    private String type;
    private boolean loginFlag;

    public UCaptchaThread(String host, int port, byte[] bytes, String type, boolean loginFlag) {
        this.host = host;
        this.port = port;
        this.bytes = bytes;
        this.type = type;
        this.loginFlag = loginFlag;
    }

    @Override
    public void run() {
        EventLoopGroup eventLoopGroup = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(eventLoopGroup)
                    .channel(NioDatagramChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                    .handler(new ChannelInitializer<NioDatagramChannel>() {
                        @Override
                        protected void initChannel(NioDatagramChannel ch) throws Exception {
                            // A reply that is missing for 10 seconds raises a ReadTimeoutException
                            // inside the pipeline; it reaches UCaptchaHandler, not the catch in
                            // run.
                            ch.pipeline().addLast(new ReadTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            ch.pipeline().addLast(new WriteTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            ch.pipeline().addLast(new UCaptchaHandler(type, loginFlag));
                        }
                    });
            // sync rethrows a connect failure, which the catch turns into the timeout message.
            ChannelFuture future = bootstrap.connect(host, port).sync();
            // The write result is not awaited; a failed send surfaces only through the pipeline.
            future.channel().writeAndFlush(Unpooled.wrappedBuffer(bytes));
            // await with a timeout returns after 10 seconds even if the channel is still open, and
            // the finally block then shuts the group down.
            future.channel().closeFuture().await(10000);
        } catch (Exception e) {
            LogUtils.d(TAG, "UCaptchaThread: " + e.getMessage());
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.CAPTCHA_TIME_OUT_CODE, "网络异常，验证码处理-端口:" + port));
        } finally {
            // Frees the threads created for this single request.
            eventLoopGroup.shutdownGracefully();
        }
    }
}
