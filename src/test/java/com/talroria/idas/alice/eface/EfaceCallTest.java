/*
 * Exercises EfaceCall and HttpMessageSender against a loopback HTTP peer that is started once per
 * class. The peer echoes the request's OrderNo back as a Tag, so a test can check both that a
 * request field reached the wire and that the reply was parsed. One test takes the sender from the
 * template's _sender tag, and another takes a list of senders from ThreadContext. A third calls
 * HttpMessageSender directly on a path that has no handler.
 */
package com.talroria.idas.alice.eface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.talroria.idas.alice.core.lang.ThreadContext;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.EfaceMessageSender;
import com.talroria.idas.alice.eface.engine.EfaceEngine;
import com.talroria.idas.alice.eface.network.HttpMessageSender;
import com.talroria.idas.alice.eface.util.EfaceCall;
import com.talroria.idas.alice.eface.util.XmlUtils;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EfaceCallTest {

    private static HttpServer peer;
    private static String url;

    /** Loopback peer: answers with the request's OrderNo echoed as a Tag. */
    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port; url is built from the port that was actually
        // bound.
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/pay", ex -> {
            String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply is built by plain concatenation, so the echoed OrderNo is inserted without
            // any escaping.
            byte[] rsp = ("<Response><RetCode>0000</RetCode><Total>1</Total><Tag>"
                    + XmlUtils.getInnerTextFastly(req, "OrderNo") + "</Tag></Response>").getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length before the body is written.
            ex.sendResponseHeaders(200, rsp.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(rsp);
            }
        });
        peer.start();
        url = "http://127.0.0.1:" + peer.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        peer.stop(0);
    }

    @Test
    public void callSendsThroughTemplateSender() {
        EfaceEngine engine = new EfaceEngine();
        // The sender class attribute carries its arguments in parentheses after the class name.
        // Tag is marked constraint "*", and the test expects it back as a list.
        engine.createEngineByXml("<Req><_sender class=\"com.talroria.idas.alice.eface.network.HttpMessageSender("
                + url + "/pay, 5000)\"/><OrderNo/></Req>", "<Rsp><RetCode/><Tag constraint=\"*\"/></Rsp>");
        // The map is copied into a HashMap so the request handed to the call is mutable.
        Map<?, ?> rsp = new EfaceCall(engine).call(new HashMap<>(Map.of("OrderNo", "O7")));
        assertEquals("0000", rsp.get("RetCode"));
        assertEquals(List.of("O7"), rsp.get("Tag"));
    }

    @Test
    public void call2ChainsLocalSendersOnce() {
        HttpMessageSender http = new HttpMessageSender();
        http.setExtraInfo(new String[]{url + "/pay"});
        // This second sender receives the previous sender's reply as last and rewrites its
        // RetCode, so the list order decides the result: HTTP runs first, then the rewrite.
        EfaceMessageSender fail = (engine, request, last) -> last.replace("0000", "E001");
        ThreadContext.put(EfaceCall.LOCAL_SENDERS, List.of(http, fail));
        // This reuses the IOrder templates and the order() fixture from EfaceEngineTest; order()
        // also puts "user" into ThreadContext.
        PayResult r = (PayResult) new EfaceCall(EfaceEngineTest.IOrder.class).call2(EfaceEngineTest.order());
        // FAIL follows from the rewritten code E001, the same mapping engineWritesMapAndReadsBean
        // checks.
        assertEquals("FAIL", r.getRetText());
        assertEquals(List.of("O1234"), r.getTags());
        // The senders entry is gone after one call, so it applies to a single call only.
        assertNull(ThreadContext.get(EfaceCall.LOCAL_SENDERS));
    }

    @Test
    public void refusedRequestGivesEfaceException() {
        HttpMessageSender http = new HttpMessageSender();
        // Only /pay has a handler, so the built-in server answers /none with 404.
        http.setExtraInfo(new String[]{url + "/none", "2000"});
        try {
            // The engine and the last reply are passed as null; a direct send needs only the
            // request text.
            http.sendReceive(null, "<Req/>", null);
            fail();
        } catch (EfaceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("HTTP 404"));
        }
    }
}
