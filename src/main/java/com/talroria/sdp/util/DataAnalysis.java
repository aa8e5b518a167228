/*
 * Decodes packets from the controller and routes each reply either to Android Handler messages or
 * to the next step of a multi-step exchange run through ExecutionMethod's shared instance. Each
 * packet has a four-byte header followed by JSON text. getData chooses the handling by command
 * code. Single-packet codes are parsed into CommonResultV2 before the switch. Resource lists,
 * gateway network data and management data may be split over several packets, so their text builds
 * up in per-kind buffers on the one shared instance until a final fragment arrives. Gateway
 * network data can start one GatewayThread per gateway and wait on a CountDownLatch before
 * reporting from the static counters.
 */
package com.talroria.sdp.util;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.talroria.sdp.api.ControllerInterface;
import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.thread.GatewayThread;
import com.talroria.sdp.vo.CommonResult;
import com.talroria.sdp.vo.CommonResultV2;
import com.talroria.sdp.vo.DataCenter;
import com.talroria.sdp.vo.NetworkInfo;
import com.talroria.sdp.vo.UserInfo;
import com.talroria.sdp.vo.VerifyV2;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * One shared instance holds the three fragment buffers. The static fields hold the gateway
 * connection counters that getData resets, sets and later reads.
 */
public class DataAnalysis {

    private final String TAG = "AIS-SDP";

    private String Tag = "DataAnalysis";

    /**
     * Shared instance created by getInstance. The fragment buffers live on it, so a split message
     * is only joined when all of its packets go through this same instance.
     */
    public static DataAnalysis dataAnalysis;

    public static Context context;

    /**
     * Holds resource-list (command 3) text across calls until a final fragment arrives. Each case
     * resets a buffer by assigning a new empty StringBuffer, not by clearing the old one.
     */
    private StringBuffer allRes = new StringBuffer(""); //自定义流量资源
    /**
     * Holds management-data (command 6) text across calls until the final fragment.
     */
    private StringBuffer allDevice = new StringBuffer(""); //设备列表
    /**
     * Holds gateway network (command 5) text across calls until the final fragment.
     */
    private StringBuffer allNetWork = new StringBuffer(""); //网关网络信息

    /**
     * Set to 0 and then incremented just before each GatewayThread starts, so while the nth
     * gateway is being started it holds n, counting from 1.
     */
    public static int GATEWAY_INDEX = 0;  //网关连接顺序标识
    /**
     * Set to the size of the gateway list before the threads start, and used as the
     * CountDownLatch's initial count.
     */
    public static int GATEWAY_NUM = 0;  // 网关连接总数
    /**
     * getData only sets this to 0 before the gateway threads start and reads it after they finish.
     * A value above 0 therefore comes from code that runs while getData waits.
     */
    public static int SUCCESS_NUM = 0;  // 成功连接网关数

    public static List<String> gatewaySuccess = new ArrayList<>();

    /**
     * Creates the instance on the first call and returns that same object afterwards, so buffered
     * fragments survive from one call to the next.
     */
    public static DataAnalysis getInstance() {
        if (dataAnalysis == null) {
            dataAnalysis = new DataAnalysis();
        }
        return dataAnalysis;
    }

    /**
     * 解析报文并处理响应数据
     * @param command 报文类型
     * @param content 原始报文，前4字节为报文头
     */
    public void getData(int command, byte[] content) {
        // Stays null for commands 3, 5 and 6, which parse their own text inside their cases.
        CommonResultV2 dataV2 = null;
        // A packet shorter than 4 bytes cannot hold the header, so it is logged and dropped. A
        // packet of exactly 4 bytes gives an empty body.
        if (content == null || content.length < 4) {
            LogUtils.e(TAG, "invalid packet length");
            return;
        }
        // Body after the header. For the fragmented commands it is allocated but not filled,
        // because they copy only payloadLength bytes themselves.
        byte[] realContent = new byte[content.length - 4];//实际数据
        // Every command except 3, 5 and 6 is treated as one whole JSON reply: the full rest of the
        // packet is decoded here. Codes with no case below, such as 2 or 4, are therefore logged
        // and parsed but cause nothing else.
        if (command != 3 &&
                command != 5 &&
                command != 6) {
            System.arraycopy(content, 4, realContent, 0, realContent.length);
            // new String(byte[]) decodes with the platform default charset. Unlike the fragmented
            // cases, the header's length field is not used here.
            String responseResult = new String(realContent);
            LogUtils.d(TAG, "CommonResultV2---str---:" + responseResult);
            dataV2 = JSONObject.parseObject(responseResult, CommonResultV2.class);
        }
        switch (command) {
            case 0: // 控制器保活
                System.out.println("---------LINK_LIVE_CONTROLLER----------");
                // Only keepalive replies with non-empty content are acted on. Content holds a
                // center array, and only its first entry is read. An empty array makes get(0)
                // throw IndexOutOfBoundsException out of getData.
                if (dataV2.getCommand().equals("keepalive")) {
                    if (!TextUtils.isEmpty(dataV2.getContent())) {
                        JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                        System.out.println("--:" + jsonObject.get("center"));
                        List<Map> dataStatusList = JSONArray.parseArray(jsonObject.get("center").toString(), Map.class);
                        Map map = dataStatusList.get(0);
                        String gwtype = map.get("gwtype").toString();
                        // Only a first entry whose gwtype is "AE" produces a message. Its status
                        // Boolean is posted to appHandler as GWSTATUS.
                        if (gwtype.equals("AE")) {
                            Boolean status = Boolean.valueOf((Boolean) map.get("status"));
                            Message message = new Message();
                            message.what = Constants.MethodCode.GWSTATUS;
                            message.obj = status;
                            CommonUtils.appHandler.sendMessage(message);
                        }
                    }
                }
                break;
            case 1: { // 控制器指令响应
                String response = dataV2.getResult();
                // Result "100" marks success. Any other result code is a failure, and the failure
                // is routed by the reply's command, mostly as an error message carrying the
                // reply's comment.
                if (!response.equals("100")) {
                    String comment = dataV2.getComment();
                    LogUtils.e(TAG, "ACCESS_KEY--ERR--:" + comment);
                    if (dataV2.getCommand().equals("access")) {
                        // An access failure whose comment is exactly "系统异常" is reported as "会话失效",
                        // and the VPN is closed through SDPService.closeVpn. Any other access
                        // failure passes its comment through unchanged.
                        if (("系统异常").equals(dataV2.getComment())) {
                            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.ACCESS_RESULT_ERROR, "会话失效"));
                            SDPService.closeVpn("hm");
                        } else {
                            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.ACCESS_RESULT_ERROR, dataV2.getComment()));
                        }
                    } else if (dataV2.getCommand().equals("onlineV2")) {
                        // A failing onlineV2 whose nextcmd is "active" is not reported. Instead,
                        // activation is requested with the stored VerifyV2 userid and the uuid
                        // from CommonUtils.
                        if ("active".equals(dataV2.getNextcmd())) {
                            ControllerInterface.active(ExecutionMethod.getInstance().getVerifyV2().getUserid(),
                                    CommonUtils.getUuid());//自动激活
                        } else {
                            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, comment));
                        }
                    } else if (dataV2.getCommand().equals("checkpwd")) {
                        // Within the failure branch, checkpwd with result "110" reads a captcha
                        // field from content and sends it to PushHandler as NEED_CAPTCHA, then
                        // returns at once. Any other checkpwd failure becomes SESSION_AUTH_ERR.
                        if (dataV2.getResult().equals("110")) {
                            JSONObject json = JSONObject.parseObject(dataV2.getContent());
                            String captcha = json.getString("captcha");//截图
                            Message msg = new Message();
                            msg.what = Constants.MethodCode.NEED_CAPTCHA;
                            msg.obj = captcha;
                            CommonUtils.PushHandler.sendMessage(msg);
                            return;
                        } else {
                            CommonUtils.PushHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.SESSION_AUTH_ERR, comment));
                        }
                    } else if (dataV2.getCommand().equals("proxyapi")) {
                        // A failing proxyapi or thirdauth first closes the controller channel
                        // context, but only when both the handler and its ctx exist. It then
                        // reports AUTH_ERR_CODE.
                        if (ControllerThread.controllerHandler != null && ControllerThread.controllerHandler.ctx != null) {
                            ControllerThread.controllerHandler.ctx.close();//关闭channelHandlerContext
                        }
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, comment));
                    } else if (dataV2.getCommand().equals("thirdauth")) {
                        if (ControllerThread.controllerHandler != null && ControllerThread.controllerHandler.ctx != null) {
                            ControllerThread.controllerHandler.ctx.close();//关闭channelHandlerContext
                        }
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, comment));
                    } else if (dataV2.getCommand().equals("goldbank")) {
                        // Failures for goldbank and facematch go to tabHandler. The other failures
                        // go to appHandler, except checkpwd, which uses PushHandler.
                        CommonUtils.tabHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.GOLD_BANK_DELAY_ERROR, comment));
                    } else if (dataV2.getCommand().equals("queryappealapplylist")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.QUERY_APPEAL_APPLY_LIST_ERROR, comment));
                    } else if (dataV2.getCommand().equals("approveappealapply")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.APPROVE_APPEAL_APPLY_ERROR, comment));
                    } else if (dataV2.getCommand().equals("gbqueryapplylist")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.GB_QUERY_APPEAL_LIST_ERROR, comment));
                    } else if (dataV2.getCommand().equals("gbapproveapply")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.GB_APPROVE_APPEAL_ERROR, comment));
                    } else if (dataV2.getCommand().equals("facematch")) {
                        CommonUtils.tabHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.FACE_MATCH_ERROR, comment));
                    } else if (dataV2.getCommand().equals("scanqrcode")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.SCANQRCODE_ERROR, comment));
                    } else {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_ERR_CODE, comment));
                    }
                } else if (dataV2.getResult().equals("100")) {
                    if (dataV2.getCommand().equals("active")) {
                        // The content is posted as a parsed JSONObject on appHandler with what set
                        // to 8005.
                        JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                        Message message = new Message();
                        message.what = 8005;
                        message.obj = jsonObject;
                        CommonUtils.appHandler.sendMessage(message);
                    }
                    if (dataV2.getCommand().equals("online") || dataV2.getCommand().equals("challenge")) {
                        // The username is taken from ExecutionMethod, not from the reply. The user
                        // info is then persisted as JSON through CommonUtils.setUserInfo, and the
                        // same object is passed to ControllerInterface.network.
                        UserInfo userInfo = JSONObject.parseObject(dataV2.getContent(), UserInfo.class);
                        userInfo.setUsername(ExecutionMethod.getInstance().getUsername());
                        CommonUtils.setUserInfo(JSONObject.toJSONString(userInfo));
                        ControllerInterface.network(userInfo);
                    }
                    // On success only AUTHORITY_SUCCESS is posted, with no obj attached.
                    if (dataV2.getCommand().equals("authority")) {
                        System.out.println("MethodConstants.AUTHORITY-----:" + dataV2.getComment());
                        if (!dataV2.getResult().equals("100")) {
                            String comment = dataV2.getComment();
                            Message message = new Message();
                            message.what = Constants.MethodCode.AUTHORITY_ERROR;
                            message.obj = comment;
                            CommonUtils.appHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = Constants.MethodCode.AUTHORITY_SUCCESS;
                            CommonUtils.appHandler.sendMessage(message);
                        }
                    }
                    if (dataV2.getCommand().equals("accesspolicyV2")) {
                        JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                        // check is read as a raw list. fastjson returns a JSONArray, which
                        // implements List, so its element types are not checked here.
                        List<String> mapList = (List<String>) jsonObject.get("check");
                        ExecutionMethod.getInstance().setCheck(mapList);
                        // The disposal flag set by the "disposal" success block makes a re-fetched
                        // policy update only the check list. The flag is then cleared, and
                        // exMethod is not called for that one reply.
                        if (!ExecutionMethod.getInstance().isDisposal()) {
                            ExecutionMethod.getInstance().setCurrentObj(dataV2);
                            ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                            ExecutionMethod.getInstance().exMethod(8015, "");
                        } else {
                            ExecutionMethod.getInstance().setDisposal(false);
                        }
                    }
                    if (dataV2.getCommand().equals("access")) {
                        JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                        String action = jsonObject.getString("action");
                        // Only the actions "pass" and "challenge" continue the exchange. A
                        // non-empty multiauth value is copied into the stored VerifyV2 first, so
                        // it is in place when exMethod runs.
                        if (action.equals("pass") || action.equals("challenge")) {
                            if (jsonObject.get("multiauth") != null) {
                                String multiauth = jsonObject.getString("multiauth");
                                if (!TextUtils.isEmpty(multiauth)) {
                                    ExecutionMethod.getInstance().getVerifyV2().setMultiauth(multiauth);
                                }
                            }
                            // Shared sequence for most multi-step commands in this branch: store
                            // this reply as the current object, store its nextcmd, and only then
                            // call exMethod(8015, "").
                            ExecutionMethod.getInstance().setCurrentObj(dataV2);
                            ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                            ExecutionMethod.getInstance().exMethod(8015, "");
                        } else {
                            // Any other action still records nextcmd, then posts ACCESS_ERROR with
                            // the raw content text rather than the comment.
                            ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.ACCESS_ERROR, dataV2.getContent()));
                        }
                    }
                    if (dataV2.getCommand().equals("devicebind")) {
                        ExecutionMethod.getInstance().setCurrentObj(dataV2);
                        ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                        ExecutionMethod.getInstance().exMethod(8015, "");
                    }
                    if (dataV2.getCommand().equals("onlineV2")) {
                        // When the comment is "active", nothing is parsed from content. A UserInfo
                        // is built from the stored VerifyV2 userid and refreshkey plus the
                        // username, persisted, and activation is requested.
                        if (dataV2.getComment().equals("active")) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserid(ExecutionMethod.getInstance().getVerifyV2().getUserid());
                            userInfo.setUsername(ExecutionMethod.getInstance().getUsername());
                            userInfo.setRefreshkey(ExecutionMethod.getInstance().getVerifyV2().getRefreshkey());
                            CommonUtils.setUserInfo(JSONObject.toJSONString(userInfo));
                            ControllerInterface.active(ExecutionMethod.getInstance().getVerifyV2().getUserid(), CommonUtils.getUuid());//自动激活
                        } else {
                            UserInfo userInfo = JSONObject.parseObject(dataV2.getContent(), UserInfo.class);
                            userInfo.setUsername(ExecutionMethod.getInstance().getUsername());
                            // The gold bank expiry is copied only when it is non-empty, so an
                            // empty value keeps whatever ExecutionMethod already holds.
                            if (!TextUtils.isEmpty(userInfo.getGoldbankexpiretime())) {
                                ExecutionMethod.getInstance().goldBankExpireTime = userInfo.getGoldbankexpiretime();
                            }
                            CommonUtils.setUserInfo(JSONObject.toJSONString(userInfo));
                            ControllerInterface.network(userInfo);
                        }
                    }
                    // Handled like an accepted access reply, but without checking an action field.
                    if (dataV2.getCommand().equals("challengeV2")) {
                        JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                        if (jsonObject.get("multiauth") != null) {
                            String multiauth = jsonObject.getString("multiauth");
                            if (!TextUtils.isEmpty(multiauth)) {
                                ExecutionMethod.getInstance().getVerifyV2().setMultiauth(multiauth);
                            }
                        }
                        ExecutionMethod.getInstance().setCurrentObj(dataV2);
                        ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                        ExecutionMethod.getInstance().exMethod(8015, "");
                    }
                    // challengeV2Simcard, otp, sms and email need no parsing here. Each only goes
                    // through the store-then-exMethod(8015) sequence.
                    if (dataV2.getCommand().equals("challengeV2Simcard")) {
                        ExecutionMethod.getInstance().setCurrentObj(dataV2);
                        ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                        ExecutionMethod.getInstance().exMethod(8015, "");
                    }
                    if (dataV2.getCommand().equals("otp")) {
                        ExecutionMethod.getInstance().setCurrentObj(dataV2);
                        ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                        ExecutionMethod.getInstance().exMethod(8015, "");
                    }
                    if (dataV2.getCommand().equals("sms")) {
                        ExecutionMethod.getInstance().setCurrentObj(dataV2);
                        ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                        ExecutionMethod.getInstance().exMethod(8015, "");
                    }
                    if (dataV2.getCommand().equals("email")) {
                        ExecutionMethod.getInstance().setCurrentObj(dataV2);
                        ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                        ExecutionMethod.getInstance().exMethod(8015, "");
                    }
                    if (dataV2.getCommand().equals("disposal")) {
                        JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                        String action = jsonObject.getString("action");
                        // Action "accesspolicyV2" sets the disposal flag before asking the
                        // controller for the access policy again. The accesspolicyV2 block above
                        // reads that flag and clears it. Any other action sends the content to
                        // PushHandler as DISPOSAL.
                        if (action.equals("accesspolicyV2")) {
                            ExecutionMethod.getInstance().setDisposal(true);//通知处理重新获取访问列表
                            ControllerInterfaceV2.getInstance().accesspolicyV2();
                        } else {
                            CommonUtils.PushHandler.sendMessage(CommonUtils.getMessage(Constants.MethodCode.DISPOSAL, dataV2.getContent()));
                        }
                    }
                    if (dataV2.getCommand().equals("scanqrcode")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.MethodCode.SCANQRCODE, dataV2.getContent()));
                    }
                    if (dataV2.getCommand().equals("goldbank")) {
                        // A goldbank reply with a nextcmd continues the exchange. Without one, the
                        // content is posted to tabHandler as GOLD_BANK_DELAY_SUCCESS.
                        if (!TextUtils.isEmpty(dataV2.getNextcmd())) {
                            ExecutionMethod.getInstance().setCurrentObj(dataV2);
                            ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                            ExecutionMethod.getInstance().exMethod(8015, "");
                        } else {
                            CommonUtils.tabHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.GOLD_BANK_DELAY_SUCCESS, dataV2.getContent()));
                        }
                    }
                    if (dataV2.getCommand().equals("verifyV2")) {
                        JSONObject json = JSONObject.parseObject(dataV2.getContent());
                        // With nextcmd "goldbank", only the account list in content is kept on the
                        // stored VerifyV2. The current object is not replaced before exMethod
                        // runs. In both paths regain is set to false.
                        if (dataV2.getNextcmd().equals("goldbank")) {
                            List<Map<String, Object>> apmainacctlist = json.getObject("apmainacctlist", List.class);
                            VerifyV2 verifyV2 = ExecutionMethod.getInstance().getVerifyV2();
                            verifyV2.setApmainacctlist(apmainacctlist);
                            verifyV2.setRegain(false);
                            ExecutionMethod.getInstance().setNextcmd("goldbank");
                        } else {
                            // Otherwise content is parsed as a VerifyV2. Its data and refreshkey
                            // are copied into ExecutionMethod and its stored VerifyV2, and no
                            // other fields are taken from it.
                            VerifyV2 verifyV2CallBack = JSONObject.parseObject(dataV2.getContent(), VerifyV2.class);
                            ExecutionMethod.getInstance().setData(verifyV2CallBack.getData());
                            VerifyV2 verifyV2 = ExecutionMethod.getInstance().getVerifyV2();
                            verifyV2.setRegain(false);
                            verifyV2.setRefreshkey(verifyV2CallBack.getRefreshkey());
                            ExecutionMethod.getInstance().setCurrentObj(dataV2);
                            ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                        }
                        ExecutionMethod.getInstance().exMethod(8015, "");
                    }
                    if (dataV2.getCommand().equals("thirdauth")) {
                        JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                        // The data, header and httpstatuscode fields of the proxied response are
                        // stored before the next step. thirdauthcheckcode and proxyapi store the
                        // same three fields below.
                        ExecutionMethod.getInstance().setProxyData(jsonObject.get("data"));
                        ExecutionMethod.getInstance().setProxyHeader(jsonObject.getString("header"));
                        ExecutionMethod.getInstance().setProxyStatusCode(jsonObject.getString("httpstatuscode"));
                        // If nextcmd is not "thirdauthcheckcode", the exchange continues and any
                        // non-null content is also posted as THIRD_AUTH_SUCCESS_DATA. If it is
                        // "thirdauthcheckcode", only NEED_SECOND_AUTH is posted, with an empty
                        // string.
                        if (!dataV2.getNextcmd().equals("thirdauthcheckcode")) {
                            ExecutionMethod.getInstance().setCurrentObj(dataV2);
                            ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                            ExecutionMethod.getInstance().exMethod(8015, "");
                            if (dataV2.getContent() != null) {
                                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.THIRD_AUTH_SUCCESS_DATA, dataV2.getContent()));
                            }
                        } else {
                            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.NEED_SECOND_AUTH, ""));
                        }
                    }
                    if (dataV2.getCommand().equals("thirdauthcheckcode")) {
                        JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                        ExecutionMethod.getInstance().setProxyData(jsonObject.get("data"));
                        ExecutionMethod.getInstance().setProxyHeader(jsonObject.getString("header"));
                        ExecutionMethod.getInstance().setProxyStatusCode(jsonObject.getString("httpstatuscode"));
                        ExecutionMethod.getInstance().setCurrentObj(dataV2);
                        ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                        ExecutionMethod.getInstance().exMethod(8015, "");
                    }
                    if (dataV2.getCommand().equals("proxyapi")) {
                        JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                        ExecutionMethod.getInstance().setProxyData(jsonObject.get("data"));
                        ExecutionMethod.getInstance().setProxyHeader(jsonObject.getString("header"));
                        ExecutionMethod.getInstance().setProxyStatusCode(jsonObject.getString("httpstatuscode"));
                        //执行退出逻辑
                        if (ControllerThread.controllerHandler != null && ControllerThread.controllerHandler.ctx != null) {
                            // LOGIN_OUT is set to true just before the context is closed, and only
                            // when a context exists. The data is posted as PROXYAPI in either
                            // case.
                            ExecutionMethod.getInstance().LOGIN_OUT = true;
                            ControllerThread.controllerHandler.ctx.close();//关闭channelHandlerContext
                        }
                        LogUtils.d(TAG, "proxyapi--interface--data:" + jsonObject.get("data"));
                        Message message = new Message();
                        message.what = Constants.MethodCode.PROXYAPI;
                        message.obj = jsonObject.get("data");
                        CommonUtils.appHandler.sendMessage(message);
                    }
                    if (dataV2.getCommand().equals("checkpwd")) {
                        CommonUtils.PushHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.SESSION_AUTH_SUCCESS, dataV2.getContent()));
                    }
                    // A goldbankdelay reply with an empty nextcmd does nothing. Otherwise its
                    // content is stored as gold bank data and exMethod is called with 8020 instead
                    // of 8015.
                    if (dataV2.getCommand().equals("goldbankdelay")) {
                        if (!TextUtils.isEmpty(dataV2.getNextcmd())) {
                            ExecutionMethod.getInstance().setGoldBankData(dataV2.getContent());
                            ExecutionMethod.getInstance().setNextcmd(dataV2.getNextcmd());
                            ExecutionMethod.getInstance().exMethod(8020, "");
                        }
                    }
                    // Success for the two list queries posts content, while the two approvals and
                    // facematch post the comment.
                    if (dataV2.getCommand().equals("queryappealapplylist")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.QUERY_APPEAL_APPLY_LIST_SUCCESS, dataV2.getContent()));
                    }
                    if (dataV2.getCommand().equals("approveappealapply")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.APPROVE_APPEAL_APPLY_SUCCESS, dataV2.getComment()));
                    }
                    if (dataV2.getCommand().equals("gbqueryapplylist")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.GB_QUERY_APPEAL_LIST_SUCCESS, dataV2.getContent()));
                    }
                    if (dataV2.getCommand().equals("gbapproveapply")) {
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.GB_APPROVE_APPEAL_SUCCESS, dataV2.getComment()));
                    }
                    if (dataV2.getCommand().equals("facematch")) {
                        CommonUtils.tabHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.FACE_MATCH_SUCCESS, dataV2.getComment()));
                    }
                }
                break;
            }
            case 3: { // 资源列表
                CommonResult dataR = null;
                // Number of body bytes to copy, bounded by payloadLength so that arraycopy cannot
                // read past the packet.
                int length = payloadLength(content);
                // The characters at positions 6 and 7 of the bit string that CommonUtils.byteToBit
                // gives for the first header byte. When both are '1', the piece is appended and
                // parsing waits for more packets. Any other pair marks the final piece.
                String flagBits = CommonUtils.byteToBit(content[0]);
                String six = String.valueOf(flagBits.charAt(6));
                String seven = String.valueOf(flagBits.charAt(7));
                if (six.equals("1") && seven.equals("1")) {
                    byte[] result = new byte[length];
                    System.arraycopy(content, 4, result, 0, result.length);
                    String resStr = new String(result);
                    // The buffer is reset when the last fragment arrives, whatever its command.
                    allRes.append(resStr);

                } else {
                    byte[] result = new byte[length];
                    System.arraycopy(content, 4, result, 0, result.length);
                    String resStr = new String(result);
                    allRes.append(resStr);
                    String allText = allRes.toString();
                    LogUtils.d(TAG, "resStr--commonResult--" + allText);
                    // Cleared before parsing, so text that fails to parse does not prefix the next
                    // message.
                    allRes = new StringBuffer("");
                    dataR = JSONObject.parseObject(allText, CommonResult.class);
                }
                // dataR is still null after a non-final fragment, so nothing below runs until the
                // last piece arrives.
                if (dataR != null) {
                    // For resource and resgroup, only the services or resgroups field of content
                    // is posted, as a string.
                    if (dataR.getCommand().equals("resource")) {
                        JSONObject jsonObject = JSONObject.parseObject(dataR.getContent());
                        String str = jsonObject.getString("services");
                        Message message = new Message();
                        message.what = Constants.MethodCode.RESOURCE;
                        message.obj = str;
                        CommonUtils.appHandler.sendMessage(message);
                        allRes = new StringBuffer("");
                    }
                    if (dataR.getCommand().equals("resgroup")) {
                        JSONObject jsonObject = JSONObject.parseObject(dataR.getContent());
                        String str = jsonObject.getString("resgroups");
                        Message message = new Message();
                        message.what = Constants.MethodCode.RES_GROUP;
                        message.obj = str;
                        CommonUtils.appHandler.sendMessage(message);
                        allRes = new StringBuffer("");
                    }
                    // addcomres is accepted but only resets the buffer. Commands not listed here
                    // are parsed and then ignored.
                    if (dataR.getCommand().equals("addcomres")) {

                        allRes = new StringBuffer("");
                    }
                }
                break;
            }
            case 5: { // 网关网络信息
                CommonResult dataR = null;
                int length = payloadLength(content);
                String flagBits = CommonUtils.byteToBit(content[0]);
                String six = String.valueOf(flagBits.charAt(6));
                String seven = String.valueOf(flagBits.charAt(7));
                // Unlike command 3, a non-final fragment leaves the switch here directly.
                if (six.equals("1") && seven.equals("1")) {
                    byte[] result = new byte[length];
                    System.arraycopy(content, 4, result, 0, result.length);
                    String resStr = new String(result);
                    allNetWork.append(resStr);
                    break;//等待后续分片
                } else {
                    byte[] result = new byte[length];
                    System.arraycopy(content, 4, result, 0, result.length);
                    String resStr = new String(result);
                    allNetWork.append(resStr);
                    String allText = allNetWork.toString();
                    // The buffer is cleared before parsing, so a parse or handler failure below
                    // does not leave stale fragments behind.
                    allNetWork = new StringBuffer("");
                    dataR = JSONObject.parseObject(allText, CommonResult.class);
                    LogUtils.d(TAG, "Network---:" + allText);
                }

                // A ratelimit reply changes only the rate settings. It does not touch routes,
                // gateways or threads.
                if (dataR.getCommand().equals("ratelimit")) {
                    JSONObject jsonObject = JSONObject.parseObject(dataR.getContent());
                    // The switch value is stored whether it is true or false. When it is false,
                    // uprate and dwrate keep any values they had before.
                    boolean switchPolicy = jsonObject.getBoolean("switch");
                    LogUtils.d(TAG, "policySwitch--:" + switchPolicy);
                    ExecutionMethod.getInstance().policySwitch = switchPolicy;
                    if (switchPolicy) {//开启策略
                        if (jsonObject.get("limits") != null) {
                            Object limits = jsonObject.get("limits");
                            JSONArray jsonArray = JSONArray.parseArray(limits.toString());
                            if (jsonArray != null && jsonArray.size() > 0) {
                                // Each limit entry is checked in turn, and a later entry
                                // overwrites an earlier one. A rate below 16, or a missing rate
                                // (getIntValue gives 0), is skipped. Example:
                                // [{uprate:8,dwrate:32},{uprate:64}] leaves uprate 64 and dwrate
                                // 32.
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject limit = jsonArray.getJSONObject(i);
                                    int uprate = limit.getIntValue("uprate");
                                    if (uprate >= 16) {
                                        ExecutionMethod.getInstance().uprate = uprate;
                                    }
                                    int dwrate = limit.getIntValue("dwrate");
                                    if (dwrate >= 16) {
                                        ExecutionMethod.getInstance().dwrate = dwrate;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // routeList and dnsList are replaced on every network message.
                    ExecutionMethod.getInstance().routeList = new ArrayList<>();
                    // These two lists are filled only on the path that starts gateway threads. On
                    // the AE, socks and VPN-in-use paths they stay empty.
                    ExecutionMethod.getInstance().dnsList = new ArrayList<>();
                    List<NetworkInfo> networkInfoList = JSONObject.parseArray(dataR.getContent(), NetworkInfo.class);
                    // The raw network JSON is stored before the empty-list check, so even an empty
                    // list is saved.
                    CommonUtils.setNetwork(dataR.getContent());//存储网关信息
                    if (networkInfoList != null && networkInfoList.size() > 0) {
                        // isAE becomes true if any entry has gwtype "AE". Entries with a null
                        // gwtype are skipped.
                        boolean isAE = false;
                        for (NetworkInfo networkInfo : networkInfoList) {
                            String gwtype = networkInfo.getGwtype();
                            if (gwtype != null && gwtype.equals("AE")) {
                                isAE = true;
                            }
                        }
                        ExecutionMethod.getInstance().setAE(isAE);
                        LogUtils.d(TAG, "isSocks-------:" + ExecutionMethod.getInstance().isSocks());
                        // In AE or socks mode, success is reported at once and no gateway threads
                        // are started. Socks mode also resets LOGIN_OUT to false.
                        if (isAE || ExecutionMethod.getInstance().isSocks()) {
                            CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.SUCCESS, "认证成功"));
                            if (ExecutionMethod.getInstance().isSocks()) {
                                ExecutionMethod.getInstance().LOGIN_OUT = false;
                            }
                        } else {
                            // If CommonUtils reports a VPN already in use, authentication is
                            // reported as successful and no gateways are connected.
                            if (CommonUtils.vpnInUse()) {
                                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_SUCCESS_VPN_ISUSE, "认证成功,vpn通道已存在"));
                            } else {
                                // The counters and vaddrList are shared with the gateway threads, so
                                // they are reset before any thread starts.
                                SUCCESS_NUM = 0;
                                // vaddrList is checked after the wait below, so it has to start
                                // out empty for each round.
                                ExecutionMethod.getInstance().vaddrList = new ArrayList<>();
                                GATEWAY_NUM = 0;
                                GATEWAY_INDEX = 0;
                                CommonUtils.setNetworkConfigs(dataR.getContent());//存储网关配置信息
                                ExecutionMethod.getInstance().dataCenters = new ArrayList<>();
                                for (NetworkInfo networkInfo : networkInfoList) {
                                    ExecutionMethod.getInstance().routeList.add(networkInfo.getRoutes());
                                    ExecutionMethod.getInstance().dnsList.add(networkInfo.getDnses());
                                    //填充网关信息，应用界面使用
                                    DataCenter dataCenter = new DataCenter();
                                    dataCenter.setName(networkInfo.getGwname());
                                    dataCenter.setIp(networkInfo.getGwhost());
                                    dataCenter.setStatus(0);
                                    ExecutionMethod.getInstance().dataCenters.add(dataCenter);
                                }
                                CommonUtils.dataHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.REFRESH_CENTER_STATUS, "刷新中心连接状态"));
                                GATEWAY_NUM = networkInfoList.size();
                                // The latch starts at the number of gateways, so await returns
                                // only after that many countDown calls, or when this thread is
                                // interrupted.
                                CountDownLatch countDownLatch = new CountDownLatch(GATEWAY_NUM);
                                ExecutionMethod.getInstance().sockets = new ArrayList<>();
                                for (NetworkInfo networkInfo : networkInfoList) {//连接网关
                                    GATEWAY_INDEX++;
                                    // The gwport and kport strings go through Integer.valueOf. A
                                    // non-numeric value throws NumberFormatException out of
                                    // getData, and gateways later in the list are then never
                                    // started.
                                    new GatewayThread(ExecutionMethod.getInstance().getContext(), networkInfo.getGwhost(), Integer.valueOf(networkInfo.getGwport()),
                                            countDownLatch, Integer.valueOf(networkInfo.getKport())).start();
                                    try {
                                        // Thread starts are spaced one second apart on the calling
                                        // thread. With three gateways, the loop alone takes about
                                        // three seconds before the wait begins.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {//阻塞等待全部网关线程执行完毕
                                    // The await has no timeout and blocks the thread that called
                                    // getData. An interrupt is logged and the code goes straight
                                    // on to the result check.
                                    countDownLatch.await();
                                } catch (InterruptedException e) {
                                    LogUtils.e(TAG, "countDownLatch exception :" + e.getMessage());
                                }
                                LogUtils.d(TAG, "countDownLatch done");
                                try {
                                    // A further half-second pause before SUCCESS_NUM and vaddrList
                                    // are read.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                LogUtils.d(TAG, "SUCCESS_NUM---:" + SUCCESS_NUM);
                                // No successful gateway gives DISCONNECT. At least one success
                                // with an empty vaddrList gives ERROR_CODE. Otherwise SUCCESS is
                                // posted. Example: three gateways, two successes and two addresses
                                // give SUCCESS.
                                if (SUCCESS_NUM <= 0) {//网关连接失败
                                    CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.DISCONNECT, "网关连接失败"));
                                } else {
                                    if (ExecutionMethod.getInstance().vaddrList.size() == 0) {
                                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.ERROR_CODE, "获取虚拟IP错误"));
                                    } else {
                                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.SUCCESS, "认证成功"));
                                    }

                                }
                            }
                        }
                    } else {
                        // A null or empty gateway list is reported as AUTHORITY_ERROR with a fixed
                        // text, and no connection is tried.
                        Message message = new Message();
                        message.what = Constants.MethodCode.AUTHORITY_ERROR;
                        message.obj = "网关信息为空，无法连接网关";
                        CommonUtils.appHandler.sendMessage(message);
                    }
                }
                break;
            }
            case 6: { // 管理数据
                CommonResultV2 deviceResult = null;
                int length = payloadLength(content);
                String flagBits = CommonUtils.byteToBit(content[0]);
                String six = String.valueOf(flagBits.charAt(6));
                String seven = String.valueOf(flagBits.charAt(7));

                // Same rule as commands 3 and 5: both flag characters '1' means more pieces
                // follow, so only the final piece is parsed.
                if (six.equals("1") && seven.equals("1")) {
                    byte[] result = new byte[length];
                    System.arraycopy(content, 4, result, 0, result.length);
                    String resStr = new String(result);
                    allDevice.append(resStr);
                } else {
                    // One Message is filled in by the branches below and sent once at the end. A
                    // successful command not listed below is still sent, with what left at 0 and
                    // no obj.
                    Message message = new Message();
                    byte[] result = new byte[length];
                    System.arraycopy(content, 4, result, 0, result.length);
                    String resStr = new String(result);
                    allDevice.append(resStr);
                    String allText = allDevice.toString();
                    LogUtils.d(TAG, "MANAGEMENT_DATA--:" + allText);
                    // Cleared before parsing, so a failed message does not prefix the next one.
                    allDevice = new StringBuffer("");
                    deviceResult = JSONObject.parseObject(allText, CommonResultV2.class);
                    // The "100" comparison is written with the literal first, so a null result is
                    // treated as a failure rather than throwing.
                    if ("100".equals(deviceResult.getResult())) {
                        if (deviceResult.getCommand().equals("devicelist")) {
                            message.what = Constants.MethodCode.DEVICE_LIST;
                            message.obj = deviceResult.getContent();
                        } else if (deviceResult.getCommand().equals("offline")) {
                            message.what = Constants.MethodCode.OFFLINE;
                        } else if (deviceResult.getCommand().equals("devicebind")) {
                            message.what = Constants.MethodCode.DEVICE_BIND;
                            message.obj = deviceResult.getContent();
                        } else if (deviceResult.getCommand().equals("modifypwd")) {
                            message.what = Constants.MethodCode.MODIFY_PWD;
                        } else if (deviceResult.getCommand().equals("devicebindcheck")) {
                            message.what = Constants.MethodCode.DEVICEBINDCHECK;
                        } else if (deviceResult.getCommand().equals("accountextension")) {
                            message.what = Constants.MethodCode.ACCOUNTEXTENSION;
                            message.obj = deviceResult.getContent();
                        } else if (deviceResult.getCommand().equals("accountextensioncheck")) {
                            message.what = Constants.MethodCode.ACCOUNTEXTENSIONCHECK;
                        } else if (deviceResult.getCommand().equals("slideshow")) {
                            // For slideshow, only the slideshow field of the content is posted.
                            JSONObject jsonObject = JSONObject.parseObject(deviceResult.getContent());
                            String slideShow = jsonObject.getString("slideshow");
                            message.what = Constants.MethodCode.SLIDE_SHOW;
                            message.obj = slideShow;
                        } else if (deviceResult.getCommand().equals("creditdevice")) {
                            // creditdevice with nextcmd "creditdevicecheck" asks for a further
                            // check. Any other nextcmd means the device credit succeeded. Both
                            // post the content.
                            if (deviceResult.getNextcmd().equals("creditdevicecheck")) {
                                message.what = Constants.MethodCode.NEED_CREDIT_DEVICE_CHECK;
                                message.obj = deviceResult.getContent();
                            } else {
                                message.what = Constants.MethodCode.CREDIT_DEVICE_SUCCESS;
                                message.obj = deviceResult.getContent();
                            }
                        } else if (deviceResult.getCommand().equals("creditdevicecheck")) {
                            message.what = Constants.MethodCode.CREDIT_DEVICE_CHECK_SUCCESS;
                        }
                    } else {
                        // A failing slideshow posts SLIDE_SHOW_ERR with no text. Any other failure
                        // posts MANAGEMENT_DATA_ERR with the comment.
                        if (deviceResult.getCommand().equals("slideshow")) {
                            message.what = Constants.MethodCode.SLIDE_SHOW_ERR;
                        } else {
                            message.what = Constants.MethodCode.MANAGEMENT_DATA_ERR;
                            message.obj = deviceResult.getComment();
                        }
                    }
                    // Any exception thrown while sending, such as from a null appHandler, is
                    // printed and not passed on.
                    try {
                        CommonUtils.appHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 7: { // 推送消息
                // Every command-7 push goes to PushHandler. For offline, only the message field of
                // the content is passed.
                if (dataV2.getCommand().equals("offline")) {
                    String offlineMessage = JSONObject.parseObject(dataV2.getContent()).getString("message");
                    CommonUtils.PushHandler.sendMessage(CommonUtils.getMessage(Constants.MethodCode.PUSH_MESSAGE_OFFLINE, offlineMessage));
                }
                if (dataV2.getCommand().equals("disposal")) {
                    JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                    if (!TextUtils.isEmpty(jsonObject.getString("action"))) {
                        String action = jsonObject.getString("action");
                        String errmsg = jsonObject.getString("errmsg");
                        // For disposal, only a non-empty action equal to "offline" is acted on,
                        // and it forwards errmsg. Other actions are ignored.
                        if (action.equals("offline")) {
                            CommonUtils.PushHandler.sendMessage(CommonUtils.getMessage(Constants.MethodCode.DISPOSAL, errmsg));
                        }
                    }
                }
                if (dataV2.getCommand().equals("pushmessage")) {
                    JSONObject jsonObject = JSONObject.parseObject(dataV2.getContent());
                    // For pushmessage, only a nextcmd of checkpwd or goldbankdelay leads to a
                    // message. checkpwd passes the nextcmd text itself, while goldbankdelay passes
                    // the push's message field.
                    if (!TextUtils.isEmpty(jsonObject.getString("nextcmd"))) {
                        String nextcmd = jsonObject.getString("nextcmd");
                        if (nextcmd.equals("checkpwd")) {
                            CommonUtils.PushHandler.sendMessage(CommonUtils.getMessage(Constants.MethodCode.NEED_CHECK_PWD, nextcmd));
                        }
                        if (nextcmd.equals("goldbankdelay")) {
                            String pushMessage = jsonObject.getString("message");
                            CommonUtils.PushHandler.sendMessage(CommonUtils.getMessage(Constants.MethodCode.NEED_GOLD_BANK_DELAY, pushMessage));
                        }
                    }
                }
                // faceauth and goldbankdelayresult forward the raw content unchanged.
                if (dataV2.getCommand().equals("faceauth")) {
                    CommonUtils.PushHandler.sendMessage(CommonUtils.getMessage(Constants.MethodCode.FACEMATCH, dataV2.getContent()));
                }
                if (dataV2.getCommand().equals("goldbankdelayresult")) {
                    CommonUtils.PushHandler.sendMessage(CommonUtils.getMessage(Constants.MethodCode.GOLD_BANK_DELAY_RESULT, dataV2.getContent()));
                }
                break;
            }
            // Codes with no case, including any parsed before the switch, are dropped here.
            default:
                break;
        }
    }

    /**
     * 报文头中的数据长度，不超过实际报文数据长度
     */
    private static int payloadLength(byte[] content) {
        // The declared length comes from header bytes 2 and 3, combined by CommonUtils.byteToInt.
        int length = CommonUtils.byteToInt(content[2], content[3]);
        // The result is clamped between 0 and the number of bytes after the header. Example: a
        // 10-byte packet declaring 20 gives min(20, 6) = 6. A 10-byte packet declaring 4 gives 4,
        // and its last 2 bytes are ignored. A negative value gives 0.
        return Math.max(0, Math.min(length, content.length - 4));
    }


}
