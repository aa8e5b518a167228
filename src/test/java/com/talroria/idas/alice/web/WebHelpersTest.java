/*
 * Checks small web helpers: JavaScript-style escape and unescape, Unicode escaping, the
 * JSON-backed StateBean, and HttpUtil's GET, POST and SMS calls. For the HTTP calls a JDK
 * HttpServer on a free loopback port answers /get with pong, /missing with 404 and any other path
 * by echoing the request body, always with a GBK content type.
 */
package com.talroria.idas.alice.web;

import static org.junit.Assert.*;

import com.talroria.idas.alice.web.comp.StateBean;
import com.talroria.idas.alice.web.util.EscapeUnescape;
import com.talroria.idas.alice.web.util.HttpUtil;
import com.talroria.idas.alice.web.xss.UnicodeEscaper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.junit.Test;

public class WebHelpersTest {

    @Test
    public void escapeAndUnicode() {
        // Space and tab become %20 and %09, and a character past Latin becomes %u with four
        // lower-case hex digits.
        assertEquals("a%20b%u4e2d%09", EscapeUnescape.escape("a b中\t"));
        assertEquals("a b中\t", EscapeUnescape.unescape("a%20b%u4e2d%09"));
        assertEquals("\\u0061\\u4e2d", UnicodeEscaper.escapeUnicode("a中"));
        assertEquals("a中a\\u32(", UnicodeEscaper.unescapeUnicode("\\u0061\\u4E2D\\u0061\\u32("));
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // main prints to System.out, so output is captured and System.out restored in finally even
        // if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            UnicodeEscaper.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString(), buf.toString().contains("#HelloWorld中国人"));
    }

    @Test
    public void stateBean() {
        StateBean state = new StateBean();
        state.setState("{\"n\":3,\"list\":[1,2],\"ok\":true}");
        state.set("s", "v");
        assertEquals(3, state.getInt("n"));
        // Missing keys give defaults: 0 from getInt, the given fallback from getStr.
        assertEquals(0, state.getInt("none"));
        assertEquals(2, state.getList("list").size());
        assertTrue(state.getBoolean("ok"));
        assertEquals("d", state.getStr("none", "d"));
        // getState serialises the values including the one added through set, and a StateBean
        // built from that JSON reads them back.
        assertEquals("v", new StateBean(com.alibaba.fastjson.JSON.parseObject(state.getState())).getStr("s"));
        // An empty state string drops the keys set before.
        state.setState("");
        assertFalse(state.has("n"));
    }

    @Test
    public void httpGetPostAndSms() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            int status = ex.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            byte[] reply = ex.getRequestURI().getPath().equals("/get") ? "pong".getBytes() : body;
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
            // An empty reply is sent with length -1, which tells the JDK server there is no body;
            // 0 would mean chunked.
            ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // After postMethod the file holds the echoed form, so postMethod stores the reply here;
        // finally deletes it.
        File saved = new File(HttpUtil.SP_REGISTER_FILE);
        try {
            assertEquals("pong", HttpUtil.getMethod(url + "/get"));
            try {
                // A 404 must surface as HttpException.
                HttpUtil.getMethod(url + "/missing");
                fail();
            } catch (HttpException expected) {
            }
            HttpUtil.postMethod(url + "/post", new NameValuePair[] {new NameValuePair("sp", "1")});
            assertEquals("sp=1", new String(Files.readAllBytes(saved.toPath())));
            // The echoed body shows what postSMS sent: the number in RECV_OBJECT and the code in
            // the message text.
            String sms = HttpUtil.postSMS(url + "/sms", "13800000000", "5", "2026-01-01", "1234");
            assertTrue(sms, sms.contains("RECV_OBJECT=[\"13800000000\"]") && sms.contains("动态短信验证码为：1234"));
            // Nothing listens on loopback port 1, and postSMS returns null on the failed
            // connection instead of throwing.
            assertNull(HttpUtil.postSMS("http://127.0.0.1:1/sms", "1", "", "", ""));
        } finally {
            saved.delete();
            server.stop(0);
        }
    }
}
