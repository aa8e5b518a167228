/*
 * Decrypts one UDP reply, parses it as a CommonResult and routes it to the app by its command
 * field. Each of multiauthconfig, otp, resetpwd, requestcode, proxyapi and featureconfig maps
 * result codes to its own message codes through CommonUtils.appHandler. The command checks are
 * separate ifs, but they compare against distinct literals, so at most one matches. An unknown
 * command sends nothing. Parse or dispatch failures send AUTH_ERR_CODE, and the channel is closed
 * and the packet released after every read.
 */
package com.talroria.sdp.handler;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.sdp.vo.CommonResult;
import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.ReferenceCountUtil;

import java.net.PortUnreachableException;

/**
 * 按应答中的 command 分发结果给应用
 */
public class UdpCommonHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    final String TAG = "UdpCommonHandler";

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            DatagramPacket p = (DatagramPacket)msg;
            byte[] data = new byte[p.content().readableBytes()];
            p.content().readBytes(data);

            String resp = SecurityUtil.getDecryptByte(data);
            LogUtils.d(TAG, "resp"+resp);

            CommonResult result = JSONObject.parseObject(resp,CommonResult.class);

            // If command is null, the first equals call throws and the catch block sends the
            // parse-error message.
            String command = result.getCommand();

            if (command.equals("multiauthconfig")){
                // Only "110" and "111" are reported for multiauthconfig: "110" sends the full
                // decrypted text, "111" sends only the comment, and any other result sends
                // nothing.
                switch (result.getResult()){
                    case "110":
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(0x1f52,resp));
                        break;
                    case "111":
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(0x1f53,result.getComment()));
                        break;
                    default:
                        break;
                }
            }
            if (command.equals("otp")){
                // Case "111" falls through to default, so every non-"110" result is an error; for
                // example, result "111" sends FORGETPWD_AUTH_ERROR with the whole decrypted reply.
                switch (result.getResult()){
                    case "110":
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.FORGETPWD_AUTH_SUCCESS,resp));
                        break;
                    case "111":
                    default:
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.FORGETPWD_AUTH_ERROR,resp));
                        break;
                }
            }
            if (command.equals("resetpwd")){

                // resetpwd and requestcode follow the same pattern as otp and differ only in their
                // message codes.
                switch (result.getResult()){
                    case "110":
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.FORGETPWD_EDIT_SUCCESS,resp));
                        break;
                    case "111":
                    default:
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.FORGETPWD_EDIT_ERROR,resp));
                        break;
                }
            }

            if (command.equals("requestcode")){

                switch (result.getResult()){
                    case "110":
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.REQUEST_CODE_SUCCESS,resp));
                        break;
                    case "111":
                    default:
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.REQUEST_CODE_ERROR,resp));
                        break;
                }
            }
            if (command.equals("proxyapi")){
                // proxyapi passes only the content string on success and an empty string on
                // failure, not the full reply.
                if (result.getResult().equals("110") ){
                    CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.BJDX_CODE_SUCCESS,result.getContent()));
                }else {
                    CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.BJDX_CODE_ERROR,""));
                }
            }

            if (command.equals("featureconfig")){
                // Only "110" is reported; any other featureconfig result leaves the app without a
                // message.
                switch (result.getResult()){
                    case "110":
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.FEATURECONFIG_SUCCESS,result.getContent()));
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE,"返回报文解析异常"));
        }finally {
            // Releasing here is required because the overridden channelRead bypasses
            // SimpleChannelInboundHandler's own release.
            ctx.close();
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.d("SDP Refresh UDP5", "channelActive"+ctx);
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        // A PortUnreachableException is only logged, so the app gets no timeout message for it;
        // other causes send AUTH_TIME_OUT_CODE.
        if (cause instanceof PortUnreachableException){
            LogUtils.e("AIS-SDP","PortUnreachableException");
        }else {
            cause.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_TIME_OUT_CODE,"服务器连接超时，命令处理器-port:55840"));
        }

    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, DatagramPacket datagramPacket) throws Exception {

    }
}
