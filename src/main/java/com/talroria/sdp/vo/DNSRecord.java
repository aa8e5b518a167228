package com.talroria.sdp.vo;

/**
 * 经网关解析的域名（后缀匹配）及其网关
 */
public class DNSRecord {

    private String domain;
    private String gwhost;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getGwhost() {
        return gwhost;
    }

    public void setGwhost(String gwhost) {
        this.gwhost = gwhost;
    }

}
