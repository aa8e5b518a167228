/*
 * Builds wire messages made of a 4-byte header and a UTF-8 JSON body {"command", "content"}. frame
 * combines requestParam and getHead into one array, while requestParam alone yields the bare body
 * used for UDP requests.
 */
package com.talroria.sdp.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 报文组装：4字节报文头与JSON请求体
 */
public class DataManagement {

    /**
     * 报文头：第1字节标志位（version 4位、reserve 2位、分片 2位，"11" 表示后续还有分片），
     * 第2字节报文类型，第3、4字节为报文体长度（大端）。
     */
    public static byte[] getHead(int version, int reserve, int fragment, int type, int len) {
        byte[] head = new byte[4];
        // Masks keep each field inside its bits, e.g. version 1, reserve 0, fragment 3 gives 0x13.
        head[0] = (byte) (((version & 0x0f) << 4) | ((reserve & 0x03) << 2) | (fragment & 0x03));
        head[1] = (byte) type;
        // The length is stored in 16 bits, e.g. 300 gives bytes 0x01, 0x2C.
        head[2] = (byte) ((len >> 8) & 0xff);
        head[3] = (byte) (len & 0xff);
        return head;
    }

    /**
     * 一个完整报文：报文头 + UTF-8 JSON 报文体
     */
    static byte[] frame(int type, String command, Map map) {
        // The length written into the header counts UTF-8 bytes, not characters.
        byte[] body = requestParam(command, map).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] head = getHead(0, 0, 0, type, body.length);
        byte[] out = new byte[head.length + body.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return out;
    }

    /**
     * 请求体：{"command": command, "content": {...}}
     */
    public static String requestParam(String command, Map map) {
        JSONObject json = new JSONObject();
        json.put("command", command);
        json.put("content", map);
        return json.toJSONString();
    }
}
