/*
 * Builds request payloads in two forms. Methods returning String produce a JSON body via
 * DataManagement.requestParam, which callers encrypt and send over UDP. Methods returning byte[]
 * produce framed gateway messages via DataManagement.frame: type 0 for keepalive and type 1 for
 * online, open-flow and close-flow. getRefreshkey reads the current user, username and device UUID
 * from CommonUtils and ExecutionMethod, so it needs a context and stored user info.
 */
package com.talroria.sdp.util;

import com.talroria.sdp.constants.MethodConstants;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.vo.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * V1 接口请求：UDP 请求体（交给 UdpClientUtils.getData 加密）与网关/控制器报文
 */
public class InterfaceMethod {

    public static String getCaptcha(String username) {
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        // Yields {"command": CAPTCHA, "content": {"username": ...}}.
        return DataManagement.requestParam(MethodConstants.CAPTCHA, map);
    }

    public static String getVerify(String username, String password, String uuid, String code) {
        return DataManagement.requestParam(MethodConstants.VERIFY, verifyMap(username, password, uuid, code));
    }

    /** 与 getVerify 相同，认证域为 bj */
    public static String getBjVerify(String username, String password, String uuid, String code) {
        Map<String, Object> map = verifyMap(username, password, uuid, code);
        // Adds one key to the shared verify map before serialising.
        map.put("authdomain", "bj");
        return DataManagement.requestParam(MethodConstants.VERIFY, map);
    }

    /**
     * The device UUID travels as "entityid", and "device" is always "client".
     */
    private static Map<String, Object> verifyMap(String username, String password, String uuid, String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("entityid", uuid);
        map.put("code", code);
        map.put("device", "client");
        return map;
    }

    public static String getBjdxgzzsReq(String mode, String jsonStr) {
        Map<String, Object> map = new HashMap<>();
        map.put("mode", mode);
        map.put("jsonstr", jsonStr);
        // The command here is a string literal rather than a MethodConstants value.
        return DataManagement.requestParam("bjdxgzzs", map);
    }

    public static String multiauthconfig(String mch) {
        Map<String, Object> map = new HashMap<>();
        map.put("mch", mch);
        return DataManagement.requestParam(MethodConstants.MULTIAUTHCONFIG, map);
    }

    /** 多因子认证：mode 为 otp 等方式 */
    public static String multiauth(String mode, String user, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("username", user);
        map.put("value", value);
        // The mode string is sent as the command itself, and the content holds only username and
        // value.
        return DataManagement.requestParam(mode, map);
    }

    public static String resetpwd(String mch, String pin) {
        Map<String, Object> map = new HashMap<>();
        map.put("mch", mch);
        map.put("pin", pin);
        return DataManagement.requestParam(MethodConstants.RESETPWD, map);
    }

    public static String requestcode(String mode, String addr) {
        Map<String, Object> map = new HashMap<>();
        map.put("mode", mode);
        map.put("addr", addr);
        return DataManagement.requestParam(MethodConstants.REQUESTCODE, map);
    }

    public static String featureconfig() {
        // An empty map serialises as "content": {}.
        return DataManagement.requestParam(MethodConstants.FEATURECONFIG, new HashMap<>());
    }

    public static String bjdxZongHeMethod(String method, String serviceName, Object content) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", method);
        map.put("servicename", serviceName);
        map.put("data", content);
        return DataManagement.requestParam(MethodConstants.BJPROXYAPI, map);
    }

    /** 重连认证：用当前用户的 refreshkey 换取控制器地址 */
    public static String getRefreshkey(String host) {
        UserInfo userInfo = CommonUtils.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("device", "client");
        // getUserInfo returns an empty object when nothing is stored, so userid and refreshkey may
        // be null here.
        map.put("userid", userInfo.getUserid());
        map.put("username", ExecutionMethod.getInstance().getUsername());
        // getUuid reads preferences, so CommonUtils.context must already be set.
        map.put("entityid", CommonUtils.getUuid());
        map.put("refreshkey", userInfo.getRefreshkey());
        map.put("host", host);
        return DataManagement.requestParam(MethodConstants.REFRESHKEY, map);
    }

    public static byte[] getKeepaLiveRequest(int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        // Keepalive is the only message framed with type 0.
        return DataManagement.frame(0, MethodConstants.KEEPALIVE, map);
    }

    /** 网关上线 */
    public static byte[] getOnline(UserInfo userInfo, String uuid) {
        Map<String, Object> map = new HashMap<>();
        map.put("device", "client");
        map.put("userid", userInfo.getUserid());
        map.put("username", userInfo.getUsername());
        map.put("refreshkey", userInfo.getRefreshkey());
        map.put("entityid", uuid);
        return DataManagement.frame(1, MethodConstants.ONLINE, map);
    }

    /** 经网关打开一条到 host:port 的流，sport 为本地源端口 */
    public static byte[] getOpenFlow(String host, String port, int sport, String addrType, List<String> names) {
        Map<String, Object> map = new HashMap<>();
        map.put("dhost", host);
        map.put("dport", port);
        // sport is an int and port a String, so they serialise as a JSON number and a JSON string.
        map.put("sport", sport);
        map.put("addrtype", addrType);
        map.put("names", names);
        return DataManagement.frame(1, MethodConstants.OPEN_FLOW, map);
    }

    public static byte[] getCloseFlow(int sport) {
        Map<String, Object> map = new HashMap<>();
        // The flow is identified by the local source port, the same key that getOpenFlow sends as
        // "sport".
        map.put("sport", sport);
        return DataManagement.frame(1, MethodConstants.CLOSE_FLOW, map);
    }
}
