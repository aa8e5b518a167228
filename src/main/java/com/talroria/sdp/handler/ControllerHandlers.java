/*
 * Netty inbound handler for the controller connection. When the channel becomes active it stores
 * the context, sends an SPA packet and runs the next command through ExecutionMethod, defaulting
 * to ONLINEV2. Incoming frames go to DataAnalysis keyed by their second byte, and idle events send
 * keepalives. On an exception or removal the stored context is cleared. Unless a logout is in
 * progress (ExecutionMethod.LOGIN_OUT), controllerClose then shuts every gateway and server
 * channel and the VPN. isExceptionLogout stops a channel that failed with an exception from being
 * reported and torn down again when it is removed.
 */
package com.talroria.sdp.handler;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.constants.MethodConstants;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.listener.SDPListener;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.DataAnalysis;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.UdpClientUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 控制器事件处理
 */
public class ControllerHandlers extends ChannelInboundHandlerAdapter {

    public volatile Map<String, SDPListener> listeners = new HashMap<>();
    public Context context;
    public ChannelHandlerContext ctx;
    //防止异常登出后，又调用登出接口
    public boolean isExceptionLogout = false;

    /**
     * 通道创建完毕调用登录接口
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Must be stored before sendMsg below, because sendMsg writes through this field and would
        // silently drop the SPA packet if it were still null.
        this.ctx = ctx;
        LogUtils.d(Constants.TAG,"控制器通道准备完毕："+ctx);
        //SPA包
        byte[] spa = UdpClientUtils.getData("SPA", new byte[0]);
        sendMsg(spa);
        // TextUtils.isEmpty covers both null and "", so either falls back to ONLINEV2, while a
        // command already queued is kept.
        if (TextUtils.isEmpty(ExecutionMethod.getInstance().getNextcmd())) {
            ExecutionMethod.getInstance().setNextcmd(MethodConstants.ONLINEV2);
        }
        ExecutionMethod.getInstance().exMethod(8015,"");
    }

    /**
     * 向ChannelHandlerContext发送消息
     */
    public boolean sendMsg(byte[] data){
        //申请内存空间
        ByteBuf out = Unpooled.buffer(data.length);
        out.writeBytes(data);
        //消息发送出去
        if (ctx != null && ctx.channel() != null){
            ctx.writeAndFlush(out);
        }
        // Returns true in every case, even when ctx was null and nothing was written, so the
        // result does not tell callers whether data was sent.
        return true;
    }

    /**
     * 从ChannelHandlerContext拿到消息并处理
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws UnsupportedEncodingException {
        // The ByteBuf is not passed on with fireChannelRead, so this handler is its last user, and
        // the finally block releases it even when parsing throws.
        try{
            ByteBuf buf = (ByteBuf) msg;
            byte[] res = new byte[buf.readableBytes()];
            buf.readBytes(res);
            // 消息类型只取第二个字节
            int method = byteToInt((byte) 0, res[1]);
            DataAnalysis.getInstance().getData(method,res);
        }finally {
            ReferenceCountUtil.release(msg);
        }
    }

    /**
     * 发生异常后触发
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LogUtils.e(Constants.TAG, "控制器异常，通道："+ctx.channel());
        cause.printStackTrace();
        LogUtils.e(Constants.TAG, String.valueOf(cause.getCause()));
        LogUtils.e(Constants.TAG, cause.getMessage());
        //出现异常的时候，关闭资源
        this.ctx = null;
        ctx.close();
        // String.valueOf gives the cause's toString text, which starts with its class name, or
        // "null" when there is no cause. If that text names an SSL protocol error, AUTH_ERR_CODE
        // is posted and controllerClose is skipped.
        if (String.valueOf(cause.getCause()).indexOf("SSLProtocolException") > 0) {
            Message m = CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE,"加载数字证书错误");
            CommonUtils.appHandler.sendMessage(m);
        }else if(!ExecutionMethod.getInstance().LOGIN_OUT){
            isExceptionLogout = true;
            controllerClose();
        }
    }

    /**
     * 通道被移除
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        LogUtils.e(Constants.TAG, "控制器通道被移除："+ctx.channel()+"|--isExceptionLogout:"+isExceptionLogout);
        this.ctx = null;
        ctx.close();
        // isExceptionLogout is set only in exceptionCaught and never reset in this class. After
        // one exception, this instance therefore skips the disconnect message and controllerClose
        // on every later removal.
        if(!isExceptionLogout && !ExecutionMethod.getInstance().LOGIN_OUT){
            Message m = CommonUtils.getMessage(Constants.RltCode.CONTROLLER_DISCONNECT,"连接失败");
            CommonUtils.appHandler.sendMessage(m);
            LogUtils.d(Constants.TAG, "handlerRemoved--handlerRemoved");
            controllerClose();
        }
    }

    /**
     * 事件触发
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // The event is passed down the pipeline first. Each idle state then sends the same
        // keepalive from getKeepaLiveRequest(0), written through the event's context rather than
        // the stored field.
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            if (((IdleStateEvent) evt).state().equals(IdleState.READER_IDLE)) {
                LogUtils.d(Constants.TAG, "---CONTROLLER---" + "长期未向服务器发送数据 " + "发送心跳------");
                byte[] msg = InterfaceMethod.getKeepaLiveRequest(0);
                //申请内存空间
                ByteBuf out = Unpooled.buffer(msg.length);
                out.writeBytes(msg);
                ctx.writeAndFlush(out);
            } else if (((IdleStateEvent) evt).state().equals(IdleState.WRITER_IDLE)) {
                LogUtils.d(Constants.TAG, "---CONTROLLER---" + "长期未向服务器发送数据 " + "发送心跳------");
                byte[] msg = InterfaceMethod.getKeepaLiveRequest(0);
                //申请内存空间
                ByteBuf out = Unpooled.buffer(msg.length);
                out.writeBytes(msg);
                ctx.writeAndFlush(out);
            } else if (((IdleStateEvent) evt).state().equals(IdleState.ALL_IDLE)) {
                LogUtils.d(Constants.TAG, "---CONTROLLER---" + "长期未向服务器发送数据 " + "发送心跳------");
                byte[] msg = InterfaceMethod.getKeepaLiveRequest(0);
                //申请内存空间
                ByteBuf out = Unpooled.buffer(msg.length);
                out.writeBytes(msg);
                ctx.writeAndFlush(out);
            }
        }
    }

    /**
     * byte转int
     */
    public static int byteToInt (byte b1,byte b2){
        // Shift binds tighter than &, and & tighter than |, so this is (b1<<8) | (b2&0xFF): b2 is
        // read unsigned and b1 keeps its sign. byteToInt(1, (byte)0xFF) = 256 | 255 = 511, while
        // byteToInt(-1, 0) = -256.
        return b1<<8|b2&0xFF;
    }

    /**
     * 关闭所有网关和服务端通道，VPN在用时一并关闭
     */
    private void controllerClose(){
        // Cleared before any channel is closed, so code that reads it while these closes run sees
        // false.
        ExecutionMethod.getInstance().LOGIN_OUT = false;
        Map<String,Object> gwChannelMap = ExecutionMethod.getInstance().gwChannelMap;
        if (gwChannelMap != null){
            Iterator<Map.Entry<String,Object>> it = gwChannelMap.entrySet().iterator();
            while (it.hasNext()){
                // Any value that is not a ChannelHandlerContext throws ClassCastException and ends
                // the loop. Both maps keep their entries; only the channels are closed.
                ChannelHandlerContext ctx = (ChannelHandlerContext)it.next().getValue();
                if (ctx != null && ctx.channel() != null){
                    ctx.channel().close();
                }
            }
        }
        Map<String,Object> serverCtxMap = SDPConstants.serverCtxMap;
        if (serverCtxMap != null){
            Iterator<Map.Entry<String,Object>> it = serverCtxMap.entrySet().iterator();
            while (it.hasNext()){
                ChannelHandlerContext ctx = (ChannelHandlerContext)it.next().getValue();
                if (ctx != null && ctx.channel() != null){
                    ctx.channel().close();
                }
            }
        }
        // The VPN is closed last, and only when CommonUtils.vpnInUse reports it in use.
        if (CommonUtils.vpnInUse()){
            LogUtils.e(Constants.TAG, "ControllerHandlers CommonUtils.vpnInUse 调用了closeSdp方法");
            SDPService.closeVpn();
        }
    }
}
