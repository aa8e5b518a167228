/*
 * Application exception for security failures, built on UamException, that can also carry
 * replacement strings and a display message. Code, display text and cause go to the parent
 * constructors. replaceStrs is set by the varargs constructors or setReplaceStrs, and displayMsg
 * only by setDisplayMsg.
 */
package com.talroria.idas.alice.security.exception;

import com.talroria.idas.alice.core.exception.UamException;

public class SecurityException  extends UamException {

    private static final long serialVersionUID = -1657938434382769721L;

    private String[] replaceStrs = null;

    private String displayMsg = null;

    public SecurityException() {

    }

    public SecurityException(String messageCode) {
        super(messageCode);
    }

    /**
     * This constructor and the next two also pass the code to setMessageCode after the super call;
     * the others do not.
     */
    public SecurityException(String messageCode, String displayMsg) {

        super(messageCode, displayMsg);
        this.setMessageCode(messageCode);
    }

    public SecurityException(String messageCode, String displayMsg, Throwable cause) {

        super(messageCode, displayMsg, cause);
        this.setMessageCode(messageCode);
    }

    public SecurityException(String messageCode, String displayMsg, Throwable cause, String... replaceStrs) {

        super(messageCode, displayMsg, cause);
        this.setMessageCode(messageCode);
        this.setReplaceStrs(replaceStrs);
    }

    /**
     * A call with exactly two strings picks the (String, String) constructor, because Java tries
     * non-varargs overloads first; this one needs at least one extra string or an explicit array.
     */
    public SecurityException(String messageCode, String displayMsg, String... replaceStrs) {
        super(messageCode, displayMsg);
        this.setReplaceStrs(replaceStrs);
    }

    public SecurityException(String code, Throwable cause) {
        super(code, cause);
    }

    public SecurityException(Throwable cause) {
        super(cause);
    }

    public void setReplaceStrs(String[] replaceStrs) {
        this.replaceStrs = replaceStrs;
    }

    public String[] getReplaceStrs() {
        return replaceStrs;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    /**
     * @return the message.
     */
    public String getDisplayMsg() {
        return displayMsg;
    }

}
