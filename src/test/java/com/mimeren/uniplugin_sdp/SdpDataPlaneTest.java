package com.mimeren.uniplugin_sdp;

import static com.mimeren.uniplugin_sdp.UniHost.code;
import static com.mimeren.uniplugin_sdp.UniHost.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.talroria.sdp.api.UdpV2Auth;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.gatewaylistener.GwShortOnlineListener;
import com.talroria.sdp.handler.ControllerHandler;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.thread.ControllerServer;
import com.talroria.sdp.thread.FlowMonitoringHandler;
import com.talroria.sdp.thread.GatewayShortServer;
import com.talroria.sdp.thread.GatewayThread;
import com.talroria.sdp.thread.SocksServerThread;
import com.talroria.sdp.thread.UdpParseDNSThread;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.DataPackageUtils;
import com.talroria.sdp.util.InterfaceMethod;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.netty.channel.ChannelHandlerContext;
import standin.sdp.SdpStandIn;
import standin.sdp.StandInPackets;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {TunShadows.ShadowTunVpnService.class, TunShadows.ShadowTunBuilder.class, TunShadows.ShadowTunParcelFileDescriptor.class})
public class SdpDataPlaneTest {

    static final String PAGE = "hello through the gateway";
    static final byte[] BIG = new byte[65536]; // four seconds of a 16 KiB/s limit
    static SdpStandIn server;
    static HttpServer http;
    static DatagramSocket echo;
    static DatagramSocket physicalDns;

    @BeforeClass
    public static void startPeers() throws Exception {
        server = new SdpStandIn("127.0.0.1", "alice", "alice-pass");
        server.start(0, 0, 0);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] b = PAGE.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        Arrays.fill(BIG, (byte) 'x');
        http.createContext("/big", ex -> { // HTTP/1.0: the far end closes after the body
            ex.sendResponseHeaders(200, BIG.length);
            ex.getResponseBody().write(BIG);
            ex.close();
        });
        http.start();
        echo = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        new Thread(() -> {
            byte[] buf = new byte[1500];
            while (!echo.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    echo.receive(p);
                    echo.send(p);
                } catch (Exception e) {
                    // closed
                }
            }
        }).start();
        // the phone's physical DNS (link properties point at 127.0.0.1; the code fixes port 53, so this runs as root)
        physicalDns = StandInPackets.physicalDns("127.0.0.1", 53);
    }

    @AfterClass
    public static void stopPeers() {
        server.stop();
        http.stop(0);
        echo.close();
        physicalDns.close();
    }

    @After
    public void closeLeftOpen() {
        server.rateSwitch = false;
        if (CommonUtils.vpnInUse()) {
            UdpV2Auth.closeSdp();
        }
    }

    static UniHost login() throws Exception {
        return SdpJobsTest.login(server);
    }

    static byte[] ipv4(int proto, String src, int sport, String dst, int dport, int length) throws Exception {
        byte[] p = new byte[length];
        p[0] = 0x45;
        p[2] = (byte) (length >> 8);
        p[3] = (byte) length;
        p[8] = 64;
        p[9] = (byte) proto;
        System.arraycopy(InetAddress.getByName(src).getAddress(), 0, p, 12, 4);
        System.arraycopy(InetAddress.getByName(dst).getAddress(), 0, p, 16, 4);
        p[20] = (byte) (sport >> 8);
        p[21] = (byte) sport;
        p[22] = (byte) (dport >> 8);
        p[23] = (byte) dport;
        return p;
    }

    static byte[] udp(String src, int sport, String dst, int dport, byte[] payload) throws Exception {
        byte[] p = ipv4(17, src, sport, dst, dport, 28 + payload.length);
        p[24] = (byte) ((8 + payload.length) >> 8);
        p[25] = (byte) (8 + payload.length);
        System.arraycopy(payload, 0, p, 28, payload.length);
        DataPackageUtils.chanageDNSUdp(p);
        return p;
    }

    static byte[] query(String name) {
        ByteBuffer q = ByteBuffer.allocate(18 + name.length());
        q.putShort((short) 0x1234).putShort((short) 0x0100).putShort((short) 1).putShort((short) 0).putInt(0);
        for (String label : name.split("\\.")) {
            q.put((byte) label.length()).put(label.getBytes(StandardCharsets.US_ASCII));
        }
        q.put((byte) 0).putShort((short) 1).putShort((short) 1);
        return q.array();
    }

    static byte[] exchange(byte[] packet) throws Exception {
        TunShadows.peer.write(ByteBuffer.wrap(packet));
        return CompletableFuture.supplyAsync(() -> {
            try {
                return TunShadows.readPacket();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).get(10, TimeUnit.SECONDS);
    }

    static int port(byte[] p, int off) {
        return ((p[off] & 0xff) << 8) | (p[off + 1] & 0xff);
    }

    static String ip(byte[] p, int off) throws Exception {
        return InetAddress.getByAddress(Arrays.copyOfRange(p, off, off + 4)).getHostAddress();
    }

    @Test
    public void tunnelCarriesUdpToTheGatewayAndBack() throws Exception {
        login();
        long down = SDPConstants.totalDownRateBytes;
        byte[] reply = exchange(udp(SdpStandIn.VADDR, 40001, SdpStandIn.INTRA_HOST, echo.getLocalPort(), "ping".getBytes()));
        assertEquals(SdpStandIn.INTRA_HOST + ":" + echo.getLocalPort(), ip(reply, 12) + ":" + port(reply, 20));
        assertEquals(SdpStandIn.VADDR + ":40001", ip(reply, 16) + ":" + port(reply, 22));
        assertEquals("ping", new String(reply, 28, reply.length - 28));
        assertEquals(down + reply.length, SDPConstants.totalDownRateBytes);
    }

    @Test
    public void dnsGoesToTheGatewayForItsNamesAndToThePhysicalDnsOtherwise() throws Exception {
        login();
        byte[] onGateway = exchange(udp(SdpStandIn.VADDR, 40002, SdpStandIn.GW_DNS, 53, query("www." + SdpStandIn.DOMAIN)));
        assertArrayEquals(new byte[]{10, 10, 0, 1}, Arrays.copyOfRange(onGateway, onGateway.length - 4, onGateway.length));
        byte[] offGateway = exchange(udp(SdpStandIn.VADDR, 40003, SdpStandIn.GW_DNS, 53, query("example.org")));
        assertEquals(SdpStandIn.GW_DNS + ":53", ip(offGateway, 12) + ":" + port(offGateway, 20));
        assertEquals(SdpStandIn.VADDR + ":40003", ip(offGateway, 16) + ":" + port(offGateway, 22));
        assertArrayEquals(new byte[]{127, 0, 0, 1}, Arrays.copyOfRange(offGateway, offGateway.length - 4, offGateway.length));
    }

    @Test
    public void tcpIsNattedToTheLocalServerAndRelayedThroughTheGateway() throws Exception {
        login();
        String response = new String(getThroughRelay("/"), StandardCharsets.UTF_8);
        assertTrue(response, response.endsWith(PAGE));
    }

    /** An HTTP/1.0 GET of the app, its SYN natted by the tunnel to the local relay server. */
    static byte[] getThroughRelay(String path) throws Exception {
        try (Socket app = new Socket()) {
            app.bind(new InetSocketAddress("127.0.0.1", 0));
            byte[] syn = ipv4(6, SdpStandIn.VADDR, app.getLocalPort(), SdpStandIn.INTRA_HOST, http.getAddress().getPort(), 40);
            syn[32] = 0x50;
            syn[33] = 0x02;
            byte[] natted = exchange(syn);
            assertEquals(SdpStandIn.INTRA_HOST + ">" + SdpStandIn.VADDR, ip(natted, 12) + ">" + ip(natted, 16));
            assertEquals(52762, port(natted, 22));
            // the kernel would now hand the connection to the local server; here the app side connects itself
            app.connect(new InetSocketAddress("127.0.0.1", 52762));
            app.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: intra\r\n\r\n").getBytes());
            return app.getInputStream().readAllBytes();
        }
    }

    @Test
    public void socksClientFetchesAPageThroughTheGatewayShortConnection() throws Exception {
        UniHost host = new UniHost("127.0.0.1");
        host.module.messageInit(host.callback("messageInit"));
        host.recordCodes();
        int socksPort;
        try (ServerSocket free = new ServerSocket(0)) {
            socksPort = free.getLocalPort();
        }
        ExecutionMethod.getInstance().setContext(host.activity);
        ExecutionMethod.getInstance().setSocks(true);
        try {
            UdpV2Auth.verifyV2("127.0.0.1", server.udpPort(), "alice", "alice-pass", "common", "", "", "", "");
            host.await(code(1000), 15000);
            new SocksServerThread(host.activity, socksPort).start();
            host.until(() -> SocksServerThread.f != null && SocksServerThread.f.channel().isActive(), 5000);
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + SdpStandIn.INTRA_HOST + ":" + http.getAddress().getPort() + "/")
                    .openConnection(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socksPort)));
            try (InputStream in = c.getInputStream()) {
                assertEquals(PAGE, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            ExecutionMethod.getInstance().setSocks(false);
            if (SocksServerThread.f != null) {
                SocksServerThread.f.channel().close();
            }
            UdpV2Auth.closeSdp();
        }
    }

    @Test
    public void listenerVariantsReportThroughTheirListeners() throws Exception {
        UniHost host = login();
        final BlockingQueue<String> events = new ArrayBlockingQueue<>(4);
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        new ControllerServer(host.activity, "127.0.0.1", String.valueOf(closed), (msg, e) -> events.add("fault " + msg)).start();
        assertEquals("fault 连接服务器失败", events.poll(10, TimeUnit.SECONDS));

        byte[] openFlow = InterfaceMethod.getOpenFlow(SdpStandIn.INTRA_HOST, String.valueOf(http.getAddress().getPort()), 40010, "IPv4", new ArrayList<>());
        new GatewayShortServer(host.activity, new GwShortOnlineListener() {
            public void onOnline(ChannelHandlerContext ctx, int sport) {
                events.add("online " + sport);
            }

            public void onFault(int sport, String msg) {
                events.add("fault " + msg);
            }
        }, openFlow, 40010).start();
        assertEquals("online 40010", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void rateLimitShapesTheGatewayChannel() throws Exception {
        server.rateSwitch = true;
        server.rateKiB = 16;
        login();
        assertTrue(ExecutionMethod.getInstance().policySwitch);
        FlowMonitoringHandler shaper = GatewayThread.gatewayHandler.ctx.pipeline().get(FlowMonitoringHandler.class);
        assertNotNull(shaper);
        assertEquals(16 * 1024, shaper.getWriteLimit());
        assertEquals(16 * 1024, shaper.getReadLimit());
        long start = System.nanoTime();
        byte[] response = getThroughRelay("/big");
        double seconds = (System.nanoTime() - start) / 1e9;
        // whole, though the far end closed while the shaper still held data
        int body = new String(response, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n") + 4;
        assertEquals(BIG.length, response.length - body);
        assertArrayEquals(BIG, Arrays.copyOfRange(response, body, response.length));
        assertTrue(seconds + " s", seconds >= 0.5 * BIG.length / (16 * 1024));
    }

    static int closedPort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @Test
    public void aSecondStartCommandWithNoActiveNetworkLeavesTheNewTunnelUp() throws Exception {
        UniHost host = login();
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), null);
        SocketChannel first = TunShadows.peer;
        Robolectric.buildService(SDPService.class, new Intent(host.activity, SDPService.class)).create().startCommand(0, 2);
        host.until(() -> TunShadows.peer != first && CommonUtils.vpnInUse(), 5000);
        Thread.sleep(1000); // the first tunnel's read loop has ended
        byte[] reply = exchange(udp(SdpStandIn.VADDR, 40005, SdpStandIn.INTRA_HOST, echo.getLocalPort(), "again".getBytes()));
        assertEquals("again", new String(reply, 28, reply.length - 28));
    }

    @Test
    public void unansweredPhysicalDnsQueryEndsItsThread() throws Exception {
        UniHost host = new UniHost("127.0.0.2"); // no DNS server there
        host.module.messageInit(host.callback("messageInit"));
        host.module.loginSdp("127.0.0.1", String.valueOf(server.udpPort()), "alice", "alice-pass", "common", host.callback("loginSdp"));
        host.await(status("success"), 30000);
        TunShadows.peer.write(ByteBuffer.wrap(udp(SdpStandIn.VADDR, 40004, SdpStandIn.GW_DNS, 53, query("example.org"))));
        Thread.sleep(500);
        int waiting = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof UdpParseDNSThread) {
                waiting++;
                t.join(10000);
                assertFalse(t.isAlive());
            }
        }
        assertEquals(1, waiting);
    }

    @Test
    public void onlineReportWithoutBluetoothHardwareIsSent() throws Exception {
        UniHost host = login();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            ExecutionMethod.getInstance().exMethod(1, "online");
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
        host.until(() -> server.controllerCommands.contains("online"), 5000);
    }

    @Test
    public void gatewayThatRefusesTheConnectionIsReportedAndReleasesItsThreads() throws Exception {
        UniHost host = login(); // its gateway stays connected
        host.recordCodes();
        GatewayThread refused = new GatewayThread(host.activity, "127.0.0.1", closedPort(), new CountDownLatch(1), server.udpPort());
        refused.start();
        host.await(code(1015), 10000);
        refused.join(5000);
        assertTrue(refused.workerGroup.isShuttingDown());
    }

    @Test
    public void controllerConnectionEndingLeavesALaterOneOpen() throws Exception {
        UniHost host = login();
        String port = String.valueOf(server.controllerPort());
        ControllerServer first = new ControllerServer(host.activity, "127.0.0.1", port, (msg, e) -> { });
        ControllerHandler firstHandler = ControllerServer.controllerHandler;
        first.start();
        host.until(() -> firstHandler.ctx != null, 5000);
        ControllerServer later = new ControllerServer(host.activity, "127.0.0.1", port, (msg, e) -> { });
        ControllerHandler laterHandler = ControllerServer.controllerHandler;
        later.start();
        host.until(() -> laterHandler.ctx != null, 5000);
        ExecutionMethod.getInstance().LOGIN_OUT = true; // a closed connection closes nothing else
        firstHandler.ctx.close();
        first.join(5000);
        Thread.sleep(500);
        assertTrue(later.isAlive());
        laterHandler.ctx.close();
    }

    @Test
    public void shortConnectionToAClosedGatewayReportsItAndEndsItsNetworkRequest() throws Exception {
        UniHost host = new UniHost("127.0.0.1");
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        int callbacks = shadowOf(cm).getNetworkCallbacks().size();
        String network = CommonUtils.getNetwork();
        CommonUtils.setNetwork("[{\"gwhost\":\"127.0.0.1\",\"gwport\":\"" + closedPort() + "\"}]");
        final BlockingQueue<String> events = new ArrayBlockingQueue<>(2);
        try {
            GatewayShortServer shortServer = new GatewayShortServer(host.activity, new GwShortOnlineListener() {
                public void onOnline(ChannelHandlerContext ctx, int sport) {
                    events.add("online " + sport);
                }

                public void onFault(int sport, String msg) {
                    events.add("fault " + sport);
                }
            }, new byte[0], 40011);
            shortServer.start();
            assertEquals("fault 40011", events.poll(10, TimeUnit.SECONDS));
            shortServer.join(5000);
            assertEquals(callbacks, shadowOf(cm).getNetworkCallbacks().size());
        } finally {
            CommonUtils.setNetwork(network);
        }
    }

    @Test
    public void socksServerReleasesItsAcceptingThreadsWhenItCloses() throws Exception {
        UniHost host = new UniHost("127.0.0.1");
        SocksServerThread socks = new SocksServerThread(host.activity, closedPort());
        socks.start();
        host.until(() -> SocksServerThread.f != null && SocksServerThread.f.channel().isActive(), 5000);
        SocksServerThread.f.channel().close().sync();
        socks.join(5000);
        assertTrue(SocksServerThread.f.channel().eventLoop().parent().isShuttingDown());
    }
}
