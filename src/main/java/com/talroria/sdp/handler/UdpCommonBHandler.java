/*
 * Handles the single reply datagram of one UDP request. It decrypts the body with SecurityUtil,
 * parses it as a CommonResult and reports to the callback under the function name given at
 * construction. The channel is closed after the first datagram whatever the outcome, so each
 * instance serves one request. Any decrypt or parse error, including a null result, becomes a
 * fixed parse-error fault. A pipeline exception becomes a fixed connection-timeout fault.
 */
package com.talroria.sdp.handler;

import com.talroria.sdp.listener.SDPCommonMethodCallBack;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.sdp.vo.CommonResult;
import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

/**
 * 解密应答并交给调用方回调："110" 为成功（content），其它为失败（comment）
 */
public class UdpCommonBHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    private static final String TAG = "UdpCommonBHandler";
    private String function;
    private SDPCommonMethodCallBack callBack;

    public UdpCommonBHandler(String function, SDPCommonMethodCallBack callBack) {
        this.function = function;
        this.callBack = callBack;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket p) throws Exception {
        try {
            // Copies all readable bytes; SimpleChannelInboundHandler releases the packet after
            // this method returns.
            byte[] data = new byte[p.content().readableBytes()];
            p.content().readBytes(data);
            String resp = SecurityUtil.getDecryptByte(data);
            LogUtils.d(TAG, "resp" + resp);
            CommonResult result = JSONObject.parseObject(resp, CommonResult.class);
            if ("110".equals(result.getResult())) {
                callBack.onSuccess(function, result.getContent());
            } else {
                callBack.onFault(function, result.getComment());
            }
        } catch (Exception e) {
            callBack.onFault(function, "返回报文解析异常");
        } finally {
            // Runs in finally so the channel ends after one datagram, even when decoding fails.
            ctx.close();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        callBack.onFault(function, "服务器连接超时,bjdx-biz-port:55840");
        ctx.close();
    }
}
