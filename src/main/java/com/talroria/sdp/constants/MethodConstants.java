/*
 * Holds the method-name strings that label protocol requests and replies, from key exchange and
 * challenge through login, heartbeat, resource access and account operations. All are compile-time
 * String constants, matched by exact, case-sensitive value, so names with a V2 suffix keep the
 * capital V. When a controller channel becomes active and no command is pending,
 * ControllerHandlers sets ONLINEV2 as the next command. Some names share one value, which makes
 * them interchangeable wherever strings are compared.
 */
package com.talroria.sdp.constants;

/**
 * 方法常量
 */
public class MethodConstants {

    /**
     * 版本
     */
    public static final String VERSION = "version";

    /**
     * 密钥交换
     */
    public static final String SHAREDKEY = "sharedkey";
    /**
     * 签名
     */
    public static final String CHALLENGE = "challenge";

    public static final String CHALLENGEV2 = "challengeV2";

    /**
     * 单包认证总接口
     */
    public static final String ACCESSPOLICYV2 = "accesspolicyV2";

    /**
     * 业务权限结果
     */
    public static final String AUTHORITYRESULTV2 = "authorityresultV2";

    /**
     * 单包认证心跳接口
     */
    public static final String KEEPALIVE = "keepalive";

    /**
     * VERIFY equals Constants.ACTION_VERIFY ("verify"), so the same text serves as both a method
     * name and an action name.
     */
    public static final String VERIFY = "verify";

    /**
     * 单包认证接口
     */
    public static final String VERIFYV2 = "verifyV2";

    /**
     * 金行认证接口
     */
    public static final String GOLDBANKVERIFYV2 = "verifyV2";

    /**
     * 签名
     */
    public static final String CHALLENGEV2_SIMCARD = "challengeV2Simcard";


    /**
     * VPN资源访问接口
     */
    public static final String ACCESS = "access";

    /**
     * 服务端配置刷新接口
     */
    public static final String  REFRESH = "refresh";

    /**
     * 刷新密码本
     */
    public static final String  REFRESHKEY = "refreshkey";

    /**
     * 业务权限结果
     */
    public static final String  AUTHORITY = "authority";

    /**
     * VPN资源访问接口
     */
    public static final String  RESOURCE = "resource";

    /**
     * 切换控制器
     */
    public static final String NETWORK = "network";

    /**
     * 登录
     */
    public static final String ONLINE = "online";
    /**
     * ControllerHandlers.channelActive installs this value when ExecutionMethod has no next
     * command, just before calling exMethod. Changing it changes that default.
     */
    public static final String ONLINEV2 = "onlineV2";

    /**
     * 登出
     */
    public static final String OFFLINE = "offline";

    public static final String ACTIVE = "active";

    /**
     * 账号延长期表单
     */
    public static final String ACCOUNTEXTENSION = "accountextension";
    /**
     * This value is the ACCOUNTEXTENSION value plus "check", as DEVICEBINDCHECK is to DEVICEBIND.
     * A prefix test would match both of each pair; only equals keeps them apart.
     */
    public static final String ACCOUNTEXTENSIONCHECK = "accountextensioncheck";
    /**
     * PROXYAPI and BJPROXYAPI hold the same "proxyapi" value, while BJPROXY is the shorter
     * "proxy", so value comparisons treat the first two as one name.
     */
    public static final String PROXYAPI = "proxyapi";
    public static final String BJPROXY = "proxy";
    public static final String BJPROXYAPI = "proxyapi";

    /**
     * 订单处置
     */
    public static final String DISPOSAL = "disposal";

    public static final String CHECK_PWD = "checkpwd";

    /**
     * GOLD_BANK_DELAY_RESULT begins with this value, as CREDIT_DEVICE_CHECK does with
     * CREDIT_DEVICE, so only exact matching separates each pair.
     */
    public static final String GOLD_BANK_DELAY = "goldbankdelay";

    public static final String GOLD_BANK_DELAY_RESULT = "goldbankdelayresult";

    public static final String QUERY_APPEAL_APPLY_LIST = "queryappealapplylist";

    public static final String APPROVE_APPEAL_APPLY = "approveappealapply";

    /**
     * The GB_ values are "gbqueryapplylist" and "gbapproveapply". They lack the "appeal" found in
     * the QUERY_APPEAL_APPLY_LIST and APPROVE_APPEAL_APPLY values.
     */
    public static final String GB_QUERY_APPEAL_LIST = "gbqueryapplylist";

    public static final String GB_APPROVE_APPEAL = "gbapproveapply";

    public static final String FACEMATCH = "facematch";

    public static final String CREDIT_DEVICE = "creditdevice";

    public static final String CREDIT_DEVICE_CHECK = "creditdevicecheck";

    public static final String FACEAUTH = "faceauth";
    public static final String ADD_COM_RES = "addcomres";

    public static final String EMAIL = "email";

    public static final String SLIDE_SHOW = "slideshow";

    public static final String SCANQRCODE = "scanqrcode";

    /**
     * DEVICEBIND and DEVICE_BIND both hold "devicebind", the same text as
     * Constants.ACTION_DEVICE_BIND, so all three match one string.
     */
    public static final String DEVICEBIND = "devicebind";
    public static final String DEVICE_BIND = "devicebind";
    public static final String DEVICE_LIST = "devicelist";
    public static final String ADDRESS = "address";
    public static final String REGAINRSP ="regainrsp";

    public static final String RESETPWD ="resetpwd";

    public static final String DEVICEBINDCHECK ="devicebindcheck";
    public static final String ERROR ="error";
    /**
     * Search by value, not by constant name: SEND_LOG is "log" and COMMENT_FINISHED is "finished".
     */
    public static final String COMMENT_FINISHED ="finished";
    public static final String FEATURECONFIG ="featureconfig";
    public static final String MULTIAUTHCONFIG ="multiauthconfig";
    public static final String SEND_LOG ="log";
    public static final String PUSH_MESSAGE ="pushmessage";
    public static final String CAPTCHA ="captcha";
    public static final String REQUESTCODE ="requestcode";
    public static final String MODIFY_PWD ="modifypwd";
    public static final String RES_GROUP ="resgroup";
    public static final String CLOSE_FLOW ="closeflow";
    public static final String OPEN_FLOW ="openflow";
    public static final String SMS ="sms";
    public static final String TERMINFO ="terminfo";
    public static final String RATE_LIMIT ="ratelimit";
    public static final String LOGIN_LOGO ="loginlogo";
    public static final String SYS_LOGO ="syslogo";
    public static final String THIRD_AUTH ="thirdauth";
    public static final String THIRDAUTHCHECKCODE ="thirdauthcheckcode";
    public static final String METHOD ="method";
    public static final String OTP ="otp";
    public static final String GOLDBANK ="goldbank";
    public static final String OBTAIN ="obtain";
}
