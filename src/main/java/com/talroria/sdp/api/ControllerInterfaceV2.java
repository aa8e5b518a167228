/*
 * A singleton facade over the controller connection. Almost every method builds a byte[] message
 * with InterfaceV2Method from its arguments, passed on unchanged, and sends it through the shared
 * ControllerThread.controllerHandler. Only thirdAuthCheckCode checks that the handler and its ctx
 * exist before sending. The others call sendMsg directly. thirdAuth, proxyApi and facematch call
 * InterfaceV2Method but send nothing from here. accountextension is static, so it works without
 * getInstance but uses the same shared handler.
 */
package com.talroria.sdp.api;

import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.util.InterfaceV2Method;

import java.util.List;
import java.util.Map;

/**
 * 控制器接口V2
 */
public class ControllerInterfaceV2 {

    private static ControllerInterfaceV2 controllerInterface;

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static ControllerInterfaceV2 getInstance() {
        if(controllerInterface == null) {
            controllerInterface = new ControllerInterfaceV2();
        }
        return controllerInterface;
    }


    /**
     * 连接服务器
     * @param account
     * @param authfactorType
     */
    public void challengeV2(String account,String authfactorType) {
        // The message is built before any use of the handler. If controllerHandler is null,
        // sendMsg fails with a NullPointerException after building.
        byte[] challengeV2 = InterfaceV2Method.challengeV2(account,authfactorType);
        ControllerThread.controllerHandler.sendMsg(challengeV2);
    }

    /**
     * 提交用户输入口令
     * @param account
     * @param spinner
     */
    public void otp(String account,String spinner) {
        // Sends the account together with the code the user entered.
        byte[] otp = InterfaceV2Method.otp(account,spinner);
        ControllerThread.controllerHandler.sendMsg(otp);
    }

    /**
     * sms and email follow the same account-plus-code shape as otp; only the message builder
     * differs.
     */
    public void sms(final String account, final String spinner) {
        byte[] sms = InterfaceV2Method.sms(account,spinner);
        ControllerThread.controllerHandler.sendMsg(sms);
    }

    public void email(final String account, final String spinner) {
        byte[] email = InterfaceV2Method.email(account,spinner);
        ControllerThread.controllerHandler.sendMsg(email);
    }

    /**
     * Differs from goldBank below only in letter case. This one sends just the account.
     */
    public void goldbank(final String account) {
        byte[] goldbank = InterfaceV2Method.goldbank(account);
        ControllerThread.controllerHandler.sendMsg(goldbank);
    }

    public void authorityresultV2(final String account) {
        byte[] authorityresultV2 = InterfaceV2Method.authorityresultV2(account);
        ControllerThread.controllerHandler.sendMsg(authorityresultV2);
    }

    public void accesspolicyV2() {
        byte[] accesspolicyV2 = InterfaceV2Method.accesspolicyV2();
        ControllerThread.controllerHandler.sendMsg(accesspolicyV2);
    }


    /**
     * The map goes to the builder as given, so its keys and value types are whatever
     * InterfaceV2Method.access expects.
     */
    public void access(Map<String, Object> map) {
        byte[] access = InterfaceV2Method.access(map);
        ControllerThread.controllerHandler.sendMsg(access);
    }


    /**
     * 绑定设备
     */
    public void devicebind() {
        byte[] devicebind = InterfaceV2Method.devicebind();
        ControllerThread.controllerHandler.sendMsg(devicebind);
    }

    public void onlineV2() {
        byte[] onlineV2 = InterfaceV2Method.onlineV2();
        ControllerThread.controllerHandler.sendMsg(onlineV2);
    }


    public void terminfo() {
        byte[] terminfo = InterfaceV2Method.terminfo();
        ControllerThread.controllerHandler.sendMsg(terminfo);
    }


    /**
     * Sends a resource array, a flag and a bank info string, unlike goldbank above, which takes
     * only the account.
     */
    public void goldBank(Object[] resources,boolean isBank, String bankInfo) {
        byte[] bytes = InterfaceV2Method.goldBank(resources,isBank,bankInfo);
        ControllerThread.controllerHandler.sendMsg(bytes);
    }

    public void goldBankVerifyV2() {
        byte[] goldBankVerifyV2 = InterfaceV2Method.goldBankVerifyV2();
        ControllerThread.controllerHandler.sendMsg(goldBankVerifyV2);
    }

    public void regainrspVerifyV2() {
        byte[] regainrspVerifyV2 = InterfaceV2Method.regainrspVerifyV2();
        ControllerThread.controllerHandler.sendMsg(regainrspVerifyV2);
    }

    public void devicebindcheck(String authfactor, String account, String spinner,String devicecode) {
        byte[] devicebindcheck = InterfaceV2Method.devicebindcheck(authfactor,account,spinner,devicecode);
        ControllerThread.controllerHandler.sendMsg(devicebindcheck);
    }

    public void thirdAuth() {
        // Any return value is ignored, and nothing is sent from this method.
        InterfaceV2Method.thirdAuth();
    }

    public void proxyApi() {
        // Calls proxyapi, lower-case, and sends nothing from here.
        InterfaceV2Method.proxyapi();
    }

    /**
     * Static, unlike its sibling accountextensioncheck, but it still depends on controllerHandler
     * having been set.
     */
    public static void accountextension(String account, String tokenid,String contenttype) {
        byte[] accountextension = InterfaceV2Method.accountextension(account,tokenid,contenttype);
        ControllerThread.controllerHandler.sendMsg(accountextension);
    }

    public void accountextensioncheck(String account, String tokenid,String tokencontent,String authfactortype) {
        byte[] accountextensioncheck = InterfaceV2Method.accountextensioncheck(account,tokenid,tokencontent,authfactortype);
        ControllerThread.controllerHandler.sendMsg(accountextensioncheck);
    }

    public String thirdAuthCheckCode(String tokenid, String requestid, String checkcode,int checkampt,Object checkuser) {
        // The message is built even when it cannot be sent.
        byte[] thirdauthcheckvcode = InterfaceV2Method.thirdAuthCheckCode(tokenid,requestid,checkcode,checkampt,checkuser);
        // Both the handler and its ctx must be non-null. Only then is the message sent, and an
        // empty string is returned. Otherwise the method returns the "server not connected"
        // message and sends nothing.
        if( ControllerThread.controllerHandler != null && ControllerThread.controllerHandler.ctx != null){
            ControllerThread.controllerHandler.sendMsg(thirdauthcheckvcode);
            return "";
        }else{
            return "服务器未连接";
        }
    }

    public void checkpwd(String authfactory, String result, String desctype,String desc) {
        byte[] checkpwd = InterfaceV2Method.checkpwd(authfactory,result,desctype,desc);
        ControllerThread.controllerHandler.sendMsg(checkpwd);
    }

    public void sendLog(String uprate, String dwrate) {
        byte[] sendlog = InterfaceV2Method.sendLog(uprate,dwrate);
        ControllerThread.controllerHandler.sendMsg(sendlog);
    }

    public void goldbankdelay() {
        byte[] goldbankdelay = InterfaceV2Method.goldbankdelay();
        ControllerThread.controllerHandler.sendMsg(goldbankdelay);
    }

    public void resgroup() {
        byte[] resgroup = InterfaceV2Method.resgroup();
        ControllerThread.controllerHandler.sendMsg(resgroup);
    }

    public void addcomres(String name, Object[] data) {
        byte[] addcomres = InterfaceV2Method.addcomres(name,data);
        ControllerThread.controllerHandler.sendMsg(addcomres);
    }

    public void slideshow() {
        byte[] slideshow = InterfaceV2Method.slideshow();
        ControllerThread.controllerHandler.sendMsg(slideshow);
    }

    /*申诉*/
    public void queryappealapplylist(final String account, final int appealapplytime, final int querytype){
        // The appeal query and its gold-bank counterpart, gbqueryappeallist, take the same
        // account, time and query-type arguments.
        byte[] queryappealapplylist = InterfaceV2Method.queryappealapplylist(account,appealapplytime,querytype);
        ControllerThread.controllerHandler.sendMsg(queryappealapplylist);
    }

    public void approveappealapply(final String account, List<String> list, final int approveresult){
        // The list and approve result go to the builder unchanged. The gold-bank version,
        // gbapproveappeal, has the same shape.
        byte[] approveappealapply = InterfaceV2Method.approveappealapply(account,list,approveresult);
        ControllerThread.controllerHandler.sendMsg(approveappealapply);
    }

    /*金库申诉*/
    public void gbqueryappeallist(final String account, final int appealapplytime, final int querytype){
        byte[] gbqueryappealapplylist = InterfaceV2Method.gbqueryappeallist(account,appealapplytime,querytype);
        ControllerThread.controllerHandler.sendMsg(gbqueryappealapplylist);
    }

    public void gbapproveappeal(final String account, List<String> list, final int approveresult){
        byte[] gbapproveappeal = InterfaceV2Method.gbapproveappeal(account,list,approveresult);
        ControllerThread.controllerHandler.sendMsg(gbapproveappeal);
    }

    /*人脸匹配*/
    public void facematch(String devicemode, String facetype, String verifycode, String cameracode,int angle) {
        // Delegates to faceauth; the method names differ. Nothing is sent from here.
        InterfaceV2Method.faceauth(devicemode,facetype,verifycode,cameracode,angle);
    }

    /*运营商*/
    public void challengeV2Simcard(final String account) {
        byte[] bytes = InterfaceV2Method.challengeV2Simcard(account);
        ControllerThread.controllerHandler.sendMsg(bytes);
    }


    /*短信限制*/
    public void ratelimit() {
        byte[] ratelimit = InterfaceV2Method.ratelimit();
        ControllerThread.controllerHandler.sendMsg(ratelimit);
    }

    public void creditdevice(int type, String timestamp, String random) {
        // creditdevice and creditdevicecheck both carry a timestamp and random string, passed
        // through exactly as given.
        byte[] creditdevice = InterfaceV2Method.creditdevice(type, timestamp, random);
        ControllerThread.controllerHandler.sendMsg(creditdevice);
    }


    public void creditdevicecheck(String timestamp, String random, String result,String desttag) {
        byte[] creditdevicecheck = InterfaceV2Method.creditdevicecheck(timestamp, random, result, desttag);
        ControllerThread.controllerHandler.sendMsg(creditdevicecheck);
    }
}
