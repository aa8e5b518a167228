package com.talroria.sdp.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * UDP 单包认证（敲门）与 SPA 包的加密封装。
 * 包格式：1字节类型（1 = UDP，2 = SPA）、2字节长度（大端，其后字节数）、12字节随机数、AES-GCM 密文。
 * 长度在前，所以 SPA 包在 TLS 之前明文发送时可以自行定界。
 */
public class UdpClientUtils {

    static final int KIND_UDP = 1;
    static final int KIND_SPA = 2;
    static final int NONCE_LEN = 12;

    /** 敲门有效期：最近一次敲门成功后 30 秒内不用再敲门 */
    public static Date knockTime;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 预共享密钥 */
    static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("talroria-sdp-psk".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static byte[] getData(String type, String payload) {
        return getData(type, payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] getData(String type, byte[] payload) {
        int kind = "SPA".equals(type) ? KIND_SPA : KIND_UDP;
        try {
            byte[] nonce = new byte[NONCE_LEN];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, nonce));
            cipher.updateAAD(new byte[]{(byte) kind});
            byte[] sealed = cipher.doFinal(payload);
            int len = NONCE_LEN + sealed.length;
            byte[] out = new byte[3 + len];
            out[0] = (byte) kind;
            out[1] = (byte) ((len >> 8) & 0xff);
            out[2] = (byte) (len & 0xff);
            System.arraycopy(nonce, 0, out, 3, NONCE_LEN);
            System.arraycopy(sealed, 0, out, 3 + NONCE_LEN, sealed.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("encrypt " + type, e);
        }
    }

    /** 加密包的 Base64 文本 */
    public static String getDataStr(String type, byte[] payload) {
        return Base64.getEncoder().encodeToString(getData(type, payload));
    }

    /** 发出一个UDP包，不等应答；成功发出后记下敲门有效期 */
    public static boolean send(String host, int port, byte[] data) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            knockTime = new Date(System.currentTimeMillis() + 30 * 1000);
            return true;
        } catch (Exception e) {
            LogUtils.e("AIS-SDP", "knock " + host + ":" + port + " failed: " + e.getMessage());
            return false;
        }
    }
}
