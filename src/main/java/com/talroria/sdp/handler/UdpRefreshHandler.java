/*
 * Handles the decrypted reply to a refresh request. Result "100" may store a new controller host
 * and port on the ExecutionMethod singleton, then calls exMethod(8001, ""). Any other result sets
 * the singleton's LOGIN_OUT flag and sends REFRESH_AUTH_ERROR with the reply's comment. Parse
 * errors send AUTH_ERR_CODE, and every read ends by closing the channel and releasing the packet.
 */
package com.talroria.sdp.handler;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.sdp.vo.CommonResult;
import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.internal.StringUtil;

import java.net.PortUnreachableException;

public class UdpRefreshHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    final String TAG = "UdpRefreshHandler";

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            DatagramPacket p = (DatagramPacket)msg;
            byte[] data = new byte[p.content().readableBytes()];
            p.content().readBytes(data);

            String resp = SecurityUtil.getDecryptByte(data);
            LogUtils.d(TAG, "resp"+resp);

            CommonResult result = JSONObject.parseObject(resp,CommonResult.class);

            // Success here is "100" rather than "110"; any other value, including "110", takes the
            // logout branch.
            if(result.getResult().equals("100")){

                JSONObject content = JSONObject.parseObject(result.getContent());
                if(content != null) {
                    // 应答里带了新的控制器地址时先更新再重连
                    if (content.get("controller") != null) {
                        // The controller value is turned into text and parsed again, so it works
                        // whether it arrives as a nested object or as a JSON string.
                        JSONObject controller = JSONObject.parseObject(content.get("controller").toString());
                        String host = controller.getString("host");
                        String port = controller.getString("port");

                        LogUtils.d("AIS-SDP", "重连控制器host：" + host);
                        LogUtils.d("AIS-SDP", "重连控制器port：" + port);

                        // Each field is applied only if it is present and non-empty; for example,
                        // a controller with a host but no port updates the host and keeps the
                        // stored port.
                        if (!StringUtil.isNullOrEmpty(host)) {
                            ExecutionMethod.getInstance().setControllerHost(host);
                        }
                        if (!StringUtil.isNullOrEmpty(port)) {
                            ExecutionMethod.getInstance().setControllerPort(port);
                        }
                    }
                }
                // Runs for every "100" reply, whether or not a controller was supplied, and after
                // the setters, so any new address is already stored.
                ExecutionMethod.getInstance().exMethod(8001,"");

            }else {
                // LOGIN_OUT is set before the message is sent, so the flag is already true when
                // REFRESH_AUTH_ERROR is posted.
                ExecutionMethod.getInstance().LOGIN_OUT = true;
                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.REFRESH_AUTH_ERROR,result.getComment()));
            }



        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE,"返回报文解析异常"));
        }finally {
            ctx.close();
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.d("SDP Refresh UDP3", "channelActive"+ctx);
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        super.exceptionCaught(ctx, cause);
        // PortUnreachableException is only logged; other causes notify the app with
        // AUTH_TIME_OUT_CODE.
        if (cause instanceof PortUnreachableException){
            LogUtils.e("AIS-SDP","PortUnreachableException");
        }else {
            cause.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_TIME_OUT_CODE,"服务器连接超时,刷新处理器-port：55840"));
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, DatagramPacket datagramPacket) throws Exception {

    }
}
