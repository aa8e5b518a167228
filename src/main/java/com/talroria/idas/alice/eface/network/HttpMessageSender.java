/*
 * Posts the request over HTTP to a URL taken from the template's class-name arguments and returns
 * the body of a 2xx reply. setExtraInfo must run before sendReceive, because url stays null until
 * then. Each call opens its own connection and disconnects it afterwards. Every I/O failure or
 * non-2xx status surfaces as an EfaceException that names the URL.
 */
package com.talroria.idas.alice.eface.network;

import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.EfaceMessageSender;
import com.talroria.idas.alice.eface.base.ExtraInfoSetter;
import com.talroria.idas.alice.eface.engine.EfaceEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 通过HTTP POST发送请求报文(UTF-8 text/xml)并返回应答报文.
 * 模板中: &lt;_sender class="com.talroria.idas.alice.eface.network.HttpMessageSender(url, timeoutMillis)"/&gt;
 */
public class HttpMessageSender implements EfaceMessageSender, ExtraInfoSetter {

    private String url;
    /**
     * The default is 30000 ms, used for both the connect and the read timeout unless info[1]
     * overrides it.
     */
    private int timeout = 30000;

    /**
     * info[0] is the peer URL, the optional info[1] the connect and read timeout in milliseconds.
     */
    public void setExtraInfo(String[] info) {
        if (info.length == 0) {
            throw new EfaceException("HttpMessageSender needs a URL: HttpMessageSender(url[, timeoutMillis])");
        }
        url = info[0];
        if (info.length > 1) {
            // A second argument that is not numeric throws NumberFormatException here, at
            // configuration time.
            timeout = Integer.parseInt(info[1]);
        }
    }

    public String sendReceive(EfaceEngine engine, String request, String lastResponse) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(request.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            // Integer division keeps only the status class. 200 and 204 give 2 and pass, while 302
            // gives 3 and 500 gives 5, and both throw.
            if (code / 100 != 2) {
                throw new EfaceException("接口调用异常: " + url + " HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                // Reads the whole body and decodes it as UTF-8, whatever charset the server
                // declares.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new EfaceException("接口调用异常: " + url + " " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
