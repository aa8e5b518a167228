/*
 * Sends one action to a server as a form-encoded POST and parses the JSON reply into a Map. A
 * client is built with the URL, action name and parameters and can be given timeouts. execute then
 * runs buildQuery, opens the connection, writes the body and reads the reply through
 * getRspAsString, which raises an IOException for an error reply. The connection and reading
 * helpers match those in HttpConnectionUtils, but this class keeps its own copies.
 */
package com.talroria.idas.alice.tools;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResMgrClient {

    public static final String CHARSET = "UTF-8";

    private final String serverUrl;
    private final String actionName;
    private final Map actionParam;
    /**
     * Both timeouts are in milliseconds, and 0 means HttpURLConnection waits without limit.
     */
    private int connectTimeout = 0;
    private int readTimeout = 0;

    /**
     * 构造客户端对象
     * @param serverUrl
     * @param actionName
     * @param actionParam
     */
    public ResMgrClient(String serverUrl, String actionName, Map actionParam) {
        this.serverUrl = serverUrl;
        this.actionName = actionName;
        this.actionParam = actionParam;
    }

    public Map execute() throws IOException {
        String query = buildQuery();
        HttpURLConnection conn = getConnection();
        // The connect timeout must be in place before getOutputStream opens the connection.
        conn.setConnectTimeout(this.connectTimeout);
        conn.setReadTimeout(this.readTimeout);
        OutputStream out = conn.getOutputStream();
        out.write(query.getBytes(CHARSET));
        // The reply is read only after the whole body has been written; an error reply becomes an
        // IOException here.
        String rsp = getRspAsString(conn);
        System.out.println("...rsp:" + rsp);
        // The reply must be a JSON object; fastjson returns a JSONObject, which implements Map.
        return JSON.parseObject(rsp);
    }

    private String buildQuery() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // With actionName "list" and actionParam {a=1}, the query is
        // "ActionName=list&ActionParam=%7B%22a%22%3A1%7D". The parameters are serialized to JSON
        // and then URL-encoded.
        query.append("ActionName").append("=")
                .append(URLEncoder.encode(actionName, CHARSET));
        query.append("&").append("ActionParam").append("=")
                .append(URLEncoder.encode(JSON.toJSONString(actionParam), CHARSET));
        return query.toString();
    }

    private HttpURLConnection getConnection() throws IOException {
        URL u = new URL(serverUrl);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Accept", "text/xml,text/javascript,text/html");
        conn.setRequestProperty("User-Agent", "ResMgr-sdk-java");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
        return conn;
    }

    private String getRspAsString(HttpURLConnection conn) throws IOException {
        String charset = getResponseCharset(conn.getContentType());
        InputStream es = conn.getErrorStream();
        // getErrorStream is null when the server reported no error, so the normal body is read.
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

    private String getStreamAsString(InputStream stream, String charset) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
            StringWriter writer = new StringWriter();
            char[] chars = new char[256];
            int count = 0;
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

    private String getResponseCharset(String ctype) {
        String charset = CHARSET;
        if (!StringUtils.isEmpty(ctype)) {
            String[] params = ctype.split(";");
            for (String param : params) {
                param = param.trim();
                // For "application/json;charset=GBK" this picks GBK; with no charset parameter,
                // UTF-8 is kept.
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

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

}
