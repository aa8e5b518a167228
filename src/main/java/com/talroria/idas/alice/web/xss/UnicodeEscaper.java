package com.talroria.idas.alice.web.xss;

import java.util.Formatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeEscaper {

    /**
     * CASE_INSENSITIVE accepts hex digits in either case, and an upper-case U as well.
     */
    private static final Pattern unicodePattern = Pattern.compile("\\\\u([0-9A-F]{4})",Pattern.CASE_INSENSITIVE);

    public static String unescapeUnicode(String unicode) {
        if (unicode == null || unicode.length() == 0) {
            return unicode;
        }
        Matcher m = unicodePattern.matcher(unicode);
        while (m.find()) {
            // The matcher keeps scanning the original string while the result is rebuilt. Each
            // find replaces every occurrence of that escape, so a repeated escape changes nothing
            // on later finds. The leading backslash escapes the backslash for the regex, and
            // quoteReplacement stops a decoded "$" or "\" from being read as a group reference.
            unicode = unicode.replaceAll("\\" + m.group(0), Matcher.quoteReplacement(Character.toString((char) Integer.parseInt(m.group(1), 16))));
        }
        return unicode;
    }

    public static String escapeUnicode(String src) {
        if (src == null || src.length() == 0) {
            return src;
        }
        StringBuilder buffer = new StringBuilder(src.length() * 4);
        Formatter format = new Formatter(buffer);
        char[] dest = src.toCharArray();
        for (char d : dest) {
            // Every char is escaped, including plain ASCII, as four lower-case hex digits. A
            // character outside the BMP becomes two escapes, one per UTF-16 unit.
            format.format("\\u%04x", (int) d);
        }
        return buffer.toString();
    }

    public static void main(String[] args) {
        String chineseStr = UnicodeEscaper.escapeUnicode("#HelloWorld中国人");
        System.out.println(chineseStr);

        String unicodeStr = UnicodeEscaper.unescapeUnicode(chineseStr);
        System.out.println(unicodeStr);

        System.out.println(UnicodeEscaper.unescapeUnicode("\\u32("));
    }
}
