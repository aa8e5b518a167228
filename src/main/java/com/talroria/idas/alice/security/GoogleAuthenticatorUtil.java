/*
 * Wraps a TOTP authenticator library. generateSecretKey creates a per-user secret, and
 * createGoogleAuthQrCode turns it into an otpauth URI for an authenticator app. checkCode later
 * tests a code from the app against that same secret. The methods are static and keep no state, so
 * the caller must store the secret between setup and checks.
 */
package com.talroria.idas.alice.security;

import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @Title: GoogleAuthenticatorUtil
 * @Project: alice
 * @description: google验证类
 * @Package com.talroria.idas.alice.security
 */
public class GoogleAuthenticatorUtil{
    /**
     * 生成密钥key
     * @return
     */
    public static String generateSecretKey() {
        GoogleAuthenticator gAuth = new GoogleAuthenticator();
        GoogleAuthenticatorKey key = gAuth.createCredentials();
        return key.getKey();
    }

    /**
     * 验证code
     * @param secretKey
     * @param code 手机给的验证码
     * @return
     */
    public static boolean checkCode(String secretKey, Integer code) {
        // An empty secret or a missing code returns false at once, so the library is never called
        // with them.
        if(StringUtils.isEmpty(secretKey) || Objects.isNull(code)) {
            return false;
        }
        GoogleAuthenticator gAuth = new GoogleAuthenticator();
        return gAuth.authorize(secretKey, code);
    }

    /**
     * 创建二维码
     * @param secretKey
     * @param account
     * @return
     */
    public static String createGoogleAuthQrCode(String secretKey, String account) {
        StringBuilder buff = new StringBuilder();
        buff.append("otpauth://totp/").append(account).append("?")
                .append("secret=").append(secretKey);
        return buff.toString();
    }

}
