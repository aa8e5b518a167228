/*
 * Carries the outcome of a login verification: the gateway, the user id and a replacement refresh
 * key, login and password state with an expiry tip, VPN and multi-factor switches, a shared key,
 * the chosen domain, an encrypted payload and the sub-account list. Fields are plain mutable
 * properties with no logic, and most flags are strings rather than booleans.
 */
package com.talroria.sdp.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VerifyV2 {

    /* 授权网关地址 */
    private String controller;

    /* 用户登录名 */
    private String userid;

    /* 新的refresh key */
    private String refreshkey;

    /* 登录状态（true-成功，false-失败） */
    private String state;

    /* 密码状态（true-密码已过期，false-密码未过期） */
    private String pwdstate;

    /* 密码过期提示 */
    private String pwdexptip;

    /* 是否需要客户端创建VPN */
    private String sslmode;

    /*IT一键修复工具定时检测时间间隔（秒）*/
    private int checktimeout;

    /* 验证码 */
    private String captcha;

    /* 是否启动多因子认证(SMS) */
    private String multiauth;

    /* 是否从别的地方踢下来重新登录 */
    private boolean Regain;/* 登录状态 */
    /**
     * Login result is kept twice, as this boolean, false by default, and as the string state;
     * nothing here keeps the two in step.
     */
    private boolean status;

    /* 加密密钥 */
    private String sharedkey;

    /* 用户选择的域 */
    private String authdomain;

    /* AES加密过的需要传输到客户端的用户数据 */
    private String data;

    /* 子账号列表 */
    private List<Map<String, Object>> apmainacctlist = new ArrayList<Map<String, Object>>();

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRefreshkey() {
        return refreshkey;
    }

    public void setRefreshkey(String refreshkey) {
        this.refreshkey = refreshkey;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPwdstate() {
        return pwdstate;
    }

    public void setPwdstate(String pwdstate) {
        this.pwdstate = pwdstate;
    }

    public String getPwdexptip() {
        return pwdexptip;
    }

    public void setPwdexptip(String pwdexptip) {
        this.pwdexptip = pwdexptip;
    }

    public String getSslmode() {
        return sslmode;
    }

    public void setSslmode(String sslmode) {
        this.sslmode = sslmode;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getMultiauth() {
        return multiauth;
    }

    public void setMultiauth(String multiauth) {
        this.multiauth = multiauth;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getSharedkey() {
        return sharedkey;
    }

    public void setSharedkey(String sharedkey) {
        this.sharedkey = sharedkey;
    }

    /**
     * Returned exactly as stored; this class never decrypts the payload.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getChecktimeout() {
        return checktimeout;
    }

    public void setChecktimeout(int checktimeout) {
        this.checktimeout = checktimeout;
    }

    /**
     * Starts as an empty list, so it is non-null unless setApmainacctlist is given null. The
     * setter keeps the caller's list object itself, so later changes to that list show here.
     */
    public List<Map<String, Object>> getApmainacctlist() {
        return apmainacctlist;
    }

    public void setApmainacctlist(List<Map<String, Object>> apmainacctlist) {
        this.apmainacctlist = apmainacctlist;
    }

    /**
     * The field is named Regain with a capital R, but the accessors follow the regain property
     * name.
     */
    public boolean isRegain() {
        return Regain;
    }

    public void setRegain(boolean regain) {
        Regain = regain;
    }

    public String getAuthdomain() {
        return authdomain;
    }

    public void setAuthdomain(String authdomain) {
        this.authdomain = authdomain;
    }
}
