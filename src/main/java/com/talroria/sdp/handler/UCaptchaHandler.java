/*
 * Handles the UDP reply to a captcha request. The first try only decrypts the datagram; its
 * finally closes the channel and releases the packet whether or not decryption worked. The second
 * try parses the JSON and routes it by type and loginFlag, either to appHandler or to PushHandler.
 * Once parsing succeeds, CON_NETWORK_SUCCESS is sent as well.
 */
package com.talroria.sdp.handler;

import android.os.Message;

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

public class UCaptchaHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    //请求验证码的类型
    private String type;
    /**
     * For image captchas, true updates the login page through appHandler, and false sends
     * NEED_CAPTCHA through PushHandler.
     */
    private boolean loginFlag;

    public UCaptchaHandler(String type,boolean loginflag){
        this.type = type;
        this.loginFlag = loginflag;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        String resp = "";
        // Decryption sits apart from parsing so the packet can be released before the string is
        // used; on failure the method returns after finally runs.
        try {
            DatagramPacket datagramPacket = (DatagramPacket) msg;
            byte[] resArr = new byte[datagramPacket.content().readableBytes()];
            datagramPacket.content().readBytes(resArr);
            //解密得到的byte[]
            resp = SecurityUtil.getDecryptByte(resArr);
        } catch (Exception e) {
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.ERROR_CODE, "返回报文解析异常"));
            return;
        }finally {
            ctx.close();
            ReferenceCountUtil.release(msg);
        }
        try {
            CommonResult result = JSONObject.parseObject(resp, CommonResult.class);
            System.out.println("captcha----"+resp);
            //验证码获取成功
            if (result.getResult().equals("110")) {
                JSONObject content = JSONObject.parseObject(result.getContent());
                String captcha = content.getString("captcha");
                //验证码type是图片验证码
                if (type.equals("captcha")) {
                    Message message = new Message();
                    message.obj = captcha;
                    if(loginFlag){
                        message.what = 8007;
                        //发送更新登录页面的图形验证码
                        CommonUtils.appHandler.sendMessage(message);
                    }else{
                        message.what = Constants.MethodCode.NEED_CAPTCHA;
                        CommonUtils.PushHandler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = 8006;
                    //把解析后的接口数据发送给主界面
                    message.obj = result.getContent();
                    CommonUtils.appHandler.sendMessage(message);
                }
            } else {
                Message message = new Message();
                message.what = Constants.RltCode.ERROR_CODE;
                message.obj = result.getComment();
                CommonUtils.appHandler.sendMessage(message);
            }
            // Sent after both the success and the error branches, so the UI gets two messages for
            // an error reply.
            Message message = new Message();
            message.what=Constants.RltCode.CON_NETWORK_SUCCESS;
            CommonUtils.appHandler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.ERROR_CODE, "回调异常"));
        }
    }

    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.d("SDP Refresh UDP2", "channelActive" + ctx);
        super.channelActive(ctx);
    }
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Port-unreachable errors are only logged; every other cause is reported as
        // CAPTCHA_TIME_OUT_CODE.
        super.exceptionCaught(ctx, cause);
        if (cause instanceof PortUnreachableException) {
            LogUtils.e("AIS-SDP", "PortUnreachableException");
        } else {
            cause.printStackTrace();
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.CAPTCHA_TIME_OUT_CODE,"服务器连接超时，验证码处理-port:55840"));
        }
    }
}
