/*
 * Runs a loopback SOAP endpoint on a cached thread pool and checks how
 * WebServiceClient.callService extracts replies and reports faults and timeouts. The handler takes
 * the first child of Body as the operation, along with its namespace and first argument. It
 * answers op(ns):ARG with the argument upper-cased. The "slow" operation sleeps past the client
 * timeout, and "bad" answers with a SOAP fault.
 */
package com.talroria.idas.alice.eface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.network.WebServiceClient;
import com.talroria.idas.alice.eface.util.XmlUtils;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebServiceClientTest {

    private static HttpServer peer;
    /**
     * A cached pool gives each exchange its own thread, so a sleeping request does not hold up the
     * others; stop interrupts them with shutdownNow.
     */
    private static ExecutorService pool = Executors.newCachedThreadPool();
    private static String url;

    /** Loopback SOAP 1.1 RPC endpoint: op "slow" stalls, op "bad" faults, others answer op(ns):ARG. */
    @BeforeClass
    public static void start() throws Exception {
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.setExecutor(pool);
        peer.createContext("/ws", ex -> {
            // The request envelope must have a child named Body whose operation element has at
            // least one child argument.
            Element op = XmlUtils.getRootElement(ex.getRequestBody()).element("Body").elements().get(0);
            String name = op.getName();
            String ns = op.getNamespaceURI();
            String arg = op.elements().get(0).getText();
            if ("slow".equals(name)) {
                try {
                    // 3000 ms is longer than the 1000 ms timeout used for the slow case.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // An interrupt from shutdownNow ends the handler without writing any reply.
                    return;
                }
            }
            boolean bad = "bad".equals(name);
            // A fault is sent with status 500; any other operation gets a Return element holding
            // the echoed text.
            String body = bad ? "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>no such op</faultstring></soapenv:Fault>"
                    : "<" + name + "Response xmlns=\"" + ns + "\"><" + name + "Return xsi:type=\"xsd:string\">" + name + "(" + ns + "):"
                    + arg.toUpperCase() + "</" + name + "Return></" + name + "Response>";
            byte[] rsp = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                    + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(bad ? 500 : 200, rsp.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(rsp);
            }
        });
        peer.start();
        url = "http://127.0.0.1:" + peer.getAddress().getPort() + "/ws";
    }

    @AfterClass
    public static void stop() {
        peer.stop(0);
        pool.shutdownNow();
    }

    @Test
    public void callServiceReturnsTheReply() {
        assertEquals("echo(urn:demo):HELLO", WebServiceClient.callService(url, "echo", "urn:demo", "hello", 5000));
        // The four-argument overload passes no namespace, so the reply shows an empty one:
        // echo():ABC.
        assertEquals("echo():ABC", WebServiceClient.callService(url, "echo", "abc", 5000));
    }

    @Test
    public void faultAndTimeoutGiveEfaceException() {
        // Each case gives the operation, the expected message prefix and the timeout in
        // milliseconds.
        String[][] cases = {{"bad", "接口调用异常", "5000"}, {"slow", "接口调用超时", "1000"}};
        for (String[] c : cases) {
            try {
                WebServiceClient.callService(url, c[0], "urn:demo", "x", Integer.parseInt(c[2]));
                fail(c[0]);
            } catch (EfaceException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
            }
        }
    }
}
