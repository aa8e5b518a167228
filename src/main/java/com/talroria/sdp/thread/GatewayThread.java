/*
 * Runs one gateway session: it marks the host in DataAnalysis.gatewaySuccess, sends a refresh-key
 * request built from the current UserInfo over UDP to the knock port, pauses one second, then
 * opens a TLS client connection to host:port with Netty and blocks until that channel closes. Each
 * channel's pipeline holds the SSL handler, a write-idle detector, the optional flow handlers when
 * policySwitch is set, and a GatewayHandlers that is also published in the static gatewayHandler.
 * After a successful connect the channel's Socket is stored in the static socket field and in
 * ExecutionMethod's sockets. On an exception inside the try block the host is unmarked and the
 * latch is counted down; the event loop group is shut down in finally.
 */
package com.talroria.sdp.thread;

import android.content.Context;

import com.talroria.sdp.R;
import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.GatewayHandlers;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.DataAnalysis;
import com.talroria.sdp.util.DataManagement;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.MyNioSocketChannel;
import com.talroria.sdp.util.UdpClientUtils;
import com.talroria.sdp.vo.UserInfo;
import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.flow.FlowControlHandler;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;

public class GatewayThread extends Thread {

    /**
     * Passed to GatewayHandlers on success; run counts it down itself only when the attempt
     * throws.
     */
    private CountDownLatch countDownLatch;
    private Context context = null;
    private String host;
    private Integer port;
    private Integer knockport;
    private static final String TAG = GatewayHandlers.class.getSimpleName();
    private InputStream caStream;
    private InputStream keystoreStream;
    /**
     * Static, so it holds the handler of whichever GatewayThread initialised a channel last;
     * socket below follows the same rule for the connected Socket.
     */
    public static GatewayHandlers gatewayHandler;
    public static Socket socket = null;

    public EventLoopGroup workerGroup = null;

    public GatewayThread(Context context, String host, Integer port, CountDownLatch countDownLatch, Integer knockport) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.countDownLatch = countDownLatch;
        this.knockport = knockport;
    }


    public void run() {
        DataAnalysis.gatewaySuccess.add(host);
        LogUtils.d(TAG, "run----");
        workerGroup = new NioEventLoopGroup();
        UserInfo userInfo = CommonUtils.getUserInfo();
        LogUtils.d(TAG, "UserInfo--:" + JSONObject.toJSONString(userInfo));
        byte[] data = UdpClientUtils.getData("UDP", getRefreshkey(userInfo, CommonUtils.getUuid()));
        try {
            // A knock port of 0 selects the default 55840.
            if (knockport == 0) {
                knockport = 55840;
            }
            LogUtils.d("AIS-SDP", "UdpClientUtils.send--host:" + host);
            UdpClientUtils.send(host, knockport, data);
            // Keeps a one-second gap between the UDP send and the TLS connect.
            Thread.sleep(1000);
            caStream = context.getApplicationContext().getResources().openRawResource(R.raw.gatewayca);
            keystoreStream = context.getApplicationContext().getResources().openRawResource(R.raw.server);
            final GatewayHandlers handler = new GatewayHandlers(countDownLatch);
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(workerGroup);
            bootstrap.channel(MyNioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.option(ChannelOption.TCP_NODELAY, true);
            // Read buffers start at 1024 bytes and adapt between 64 bytes and 32 MiB (33,554,432
            // bytes).
            bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 1024, 32 * 1024 * 1024));
            // After 4000 ms without a connection the future fails, the listener posts
            // CONNECT_SERVER_ERROR and marks the host with status 2, and sync throws into the
            // catch block.
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 1000 * 4);// 超时的时间为4秒
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                public void initChannel(SocketChannel socketChannel) throws Exception {
                    final SSLEngine sslEngine = CommonUtils.getSSLContext(caStream, keystoreStream).createSSLEngine();
                    sslEngine.setUseClientMode(true);
                    // Placed first so every later handler sees plaintext; the true argument is
                    // Netty's startTls flag, which lets the first outbound message through
                    // unencrypted.
                    socketChannel.pipeline().addFirst("ssl", new SslHandler(sslEngine, true));
                    // Fires a WRITER_IDLE event after 30 seconds with no writes; the reader and
                    // all-idle checks are off.
                    socketChannel.pipeline().addLast("ping", new IdleStateHandler(0, 30, 0, TimeUnit.SECONDS));

                    if (ExecutionMethod.getInstance().policySwitch) {
                        LogUtils.d("AIS-SDP", "uprate:" + ExecutionMethod.getInstance().uprate);
                        LogUtils.d("AIS-SDP", "dwrate:" + ExecutionMethod.getInstance().dwrate);
                        // Limits are given in KiB, e.g. uprate 100 becomes 102400; upload is
                        // passed first here, the reverse of ServerThread.
                        socketChannel.pipeline().addLast(new FlowMonitoringHandler(1024 * ExecutionMethod.getInstance().uprate, 1024 * ExecutionMethod.getInstance().dwrate, 1000));
                        socketChannel.pipeline().addLast(new ChunkedWriteHandler());
                        socketChannel.pipeline().addLast(new FlowControlHandler());
                    }


                    gatewayHandler = handler;
                    socketChannel.pipeline().addLast(handler);
                }
            });

            ChannelFuture future = bootstrap.connect(host, port);
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    if (channelFuture.isSuccess()) {
                        System.out.println("connent server success");

                    } else {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.CONNECT_SERVER_ERROR,"无法连接到服务器"));
                        CommonUtils.UpdateDataCenterStatus(host,2);
                    }
                }
            });
            future.sync();
            // Set only after sync returns, so the handler gets this Context only once the connect
            // has succeeded.
            handler.context = context;
            Socket own = ((MyNioSocketChannel) future.channel()).getSocket();
            socket = own;
            ExecutionMethod.getInstance().sockets.add(own);
            // Blocks for the whole session; a normal close ends run without touching the latch.
            future.channel().closeFuture().sync();
        } catch (Exception e) {
            DataAnalysis.gatewaySuccess.remove(host);
            LogUtils.e(TAG, e.getMessage());
            countDownLatch.countDown();
            e.printStackTrace();
        } finally {
            workerGroup.shutdownGracefully();
        }
    }

    /**
     * Builds a five-field map with device fixed to client and the uuid as entityid, wraps it
     * through DataManagement.requestParam under refreshkey, and encodes it with the platform
     * charset.
     */
    public static byte[] getRefreshkey(UserInfo userInfo, String uuid) {
        Map map = new HashMap();
        map.put("device", "client");
        map.put("userid", userInfo.getUserid());
        map.put("username", userInfo.getUsername());
        map.put("entityid", uuid);
        map.put("refreshkey", userInfo.getRefreshkey());
        return DataManagement.requestParam("refreshkey", map).getBytes();
    }
}
