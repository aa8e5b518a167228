package com.talroria.sdp.vo;

/**
 * 域名与解析它的DNS服务器
 */
public class DNSParsePair {

    private String domain;
    private String dns;
    private String dns6;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getDns6() {
        return dns6;
    }

    public void setDns6(String dns6) {
        this.dns6 = dns6;
    }

}
