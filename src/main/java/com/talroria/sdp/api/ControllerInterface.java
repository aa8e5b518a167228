/*
 * Builds controller requests and sends them as binary frames over the connection held by
 * ControllerThread. Each public method fills a map with the request fields and passes it to send
 * along with a frame type and a command name. send serialises the map with
 * DataManagement.requestParam and encodes it as UTF-8. It then puts the header from
 * DataManagement.getHead, which carries the type and the body length, in front of the body and
 * hands the joined frame to ControllerThread.controllerHandler. That handler must be set before
 * any method here is called.
 */
package com.talroria.sdp.api;

import com.talroria.sdp.constants.MethodConstants;
import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.util.DataManagement;
import com.talroria.sdp.vo.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 控制器接口（V1）
 */
public class ControllerInterface {

    private static ControllerInterface controllerInterface;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ControllerInterface getInstance() {
        if (controllerInterface == null) {
            controllerInterface = new ControllerInterface();
        }
        return controllerInterface;
    }

    private static void send(int type, String command, Map<String, Object> map) {
        byte[] body = DataManagement.requestParam(command, map).getBytes(StandardCharsets.UTF_8);
        // The header's length field is the UTF-8 byte count of the body, not its character count,
        // so multi-byte text such as Chinese place names is measured correctly.
        byte[] head = DataManagement.getHead(0, 0, 0, type, body.length);
        // The frame is the header bytes followed directly by the body bytes, copied into a single
        // array so they go out in one write.
        byte[] frame = new byte[head.length + body.length];
        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(body, 0, frame, head.length, body.length);
        ControllerThread.controllerHandler.sendMsg(frame);
    }

    /**
     * 上线（V1）：设备与定位信息
     */
    public void ControllerOnline(String method, String userid, String username, String refreshkey, String ip, String province,
                                 String city, String longitude, String latitude, String mac, String btName, String versionName) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", method);
        map.put("userid", userid);
        map.put("username", username);
        map.put("refreshkey", refreshkey);
        map.put("ip", ip);
        map.put("province", province);
        map.put("city", city);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("mac", mac);
        map.put("btname", btName);
        // The keys are the lower-case wire names: btName is sent as btname and versionName as
        // version.
        map.put("version", versionName);
        send(1, MethodConstants.ONLINE, map);
    }

    /**
     * 激活设备
     */
    public static void active(String userid, String uuid) {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userid);
        map.put("entityid", uuid);
        send(1, MethodConstants.ACTIVE, map);
    }

    /**
     * 获取网关网络信息（应答为类型5的网关列表）
     */
    public static void network(UserInfo userInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userInfo.getUserid());
        map.put("username", userInfo.getUsername());
        map.put("accesskey", userInfo.getAccesskey());
        // Uses frame type 5, while the other requests here use type 1.
        send(5, MethodConstants.NETWORK, map);
    }
}
