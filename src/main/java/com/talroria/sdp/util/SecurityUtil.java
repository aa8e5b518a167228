package com.talroria.sdp.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 解密 UdpClientUtils 格式的应答包
 */
public class SecurityUtil {

    public static String getDecryptByte(byte[] data) throws Exception {
        if (data == null || data.length < 3 + UdpClientUtils.NONCE_LEN) {
            throw new IllegalArgumentException("packet too short");
        }
        int len = ((data[1] & 0xff) << 8) | (data[2] & 0xff);
        if (len < UdpClientUtils.NONCE_LEN || 3 + len > data.length) {
            throw new IllegalArgumentException("bad packet length " + len);
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, UdpClientUtils.key(), new GCMParameterSpec(128, data, 3, UdpClientUtils.NONCE_LEN));
        cipher.updateAAD(new byte[]{data[0]});
        byte[] plain = cipher.doFinal(data, 3 + UdpClientUtils.NONCE_LEN, len - UdpClientUtils.NONCE_LEN);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
