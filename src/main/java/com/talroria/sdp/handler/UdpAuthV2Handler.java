/*
 * Handles the reply to a version 2 authentication request sent over UDP, and retries while no
 * reply arrives. The request bytes are resent on each reader-idle event, and the given thread is
 * interrupted on early read timeouts. A reply is decrypted and parsed into a CommonResultV2 and a
 * VerifyV2. Its fields are copied into the ExecutionMethod singleton and CommonUtils, the next
 * command is chosen, and exMethod(8001) runs. Failures reach the UI through appHandler, and the
 * channel is closed after any reply.
 */
package com.talroria.sdp.handler;

import android.os.Message;
import android.text.TextUtils;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.sdp.vo.CommonResultV2;
import com.talroria.sdp.vo.VerifyV2;
import com.alibaba.fastjson.JSONObject;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.internal.StringUtil;

import java.net.PortUnreachableException;

public class UdpAuthV2Handler extends SimpleChannelInboundHandler<DatagramPacket> {
    /**
     * The request payload, kept so it can be resent on reader-idle events.
     */
    private byte[] bytes;
    /**
     * Interrupted on the first read timeouts handled in exceptionCaught.
     */
    private Thread thread;
    /**
     * Per-instance count of idle resends, separate from resetConnectNUm in the singleton.
     */
    private int resetNum=0;
    public UdpAuthV2Handler(byte[] bytes, Thread thread) {
        this.bytes=bytes;
        this.thread=thread;
    }


    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            DatagramPacket datagramPacket = (DatagramPacket) msg;
            byte[] resArr = new byte[datagramPacket.content().readableBytes()];
            datagramPacket.content().readBytes(resArr);
            //解密得到的byte[]
            String resp = SecurityUtil.getDecryptByte(resArr);
            LogUtils.d("AIS-SDP", "UdpAuthV2Handler---:"+resp);
            CommonResultV2 result = JSONObject.parseObject(resp, CommonResultV2.class);
            // The empty default lets the getters below run when the reply has no content.
            VerifyV2 verifyV2 =new VerifyV2();
            if(!TextUtils.isEmpty(result.getContent())){
                verifyV2 = JSONObject.parseObject(result.getContent(),VerifyV2.class);
              // Reset to false on every reply with content, and set true only when authdomain is
              // "bj4a".
              CommonUtils.isGoldBank= false;
                if(!StringUtil.isNullOrEmpty(verifyV2.getAuthdomain())){
                    if(verifyV2.getAuthdomain().equals("bj4a")){
                        CommonUtils.isGoldBank = true;
                    }
                }
                CommonUtils.setRefresh(verifyV2.getRefreshkey());
            }
            // data is replaced only when non-empty; the catch below clears it to "".
            if(!TextUtils.isEmpty(verifyV2.getData())){
                ExecutionMethod.getInstance().setData(verifyV2.getData());
            }
            if (result.getResult().equals("100")) {
                ExecutionMethod.getInstance().setComment(result.getComment());
                if(!TextUtils.isEmpty(verifyV2.getController())){
                    JSONObject controller = JSONObject.parseObject(verifyV2.getController());
                    String host = controller.getString("host");
                    String port = controller.getString("port");
                    ExecutionMethod.getInstance().setControllerHost(host);
                    ExecutionMethod.getInstance().setControllerPort(port);
                }
          // A missing pwdstate counts as not "1".
          if("1".equals(verifyV2.getPwdstate())){
              ExecutionMethod.getInstance().pwdstate=true;
          }
                ExecutionMethod.getInstance().setVerifyV2(verifyV2);
                // Example: with regain true and nextcmd "thirdauth", the result is "regainrsp". A
                // null nextcmd throws whenever it is compared, and the catch reports it.
                if(verifyV2.isRegain()==true && !result.getNextcmd().equals("goldbank")){
                    ExecutionMethod.getInstance().setNextcmd("regainrsp");
                }else{
                    if(result.getNextcmd().equals("thirdauth")){
                        ExecutionMethod.getInstance().setNextcmd("thirdauth");
                    }else if(result.getNextcmd().equals("proxyapi")){
                        ExecutionMethod.getInstance().setNextcmd("proxyapi");
                    }else{
                        ExecutionMethod.getInstance().setNextcmd(result.getNextcmd());
                    }
                }
                //8001表示 主认证成功提示下一步执行什么接口
                ExecutionMethod.getInstance().exMethod(8001, "");
            } else {
                Message message = new Message();
                // "110" sends the captcha from the content as 8008; any other code sends
                // AUTH_ERR_CODE with the comment.
                if (!result.getResult().equals("110")) {
                    CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, result.getComment()));
                } else {
                    message.what = 8008;
                    message.obj = verifyV2.getCaptcha();
                    CommonUtils.appHandler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExecutionMethod.getInstance().setData("");
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE,
                    "返回报文解析异常"));
        } finally {
            System.out.println("-------------------------------------------");
            ctx.close();
            ReferenceCountUtil.release(msg);
        }
    }

    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        // The count lives in the singleton: 0 interrupts and becomes 1, 1 interrupts and becomes
        // 2, and 2 reports the timeout and resets to 0.
        if(cause instanceof ReadTimeoutException){
            System.out.println("ReadTimeoutException-----");
            if(ExecutionMethod.getInstance().resetConnectNUm>1){
                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_TIME_OUT_CODE, "服务器连接超时,认证处理器-port:55840"));
                ExecutionMethod.getInstance().resetConnectNUm=0;
            }else{
                if(null!=thread){
                    thread.interrupt();
                }
                ExecutionMethod.getInstance().resetConnectNUm=ExecutionMethod.getInstance().resetConnectNUm+1;
            }
        }else{
            // This method does not call super, so the exception stops here; port-unreachable
            // errors are only logged.
            if (cause instanceof PortUnreachableException) {
                LogUtils.e("AIS-SDP", "PortUnreachableException");
            } else {
                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.LOGIN_AUTH_TIME_OUT_CODE,"服务器连接超时，认证处理器-port:55840"));
            }
        }
    }

    @Override
    public void userEventTriggered(final ChannelHandlerContext ctx, Object evt) throws Exception {
        // Passes the event on before acting on it.
        super.userEventTriggered(ctx,evt);
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            if (e.state().equals(IdleState.READER_IDLE)) {
                //读超时
                LogUtils.d("AIS-SDP", "读超时，重发次数："+resetNum);
                if(ctx!=null){
                    // Each idle event resends the request; from the fifth event on (resetNum above
                    // 3) the channel is also closed and failure reported.
                    if(resetNum>3){
                        ctx.channel().close();
                       CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, "服务器连接超时已连续重试" + 3 + "次，登录失败，认证处理器-port:55840"));
                    }
                    resetNum++;

                    // A fresh buffer is filled each time, so the stored array can be reused for
                    // every resend.
                    ByteBuf cmdBuf = Unpooled.buffer();
                    cmdBuf.writeBytes(bytes);
                    ctx.channel().writeAndFlush(cmdBuf);
                }
            } else if (e.state().equals(IdleState.WRITER_IDLE)) {
                //写超时
            } else if (e.state().equals(IdleState.ALL_IDLE)) {
                //读写超时
            }
        }
    }

}
