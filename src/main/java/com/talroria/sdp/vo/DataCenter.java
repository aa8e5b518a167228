package com.talroria.sdp.vo;

/**
 * 网关连接状态（0 连接中，1 已连接，2 失败），应用界面使用
 */
public class DataCenter {

    private String name;
    private String ip;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
