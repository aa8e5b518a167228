/*
 * Tests ResMgrClient and HttpConnectionUtils round trips against a fresh server on a free port for
 * each test. The client posts a form, and the reply echoes what arrived, so the assertions check
 * the encoding on both sides and the error path.
 */
package com.talroria.idas.alice.tools;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

/** JDK HttpServer on loopback: answers the posted form as JSON, or 500 with the body "no action". */
public class ResMgrClientTest {
	private HttpServer server;
	private String url;

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/res", ex -> {
			Map<String, String> form = new HashMap<>();
			// Each pair is split on its first = only and the value is decoded after splitting, so
			// an encoded & inside a value, as in "é&1", does not break the pair apart.
			for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] p = kv.split("=", 2);
				form.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
			}
			JSONObject rsp = new JSONObject();
			rsp.put("action", form.get("ActionName"));
			rsp.put("param", JSON.parseObject(form.get("ActionParam")));
			// An empty ActionName, as in "ActionName=&...", selects the 500 branch with the plain
			// "no action" body.
			boolean ok = form.get("ActionName").length() > 0;
			byte[] body = (ok ? rsp.toJSONString() : "no action").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			// The length sent is the byte length of the UTF-8 body, not its character count.
			ex.sendResponseHeaders(ok ? 200 : 500, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/res";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void executePostsActionAndReadsJson() throws IOException {
		Map<String, Object> params = new HashMap<>();
		// The é and & force the client to URL-encode the parameter JSON as UTF-8; equality below
		// proves the value survived the round trip.
		params.put("appId", "é&1");
		Map rsp = new ResMgrClient(url, "queryRes", params).execute();
		assertEquals("queryRes", rsp.get("action"));
		// The server's param is a fastjson JSONObject, which is a Map, so HashMap.equals compares
		// it entry by entry with params.
		assertEquals(params, rsp.get("param"));
	}

	@Test
	public void httpConnectionUtilsReadsReplyAndErrorBody() throws IOException {
		HttpURLConnection conn = HttpConnectionUtils.getConnection(url);
		// The form is written straight to the connection, so getConnection must already have
		// enabled output.
		conn.getOutputStream().write("ActionName=a&ActionParam=%7B%7D".getBytes());
		assertEquals("a", JSON.parseObject(HttpConnectionUtils.getRspAsString(conn)).get("action"));
		HttpConnectionUtils.disconnect(conn);
		conn = HttpConnectionUtils.getConnection(url);
		conn.getOutputStream().write("ActionName=&ActionParam=%7B%7D".getBytes());
		// getRspAsString is expected to throw an IOException whose message is the server's error
		// body, not the status line.
		try {
			HttpConnectionUtils.getRspAsString(conn);
			fail();
		} catch (IOException e) {
			assertEquals("no action", e.getMessage());
		}
		HttpConnectionUtils.disconnect(conn);
	}
}
