/*
 * Static helpers for form-encoded POST calls over HttpURLConnection: getConnection prepares a
 * request, getRspAsString reads the reply in the charset the server declares, and disconnect
 * releases the connection. Output is enabled on the connection, so a body can be written to it
 * before the reply is read. getRspAsString raises an IOException for an error reply instead of
 * returning it. The class holds no state beyond the UTF-8 default charset.
 */
package com.talroria.idas.alice.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

public class HttpConnectionUtils {

    public static final String CHARSET = "UTF-8";

    public static HttpURLConnection getConnection(String url) throws IOException {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "text/xml,text/javascript,text/html");
            conn.setRequestProperty("User-Agent", "ResMgr-sdk-java");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
            return conn;
    }

    public static void disconnect(HttpURLConnection con) {
        if (con != null) {
            con.disconnect();
        }
    }

    public static String getRspAsString(HttpURLConnection conn) throws IOException {
        String charset = getResponseCharset(conn.getContentType());
        // getErrorStream is non-null only after an error status, so null here means the normal
        // body is read. Otherwise the error body becomes the IOException message. An empty error
        // body is replaced by "code:message", such as "500:Internal Server Error".
        InputStream es = conn.getErrorStream();
        if (es == null) {
            return getStreamAsString(conn.getInputStream(), charset);
        } else {
            String msg = getStreamAsString(es, charset);
            if (StringUtils.isEmpty(msg)) {
                throw new IOException(conn.getResponseCode() + ":" + conn.getResponseMessage());
            } else {
                throw new IOException(msg);
            }
        }
    }

    private static String getResponseCharset(String ctype) {
        String charset = CHARSET;
        if (!StringUtils.isEmpty(ctype)) {
            // "text/html; charset=GBK" yields GBK, while "text/html" or a bare "charset=" keeps
            // UTF-8. The loop stops at the first parameter starting with charset, even if it has
            // no value.
            String[] params = ctype.split(";");
            for (String param : params) {
                param = param.trim();
                if (param.startsWith("charset")) {
                    String[] pair = param.split("=", 2);
                    if (pair.length == 2) {
                        if (!StringUtils.isEmpty(pair[1])) {
                            charset = pair[1].trim();
                        }
                    }
                    break;
                }
            }
        }
        return charset;
    }

    private static String getStreamAsString(InputStream stream, String charset) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
            StringWriter writer = new StringWriter();
            char[] chars = new char[256];
            int count = 0;
            // read returns -1 at the end of the stream, which ends the loop. The finally block
            // closes the stream even when decoding fails, for example on an unknown charset name.
            while ((count = reader.read(chars)) > 0) {
                writer.write(chars, 0, count);
            }
            return writer.toString();
        } finally {
            if(stream != null) {
                stream.close();
            }
        }
    }

}
