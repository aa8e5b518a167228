/*
 * Runs the SDK and SdpModule end to end against an SdpStandIn server on loopback, under
 * Robolectric with the TunShadows shadows so that opening the VPN gives a socket-backed tun. One
 * server is started for the whole class and stopped after it. Each test that opens a tunnel closes
 * it, and the @After hook closes any tunnel still in use so a failed test does not carry it into
 * the next one. Tests call the module or the SDK's static entry points, then wait on UniHost for
 * the answer or coded message each call should give. Some also check what the server recorded, or
 * feed hand-built frames and packets straight into the parser and the Netty handlers.
 */
package com.mimeren.uniplugin_sdp;

import static com.mimeren.uniplugin_sdp.UniHost.code;
import static com.mimeren.uniplugin_sdp.UniHost.message;
import static com.mimeren.uniplugin_sdp.UniHost.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.api.UdpV2Auth;
import com.talroria.sdp.callback.UdpAuth;
import com.talroria.sdp.handler.UdpAuthV2Handler;
import com.talroria.sdp.handler.UdpBJDXGZZSHandler;
import com.talroria.sdp.handler.UdpCommonHandler;
import com.talroria.sdp.handler.UdpMethodHandler;
import com.talroria.sdp.handler.UdpRefreshHandler;
import com.talroria.sdp.listener.SDPCommonMethodCallBack;
import com.talroria.sdp.listener.UdpAuthListener;
import com.talroria.sdp.listener.UdpCaptchaListener;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.DataAnalysis;
import com.talroria.sdp.util.DataManagement;
import com.talroria.sdp.util.UdpClientUtils;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.socket.DatagramPacket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.sdp.SdpStandIn;

/**
 * The three shadows supply VpnService, its Builder and ParcelFileDescriptor, which the tunnel code
 * needs and Robolectric does not provide.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {TunShadows.ShadowTunVpnService.class, TunShadows.ShadowTunBuilder.class, TunShadows.ShadowTunParcelFileDescriptor.class})
public class SdpJobsTest {

    // Shared by every test. startServer sets it, and port(), count() and the assertions on
    // controllerCommands and lastLog read from it.
    static SdpStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SdpStandIn("127.0.0.1", "alice", "alice-pass");
        // The ports are passed as zero, so the tests always read the real UDP port back through
        // udpPort() instead of assuming a number.
        server.start(0, 0, 0);
    }

    @After
    public void closeLeftOpen() {
        // Closes only when the SDK still reports the VPN in use. A test that closed its tunnel, or
        // never opened one, is left alone.
        if (CommonUtils.vpnInUse()) {
            UdpV2Auth.closeSdp();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // Gives the UDP login port as the string that the module's JS-facing methods take.
    static String port() {
        return String.valueOf(server.udpPort());
    }

    static UniHost login() throws Exception {
        return login(server);
    }

    // messageInit is registered before loginSdp, and the call waits up to 30 s for a success
    // status. The returned host has its tunnel up, and the caller must close it.
    static UniHost login(SdpStandIn server) throws Exception {
        UniHost host = new UniHost("127.0.0.1");
        host.module.messageInit(host.callback("messageInit"));
        host.module.loginSdp("127.0.0.1", String.valueOf(server.udpPort()), "alice", "alice-pass", "common", host.callback("loginSdp"));
        host.await(status("success"), 30000);
        return host;
    }

    // Waits up to one second for closeSdp's answer when a tunnel is running. loginCheckAndClose
    // shows that a second close gives a different message.
    static void close(UniHost host) throws Exception {
        host.module.closeSdp(host.callback("closeSdp"));
        host.await(message("VPN关闭成功"), 1000);
    }

    @Test
    public void loginCheckAndClose() throws Exception {
        UniHost host = login();
        assertTrue(TunShadows.config.contains("address " + SdpStandIn.VADDR + "/32"));
        assertTrue(TunShadows.config.contains("route 10.10.0.0/24"));
        host.module.checkVpnIsRunning(host.callback("checkVpnIsRunning"));
        assertEquals("1", host.await(message("open"), 1000).getString("status"));

        close(host);
        host.module.checkVpnIsRunning(host.callback("checkVpnIsRunning"));
        host.await(message("close"), 1000);
        // Closing when nothing is open still answers, with its own message, instead of failing.
        host.module.closeSdp(host.callback("closeSdp"));
        host.await(message("VPN没有开启"), 1000);
    }

    @Test
    public void wrongPasswordAndBadPortAnswerErrors() throws Exception {
        UniHost host = new UniHost("127.0.0.1");
        host.module.messageInit(host.callback("messageInit"));
        host.module.loginSdp("127.0.0.1", port(), "alice", "wrong", "common", host.callback("loginSdp"));
        // The wrong password is answered by message with an "error" status, within 10 s.
        assertEquals("error", host.await(message("用户名或密码错误"), 10000).getString("status"));

        // A port that is not a number gets an error status that echoes back the server and port it
        // was given.
        host.module.loginSdp("127.0.0.1", "55x40", "alice", "alice-pass", "common", host.callback("loginSdp"));
        JSONObject answer = host.await(status("error"), 1000);
        assertEquals("55x40", answer.getString("port"));
        assertEquals("127.0.0.1", answer.getString("server"));
    }

    @Test
    public void reLoginRefreshesTheControllerSession() throws Exception {
        UniHost host = login();
        close(host);
        // reLoginSdp is given only server and port. If the server had recorded onlineV2 twice
        // before, it must hold it three times after.
        int onlines = count("onlineV2");
        host.module.reLoginSdp("127.0.0.1", port(), host.callback("reLoginSdp"));
        // The first answer only names the function. Success comes in a later answer.
        assertEquals("reLoginSdp", host.await(a -> a.containsKey("function"), 1000).getString("function"));
        host.await(status("success"), 30000);
        assertEquals(onlines + 1, count("onlineV2"));
        close(host);
    }

    // Counts exact matches of command in the server's recorded controller commands.
    static int count(String command) {
        int n = 0;
        for (String c : server.controllerCommands) {
            n += c.equals(command) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void controllerCallsOverTheLiveSessionGiveTheirCodes() throws Exception {
        UniHost host = login();
        // recordCodes comes before the calls so that their coded messages can be awaited with
        // code(...).
        host.recordCodes();
        ControllerInterfaceV2.getInstance().challengeV2("alice", "otp");
        host.await(code(8011), 5000);
        ControllerInterfaceV2.getInstance().otp("alice", "000000");
        // A wrong OTP over the live session comes back as code 1001.
        assertEquals("验证码错误", host.await(code(1001), 5000).getString("message"));
        ControllerInterfaceV2.getInstance().resgroup();
        assertTrue(host.await(code(2021), 5000).getString("message").contains("default"));
        ControllerInterfaceV2.getInstance().slideshow();
        host.await(code(2022), 5000);
        ControllerInterfaceV2.getInstance().accesspolicyV2();
        // accepts a longer wait than the other calls.
        host.await(code(1045), 10000);
        ControllerInterfaceV2.getInstance().sendLog("3", "4");
        // sendLog gives no coded answer. The test polls until the server's last log carries the
        // second argument, "4", as dwrate.
        host.until(() -> server.lastLog != null && "4".equals(server.lastLog.getString("dwrate")), 5000);
        close(host);
    }

    @Test
    public void oneShotUdpCallsGiveTheirCodes() throws Exception {
        UniHost host = new UniHost("127.0.0.1");
        host.module.messageInit(host.callback("messageInit"));
        host.recordCodes();
        UdpV2Auth.captcha("127.0.0.1", server.udpPort(), "alice", "captcha", true);
        // One captcha call gives two codes, 8007 carrying a four-character captcha, then 1043.
        assertEquals(4, host.await(code(8007), 5000).getString("message").length());
        host.await(code(1043), 5000);
        UdpV2Auth.featureconfig("127.0.0.1", server.udpPort());
        host.await(code(1021), 5000);
        UdpV2Auth.multiauth("127.0.0.1", server.udpPort(), "otp", "alice", "000000");
        host.await(code(1008), 5000);

        // Holds at most two outcomes. The listener's add would throw if a third arrived.
        final BlockingQueue<String> auth = new ArrayBlockingQueue<>(2);
        UdpAuth.auth("127.0.0.1", server.udpPort(), "alice", "wrong", "", new UdpAuthListener() {
            public void onSuccess(String content) {
                auth.add("ok");
            }

            public void onFault(String msg) {
                auth.add(msg);
            }
        });
        // Wrong credentials with an empty captcha are refused through onFault with the
        // captcha-needed message, not through onSuccess.
        assertEquals("需要验证码", auth.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void callsOnTheFixedPortGiveTheirCodes() throws Exception {
        SdpStandIn legacy = new SdpStandIn("127.0.0.1", "alice", "alice-pass");
        legacy.start(55840, 55860, 0); // the legacy verify's fixed port and the default controller port
        // The finally block stops the second server even when an assertion fails, so its fixed
        // ports are freed.
        try {
            UniHost host = new UniHost("127.0.0.1");
            host.module.messageInit(host.callback("messageInit"));
            host.recordCodes();
            UdpAuth.verify("127.0.0.1", 55840, "alice", "wrong", "");
            // A wrong password on the legacy verify gives code 8008 carrying a four-character
            // captcha.
            assertEquals(4, host.await(code(8008), 5000).getString("message").length());
            // a process that logs in only through the legacy verify: no V2 login's session or controller address
            ExecutionMethod.getInstance().setVerifyV2(null);
            ExecutionMethod.getInstance().setControllerHost(null);
            ExecutionMethod.getInstance().setControllerPort(null);
            ExecutionMethod.getInstance().setContext(host.activity); // a direct caller sets it, as loginSdp does
            UdpAuth.verify("127.0.0.1", 55840, "alice", "alice-pass", "");
            // A correct legacy verify gives code 1000 and still sends onlineV2 to the controller
            // on the default port.
            host.await(code(1000), 15000);
            assertTrue(legacy.controllerCommands.contains("onlineV2"));
            // The tunnel is closed before the one-shot business calls that follow.
            UdpV2Auth.closeSdp();
            UdpV2Auth.bjdxgzzsMethod("127.0.0.1", "query", "{\"id\":7}");
            // The JSON body comes back unchanged as the message of code 1006.
            assertEquals("{\"id\":7}", host.await(code(1006), 5000).getString("message"));
            final BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
            UdpV2Auth.bjdxCommonMethod("127.0.0.1", "post", "orders", "{}", new SDPCommonMethodCallBack() {
                public void onSuccess(String function, String content) {
                    results.add(function + " " + JSONObject.parseObject(content).getString("servicename"));
                }

                public void onFault(String function, String msg) {
                    results.add(msg);
                }
            });
            // The expected string joins the callback's function name with the servicename in the
            // content. Both are "orders".
            assertEquals("orders orders", results.poll(5, TimeUnit.SECONDS));
            UdpAuth.captcha("127.0.0.1", 55840, "alice", new UdpCaptchaListener() {
                public void onSuccess(String captcha) {
                    results.add("captcha " + captcha.length());
                }

                public void onFault(String msg) {
                    results.add(msg);
                }
            });
            assertEquals("captcha 4", results.poll(5, TimeUnit.SECONDS));
        } finally {
            legacy.stop();
        }
    }

    @Test
    public void loginsKeepTheirServerAndOneEntryPerGateway() throws Exception {
        UniHost host = login();
        // The SDK keeps the gateway and port that the login used.
        assertEquals("127.0.0.1:" + port(), CommonUtils.getGateway() + ":" + CommonUtils.getPort());
        close(host);
        host.recordCodes(); // an app that calls the SDK directly: two logins, no tunnel in between
        // Two direct logins to the same gateway with no tunnel between them, each awaiting code
        // 1000.
        for (int i = 0; i < 2; i++) {
            UdpV2Auth.verifyV2("127.0.0.1", server.udpPort(), "alice", "alice-pass", "common", "", "", "", "");
            host.await(code(1000), 15000);
            UdpV2Auth.closeSdp();
        }
        // Each list must still hold a single entry after two logins to one gateway.
        assertEquals(1, ExecutionMethod.getInstance().dnsList.size());
        assertEquals(1, ExecutionMethod.getInstance().vaddrList.size());
    }

    // Keeps only the first four bytes of the header from getHead and appends the UTF-8 body. For
    // the body "{}" the result is six bytes: four header bytes, then '{' and '}'.
    static byte[] frame(int type, String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        byte[] f = Arrays.copyOf(DataManagement.getHead(0, 0, 0, type, b.length), 4 + b.length);
        System.arraycopy(b, 0, f, 4, b.length);
        return f;
    }

    @Test
    public void controllerMessagesAfterAFailedOneGiveTheirCodes() throws Exception {
        // No messageInit here. recordCodes alone catches what DataAnalysis reports when the test
        // feeds it frames directly.
        UniHost host = new UniHost("127.0.0.1");
        host.recordCodes();
        DataAnalysis data = DataAnalysis.getInstance();
        // A type-1 onlineV2 frame with result 101 gives code 1001, with its comment as the
        // message.
        data.getData(1, frame(1, "{\"command\":\"onlineV2\",\"result\":\"101\",\"comment\":\"会话失效\"}"));
        assertEquals("会话失效", host.await(code(1001), 1000).getString("message"));
        // Each of types 3, 5 and 6 first gets a cut-off body. The checks after it show that a
        // frame of the same type still parses and answers after one that failed.
        for (int type : new int[] {3, 5, 6}) {
            try {
                data.getData(type, frame(type, "{\"command\":"));
            } catch (RuntimeException e) {
                // a final fragment that does not parse
            }
        }
        data.getData(3, frame(3, "{\"command\":\"resgroup\",\"content\":{\"resgroups\":[]}}"));
        host.await(code(2021), 1000);
        // Set to true first, so the ratelimit frame with switch false can be seen turning it off.
        ExecutionMethod.getInstance().policySwitch = true;
        data.getData(5, frame(5, "{\"command\":\"ratelimit\",\"content\":{\"switch\":false}}"));
        assertFalse(ExecutionMethod.getInstance().policySwitch);
        data.getData(6, frame(6, "{\"command\":\"slideshow\",\"result\":\"101\"}"));
        // A slideshow frame with result 101 gives code 2023, not the 2022 of a good reply.
        host.await(code(2023), 1000);
    }

    @Test
    public void udpReplyHandlersReleaseTheirPacketsAndAnswer() throws Exception {
        UniHost host = new UniHost("127.0.0.1");
        host.recordCodes();
        String refCnts = "";
        // Each of the five handlers gets 64 zero bytes. The reference count must drop to 0 every
        // time, so the joined string must read "00000" even when the content does not parse.
        for (ChannelHandler handler : new ChannelHandler[] {new UdpAuthV2Handler(null, null), new UdpCommonHandler(),
                new UdpBJDXGZZSHandler(), new UdpRefreshHandler(), new UdpMethodHandler()}) {
            DatagramPacket reply = new DatagramPacket(Unpooled.wrappedBuffer(new byte[64]), new InetSocketAddress(0));
            new EmbeddedChannel(handler).writeInbound(reply);
            refCnts += reply.refCnt();
        }
        assertEquals("00000", refCnts);
        // A bjdxgzzs reply with result 111 gives code 1005, with its comment as the message.
        reply(new UdpBJDXGZZSHandler(), "{\"command\":\"bjdxgzzs\",\"result\":\"111\",\"comment\":\"查询失败\"}");
        assertEquals(1005, (int) host.await(message("查询失败"), 1000).getInteger("code"));
        // a login reply without pwdstate goes on to the controller, which refuses the unknown refreshkey
        ExecutionMethod.getInstance().setContext(host.activity);
        // The controller address in the reply points at the shared server's controller port, so
        // the follow-up onlineV2 goes there.
        reply(new UdpAuthV2Handler(null, null), "{\"command\":\"verifyV2\",\"result\":\"100\",\"nextcmd\":\"onlineV2\",\"content\":"
                + "{\"userid\":\"1001\",\"refreshkey\":\"k\",\"controller\":{\"host\":\"127.0.0.1\",\"port\":\"" + server.controllerPort() + "\"}}}");
        assertEquals(1001, (int) host.await(message("refreshkey无效"), 10000).getInteger("code"));
        // Closes whatever this reply-driven login may have left in use.
        UdpV2Auth.closeSdp();
    }

    static void reply(ChannelHandler handler, String json) throws Exception {
        // UdpClientUtils.getData turns the JSON into the SDK's UDP wire bytes. These go into a
        // fresh EmbeddedChannel as a packet from the wildcard address.
        byte[] b = UdpClientUtils.getData("UDP", json);
        new EmbeddedChannel(handler).writeInbound(new DatagramPacket(Unpooled.wrappedBuffer(b), new InetSocketAddress(0)));
    }
}
