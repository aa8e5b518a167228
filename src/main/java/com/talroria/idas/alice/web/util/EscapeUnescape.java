/*
 * Encodes and decodes text in the %XX and %uXXXX style of JavaScript escape and unescape. escape
 * copies letters and digits as is and writes every other character as a lowercase hex escape.
 * unescape scans for '%' and turns each valid escape back into one char, copying everything else
 * unchanged.
 */
package com.talroria.idas.alice.web.util;

public class EscapeUnescape {

    /**
     * Escape do javascript escape。
     */
    public static String escape(String str) {
        StringBuffer sb = new StringBuffer();
        // The worst case is six output chars per input char (%uXXXX). A null str throws here.
        sb.ensureCapacity(str.length() * 6);
        for (int i = 0; i < str.length(); i++) {
            char j = str.charAt(i);
            // The Character tests accept letters of any script, so 'é' is copied literally, while
            // punctuation such as '.' becomes "%2e".
            if (Character.isDigit(j) || Character.isLowerCase(j) || Character.isUpperCase(j))
                sb.append(j);
            else if (j < 256) {
                sb.append("%");
                if (j < 16)
                    sb.append("0");
                // ' ' (32) gives "%20" and '\n' (10) gives "%0a", padded to two digits by the
                // branch above.
                sb.append(Integer.toString(j, 16));
            } else {
                sb.append("%u");
                // 0x4e2d gives "%u4e2d", and 0x100 gives "100", which the padding below turns into
                // "%u0100".
                String hex = Integer.toString(j, 16);
                // %u escapes always carry four hex digits
                for (int k = hex.length(); k < 4; k++)
                    sb.append("0");
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Unescape do javascript unescape。
     */
    public static String unescape(String str) {
        StringBuffer sb = new StringBuffer();
        sb.ensureCapacity(str.length());
        int lastPos = 0, pos = 0;
        char ch;
        while (lastPos < str.length()) {
            pos = str.indexOf("%", lastPos);
            // pos equals lastPos only when the current position holds a '%'; otherwise the else
            // branch copies the literal run.
            if (pos == lastPos) {
                try {
                    if (str.charAt(pos + 1) == 'u') {
                        // "%u4e2d" reads the four digits after "%u" and moves six chars forward.
                        ch = (char) Integer.parseInt(str.substring(pos + 2, pos + 6), 16);
                        sb.append(ch);
                        lastPos = pos + 6;
                    } else {
                        ch = (char) Integer.parseInt(str.substring(pos + 1, pos + 3), 16);
                        sb.append(ch);
                        lastPos = pos + 3;
                    }
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    // A "%" with too few or non-hex characters after it is kept as it is.
                    sb.append('%');
                    lastPos = pos + 1;
                }
            } else {
                // With no '%' left, the rest of the string is copied and the loop ends.
                if (pos == -1) {
                    sb.append(str.substring(lastPos));
                    lastPos = str.length();
                } else {
                    // Copies up to the next '%' and leaves lastPos on it, so the next pass decodes
                    // it.
                    sb.append(str.substring(lastPos, pos));
                    lastPos = pos;
                }
            }
        }
        return sb.toString();
    }
}
