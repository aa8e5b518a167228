/*
 * Static entry points for an SDP client that build request payloads and hand each one to a newly
 * started worker thread, so most calls return before any reply arrives. Payloads come from
 * UdpClientUtils.getData("UDP", ...) wrapped around an InterfaceMethod or InterfaceV2Method
 * builder. verifyV2 is the central login path, and verifyV3 and proxyApi call it first and then
 * store third-party request details on the ExecutionMethod singleton. closeSdp tears a session
 * down by setting the logout flag, closing the controller context and the cached channels, and
 * stopping the VPN when one is in use.
 */
package com.talroria.sdp.api;

import android.text.TextUtils;

import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.listener.SDPCommonMethodCallBack;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.thread.UCaptchaThread;
import com.talroria.sdp.thread.UdpAuthV2Thread;
import com.talroria.sdp.thread.UdpBJDXGZZSThread;
import com.talroria.sdp.thread.UdpCommonBThread;
import com.talroria.sdp.thread.UdpCommonThread;
import com.talroria.sdp.thread.UdpMethodThread;
import com.talroria.sdp.thread.UdpRefreshThread;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.InterfaceV2Method;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.util.UdpClientUtils;
import com.talroria.sdp.vo.UserInfo;
import com.talroria.sdp.vo.VerifyV2Req;
import com.alibaba.fastjson.JSONObject;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.ReadTimeoutException;

import java.util.HashMap;
import java.util.Map;

public class UdpV2Auth {

    /**
     * Holds the jsonStr of the most recent verifyV2 call and is overwritten on every call,
     * including the empty string that verifyV3 and proxyApi pass.
     */
    public static String lastJsonStr;

    /**
     * Holds the mode of the most recent verifyV2 call, so after verifyV3 it reads "thirdauth" and
     * after proxyApi it reads "proxyapi".
     */
    public static String lastMode;

    /**
     *  认证接口
     * @param serverHost sdp 网关ip
     * @param port   sdp 网关端口
     * @param userName 用户名
     * @param userPwd 密码
     * @param mode 模式
     * @param jsonStr json 参数
     * @param captcha 图形验证码
     * @param code sms or ga
     * @param function　bindgafirst 、bindsmsfirst
     */
    public static void verifyV2(String serverHost, int port, String userName, String userPwd, String mode, String jsonStr, String captcha, String code, String function) {
        LogUtils.d("AIS-SDP", "aisdp-sdk-version:"+"3.8.7.131");
        // Both statics are written before the request is built, so they reflect the latest attempt
        // whether or not the worker thread later succeeds.
        UdpV2Auth.lastMode = mode;
        UdpV2Auth.lastJsonStr = jsonStr;
        // ExecutionMethod must already hold a Context, because the returned value is used here
        // without a null check.
        String outerAppPackageName = ExecutionMethod.getInstance().getContext().getPackageName();
        VerifyV2Req verifyV2Req = new VerifyV2Req();
        // sdkType is set to "1" only when the host app's package differs from "com.talroria.aisdp";
        // otherwise it stays at whatever VerifyV2Req defaults to.
        if(!"com.talroria.aisdp".equals(outerAppPackageName)){
           verifyV2Req.setSdkType("1");
        }
        LogUtils.d("AIS-SDP", "outer app packagename:"+outerAppPackageName);
        verifyV2Req.setUserName(userName);
        verifyV2Req.setUserPwd(userPwd);
        verifyV2Req.setMode(mode);
        verifyV2Req.setJsonStr(jsonStr);
        verifyV2Req.setCaptcha(captcha);
        verifyV2Req.setServerHost(serverHost);
        verifyV2Req.setCode(code);
        verifyV2Req.setFunction(function);
        // The port is stored as a string, so for example 443 becomes "443"; the knock host, port
        // and user name set here are shared state that other classes read from the singleton.
        ExecutionMethod.getInstance().setKnockHost(serverHost);
        ExecutionMethod.getInstance().setKnockPort(String.valueOf(port));
        ExecutionMethod.getInstance().setUsername(userName);

        // CommonUtils keeps its own copy of the gateway, port, user name and password, separate
        // from the values set on ExecutionMethod above.
        CommonUtils.setGateway(serverHost);
        CommonUtils.setPort(String.valueOf(port));
        CommonUtils.setLoginUserName(userName);
        CommonUtils.setLoginUserPwd(userPwd);

        try{
            // The authentication runs on its own thread and verifyV2 returns at once, so any
            // result arrives through that thread rather than through a return value.
            UdpAuthV2Thread uThread = new UdpAuthV2Thread(serverHost, port, verifyV2Req);
            // Exceptions thrown inside the running thread go to this handler; the catch block
            // below only sees failures that occur while constructing or starting the thread.
            uThread.setUncaughtExceptionHandler(new RewriteUncatchtExceptionHandler());
            uThread.start();
        }catch (Exception e){
            System.out.println("verifyV2---Exception---");
            e.printStackTrace();
            // A retry is attempted only for ReadTimeoutException, with a new thread built from the
            // same request; this second thread is started without the custom uncaught-exception
            // handler.
            if (e instanceof ReadTimeoutException) {
                new UdpAuthV2Thread(serverHost, port, verifyV2Req).start();
            }
        }
    }

    /**
     * 获取验证码
     *
     * @param serverHost    平台地址
     * @param port          服务端端口
     * @param username      用户名
     */
    public static void captcha(String serverHost, int port, String username, String type, boolean loginFlag) {
        // Only the user name goes into the payload, while type and loginFlag are passed to
        // UCaptchaThread alongside it.
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.getCaptcha(username));
        new UCaptchaThread(serverHost, port, sendDatas, type, loginFlag).start();
    }

    /**
     * 下载前获取下载地址
     *
     * @param serverHost    服务器
     * @param port          端口号
     * @param systemType    手机系统
     * @param versionNumber app版本号
     */
    public static void version(String serverHost, int port, String systemType, String versionNumber) {
        // Sends the client OS type and app version number so that UdpMethodThread can handle the
        // reply.
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceV2Method.version(systemType, versionNumber));
        new UdpMethodThread(serverHost, port, sendDatas).start();
    }

    public static void closeSdp() {
        LogUtils.e("AIS-SDP", "调用了closeSdp方法");

        // The logout flag is set before any connection is closed, and every close below is
        // null-guarded, so the method can run when only some connections exist.
        ExecutionMethod.getInstance().LOGIN_OUT=true;

        if (ControllerThread.controllerHandler != null && ControllerThread.controllerHandler.ctx != null) {
            ControllerThread.controllerHandler.ctx.close();
        }

        // Each value in the map is cast to ChannelHandlerContext before its channel is closed, and
        // a value of any other type would throw ClassCastException; the entries themselves are
        // left in the map.
        Map gwChannelMap = ExecutionMethod.getInstance().gwChannelMap;
        if (gwChannelMap != null) {
            for (Object entry : gwChannelMap.entrySet()) {
                Object ctx = ((Map.Entry) entry).getValue();
                if (ctx != null) {
                    Channel channel = ((ChannelHandlerContext) ctx).channel();
                    if (channel != null) {
                        channel.close();
                    }
                }
            }
        }

        // Uses the same close-only pass as above, this time over the server contexts held in
        // SDPConstants.
        Map serverCtxMap = SDPConstants.serverCtxMap;
        if (serverCtxMap != null) {
            for (Object entry : serverCtxMap.entrySet()) {
                Object ctx = ((Map.Entry) entry).getValue();
                if (ctx != null) {
                    Channel channel =  ((ChannelHandlerContext)ctx).channel();
                    if (channel != null) {
                        channel.close();
                    }
                }
            }

        }

        // The VPN is shut down only when CommonUtils reports it in use, so calling closeSdp
        // without an active VPN just closes the channels.
        if (CommonUtils.vpnInUse()) {
            LogUtils.e("AIS-SDP", "UdpV2Auth CommonUtils.vpnInUse() 调用了closeSdp方法");
            SDPService.closeVpn();
        }

    }

    /**
     * 刷新缓存认证
     *
     * @param serverHost    网关服务器地址
     * @param port          网关服务器端口
     * @param userInfo      缓存内容
     */
    public static void refreshAuth(String serverHost, int port, UserInfo userInfo) {
        // UdpRefreshThread is constructed from the host and port only.
        new UdpRefreshThread(serverHost, port).start();
    }

    public static void bjdxgzzsMethod(String bjdxgzzsUrl,String mode,String jsonStr) {
        // Unlike the other senders, this one targets a URL string rather than a host and port
        // pair.
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.getBjdxgzzsReq(mode,jsonStr));
        new UdpBJDXGZZSThread(bjdxgzzsUrl,sendDatas).start();
    }

    public static void multiauthconfig(String serverHost,int port,String mch) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.multiauthconfig(mch));
        // multiauthconfig, multiauth, resetpwd, requestcode and featureconfig differ only in the
        // InterfaceMethod builder they call, and all send through UdpCommonThread.
        new UdpCommonThread(serverHost,port,sendDatas).start();
    }
    public static void multiauth(String serverHost,int port,String mode,String user,String value) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.multiauth(mode,user,value));
        new UdpCommonThread(serverHost,port,sendDatas).start();
    }

    public static void resetpwd(String serverHost,int port,String mch,String pin) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.resetpwd(mch,pin));
        new UdpCommonThread(serverHost,port,sendDatas).start();
    }
    public static void requestcode(String serverHost,int port,String mode,String addr) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.requestcode(mode,addr));
        new UdpCommonThread(serverHost,port,sendDatas).start();
    }

    public static void featureconfig(String serverHost,int port) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.featureconfig());
        new UdpCommonThread(serverHost,port,sendDatas).start();
    }


    public static void bjdxZongHeMethod(String requestUrl, String method,String serviceName,Object obj,int port) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.bjdxZongHeMethod(method,serviceName,obj));
        // The caller's requestUrl is used as the host for UdpCommonThread, with port passed as the
        // last argument of this method.
        new UdpCommonThread(requestUrl,port,sendDatas).start();
    }

    public static void bjdxCommonMethod(String requestUrl, String method, String serviceName, Object content,SDPCommonMethodCallBack sdpCommonMethodCallBack) {
        byte[] sendDatas = UdpClientUtils.getData("UDP", InterfaceMethod.bjdxZongHeMethod(method,serviceName,content));
        // Builds the same payload as bjdxZongHeMethod but sends it through UdpCommonBThread, which
        // takes no port and receives serviceName and the callback.
        new  UdpCommonBThread(requestUrl,sendDatas,serviceName,sdpCommonMethodCallBack).start();
    }

    public static String getVersion() {
        LogUtils.d("AIS-SDP", "aisdp-sdk-version:"+"3.8.7.131");
        // The value is hard-coded and matches the one verifyV2 logs, and each call also writes it
        // to the debug log.
        return "3.8.7.131";

    }


    public static void verifyV3(String host,int port, String account, String requrl, String method, String header,int bodyType, Object authData,String function){
        // Starts the normal login with mode "thirdauth", with an SPA-encoded empty byte array as
        // the password and empty jsonStr, captcha and code. The third-party fields are set on
        // ExecutionMethod only after this call has already started the auth thread.
        verifyV2(host, port, account, UdpClientUtils.getDataStr("SPA", new byte[0]), "thirdauth", "", "", "",function);
        Map<String, Object> headers;
        // Null or empty header text yields an empty map, and malformed JSON is logged and also
        // replaced by an empty map, so a bad header never aborts the call.
        if (TextUtils.isEmpty(header)) {
            headers = new HashMap<>();
        } else {
            try {
                headers = JSONObject.parseObject(header, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("AIS-SDP", "verifyV3 解析header json 失败");
                headers = new HashMap<>();
            }
        }
        // A bodyType of 1 selects form encoding and any other value, such as 2 or 0, selects JSON;
        // either way this overwrites any Content-Type from the parsed header.
        if(bodyType==1){
            headers.put("Content-Type","application/x-www-form-urlencoded");
        }else{
            headers.put("Content-Type","application/json");
        }
        LogUtils.d("AIS-SDP","header:"+ JSONObject.toJSON(headers));

        ExecutionMethod.getInstance().setThirdAcct(account);
        ExecutionMethod.getInstance().setThirdRequrl(requrl);
        ExecutionMethod.getInstance().setThirdMethod(method);
        // The header is stored as the fastjson JSON form of the map, not as the map itself.
        ExecutionMethod.getInstance().setThirdHeader(JSONObject.toJSON(headers));
        ExecutionMethod.getInstance().setThirdAuthData(authData);
    }


    public static void proxyApi(String host,int port, String requrl, String method, String header,int bodyType, Object authData){
        // Works like verifyV3 but uses mode "proxyapi", an empty account and an empty function,
        // and clears thirdAcct to "" below.
        verifyV2(host, port, "", UdpClientUtils.getDataStr("SPA", new byte[0]), "proxyapi", "", "", "", "");
        Map<String, Object> headers;
        if (TextUtils.isEmpty(header)) {
            headers = new HashMap<>();
        } else {
            try {
                headers = JSONObject.parseObject(header, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("AIS-SDP", "proxyapi 解析header json 失败");
                headers = new HashMap<>();
            }
        }
        if(bodyType==1){
            headers.put("Content-Type","application/x-www-form-urlencoded");
        }else{
            headers.put("Content-Type","application/json");
        }
        LogUtils.d("AIS-SDP","header:"+ JSONObject.toJSON(headers));

        ExecutionMethod.getInstance().setThirdAcct("");
        ExecutionMethod.getInstance().setThirdRequrl(requrl);
        ExecutionMethod.getInstance().setThirdMethod(method);
        ExecutionMethod.getInstance().setThirdHeader(JSONObject.toJSON(headers));
        ExecutionMethod.getInstance().setThirdAuthData(authData);
    }



    /**
     * @param account 认证平台用户名
     * @param requrl  用户POST请求的REQURL
     * @param method  用户POST请求的请求方法头
     * @param type 请求类型：1：form方式提交；2：json方式提交；3：raw方式提交
     * @param data    用户请求的报文数据
     * @return 响应内容
     */
    public static String thirdAuthCheckCode(String account, String requrl, String method, int type, String data){
        String result = ControllerInterfaceV2.getInstance().thirdAuthCheckCode(account, requrl, method, type, data);
        // A null or empty result is returned as "", so callers never receive null.
        if(!TextUtils.isEmpty(result)){
            return result;
        }
        return "";
    }


    public static void checkpwd(String host,String username,String password,String code){
        // Delegates straight to ControllerInterfaceV2; unlike most methods above, this one starts
        // no thread here.
        ControllerInterfaceV2.getInstance().checkpwd(host, username, password,code);
    }

    public static void goldbankdelay(){
        // Has no parameters and delegates directly to the ControllerInterfaceV2 singleton.
        ControllerInterfaceV2.getInstance().goldbankdelay();
    }
}
