/*
 * Performs a V2 login over UDP: it connects a Netty datagram channel to host:port with 5-second
 * read and write timeouts and a UdpAuthV2Handler that receives this thread, records the login
 * address in ExecutionMethod, builds the request from the VerifyV2Req, sends it, and waits up to
 * 15 seconds for the channel to close. When host passes CommonUtils.checkDomain, the recorded
 * address is the IP the channel connected to, and that IP also goes into the request. General
 * failures are reported as AUTH_TIME_OUT_CODE with the port; the event loop group is shut down in
 * finally.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.handler.UdpAuthV2Handler;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.InterfaceV2Method;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.UdpClientUtils;
import com.talroria.sdp.vo.VerifyV2Req;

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

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

public class UdpAuthV2Thread extends Thread {

    private static final String TAG = "UDP";
    private String host;

    private int port;

    private byte[] bytes = null;


    /**
     * Reference to this thread, set in the constructor and handed to the handler on each channel
     * init.
     */
    private Thread thread;

    /**
     * Source of every login field passed to InterfaceV2Method.verifyV2.
     */
    private VerifyV2Req verifyV2Req;

    private EventLoopGroup eventLoopGroup = null;

    private static Channel channel;

    private Bootstrap bootstrap = null;


    public UdpAuthV2Thread(String host, int port, VerifyV2Req verifyV2Req) {
        this.host = host;
        this.port = port;
        this.verifyV2Req = verifyV2Req;
        this.thread = UdpAuthV2Thread.this;
    }


    @Override
    public void run() {
        LogUtils.d("AIS-SDP", "UdpAuthV2Thread---run");
        try {
            eventLoopGroup = new NioEventLoopGroup();
            final Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(eventLoopGroup)
                    .channel(NioDatagramChannel.class)
                    .option(ChannelOption.SO_BROADCAST,true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                    .handler(new ChannelInitializer<NioDatagramChannel>() {
                        @Override
                        protected void initChannel(NioDatagramChannel nioDatagramChannel) throws Exception {
                            // Five-second timeouts close the channel if no reply arrives or a
                            // write does not complete in time, normally ending the 15-second wait
                            // early.
                            nioDatagramChannel.pipeline().addLast(new ReadTimeoutHandler(5000, TimeUnit.MILLISECONDS));
                            nioDatagramChannel.pipeline().addLast(new WriteTimeoutHandler(5000,TimeUnit.MILLISECONDS));
                            UdpAuthV2Handler udpAuthV2Handler = new UdpAuthV2Handler(bytes,thread);
                            nioDatagramChannel.pipeline().addLast(udpAuthV2Handler);
                        }
                    });
            // sync throws if connect fails, so the listener below runs on an already successful
            // future.
            ChannelFuture future = bootstrap.connect(host, port).sync();
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        LogUtils.d("AIS-SDP","认证通道创建成功");
                    } else {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.CONNECT_SERVER_ERROR,"无法连接到服务器"));
                        UdpAuthV2Thread.this.eventLoopGroup.shutdownGracefully();
                    }
                }
            });
            LogUtils.d("AIS-SDP","认证通道创建地址："+future.channel());
            // Cleared first so a value from an earlier login does not carry over when host is a
            // literal address; accessAddr starts as host for the same reason.
            ExecutionMethod.getInstance().setLoginDomainParse("");
            ExecutionMethod.getInstance().accessAddr = host;
            if (CommonUtils.checkDomain(host)) {
                // For a domain host, the connected channel's remote address holds the resolved IP,
                // which replaces both values.
                InetSocketAddress remoteAddress = (InetSocketAddress)future.channel().remoteAddress();
                LogUtils.d("AIS-SDP","auth--解析地址---:"+remoteAddress.getAddress().getHostAddress());
                ExecutionMethod.getInstance().setLoginDomainParse(remoteAddress.getAddress().getHostAddress());
                ExecutionMethod.getInstance().accessAddr = remoteAddress.getAddress().getHostAddress();
            }

           // The login domain parse is passed in, so it is empty for a literal host and the
           // resolved IP for a domain host.
           String loginReq = InterfaceV2Method.verifyV2(verifyV2Req.getUserName(), verifyV2Req.getUserPwd(),verifyV2Req.getMode(),verifyV2Req.getJsonStr(),verifyV2Req.getCaptcha(),verifyV2Req.getServerHost(),verifyV2Req.getCode(),verifyV2Req.getFunction(),ExecutionMethod.getInstance().getLoginDomainParse(),verifyV2Req.getSdkType());
            // The request string goes through UdpClientUtils.getData with the UDP label; its bytes
            // are copied into a buffer that writeAndFlush releases after sending.
            byte[] data = UdpClientUtils.getData("UDP", loginReq);
            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeBytes(data);
            future.channel().writeAndFlush(byteBuf);
            future.channel().closeFuture().await(15000);
        } catch (InterruptedException e) {
            LogUtils.d(TAG,"认证通道创建异常-port:"+port+" "+e.getMessage());
            start();
        } catch (Exception e) {
            LogUtils.d(TAG,"网络异常-port:"+port+" "+e.getMessage());
            e.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_TIME_OUT_CODE,"登录失败V2-网络异常，认证处理器-端口:"+port));
        } finally {
            eventLoopGroup.shutdownGracefully();
        }
    }
}
