/*
 * Decrypts one UDP reply and only logs the plaintext, sending nothing to the app on success. A
 * failure while decrypting sends AUTH_ERR_CODE, and the channel is closed and the packet released
 * after each read. Socket errors other than PortUnreachableException send AUTH_TIME_OUT_CODE.
 */
package com.talroria.sdp.handler;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.SecurityUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.ReferenceCountUtil;

import java.net.PortUnreachableException;

/**
 * 只解密并记录应答报文
 */
public class UdpMethodHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    final String TAG = "UdpMethodHandler";
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            DatagramPacket p = (DatagramPacket)msg;
            byte[] data = new byte[p.content().readableBytes()];
            p.content().readBytes(data);

            // The decrypted text is logged but not parsed, so its content never affects what the
            // app receives.
            String resp = SecurityUtil.getDecryptByte(data);
            LogUtils.d(TAG, "resp"+resp);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE,"返回报文解析异常"));
        }finally {
            // Manual release is needed because this override skips the release done by
            // SimpleChannelInboundHandler.channelRead.
            ctx.close();
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.d("SDP Refresh UDP6", "channelActive"+ctx);
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        // super.exceptionCaught runs first and passes the cause on down the pipeline before it is
        // classified here.
        if (cause instanceof PortUnreachableException){
            LogUtils.e("AIS-SDP","PortUnreachableException");
        }else {
            cause.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_TIME_OUT_CODE,"服务器连接超时,UDP包处理器-port:55840"));
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, DatagramPacket datagramPacket) throws Exception {
    }
}
