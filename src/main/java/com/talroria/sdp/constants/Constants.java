/*
 * Collects the client's shared literals: string keys and action names, integer method codes in
 * MethodCode, integer result codes in RltCode, and short strings for verification mode and access
 * actions. Nothing here holds state, and every member is a compile-time constant. javac copies
 * each value into every class that reads it, so a changed value only takes effect in classes that
 * are recompiled. ControllerHandlers reads TAG for its log lines and posts RltCode values through
 * CommonUtils.getMessage to CommonUtils.appHandler, which makes these numbers the contract between
 * the network handlers and the app side.
 */
package com.talroria.sdp.constants;

/**
 * 常量类
 */
public class Constants {

    /**
     * Passed as the first argument to every LogUtils call in ControllerHandlers, so filtering the
     * log by this tag shows all of that handler's output.
     */
    public static final String TAG = "AIS-SDP";
    public static final int SOCKET_PORT = 1080;
    public static final int PORT = 52762;
    public static final String SERVERINFO_KEY = "serverInfo";
    public static final String SDP_APP_ID = "appid";
    /**
     * Action names are lowercase, case-sensitive strings. Several of them equal method names in
     * MethodConstants: online, offline, resource, address, network, verify, openflow, modifypwd,
     * devicebind and devicelist. Renaming one side breaks any equality check between the two.
     */
    public static final String ACTION_AUTH_SUCCESS = "authSuccess";
    public static final String ACTION_AUTH_ERROR = "authError";
    public static final String ACTION_FORCE_OFFLINE = "forceoffline";
    public static final String ACTION_ONLINE = "online";
    public static final String ACTION_OFFLINE = "offline";
    public static final String ACTION_DISCONNECTION = "disconnect";
    public static final String ACTION_READY = "ready";
    public static final String ACTION_CONNECTION = "connect";
    public static final String ACTION_EXCEPTION = "exception";
    public static final String ACTION_RESOURCE = "resource";
    public static final String ACTION_ADDRESS = "address";
    public static final String ACTION_DEVICE_BIND = "devicebind";
    public static final String ACTION_DEVICE_LIST = "devicelist";
    public static final String ACTION_VERIFY = "verify";
    public static final String ACTION_OPENFLOW = "openflow";
    public static final String ACTION_MODIFY_PWD = "modifypwd";
    public static final String ACTION_NETWORK = "network";
    public static final String ACTION_CONTROLLER_ONLINE = "controlleronline";
    public static final String ACTION_STOP_VPN = "stopvpn";

    /**
     * Yes and no are the strings "1" and "0", not ints or booleans, so they must be compared with
     * equals against string values.
     */
    public static final String DEFAULT_YES = "1";
    public static final String DEFAULT_NO = "0";
    /**
     * These values are camelCase identifiers and string lookups are case-sensitive, so
     * "rspBodyStr" and "rspbodystr" would be different keys.
     */
    public static final String RESOURCE_LIST_STR = "resourceListStr";
    public static final String NETWORK_LIST_STR = "networkListStr";
    public static final String Rsp_BODY_STR = "rspBodyStr";
    public static final String DEVICE_LIST_STR = "deviceListStr";
    public static final String ERROR_STR = "errorStr";
    public static final String OPERATION_SUCCESS = "操作成功";
    /**
     * Online state is spelled "on" and "off", unlike the "1" and "0" of DEFAULT_YES and
     * DEFAULT_NO, so the two flag styles are not interchangeable.
     */
    public static final String ONLINE_ON = "on";
    public static final String ONLINE_OFF = "off";

    /**
     * 方法名
     */
    public interface MethodCode{
        /**
         * app推送通知
         */
        public static final int PUSH_MESSAGE = 2000;
        /**
         * Method codes lie between 2000 and 2030 and share no number with RltCode (1000 to 1047,
         * and 9999), so any int can be told apart as a method code or a result code.
         */
        public static final int RESOURCE = 2001;
        public static final int AUTHORITY_SUCCESS = 2002;
        public static final int AUTHORITY_ERROR = 2003;
        public static final int DEVICE_LIST = 2004;
        public static final int OFFLINE = 2005;
        public static final int DEVICE_BIND = 2006;
        public static final int MANAGEMENT_DATA_ERR = 2007;
        public static final int MODIFY_PWD = 2008;
        public static final int DISPOSAL = 2008;
        public static final int SCANQRCODE = 2009;
        public static final int ACTIVE = 2010;
        public static final int PUSH_MESSAGE_OFFLINE = 2011;
        public static final int DEVICEBINDCHECK = 2012;
        public static final int ACCOUNTEXTENSION = 2013;
        public static final int ACCOUNTEXTENSIONCHECK = 2014;
        public static final int PROXYAPI = 2015;
        public static final int GWSTATUS = 2016;
        public static final int NEED_CHECK_PWD = 2017;
        public static final int CHECK_PWD = 2018;
        public static final int NEED_CAPTCHA = 2019;
        public static final int NEED_GOLD_BANK_DELAY =2020;
        public static final int RES_GROUP =2021;
        public static final int SLIDE_SHOW =2022;
        public static final int SLIDE_SHOW_ERR =2023;
        public static final int FACEMATCH =2024;
        public static final int CREDIT_DEVICE_SUCCESS =2025;
        public static final int CREDIT_DEVICE_ERR =2026;
        public static final int NEED_CREDIT_DEVICE_CHECK =2027;
        public static final int CREDIT_DEVICE_CHECK_SUCCESS =2028;
        public static final int CREDIT_DEVICE_CHECK_ERR =2029;
        public static final int GOLD_BANK_DELAY_RESULT =2030;
    }

    /**
     * 响应码
     */
    public interface RltCode{
        /**
         * ControllerHandlers posts AUTH_ERR_CODE when the controller channel fails with an SSL
         * protocol error. It posts CONTROLLER_DISCONNECT when the channel is removed without an
         * exception or a logout. All values in this interface are distinct, so a switch on them is
         * unambiguous.
         */
        public static final int SUCCESS = 1000;
        public static final int  AUTH_ERR_CODE = 1001;
        public static final int ERROR_CODE = 1002;
        public static final int DISCONNECT = 1003;
        /**
         * This list is not in numeric order: 1025 sits between 1003 and 1004, and 1026 follows
         * 1024 below. Scan the whole list before picking a new value.
         */
        public static final int  CONTROLLER_DISCONNECT = 1025;
        public static final int ACCESS_ERROR = 1004;
        public static final int  BJDXGZZS_ERROR = 1005;
        public static final int BJDXGZZS_SUCCESS = 1006;
        public static final int  FORGETPWD_AUTH_SUCCESS = 1007;
        public static final int FORGETPWD_AUTH_ERROR = 1008;
        public static final int FORGETPWD_EDIT_SUCCESS = 1009;
        public static final int FORGETPWD_EDIT_ERROR = 1010;
        public static final int REQUEST_CODE_SUCCESS = 1011;
        public static final int  REQUEST_CODE_ERROR = 1012;
        public static final int  BJDX_CODE_SUCCESS = 1013;
        public static final int  BJDX_CODE_ERROR = 1014;
        /** 连接服务器失败 */
        public static final int  CONNECT_SERVER_ERROR = 1015;
        /** 断开服务器失败 */
        public static final int  DISCONNECT_SERVER_ERROR = 1016;
        public static final int  CREATE_VPN_SUCCESS = 1017;
        public static final int  REFRESH_AUTH_ERROR = 1018;
        public static final int  AUTH_TIME_OUT_CODE = 1019;
        public static final int  ACCESS_RESULT_ERROR = 1020;
        public static final int FEATURECONFIG_SUCCESS = 1021;
        public static final int NEED_SECOND_AUTH = 1022;
        public static final int  SESSION_AUTH_SUCCESS = 1023;
        public static final int SESSION_AUTH_ERR = 1024;
        public static final int GOLD_BANK_DELAY_RLT =1026;
        public static final int GOLD_BANK_DELAY_SUCCESS =1027;
        public static final int GOLD_BANK_DELAY_ERROR =1028;
        public static final int QUERY_APPEAL_APPLY_LIST_SUCCESS =1029;
        public static final int QUERY_APPEAL_APPLY_LIST_ERROR =1030;
        public static final int APPROVE_APPEAL_APPLY_SUCCESS =1031;
        public static final int APPROVE_APPEAL_APPLY_ERROR =1032;
        public static final int GB_QUERY_APPEAL_LIST_SUCCESS =1033;
        public static final int GB_QUERY_APPEAL_LIST_ERROR =1034;
        public static final int GB_APPROVE_APPEAL_SUCCESS =1035;
        public static final int GB_APPROVE_APPEAL_ERROR =1036;
        public static final int FACE_MATCH_SUCCESS =1037;
        public static final int FACE_MATCH_ERROR =1038;
        public static final int SCANQRCODE_ERROR =1039;
        public static final int AUTH_READ_TIME_OUT_EXCEPTION =1040;
        public static final int CAPTCHA_TIME_OUT_CODE =1041;
        public static final int LOGIN_AUTH_TIME_OUT_CODE =1042;
        public static final int CON_NETWORK_SUCCESS =1043;
        public static final int REFRESH_CENTER_STATUS =1044;
        public static final int AUTH_SUCCESS_VPN_ISUSE =1045;
        public static final int VPN_STATE_NO_DATA =1046;
        public static final int THIRD_AUTH_SUCCESS_DATA =1047;
        /**
         * 9999 lies far outside the 1000–1047 run, so new codes can follow 1047 without reaching
         * it.
         */
        public static final int VPN_CONNECT_RESET =9999;
    }

    /**
     * 验证方式
     */
    public interface ModeCode {
        /**
         * COMMON is the only mode value defined.
         */
        public static final String COMMON = "common";
    }

    /**
     * 下一步处理方案
     */
    public interface AccessAction {
        /**
         * These values are lowercase except ACCESPOLICYV2. Its value "accesspolicyV2" equals
         * MethodConstants.ACCESSPOLICYV2, so an access action can be compared directly with that
         * method name.
         */
        public static final String BLOCK = "block";
        public static final String PASS = "pass";
        public static final String ALARM = "alarm";
        public static final String ACCESPOLICYV2 = "accesspolicyV2";
    }
}
