/*
 * Opens a TLS client connection to a controller on a dedicated thread and keeps the thread blocked
 * until that connection closes. The pipeline matches ControllerServer's: TLS first, then 2-byte
 * length framing, then an idle detector and a ControllerHandlers instance. Here the idle detector
 * only watches writes, and failures are posted as a message to CommonUtils.appHandler rather than
 * to a listener. The handler, event loop group and socket are all static, so each new instance
 * replaces the values of an earlier one.
 */
package com.talroria.sdp.thread;

import android.content.Context;

import com.talroria.sdp.R;
import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.enums.Result;
import com.talroria.sdp.handler.ControllerHandlers;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.MyNioSocketChannel;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class ControllerThread extends Thread {
    /**
     * Created in the constructor and added to the pipeline in initChannel. Being static, it is
     * replaced by every new instance.
     */
    public static ControllerHandlers controllerHandler;
    Context context;
    private String gateway;
    private String port;
    /**
     * Static and assigned in run(), so a second running instance overwrites the group reference
     * the first one will shut down.
     */
    public static EventLoopGroup workerGroup=null;
    private InputStream caStream;
    private InputStream keystoreStream;
    public static Socket socket;

    public ControllerThread(Context context, String gateway, String port) {
        this.context=context;
        this.gateway=gateway;
        this.port=port;
        this.controllerHandler=new ControllerHandlers();
    }

    @Override
    public void run() {
        try {
            workerGroup = new NioEventLoopGroup();
            // The CA and keystore streams are read only when initChannel builds the SSL context
            // after connect begins.
            caStream=context.getApplicationContext().getResources().openRawResource(R.raw.ca);
            keystoreStream=context.getApplicationContext().getResources().openRawResource(R.raw.server);
            Bootstrap b = new Bootstrap();
            b.group(workerGroup);
            b.channel(MyNioSocketChannel.class);
            b.option(ChannelOption.SO_KEEPALIVE, true);
            b.option(ChannelOption.TCP_NODELAY,true);
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS,10000);
            b.handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        public void initChannel(SocketChannel ch) throws Exception {
                            SSLContext sslContext;
                            if (CommonUtils.existsFile("server.crt")){ //服务器的crt
                                // When server.crt exists, the CA-only context is tried first. A
                                // null result falls back to the CA-plus-keystore context, which is
                                // also the only choice when the file is absent.
                                sslContext = CommonUtils.getSSLContextCrt(caStream);
                                if (sslContext==null){
                                    sslContext = CommonUtils.getSSLContext(caStream,keystoreStream);
                                }
                            }else{
                                sslContext = CommonUtils.getSSLContext(caStream,keystoreStream);
                            }
                            SSLEngine sslEngine = sslContext.createSSLEngine();
                            sslEngine.setUseClientMode(true);
                            // At the pipeline head, so framing sees decrypted bytes. The true flag
                            // leaves the first write request unencrypted by the SSLEngine.
                            ch.pipeline().addFirst("ssl",new SslHandler(sslEngine,true));
                            // Frames carry a 2-byte length at offset 2 that counts the bytes after
                            // it. A value of 6 gives a 10-byte frame, passed on with its header
                            // intact.
                            ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 2, 2));
                            // Only writer idleness is tracked: an event fires after 30 s without
                            // writes, while the reader and all-idle checks are disabled by 0.
                            ch.pipeline().addLast("ping", new IdleStateHandler(0, 30, 0, TimeUnit.SECONDS));
                            ch.pipeline().addLast(controllerHandler);
                            }
                            });
            // Fails with an exception after the 10 s connect timeout, or at once if port is not
            // numeric.
            ChannelFuture channelFuture = b.connect(gateway, Integer.valueOf(port)).sync();
            MyNioSocketChannel channel = (MyNioSocketChannel) channelFuture.channel();
            socket = channel.getSocket();
            // Keeps the thread alive for the life of the connection.
            channelFuture.channel().closeFuture().sync();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is reported as a Message carrying AUTH_ERR_CODE and the CONNECTION_FAILED
            // text, sent to the app-wide handler.
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, Result.CONNECTION_FAILED.getMsg()));
        }finally {
            workerGroup.shutdownGracefully();
        }
    }

}
