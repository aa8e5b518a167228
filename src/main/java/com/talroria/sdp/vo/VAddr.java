package com.talroria.sdp.vo;

/**
 * 网关分配的虚拟地址 "地址/前缀"
 */
public class VAddr {

    private String inet;
    private String inet6;

    public String getInet() {
        return inet;
    }

    public void setInet(String inet) {
        this.inet = inet;
    }

    public String getInet6() {
        return inet6;
    }

    public void setInet6(String inet6) {
        this.inet6 = inet6;
    }

}
