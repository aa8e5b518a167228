package com.talroria.sdp.callback;

import com.talroria.sdp.listener.UdpAuthListener;
import com.talroria.sdp.listener.UdpCaptchaListener;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.thread.UAuthThread;
import com.talroria.sdp.thread.UdpAuthThread;
import com.talroria.sdp.thread.UdpCaptchaThread;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.UdpClientUtils;

import io.netty.channel.ChannelHandlerContext;

import java.util.Iterator;
import java.util.Map;

/**
 * Older authentication entry points that send UDP requests on new threads.
 */
public class UdpAuth {


    /**
     * 认证接口
     *
     * @param serverHost  网关ip
     * @param port        网关认证端口
     * @param username    用户输入的账户名
     * @param password    用户输入的密码
     * @param codeApprove 验证码
     * @param callback    响应结果
     */
    public static void auth(String serverHost, int port, String username, String password, String codeApprove, UdpAuthListener callback) {
        //SDP认证请求
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.getVerify(username, password, CommonUtils.getUuid(), codeApprove));
        UdpAuthThread uThread = new UdpAuthThread(serverHost, port, sendDatas, callback);
        uThread.start();
    }

    /**
     * 认证接口
     *
     * @param serverHost  平台地址
     * @param port        代理服务端端口
     * @param username    用户名
     * @param password    密码、或短信验证码
     * @param codeApprove 非必填参数  不填传""
     */
    public static void verify(String serverHost, int port, String username, String password, String codeApprove) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.getVerify(username, password, CommonUtils.getUuid(), codeApprove));
        ExecutionMethod.getInstance().setKnockHost(serverHost);
        ExecutionMethod.getInstance().setKnockPort(String.valueOf(port));
        ExecutionMethod.getInstance().setUsername(username);
        // Port 55840 is fixed here; the port argument is only stored as the knock port and is not
        // used for sending.
        UAuthThread uThread = new UAuthThread(serverHost, 55840, sendDatas);
        uThread.start();
    }

    /**
     * 认证接口
     *
     * @param serverHost  平台地址
     * @param port        代理服务端端口
     * @param username    用户名
     * @param password    密码、或短信验证码
     * @param codeApprove 非必填参数  不填传""
     */
    public static void verifyBj(String serverHost, int port, String username, String password, String codeApprove) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.getBjVerify(username, password, CommonUtils.getUuid(), codeApprove));
        ExecutionMethod.getInstance().setKnockHost(serverHost);
        ExecutionMethod.getInstance().setKnockPort(String.valueOf(port));
        ExecutionMethod.getInstance().setUsername(username);
        // Same as verify, but builds the request with getBjVerify; the fixed port 55840 also
        // applies here.
        UAuthThread uThread = new UAuthThread(serverHost, 55840, sendDatas);
        uThread.start();
    }


    /**
     * 获取验证码接口
     *
     * @param serverHost 平台地址
     * @param port       服务端端口
     * @param username   用户名
     * @param callback   响应结果
     */
    public static void captcha(String serverHost, int port, String username, UdpCaptchaListener callback) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.getCaptcha(username));
        UdpCaptchaThread cThread = new UdpCaptchaThread(serverHost, port, sendDatas, callback);
        cThread.start();
    }


    /**
     * 暂时没提供  获取验证码
     *
     * @param serverHost 平台地址
     * @param port       服务端端口
     * @param username   用户名
     * @param callback   响应结果
     */
    public static void captcha(String serverHost, int port, String username, String callback) {
        // The built request is discarded and nothing is sent; the callback is ignored.
        UdpClientUtils.getData("UDP", InterfaceMethod.getCaptcha(username));

    }



    /**
     * Unlike the newer closeSdp, nothing here is null-checked. A null handler, null map or null
     * value throws a NullPointerException. The VPN is always closed, and LOGIN_OUT is not set.
     */
    public static void closeSdp() {

        if (ControllerThread.controllerHandler.ctx != null) {
            ControllerThread.controllerHandler.ctx.close();
        }

        Iterator iterator = ExecutionMethod.getInstance().gwChannelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ChannelHandlerContext val = (ChannelHandlerContext) entry.getValue();
            val.channel().close();
        }

        LogUtils.e("AIS-SDP", "UdpAuth closeSdp 调用了closeSdp方法");
        SDPService.closeVpn();
    }

}
