/*
 * Decrypts a single UDP reply, parses it as a CommonResult and reports the outcome to the app
 * through CommonUtils.appHandler. A result of "110" forwards the "data" field of the JSON content
 * with BJDXGZZS_SUCCESS. Any other result, and any exception while decrypting or parsing, yields
 * BJDXGZZS_ERROR. The channel is closed after each packet, so one channel serves one reply.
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

/**
 * 解密应答报文，成功时把 content 中的 data 转发给应用
 */
public class UdpBJDXGZZSHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    final String TAG = "UdpBJDXGZZSHandler";

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            DatagramPacket p = (DatagramPacket)msg;
            // Copies the whole readable payload into an array; readBytes advances the reader
            // index, so the buffer is consumed here.
            byte[] data = new byte[p.content().readableBytes()];
            p.content().readBytes(data);

            String resp = SecurityUtil.getDecryptByte(data);
            LogUtils.d(TAG, "resp"+resp);

            CommonResult result = JSONObject.parseObject(resp,CommonResult.class);
            System.out.println(result.getResult().equals("110"));

            // Result "110" sends the data; any other result sends error 0x3ED with the comment.
            if (result.getResult().equals("110")){
                // Content is itself a JSON string, so it is parsed a second time to reach the
                // nested "data" field, which is sent as a string.
                JSONObject  jsonObject = JSONObject.parseObject(result.getContent());
                LogUtils.d(TAG, "jsonObject--"+jsonObject);
                String contentData = jsonObject.getString("data");
                LogUtils.d(TAG, "data--"+contentData);
                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.BJDXGZZS_SUCCESS,contentData));
            } else {
                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.BJDXGZZS_ERROR,result.getComment()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above, including a reply that is not valid JSON, ends here instead of in
            // the branch messages.
            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.BJDXGZZS_ERROR,"返回报文解析异常"));
        }finally {
            // Because channelRead is overridden, SimpleChannelInboundHandler's automatic release
            // is bypassed and the packet must be released here; closing ends the channel after one
            // reply.
            ctx.close();
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.d(TAG, "channelActive"+ctx);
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
        // This error is sent for every kind of cause, after the exception has been passed on down
        // the pipeline.
        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.BJDXGZZS_ERROR,"服务器连接超时,bjdx-biz-port:55840"));
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {

    }
}
