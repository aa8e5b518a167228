/*
 * Runs one short TLS exchange with the first stored gateway on its own thread, preceded by a UDP
 * knock to that gateway's kport. It reads the host, knock port and TLS port from the stored
 * network list and may skip the knock depending on UdpClientUtils.knockTime. It then connects,
 * installs a GatewaySocksShortHandler with openFlowReq and sport behind 300 ms read and write
 * timeouts, writes an SPA packet and an online request, and blocks until the channel closes.
 * Unlike GatewayShortServer, it requests no cellular network and has no listener; errors are only
 * logged.
 */
package com.talroria.sdp.thread;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.talroria.sdp.R;
import com.talroria.sdp.handler.GatewaySocksShortHandler;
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
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * 每个SPA包 都需要一个短连接实例
 */
public class GatewaySocksShortServer extends Thread {
    private static final String TAG = "AIS-SDP";
    private Context context;
    public EventLoopGroup workerGroup=null;
    private InputStream caStream;
    private InputStream keystoreStream;
    /**
     * Assigned inside initChannel for the single channel this instance opens.
     */
    public GatewaySocksShortHandler gatewayShortHandler;
    private byte[] openFlowReq;
    private int sport;
    /**
     * Applies to both the read and write timeout handlers, so an idle or stalled exchange is cut
     * off after 300 ms.
     */
    final long TIMEOUT_MILLIS = 300; //指定超时时间

    public GatewaySocksShortServer(Context context, byte[] openFlowReq, int sport) {
        this.context=context;
        this.openFlowReq=openFlowReq;
        this.sport=sport;
    }

    @Override
    public void run() {
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        workerGroup = new NioEventLoopGroup();
        // These stay empty when the stored list is null or empty. Integer.valueOf("") at the knock
        // then throws NumberFormatException inside the try, which is logged, and the group is
        // still shut down.
        String gwIp ="";
        String kport="";
        String gwport="";
        List<NetworkInfo> gateways = JSONObject.parseArray(CommonUtils.getNetwork(), NetworkInfo.class);
        if (gateways!=null&&gateways.size()>0){
            gwIp = gateways.get(0).getGwhost();
            kport = gateways.get(0).getKport();
            gwport = gateways.get(0).getGwport();
            // Empty ports become "0" so the Integer.valueOf calls below do not throw for a gateway
            // entry that lacks them.
            if (TextUtils.isEmpty(kport)){
                kport="0";
            }
            if (TextUtils.isEmpty(gwport)){
                gwport="0";
            }
        }
        byte[] udpData = UdpClientUtils.getData("UDP", new byte[0]);
        try {
            LogUtils.d(TAG,"GatewaySocksShortServer---:"+gwIp);
            if (UdpClientUtils.knockTime!=null){
                Date now = new Date();
                // compareTo is positive only when now is strictly later than knockTime. At or
                // before knockTime the knock is skipped and the connect goes ahead directly.
                if (now.compareTo(UdpClientUtils.knockTime)>0){
                    boolean send = UdpClientUtils.send(gwIp, Integer.valueOf(kport), udpData);
                    // A failed send costs a 1 s pause, and then the TLS connect is attempted
                    // anyway.
                    if (!send){
                       Thread.sleep(1000);
                    }
                }
            }else{
                // With no knockTime recorded, the knock is always sent.
                boolean send = UdpClientUtils.send(gwIp, Integer.valueOf(kport), udpData);
                if (!send){
                   Thread.sleep(1000);
                }
            }
            caStream=context.getApplicationContext().getResources().openRawResource(R.raw.gatewayca);
            keystoreStream=context.getApplicationContext().getResources().openRawResource(R.raw.server);
            Bootstrap b = new Bootstrap();
            b.group(workerGroup);
            b.channel(NioSocketChannel.class);
            // Unlike the other connection threads, no socket options or connect timeout are set,
            // so Netty defaults apply.
            b.handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        public void initChannel(SocketChannel ch) throws Exception {
                            SSLContext sslContext = CommonUtils.getSSLContext(caStream,keystoreStream);
                            SSLEngine sslEngine = sslContext.createSSLEngine();
                            sslEngine.setUseClientMode(true);
                            ch.pipeline().addFirst("ssl",new SslHandler(sslEngine,true));
                            // A new handler is built for each channel, with the request bytes and
                            // the source port of this instance.
                            gatewayShortHandler = new GatewaySocksShortHandler(openFlowReq,sport);
                            ch.pipeline().addLast(gatewayShortHandler);
                            // 接受超时处理
                            ch.pipeline().addLast(new ReadTimeoutHandler(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS));
                            // A ReadTimeoutException or WriteTimeoutException closes the channel
                            // once reads or a pending write exceed 300 ms. That close releases the
                            // wait on closeFuture below.
                            ch.pipeline().addLast(new WriteTimeoutHandler(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS));
                        }
                    }
            );
            // A failed connect, or a gwport that does not parse, throws here and lands in the
            // catch.
            ChannelFuture channelFuture = b.connect(gwIp, Integer.valueOf(gwport)).sync();
            if (channelFuture.isSuccess()){
                UserInfo userInfo = CommonUtils.getUserInfo();
                byte[] data = UdpClientUtils.getData("SPA", new byte[0]);
                //定义一个ByteBuf对象
                ByteBuf outbuf = Unpooled.buffer(data.length);
                outbuf.writeBytes(data);
                // The SPA packet is queued before the online request on the same channel, so the
                // gateway receives them in that order.
                channelFuture.channel().writeAndFlush(outbuf);
                byte[] msgs = InterfaceMethod.getOnline(userInfo, CommonUtils.getUuid());
                ByteBuf buf = Unpooled.buffer(msgs.length);
                buf.writeBytes(msgs);
                channelFuture.channel().writeAndFlush(buf);
            }
            // Returns when the handler, the gateway or a timeout handler closes the channel.
            channelFuture.channel().closeFuture().sync();
        } catch (Exception e) {
            // sport is logged so failures from concurrent short connections can be told apart.
            LogUtils.d(TAG, "sport:"+sport+"--短连接--无法连接服务器--：" + e.getMessage());
            e.printStackTrace();
        }finally {
            workerGroup.shutdownGracefully();
        }
    }
}
