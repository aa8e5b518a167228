package com.talroria.idas.alice.common.error;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Error message record mapping.
 */
public class ErrorCodeMapping implements Serializable {
    private static final long serialVersionUID = -4861464167464868163L;
    /**
     * DEF_MATCH and SEPARATOR share "~", so a bare "~" is already caught by matchRegion with both
     * bounds empty.
     */
    private static final String DEF_MATCH = "~";
    private static final String SEPARATOR = "~";
    private final List<ErrorCodeBean> errorCodeBeanList;

    public ErrorCodeMapping(List<ErrorCodeBean> errorCodeBeanList) {
        this.errorCodeBeanList = errorCodeBeanList;
    }

    /**
     * @param errorCode  Error code to look up. It is matched against the configured codes, which
     *                   may be a 'nnnn' or 'nnnn~nnnn' format string pattern defining a batch of error codes.
     *                   'nnnn~nnnn': Specify error code in the region between 'nnnn' and 'nnnn'.
     *                   'nnnn~': Specify error code not less than 'nnnn'.
     *                   '~nnnn': Specify error code not more than 'nnnn'.
     *                   '~': Specify all of the error code.
     * @param messageArgs Variable parameter data filled in the error message.
     * @return Return error message materialized by parameters or null.
     */
    public String getErrorMessage(String errorCode, String[] messageArgs) {
        if (StringUtils.isEmpty(errorCode)) {
            return null;
        }
        String tmpl = getErrorMessage(errorCode);
        // messageArgs fill {0}, {1}... in the template; a missing or empty template gives null.
        return !StringUtils.isEmpty(tmpl) ? (new MessageFormat(tmpl)).format(messageArgs) : null;
    }

    /**
     * Return the error message corresponding to the error code
     * @param errorCode error code.
     * @return The matching error message or null.
     */
    private String getErrorMessage(String errorCode) {
        // The first matching entry wins, so exact codes must come before ranges and "~" catch-alls
        // in the list.
        for (ErrorCodeBean e : errorCodeBeanList) {
            if (findMatch(errorCode, e.getErrorCode())) {
                return e.getErrorMessage();
            }
        }
        return null;
    }

    /**
     * Match error code
     * @param errorCode      Error code to actually match.
     * @param matchErrorCode Matching code rules.
     * @return Return true is match.
     */
    private static boolean findMatch(String errorCode, String matchErrorCode) {
        if (errorCode.equals(matchErrorCode)) {
            return true;
        }
        if (matchRegion(errorCode, matchErrorCode)) {
            return true;
        }
        if (DEF_MATCH.equals(matchErrorCode)) {
            return true;
        }
        return false;
    }

    /**
     * Match the string region.
     * @param errorCode      Error code to actually match.
     * @param matchErrorCode Matching code rules.
     * @return Return true is match.
     */
    private static boolean matchRegion(String errorCode, String matchErrorCode) {
        // Bounds compare as strings, not numbers: "10" falls inside "1~2". Codes should share one
        // fixed width.
        if (!matchErrorCode.contains(SEPARATOR)) { //It is not a string region format.
            return false;
        }
        String startPart = StringUtils.substringBefore(matchErrorCode, SEPARATOR);
        String endPart = StringUtils.substringAfter(matchErrorCode, SEPARATOR);
        // An empty bound leaves that side open, so "100~" means not less than "100".
        if (!"".equals(startPart)) {
            if (errorCode.compareTo(startPart) < 0) {
                return false;
            }
        }
        if (!"".equals(endPart)) {
            if (errorCode.compareTo(endPart) > 0) {
                return false;
            }
        }
        return true;
    }
}
