package com.talroria.sdp.vo;

/**
 * 网关信息；routes、dnses 为 JSON 文本
 */
public class NetworkInfo {

    private String gwname;
    private String gwhost;
    private String gwport;
    private String kport;
    private String gwtype;
    private String routes;
    private String dnses;

    public String getGwname() {
        return gwname;
    }

    public void setGwname(String gwname) {
        this.gwname = gwname;
    }

    public String getGwhost() {
        return gwhost;
    }

    public void setGwhost(String gwhost) {
        this.gwhost = gwhost;
    }

    public String getGwport() {
        return gwport;
    }

    public void setGwport(String gwport) {
        this.gwport = gwport;
    }

    public String getKport() {
        return kport;
    }

    public void setKport(String kport) {
        this.kport = kport;
    }

    public String getGwtype() {
        return gwtype;
    }

    public void setGwtype(String gwtype) {
        this.gwtype = gwtype;
    }

    public String getRoutes() {
        return routes;
    }

    public void setRoutes(String routes) {
        this.routes = routes;
    }

    public String getDnses() {
        return dnses;
    }

    public void setDnses(String dnses) {
        this.dnses = dnses;
    }

}
