/*
 * Exception that can hold several causes. Once any cause is collected, getMessage joins their
 * messages with CRLF in the order they were added, and the exception's own message is not shown.
 */
package com.talroria.idas.alice.eface.base;

import java.util.ArrayList;
import java.util.List;

public class EfaceListException extends EfaceException {

    private static final long serialVersionUID = 3174737352314925380L;

    private List<Throwable> allCauses;

    public EfaceListException() {
    }

    /**
     * Keeps the given list itself, so later changes to that list show up in getMessage and
     * getAllCauses.
     */
    public EfaceListException(List<Throwable> causes) {
        this.allCauses = causes;
    }

    /**
     * Stores only the message and leaves allCauses null, so getMessage returns this message.
     */
    public EfaceListException(String message) {
        super(message);
    }

    public EfaceListException(String message, Throwable cause) {
        super(message, cause);
        addCause(cause);
    }

    public EfaceListException(Throwable cause) {
        super(cause);
        addCause(cause);
    }

    /**
     * Creates the list on first use; until then getAllCauses returns null.
     */
    public void addCause(Throwable cause) {
        if (allCauses == null) {
            allCauses = new ArrayList<Throwable>();
        }
        allCauses.add(cause);
    }

    @Override
    public String getMessage() {
        if (allCauses != null) {
            StringBuffer errMsg = new StringBuffer();
            for (Throwable cause : allCauses) {
                if (errMsg.length() > 0) {
                    errMsg.append("\r\n");
                }
                errMsg.append(cause.getMessage());
            }
            return errMsg.toString();
        } else {
            return super.getMessage();
        }
    }

    public List<Throwable> getAllCauses() {
        return allCauses;
    }
}
