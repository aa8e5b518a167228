/*
 * Runs a Netty TCP server bound to Constants.PORT on every local interface and blocks this thread
 * until the server channel closes. Each accepted connection gets the optional flow handlers when
 * policySwitch is set, followed by a new ServerHandler built from the stored Context. Child
 * channels have auto-read turned off, so data is read only when something calls read on them.
 * Exceptions from bind or the wait are only printed.
 */
package com.talroria.sdp.thread;

import android.content.Context;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.ServerHandler;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.flow.FlowControlHandler;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.net.InetSocketAddress;

public class ServerThread extends Thread {

    private final String TAG = "AIS-SDP";

    /**
     * Reassigned for every accepted connection, so it refers to the handler of the most recent
     * one.
     */
    public ServerHandler client = null;

    final long MILLISECONDS = 300;

    /**
     * Static and replaced on each startServer call, so a second ServerThread overwrites the groups
     * of the first.
     */
    public static EventLoopGroup bossGroup; // accept
    public static EventLoopGroup workerGroup; // work

    Context context;


    public ServerThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        startServer();
    }

    private void startServer() {
        try {
            bossGroup = new NioEventLoopGroup();   // accept
            workerGroup = new NioEventLoopGroup(); // work
            ServerBootstrap bootstrap = new ServerBootstrap();
            LogUtils.d(TAG, "create gateway connection : context" + context.toString());
            bootstrap.group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childOption(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 1024, 32 * 1024 * 1024))
                    .childOption(ChannelOption.AUTO_READ, false)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            ChannelPipeline pipeline = ch.pipeline();
                            if (ExecutionMethod.getInstance().policySwitch) {
                                LogUtils.d(TAG, "uprate:" + ExecutionMethod.getInstance().uprate);
                                LogUtils.d(TAG, "dwrate:" + ExecutionMethod.getInstance().dwrate);
                                // The download rate is passed first here, the reverse of
                                // GatewayThread; both are multiplied by 1024, so dwrate 50 gives
                                // 51200.
                                pipeline.addLast(new FlowMonitoringHandler(1024 * ExecutionMethod.getInstance().dwrate, 1024 * ExecutionMethod.getInstance().uprate, 1000));
                                pipeline.addLast(new ChunkedWriteHandler());
                                pipeline.addLast(new FlowControlHandler());
                            }
                            client = new ServerHandler(context);
                            pipeline.addLast(client);
                        }
                    });
            // sync rethrows a bind failure, so by the time the listener is added the future has
            // already succeeded and Netty runs it at once in the success branch.
            ChannelFuture f = bootstrap.bind(new InetSocketAddress(Constants.PORT)).sync();
            f.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    if (channelFuture.isSuccess()) {
                        System.out.println("server thread success");
                    } else {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.CONNECT_SERVER_ERROR,"无法连接到服务器"));
                    }
                }
            });
            // Blocks until the server channel is closed, after which run returns.
            f.channel().closeFuture().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
