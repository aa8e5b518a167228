/*
 * Handles the single UDP reply to an authentication request. The datagram is decrypted, parsed
 * into a CommonResult, and branched on its result code. Success data goes to the ExecutionMethod
 * singleton, and other outcomes become messages on CommonUtils.appHandler. Any decrypt or parse
 * failure reports AUTH_ERR_CODE. The channel is closed after the reply is handled.
 */
package com.talroria.sdp.handler;

import android.os.Message;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.sdp.vo.CommonResult;
import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.ReferenceCountUtil;

public class UAuthHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {

    }

    /**
     * Overrides channelRead itself, so channelRead0 is never reached and msg is released here, not by
     * SimpleChannelInboundHandler.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try{
        DatagramPacket datagramPacket = (DatagramPacket)msg;
        System.out.println("UDP-----channelRead");
        byte[] resArr = new byte[datagramPacket.content().readableBytes()];
        datagramPacket.content().readBytes(resArr);
        //解密得到的byte[]
        String resp = SecurityUtil.getDecryptByte(resArr);
        System.out.println("UDP-----resp:" + resp);
        CommonResult result = JSONObject.parseObject(resp,CommonResult.class);
        // Result "100" means success, "111" (8009) and "110" (captcha needed, 8008) have their own
        // codes; everything else is sent to the UI as error 1001 with the server comment.
        if(result.getResult().equals("100")){
            // Content is parsed before the command check, so bad content JSON ends in the catch
            // below.
            JSONObject content = JSONObject.parseObject(result.getContent());
            //如果command是verify,那么返回的数据可能有两种情况，challenge和处理结果
            if(result.getCommand().equals("verify")){
                //如果返回是challenge
                if(result.getComment().equals("challenge")){
                    // For a challenge only the state is saved and the UI gets 8003; the return
                    // still runs the finally block.
                    ExecutionMethod.getInstance().setState(content.getString("state"));
                    Message message = new Message();
                    message.what = 8003;
                    CommonUtils.appHandler.sendMessage(message);
                    return;
                }
                String method = content.getString("method");
                // The method is stored both in CommonUtils and in ExecutionMethod.
                CommonUtils.setMethod(method);

                // getInteger gives null for a missing userid, and String.valueOf then yields
                // "null".
                String userid = String.valueOf(content.getInteger("userid"));
                String refreshKey = content.getString("refreshkey");
                ExecutionMethod.getInstance().setUserid(userid);
                ExecutionMethod.getInstance().setMethod(method);
                ExecutionMethod.getInstance().setRefreshkey(refreshKey);
                //8001表示 主认证成功提示下一步执行什么接口
                ExecutionMethod.getInstance().exMethod(8001,"");
            }else{
                //如果其它
                Message message = new Message();
                // A result of "100" for any command other than verify ends here with the server
                // comment.
                message.what = 8010;
                message.obj = result.getComment();
                CommonUtils.appHandler.sendMessage(message);
            }
        }else if(result.getResult().equals("111")){
            Message message = new Message();
            message.what = 8009;
            message.obj = result.getComment();
            CommonUtils.appHandler.sendMessage(message);
        }else if(result.getResult().equals("110")){
            JSONObject content = JSONObject.parseObject(result.getContent());
            String captcha = content.getString("captcha");
            Message message = new Message();
            message.what = 8008;
            message.obj = captcha;
            CommonUtils.appHandler.sendMessage(message);
        }else{
            //未知错误
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE,result.getComment()));
        }
    } catch (Exception e) {
            // The catch also covers a missing result or command field, since calling equals on
            // null throws.
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "返回报文解析异常"));
        }finally {
          // Closing after each reply means the channel serves only one response.
          ctx.close();
          ReferenceCountUtil.release(msg);
        }
    }

    public void channelActive(ChannelHandlerContext ctx) throws Exception{
        System.out.println("SDP UDP---channelActive");
       super.channelActive(ctx);
    }


    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        System.out.println("cause--:" + cause.getMessage());
        super.exceptionCaught(ctx,cause);
        // Every exception reaching this handler is reported as AUTH_TIME_OUT_CODE, after it has
        // been passed on by super.
        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_TIME_OUT_CODE,"服务器连接超时,认证处理器-port:55840"));
    }

}
