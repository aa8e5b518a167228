package com.talroria.sdp.vo;

import java.util.List;

/**
 * 网关DNS服务器
 */
public class Dnses {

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
