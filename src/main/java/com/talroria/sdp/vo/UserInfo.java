package com.talroria.sdp.vo;

/**
 * Holds a signed-in user's profile and tokens as plain mutable fields, each with a getter and
 * setter: identity and names, refresh and access keys with the access lifetime, contact and login
 * details, organization, expiry notices and sub-account settings. Nothing is validated or derived;
 * each setter stores the value as given, including null.
 */
public class UserInfo {
    /* username */
    private String userid;

    /* refresh token */
    private String refreshkey;

    /* access token */
    private String accesskey;

    /* 访问密钥过期时间(s) */
    private int accessexpire;

    /* 手机号码 */
    private String phonenumber;

    /* 用户头像 */
    private String iconurl;

    /* 上次登陆时间 */
    private String lastlogintime;

    /* 上次登陆平台 */
    private String lastloginos;

    /* 所属单位 */
    private String org;

    /* 所属部门 */
    private String dept;

    /* 邮件 */
    private String email;

    /* 密码过期提示 */
    private String pwdexpire;

    /* 账号过期提示 */
    private String expiretime;

    /* 用户名(姓名) */
    private String username;

    /* 用户密码 */
    private String userpwd;

    /* 账号过期提醒标识（true-开启，false-关闭） */
    private boolean expiringsoon = false;

    /* 是否启用子账号授权 */
    private boolean goldbankdelayswitch = false;

    /* 子账号过期提示 */
    private String goldbankexpiretime;

    /**
     * Every string field starts as null until its setter runs, so callers of these getters must
     * handle null.
     */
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

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    /**
     * Returns 0 when never set, since the field has no initializer, and a caller cannot tell that
     * apart from a zero lifetime.
     */
    public int getAccessexpire() {
        return accessexpire;
    }

    public void setAccessexpire(int accessexpire) {
        this.accessexpire = accessexpire;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public String getLastloginos() {
        return lastloginos;
    }

    public void setLastloginos(String lastloginos) {
        this.lastloginos = lastloginos;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Expiry notices such as this one and expiretime are kept as strings and never parsed into
     * dates, so any format is stored unchanged.
     */
    public String getPwdexpire() {
        return pwdexpire;
    }

    public void setPwdexpire(String pwdexpire) {
        this.pwdexpire = pwdexpire;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The password sits in the same string field style as the rest of the profile; nothing here
     * encodes or clears it.
     */
    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    /**
     * Both boolean flags start false through explicit initializers, so a fresh object has the
     * expiry reminder and sub-account authorization off until set.
     */
    public boolean isExpiringsoon() {
        return expiringsoon;
    }

    public void setExpiringsoon(boolean expiringsoon) {
        this.expiringsoon = expiringsoon;
    }

    public boolean isGoldbankdelayswitch() {
        return goldbankdelayswitch;
    }

    public void setGoldbankdelayswitch(boolean goldbankdelayswitch) {
        this.goldbankdelayswitch = goldbankdelayswitch;
    }

    public String getGoldbankexpiretime() {
        return goldbankexpiretime;
    }

    public void setGoldbankexpiretime(String goldbankexpiretime) {
        this.goldbankexpiretime = goldbankexpiretime;
    }
}
