package com.talroria.sdp.vo;

import java.util.List;

/**
 * 网关路由 "地址/前缀"
 */
public class Routes {

    private List<String> inet;
    private List<String> inet6;

    public List<String> getInet() {
        return inet;
    }

    public void setInet(List<String> inet) {
        this.inet = inet;
    }

    public List<String> getInet6() {
        return inet6;
    }

    public void setInet6(List<String> inet6) {
        this.inet6 = inet6;
    }

}
