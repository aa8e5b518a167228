/*
 * Runs one TLS client connection to a controller on its own thread. run() builds a Netty
 * bootstrap, connects to gateway:port and then blocks until the channel closes, so the thread
 * lasts as long as the connection. The channel's pipeline is TLS, then length-prefixed framing,
 * then idle detection, then the ControllerHandler created in the constructor. Connection errors
 * reach the caller through the listener's onFault, and the event loop group is shut down when
 * run() ends.
 */
package com.talroria.sdp.thread;

import android.content.Context;

import com.talroria.sdp.R;
import com.talroria.sdp.callback.ControllerConnectListener;
import com.talroria.sdp.enums.Result;
import com.talroria.sdp.handler.ControllerHandler;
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

public class ControllerServer extends Thread {
    private final String TAG="AIS-SDP";
    private ControllerConnectListener controllerConnectListener;
    /**
     * Static, so every new instance replaces the handler seen by other classes; only the latest
     * connection is reachable through this field.
     */
    public static ControllerHandler controllerHandler;
    Context context;
    private String gateway;
    private String port;
    /**
     * Assigned at the start of run() and shut down in its finally block, after the connection
     * closes or fails.
     */
    public EventLoopGroup workerGroup=null;
    private InputStream caStream;
    private InputStream keystoreStream;
    /**
     * Taken from the connected channel once connect succeeds. It is static, so a later instance's
     * connection replaces it.
     */
    public static Socket socket;

    public ControllerServer(Context context, String gateway, String port, ControllerConnectListener controllerConnectListener) {
        this.context=context;
        this.gateway=gateway;
        this.port=port;
        this.controllerConnectListener = controllerConnectListener;
        // The handler gets the same listener that run() reports connection failures to, so channel
        // events and connect faults reach one callback.
        this.controllerHandler=new ControllerHandler(controllerConnectListener);
    }

    @Override
    public void run() {
        try {
            workerGroup = new NioEventLoopGroup();
            // Both raw resources are captured by the initializer below and are only read when
            // initChannel builds the SSL context.
            caStream=context.getApplicationContext().getResources().openRawResource(R.raw.ca);
            keystoreStream=context.getApplicationContext().getResources().openRawResource(R.raw.server);
            Bootstrap b = new Bootstrap();
            b.group(workerGroup);
            b.channel(MyNioSocketChannel.class);
            b.option(ChannelOption.SO_KEEPALIVE, true);
            b.option(ChannelOption.TCP_NODELAY,true);
            // A connect attempt gives up after 10000 ms (10 s), and the failure comes back as an
            // exception from sync() below.
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS,10000);
            b.handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        public void initChannel(SocketChannel ch) throws Exception {
                            SSLContext sslContext;
                            // If a file named server.crt exists, the CA-only context is tried
                            // first, with a fallback to the CA-plus-keystore context when it
                            // returns null. Otherwise only the CA-plus-keystore context is used.
                            if (CommonUtils.existsFile("server.crt")){
                                sslContext = CommonUtils.getSSLContextCrt(caStream);
                                if (sslContext==null){
                                    sslContext = CommonUtils.getSSLContext(caStream,keystoreStream);
                                }
                            }else{
                                sslContext = CommonUtils.getSSLContext(caStream,keystoreStream);
                            }
                            SSLEngine sslEngine = sslContext.createSSLEngine();
                            sslEngine.setUseClientMode(true);
                            // addFirst puts TLS at the head, so inbound bytes are decrypted before
                            // framing. The true flag tells SslHandler not to encrypt the first
                            // write request.
                            ch.pipeline().addFirst("ssl",new SslHandler(sslEngine,true));
                            // Each frame has a 2-byte length at offset 2 that counts only the
                            // bytes after it, and nothing is stripped. For example, a length field
                            // of 10 yields a 14-byte frame, header included.
                            ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 2, 2));
                            // Fires idle events to the handler after 60 s without reads, 15 s
                            // without writes, or 600 s without either.
                            ch.pipeline().addLast("ping", new IdleStateHandler(60, 15, 600, TimeUnit.SECONDS));
                            ch.pipeline().addLast(controllerHandler);
                            }
                            });
            // A non-numeric port makes Integer.valueOf throw here, which is reported through
            // onFault like a refused or timed-out connect.
            ChannelFuture channelFuture = b.connect(gateway, Integer.valueOf(port)).sync();
            MyNioSocketChannel channel = (MyNioSocketChannel) channelFuture.channel();
            socket = channel.getSocket();
            // Blocks this thread until the connection closes. Only then does the finally block
            // release the event loop.
            channelFuture.channel().closeFuture().sync();
        } catch (Exception e) {
            e.printStackTrace();
            controllerConnectListener.onFault(Result.CONNECTION_FAILED.getMsg(), e);
        }finally {
            workerGroup.shutdownGracefully();
        }
    }

}
