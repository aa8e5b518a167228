/*
 * Runs a Netty TCP server on the port given to the constructor, gives each accepted channel its
 * own SocksServerHandler, and blocks until the server channel closes, then shuts down both event
 * loop groups. Child channels neither auto-read nor auto-close, so reads happen only on request
 * and a failed write does not close the channel.
 */
package com.talroria.sdp.thread;

import android.content.Context;

import com.talroria.sdp.handler.SocksServerHandler;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.NetworkUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;

public class SocksServerThread extends Thread{
    private static final String TAG = SocksServerThread.class.getSimpleName();

    private Context context;
    /**
     * Static bind future of the latest run, reassigned on each bind.
     */
    public static ChannelFuture f;

    public SocksServerThread(Context context,int port){
        this.context = context;
        this.port = port;
    }

    private int port;

    @Override
    public void run() {
        LogUtils.d(TAG,"SocksServerThread---run-----");
        NioEventLoopGroup bossGroup = new NioEventLoopGroup();
        NioEventLoopGroup workerGroup = new NioEventLoopGroup();
        ServerBootstrap server =  null;
        try {
            server = new ServerBootstrap();
            server.group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childOption(ChannelOption.AUTO_READ, false)
                    .childOption(ChannelOption.AUTO_CLOSE, false)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel sc) throws Exception {
                            sc.pipeline().addLast(new SocksServerHandler(context));
                        }
                    });
            LogUtils.d(TAG,"Constants.SOCKET_PORT---："+port);
            f = server.bind(new InetSocketAddress(port)).sync();
            // When the bind future carries a cause and the device reports a network connection,
            // both groups are shut down and run is entered again on the same thread; sync has
            // already rethrown a failed bind, so a successful future reaches this listener.
            f.addListener((ChannelFutureListener) channelFuture -> {
                if (channelFuture.cause() != null) {
                    if (NetworkUtils.isNetworkConnected(context)) {
                        LogUtils.e("AIS-SDP", "SocksServerThread error: " + channelFuture.cause());
                        bossGroup.shutdownGracefully();
                        workerGroup.shutdownGracefully();
                        run();
                    }
                }
            });
            f.channel().closeFuture().sync();
        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reached after the server closes or after an exception, releasing both groups created
            // in this run.
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        }
    }
}
