/*
 * Runs the web layer end to end: two WebAppContexts built from the same test webapp share one
 * embedded Jetty, each started while a different properties resource is loaded into the simple
 * ConfigMgr, and every test sends real HTTP requests through call. The tests cover XSS filtering
 * and redirects, filters taken from configuration, Freemarker rendering through FtlUtils,
 * page-security tokens, form and Ajax error replies, and captcha and cookie handling. Which
 * resource is loaded when a context starts is what gives / and /set different filter settings.
 */
package com.talroria.idas.alice.web;

import static org.junit.Assert.*;

import com.talroria.idas.alice.config.base.ConfigMgr;
import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.web.captcha.impl.CaptchaDefaultSecurityImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A caller's web application (alice-webapp/WEB-INF/web.xml, alice/struts-alice.xml) in embedded Jetty on
 * 127.0.0.1: at / DynamicChainFilter finds its filters by scan (DynamicFilters unset), at /set it takes them
 * from DynamicFilters (uamconfig/alice-dynamic.props).
 */
public class WebAppTest {
    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 binds a free port; base is built from the real one once the server runs.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        server.setHandler(contexts);
        ConfigMgr config = ConfigMgrFactory.getSimpleConfigMgr();
        try {
            config.useResource("websecurity.props");
            // The root context starts with the server while only websecurity.props is loaded.
            contexts.addHandler(webapp("/"));
            server.start();
            // The /set context is started on its own after the server, so it starts under
            // alice-dynamic.props; clearResources in finally runs even if a start throws.
            config.useResource("alice-dynamic.props");
            WebAppContext set = webapp("/set");
            // A servlet outside Struts at /set/plain shows whether the configured filters also
            // wrap requests that reach no action.
            set.addServlet(EchoServlet.class, "/plain");
            contexts.addHandler(set);
            set.start();
        } finally {
            config.clearResources();
        }
        base = "http://127.0.0.1:" + server.getURI().getPort();
    }

    private static WebAppContext webapp(String path) {
        WebAppContext app = new WebAppContext(WebAppTest.class.getResource("/alice-webapp").toString(), path);
        // Parent-first loading takes classes such as WebActions from the test classpath rather
        // than from the webapp's own loader.
        app.setParentLoaderPriority(true);
        // A filter or servlet that fails on startup makes start throw, so setup fails at once
        // instead of serving an unavailable context.
        app.setThrowUnavailableOnStartupException(true);
        return app;
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    public static class EchoServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print(req.getParameter("v") + "|" + req.getHeader("X-Note"));
        }
    }

    @Test
    public void xssFilterByScan() throws Exception {
        assertEquals("bob|bob|ok", call("/echo.action?name=bob", null, "X-Note", "ok")[1]);
        // Dirty values in a POST body and in a header are blanked, not refused: field, parameter
        // and header all print empty.
        assertEquals("||", call("/echo.action", "name=%3Cscript%3E", "X-Note", "<b>")[1]);
        // A dirty query value, a dirty path and an encoded handler name (on%65rror decodes to
        // onerror) must each give a 302 to the configured portal address.
        for (String dirty : new String[] {"/echo.action?x=%3Cscript%3E", "/a%3Cb.action", "/echo.action?on%65rror=1"}) {
            String[] r = call(dirty, null);
            assertEquals(dirty, "302", r[0]);
            assertEquals("http://www.portal.example", r[2]);
        }
        // A parameter whose name starts with javascript: is redirected as well.
        assertEquals("302", call("/echo.action", "javascript:x=1")[0]);
    }

    @Test
    public void dynamicFiltersFromConfig() throws Exception {
        // Here the bound field comes back empty while the raw parameter keeps <i>; no X-Note was
        // sent, so it prints null.
        assertEquals("|<i>|null", call("/set/echo.action", "name=%3Ci%3E")[1]);
        // On the plain servlet the dirty parameter and header both read back empty, while the
        // clean pair on the next line passes unchanged.
        assertEquals("|", call("/set/plain", "v=%3Ci%3E", "X-Note", "<b>")[1]);
        assertEquals("v1|n1", call("/set/plain?v=v1", null, "X-Note", "n1")[1]);
        assertEquals("302", call("/set/echo.action?a=%3C", null)[0]);
    }

    @Test
    public void freemarkerThroughFtlUtils() throws Exception {
        // Rendered from alice/hello.ftl with the action as model; a value stack that grew would
        // append " stack grew" and break the match.
        assertEquals("Hello ann: \"ann\" /res/a.js?resVer=1 a/b/ x+y", call("/hello.action?name=ann", null)[1].trim());
        // the application's own template in its web folder still renders after createContent
        assertEquals("Card bob", call("/card.action?name=bob", null)[1].trim());
    }

    @Test
    public void pageSecurityRestoresFieldsAndRefusesTampering() throws Exception {
        // The page is split on |: page[0] is posted as _m_token, page[1] as a parameter name and
        // page[2] as its value; page[3] must repeat page[0].
        String[] page = call("/step1.action", null)[1].trim().split("\\|");
        assertEquals(page[0], page[3]);
        // Name and value are URL-encoded because they may hold characters with meaning in a form
        // body.
        String form = "_m_token=" + page[0] + "&" + URLEncoder.encode(page[1], "UTF-8") + "=";
        assertEquals("account=acc-1", call("/step2.action", form + URLEncoder.encode(page[2], "UTF-8"))[1]);
        page = call("/step1.action", null)[1].trim().split("\\|");
        form = "_m_token=" + page[0] + "&" + URLEncoder.encode(page[1], "UTF-8") + "=";
        // A fresh page gives a fresh token; its value cut by its first 8 characters must be
        // refused, and as an Ajax request the refusal is status 500.
        assertEquals("500", call("/step2.action", form + URLEncoder.encode(page[2].substring(8), "UTF-8"), AJAX, "XMLHttpRequest")[0]);
    }

    /**
     * BUSY is the generic reply: FrontInput, the ^_^ separator, then the busy message.
     */
    private static final String AJAX = "X-Requested-With", BUSY = "FrontInput^_^系统繁忙，请稍候再试。";

    @Test
    public void errorHandlingFormAndAjax() throws Exception {
        // Each row: name sent to fail.action, result prefix of the form reply, Ajax status,
        // message. Business and message exceptions give input, 400 and their own text; security
        // and other exceptions give FrontInput, 500 and BUSY.
        String[][] cases = {{"biz", "input", "400", "FrontInput^_^参数name不能为空"}, {"msg", "input", "400", "FrontInput^_^msg-1"},
            {"uam", "FrontInput", "500", BUSY}, {"other", "FrontInput", "500", BUSY}};
        for (String[] c : cases) {
            // Without the Ajax header the reply prints result|message.
            assertEquals(c[1] + "|" + c[3], call("/fail.action?name=" + c[0], null)[1].trim());
            // The same request marked as Ajax, asking for UTF-8, must give the row's status and
            // contain its message.
            String[] ajax = call("/fail.action?name=" + c[0], null, AJAX, "XMLHttpRequest", "Accept-Charset", "utf-8");
            assertEquals(c[2], ajax[0]);
            assertTrue(ajax[1], ajax[1].contains(c[3]));
        }
    }

    @Test
    public void captchaStoresAndCookies() throws Exception {
        // The token cookie is sent in; body fields come back in the order WebActions.captcha
        // prints them.
        String[] r = call("/captcha.action", null, "Cookie", "token=bob@uam.example");
        String[] body = r[1].split("\\|");
        // 600 is the session timeout in seconds expected after createSession4Captcha.
        assertEquals("600", body[1]);
        assertEquals("x7Kp", body[2]);
        assertEquals("bob@uam.example", body[3]);
        assertEquals("[bob, uam.example]", body[4]);
        assertEquals("bob@uam.example", body[5]);
        // Pulls the captcha cookie's value out of the joined Set-Cookie list, with or without
        // quotes.
        String cookie = r[3].replaceAll(".*captcha=\"?([^\";]*).*", "$1");
        CaptchaDefaultSecurityImpl cipher = new CaptchaDefaultSecurityImpl();
        cipher.setParameters(new String[] {null, "CaptchaSecurityKey"});
        // Decrypting with a cipher given these parameters must recover the code the action stored
        // through the cookie store.
        assertEquals("x7Kp", cipher.decrypt(cookie));
        assertTrue(r[3], r[3].matches(".*old=.*Max-Age=0.*"));
    }

    /** Returns status, body, Location and the Set-Cookie headers. */
    static String[] call(String path, String form, String... headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects come back to the test as 302 with Location instead of being followed.
        c.setInstanceFollowRedirects(false);
        // headers holds alternating names and values.
        for (int i = 0; i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (form != null) {
            // Enabling output makes HttpURLConnection send a POST instead of a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // Error statuses carry their body on the error stream; getErrorStream may give null, and
        // the body is then empty.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // Set-Cookie values are joined by List.toString, which gives "null" when the reply set
        // none.
        return new String[] {String.valueOf(status), body, c.getHeaderField("Location"), String.valueOf(c.getHeaderFields().get("Set-Cookie"))};
    }
}
