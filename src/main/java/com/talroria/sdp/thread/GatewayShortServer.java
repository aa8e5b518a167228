/*
 * Performs one short-lived gateway exchange per instance on its own thread. It asks Android for a
 * cellular network and sends a UDP datagram to the first stored gateway. It then opens a TLS
 * connection to that gateway, writes an SPA packet followed by an online request, and waits for
 * the channel to close. The GatewayShortHandler in the pipeline carries openFlowReq and sport, and
 * failures are reported to GwShortOnlineListener together with sport. The network request and
 * event loop group are released in the finally block.
 */
package com.talroria.sdp.thread;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.talroria.sdp.R;
import com.talroria.sdp.gatewaylistener.GwShortOnlineListener;
import com.talroria.sdp.handler.GatewayShortHandler;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.UdpClientUtils;
import com.talroria.sdp.vo.NetworkInfo;
import com.talroria.sdp.vo.UserInfo;
import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslHandler;

import java.io.InputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * 每个SPA包 都需要一个短连接实例
 */
public class GatewayShortServer extends Thread {
    private static final String TAG = "AIS-SDP";
    private Context context;
    public EventLoopGroup workerGroup=null;
    private InputStream caStream;
    private InputStream keystoreStream;
    private GwShortOnlineListener gwShortOnlineListener;
    public GatewayShortHandler gatewayShortHandler;
    /**
     * Not read by this class; it is handed unchanged to the handler built in initChannel.
     */
    private byte[] openFlowReq;
    /**
     * Passed to the handler and echoed in onFault, so the listener can tell which instance failed.
     */
    private int sport;

    public GatewayShortServer(Context context, GwShortOnlineListener gwShortOnlineListener, byte[] openFlowReq, int sport) {
        this.context=context;
        this.gwShortOnlineListener=gwShortOnlineListener;
        this.openFlowReq=openFlowReq;
        this.sport=sport;
    }

    @Override
    public void run() {
        // Declared final because both the network callback and the finally block use it.
        final ConnectivityManager cm =(ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        final NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // The request asks for a network that has internet capability and uses cellular transport.
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // The callback binds the entire process, not only this connection, to the cellular network
        // once it becomes available. requestNetwork does not wait, so the connect below may still
        // use the default network. The request ends with this connection (finally below).
        final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                cm.bindProcessToNetwork(network); // always get the network as soon as it becomes available
            }
        };
        cm.requestNetwork(builder.build(), networkCallback);
        workerGroup = new NioEventLoopGroup();
        // Takes the first gateway of the stored list; an empty list throws before the try,
        // so the finally is skipped and workerGroup is never shut down.
        NetworkInfo gateNetwork = JSONObject.parseArray(CommonUtils.getNetwork(), NetworkInfo.class).get(0);
        byte[] udpData = UdpClientUtils.getData("UDP", new byte[0]);
        try {
            // The datagram goes to fixed port 55840 on the gateway host before the TLS connect.
            // Its boolean result is not checked, so the connect always follows.
            UdpClientUtils.send(gateNetwork.getGwhost(),55840,udpData);
            // Gateway connections trust the gatewayca resource instead of the controller's ca
            // resource.
            caStream=context.getApplicationContext().getResources().openRawResource(R.raw.gatewayca);
            keystoreStream=context.getApplicationContext().getResources().openRawResource(R.raw.server);
            Bootstrap b = new Bootstrap();
            b.group(workerGroup);
            b.channel(NioSocketChannel.class);
            b.option(ChannelOption.SO_KEEPALIVE, true);
            b.option(ChannelOption.TCP_NODELAY,true);
            b.handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        public void initChannel(SocketChannel ch) throws Exception {
                            // Only the CA-plus-keystore context is used here, with no server.crt
                            // check.
                            SSLContext sslContext = CommonUtils.getSSLContext(caStream,keystoreStream);
                            SSLEngine sslEngine = sslContext.createSSLEngine();
                            sslEngine.setUseClientMode(true);
                            // Placed first so the handler sees plaintext. With the true flag the
                            // first write request is not encrypted by the SSLEngine.
                            ch.pipeline().addFirst("ssl",new SslHandler(sslEngine,true));
                            // The handler is created inside initChannel, which runs during
                            // connect; it is therefore set by the time it is dereferenced after
                            // sync.
                            gatewayShortHandler = new GatewayShortHandler(gwShortOnlineListener,openFlowReq,sport);
                            ch.pipeline().addLast(gatewayShortHandler);
                        }
                    }
            );
            // No connect timeout option is set on this bootstrap, so Netty's default applies. A
            // non-numeric gwport throws here and is reported through onFault.
            ChannelFuture channelFuture = b.connect(gateNetwork.getGwhost(), Integer.valueOf(gateNetwork.getGwport())).sync();
            // The context is assigned only after connect has completed, since the handler object
            // exists only once initChannel has run.
            gatewayShortHandler.context=context;
            UserInfo userInfo = CommonUtils.getUserInfo();
            // The SPA packet is written before the online request. Both go through the same
            // channel, so they are sent in that order.
            byte[] data = UdpClientUtils.getData("SPA", new byte[0]);
            //定义一个ByteBuf对象
            ByteBuf outbuf = Unpooled.buffer(data.length);
            outbuf.writeBytes(data);
            channelFuture.channel().writeAndFlush(outbuf);
            // The online request is built from the stored user info and the device UUID.
            byte[] msgs = InterfaceMethod.getOnline(userInfo, CommonUtils.getUuid());
            ByteBuf buf = Unpooled.buffer(msgs.length);
            buf.writeBytes(msgs);
            channelFuture.channel().writeAndFlush(buf);
            // Blocks until the gateway or the handler closes the channel, which ends this short
            // connection.
            channelFuture.channel().closeFuture().sync();
        } catch (Exception e) {
            LogUtils.d(TAG, "短连接--无法连接服务器--：" + e.getMessage());
            // String.valueOf(e) gives the exception's class name followed by its message, for
            // example a ConnectException with its text.
            gwShortOnlineListener.onFault(sport, String.valueOf(e));
        }finally {
            // Runs on success and on caught failure, so the cellular request is released when the
            // exchange ends.
            cm.unregisterNetworkCallback(networkCallback);
            workerGroup.shutdownGracefully();
        }
    }
}
