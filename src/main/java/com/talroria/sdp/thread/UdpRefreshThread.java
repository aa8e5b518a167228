/*
 * Sends a refresh-key request over UDP to the gateway at host:port and lets UdpRefreshHandler deal
 * with the answer. run() builds its own Netty event loop group and connects a datagram channel. It
 * clears the address stored in ExecutionMethod and, when host is a domain name, stores the address
 * that name resolved to. It then builds the request with UdpClientUtils.getData from
 * InterfaceMethod.getRefreshkey(host), sends it, and waits up to 10 seconds for the channel to
 * close. Failures are reported to CommonUtils.appHandler with DISCONNECT_SERVER_ERROR,
 * VPN_STATE_NO_DATA or CONNECT_SERVER_ERROR depending on the case, and the group is shut down in
 * finally.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.UdpRefreshHandler;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.UdpClientUtils;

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

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * udp-netty client 操作与通道建立
 */
public class UdpRefreshThread extends Thread {

    private static final String TAG = "UDP";

    /**
     * Gateway address, either a literal IP or a domain name; it is also the input to
     * getRefreshkey.
     */
    private String host;
    private int port;

    private EventLoopGroup eventLoopGroup = null;

    public UdpRefreshThread( String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "refreshAuth---gateway---2");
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
                            ch.pipeline().addLast(new ReadTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            ch.pipeline().addLast(new WriteTimeoutHandler(10000, TimeUnit.MILLISECONDS));
                            //添加自定义处理类，可添加多个
                            ch.pipeline().addLast(new UdpRefreshHandler());
                        }
                    });

            //连接远程服务器
            ChannelFuture f = bootstrap.connect(host, port).sync();
            // The listener is added after sync() returned, so it fires at once; a failed connect
            // would already have thrown from sync() into the catch blocks and skipped the
            // CONNECT_SERVER_ERROR branch.
            f.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    if (channelFuture.isSuccess()) {
                        System.out.println("connent server success");
                    } else {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.CONNECT_SERVER_ERROR, "无法连接到服务器"));
                        eventLoopGroup.shutdownGracefully();
                    }
                }
            });
            //重连参数
            ExecutionMethod.getInstance().setRefreshkeyDomainParse("");
            if (CommonUtils.checkDomain(host)){
                // The channel is connected, so remoteAddress() is the InetSocketAddress the name
                // resolved to, and its textual IP is what gets stored.
                InetSocketAddress remoteAddress = (InetSocketAddress)f.channel().remoteAddress();
                LogUtils.d("AIS-SDP", "auth--解析地址---（重连认证业务）:" + remoteAddress.getAddress().getHostAddress());
                ExecutionMethod.getInstance().setRefreshkeyDomainParse(remoteAddress.getAddress().getHostAddress());
            }

            // The payload is built inside run() from host, unlike the sibling senders, which take
            // prebuilt bytes in the constructor.
            byte[] bytes = UdpClientUtils.getData("UDP", InterfaceMethod.getRefreshkey(host));
            //发送初始化包
            ByteBuf buf = Unpooled.buffer();
            buf.writeBytes(bytes);
            f.channel().writeAndFlush(buf);

            // Returns after the channel closes or 10 seconds pass; the 10-second read timeout
            // closes the channel if nothing is received.
            f.channel().closeFuture().await(10000);
        } catch (InterruptedException e) {
            LogUtils.d(TAG, "UDPServerThread Interrupted: " + e.getMessage());
            // Interruption is reported with DISCONNECT_SERVER_ERROR here, not with AUTH_ERR_CODE
            // as in the other senders.
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.DISCONNECT_SERVER_ERROR, "异常中断"));
        } catch (Exception e) {
            LogUtils.d(TAG, "UDPServerThread Interrupted: " + e.getMessage());
            // When the error text says the host name could not be resolved (UnknownHostException),
            // the thread waits 20 seconds before reporting the channel state with code 1046.
            if (e.getMessage() != null && e.getMessage().contains("No address associated with hostname")){
                try {
                    // The sleep blocks this thread, so the finally block and the group shutdown
                    // run only after the 20 seconds pass.
                    Thread.sleep(20000);
                    CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.VPN_STATE_NO_DATA, "通道状态异常"+CommonUtils.vpnInUse()));
                } catch (InterruptedException e1) {
                    // If the wait is interrupted, the channel-state report is replaced by the
                    // interruption report.
                    LogUtils.d(TAG, "UDPServerThread Interrupted-sleep: " + e1.getMessage());
                    CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.DISCONNECT_SERVER_ERROR, "异常中断"));
                }
            } else if (!ExecutionMethod.getInstance().LOGIN_OUT) {
                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.DISCONNECT_SERVER_ERROR, "网络异常，-port:"+port));
            }
        } finally {
            // Runs after every path above, including the 20-second wait, and stops this thread's
            // group.
            eventLoopGroup.shutdownGracefully();
        }
    }



}
