package com.talroria.sdp.vo;

/**
 * V2应答：带下一步指令
 */
public class CommonResultV2 extends CommonResult {

    private String nextcmd;

    public String getNextcmd() {
        return nextcmd;
    }

    public void setNextcmd(String nextcmd) {
        this.nextcmd = nextcmd;
    }

}
