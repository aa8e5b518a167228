package com.talroria.sdp.vo;

/**
 * V2应答：带下一步指令
 */
public class CommonResultV2 {

    private String command;
    private String result;
    private String comment;
    private String content;
    private String nextcmd;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNextcmd() {
        return nextcmd;
    }

    public void setNextcmd(String nextcmd) {
        this.nextcmd = nextcmd;
    }

}
