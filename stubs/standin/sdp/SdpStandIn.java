// Stand-in for the SDP controller and gateway servers (they command other machines and are not rebuilt here):
// a plain loopback server that answers the client's own protocol as com.talroria.sdp.util defines it
// (UdpClientUtils/SecurityUtil packets, DataManagement frames, InterfaceMethod/InterfaceV2Method commands):
// - UDP knock/auth port: verifyV2, refreshkey (also the gateway knock), verify, captcha, version and the one-shot calls;
// - TLS controller: clear SPA, then TLS with stubs/keys/controller.p12 (chained to res/raw/ca), 4-byte-header frames;
// - TLS gateway: clear SPA, then TLS with stubs/keys/gateway.p12 (chained to res/raw/gatewayca); online gives the
//   virtual address; openflow/type-52 relay TCP, type-56 carries IP packets (UDP relayed, DNS answered).
// The gateway's intranet (route 10.10.0.0/24, domain intra.test) is this machine: 10.10.0.x is reached at 127.0.0.1.
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.sdp.SdpStandIn -Dexec.args="127.0.0.1 55840 55860 55870 alice alice-pass"
package standin.sdp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.sdp.util.UdpClientUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.ssl.SslHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManagerFactory;

public class SdpStandIn {

    public static final String VADDR = "10.10.0.2";
    public static final String GW_DNS = "10.10.0.53";
    public static final String INTRA_HOST = "10.10.0.1";
    public static final String DOMAIN = "intra.test";

    private final String host;
    private final String user;
    private final String password;
    private final String userid = "1001";
    /** refreshkey issued at the last verifyV2, accesskey at the last onlineV2 */
    private volatile String refreshkey;
    private volatile String accesskey;
    /** ratelimit answer: switch and KiB/s */
    public volatile boolean rateSwitch = false;
    public volatile int rateKiB = 64;
    /** one-time code accepted by otp/sms/email */
    public volatile String otpCode = "123456";
    /** every controller command seen, in order; the last rates reported by "log" */
    public final List<String> controllerCommands = new CopyOnWriteArrayList<>();
    public volatile JSONObject lastLog;

    private DatagramSocket udp;
    private EventLoopGroup group;
    private Channel controller;
    private Channel gateway;

    public SdpStandIn(String host, String user, String password) {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws Exception {
        SdpStandIn s = new SdpStandIn(args[0], args[4], args[5]);
        s.start(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        System.out.println("SDP stand-in: udp " + s.udpPort() + ", controller " + s.controllerPort() + ", gateway " + s.gatewayPort());
        Thread.currentThread().join();
    }

    /** Port 0 takes a free port. */
    public void start(int udpPort, int controllerPort, int gatewayPort) throws Exception {
        udp = new DatagramSocket(new InetSocketAddress(host, udpPort));
        Thread t = new Thread(this::udpLoop, "standin-udp");
        t.setDaemon(true);
        t.start();
        group = new NioEventLoopGroup(2);
        String keys = System.getProperty("sdp.standin.keys", "stubs/keys");
        controller = tlsServer(controllerPort, sslContext(keys + "/controller.p12", "src/main/res/raw/ca"), true);
        gateway = tlsServer(gatewayPort, sslContext(keys + "/gateway.p12", "src/main/res/raw/ca"), false);
    }

    public void stop() {
        udp.close();
        controller.close();
        gateway.close();
        group.shutdownGracefully();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int controllerPort() {
        return ((InetSocketAddress) controller.localAddress()).getPort();
    }

    public int gatewayPort() {
        return ((InetSocketAddress) gateway.localAddress()).getPort();
    }

    // ---------------------------------------------------------------- UDP knock / auth

    private void udpLoop() {
        byte[] buf = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] data = new byte[p.getLength()];
                System.arraycopy(buf, 0, data, 0, data.length);
                JSONObject reply = udpAnswer(JSONObject.parseObject(SecurityUtil.getDecryptByte(data)));
                if (reply != null) {
                    byte[] out = UdpClientUtils.getData("UDP", reply.toJSONString());
                    udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!udp.isClosed()) {
                    System.out.println("stand-in udp: " + e);
                }
            }
        }
    }

    private static JSONObject reply(String command, String result, String comment, Object content) {
        JSONObject r = new JSONObject();
        r.put("command", command);
        r.put("result", result);
        r.put("comment", comment);
        r.put("content", content);
        return r;
    }

    private JSONObject controllerAddress() {
        JSONObject c = new JSONObject();
        c.put("host", host);
        c.put("port", String.valueOf(controllerPort()));
        return c;
    }

    private boolean knownUser(JSONObject c) {
        return c != null && user.equals(c.getString("username"));
    }

    private JSONObject udpAnswer(JSONObject req) {
        String command = req.getString("command");
        JSONObject c = req.getJSONObject("content");
        switch (command) {
            case "verifyV2": {
                String mode = c.getString("mode");
                boolean noPassword = "thirdauth".equals(mode) || "proxyapi".equals(mode);
                if (!noPassword && !(knownUser(c) && password.equals(c.getString("password")))) {
                    return reply(command, "101", "用户名或密码错误", null);
                }
                refreshkey = UUID.randomUUID().toString();
                JSONObject content = new JSONObject();
                content.put("pwdstate", "0");
                content.put("userid", userid);
                content.put("refreshkey", refreshkey);
                content.put("controller", controllerAddress());
                JSONObject r = reply(command, "100", "", content);
                r.put("nextcmd", noPassword ? mode : "onlineV2");
                return r;
            }
            case "refreshkey": {
                if (refreshkey == null || !refreshkey.equals(c.getString("refreshkey")) || !userid.equals(c.getString("userid"))) {
                    return reply(command, "101", "refreshkey已失效", null);
                }
                JSONObject content = new JSONObject();
                content.put("controller", controllerAddress());
                return reply(command, "100", "", content);
            }
            case "verify": {
                JSONObject content = new JSONObject();
                if (knownUser(c) && password.equals(c.getString("password"))) {
                    refreshkey = UUID.randomUUID().toString();
                    content.put("method", "common");
                    content.put("userid", Integer.valueOf(userid));
                    content.put("refreshkey", refreshkey);
                    return reply(command, "100", "success", content);
                }
                content.put("captcha", captcha());
                return reply(command, "110", "需要验证码", content);
            }
            case "captcha": {
                if (!knownUser(c)) {
                    return reply(command, "101", "用户不存在", null);
                }
                JSONObject content = new JSONObject();
                content.put("captcha", captcha());
                return reply(command, "110", "", content);
            }
            case "version": {
                JSONObject content = new JSONObject();
                content.put("os", c.getString("os"));
                content.put("version", "3.8.7.131");
                return reply(command, "100", "", content);
            }
            case "multiauthconfig":
                return reply(command, "110", "", JSONArray.parseArray("[\"otp\",\"sms\"]"));
            case "otp":
            case "sms":
            case "email":
                return knownUser(c) && otpCode.equals(c.getString("value")) ? reply(command, "110", "", c)
                        : reply(command, "111", "验证码错误", null);
            case "resetpwd":
            case "requestcode":
                return reply(command, "110", "", c);
            case "featureconfig":
                return reply(command, "110", "", JSONObject.parseObject("{\"captcha\":false,\"multiauth\":true}"));
            case "proxyapi":
                return reply(command, "110", "", c);
            case "bjdxgzzs": {
                JSONObject content = new JSONObject();
                content.put("data", c.getString("jsonstr"));
                return reply(command, "110", "", content);
            }
            default:
                return null;
        }
    }

    private static String captcha() {
        return String.format("%04d", new Random().nextInt(10000));
    }

    // ---------------------------------------------------------------- TLS servers

    private static SSLContext sslContext(String keystore, String ca) throws Exception {
        char[] pwd = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keystore))) {
            ks.load(in, pwd);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pwd);
        KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
        ts.load(null, null);
        try (InputStream in = new FileInputStream(new File(ca))) {
            ts.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    private Channel tlsServer(int port, final SSLContext ssl, final boolean isController) throws Exception {
        return new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast("spa", new SpaDecoder(ssl));
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(65535 + 4, 2, 2));
                        ch.pipeline().addLast(isController ? new ControllerSession() : new GatewaySession());
                    }
                }).bind(host, port).sync().channel();
    }

    /** Reads the clear SPA packet (kind, length, sealed body), checks it, then starts server TLS. */
    private static class SpaDecoder extends ByteToMessageDecoder {
        private final SSLContext ssl;

        SpaDecoder(SSLContext ssl) {
            this.ssl = ssl;
        }

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            if (in.readableBytes() < 3) {
                return;
            }
            int len = in.getUnsignedShort(in.readerIndex() + 1);
            if (in.readableBytes() < 3 + len) {
                return;
            }
            byte[] spa = new byte[3 + len];
            in.readBytes(spa);
            if (spa[0] != 2) {
                throw new IllegalStateException("no SPA packet");
            }
            SecurityUtil.getDecryptByte(spa);
            SSLEngine engine = ssl.createSSLEngine();
            engine.setUseClientMode(false);
            engine.setWantClientAuth(true);
            ctx.pipeline().addAfter("spa", "ssl", new SslHandler(engine));
            ctx.pipeline().remove(this);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.out.println("stand-in SPA refused: " + cause);
            cause.printStackTrace(System.out);
            ctx.close();
        }
    }

    static void send(Channel ch, int type, JSONObject body) {
        byte[] b = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        ByteBuf out = Unpooled.buffer(4 + b.length);
        out.writeByte(0).writeByte(type).writeShort(b.length).writeBytes(b);
        ch.writeAndFlush(out);
    }

    private static JSONObject body(ByteBuf frame) {
        return JSONObject.parseObject(frame.toString(4, frame.readableBytes() - 4, StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- controller

    private class ControllerSession extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            ByteBuf frame = (ByteBuf) msg;
            try {
                int type = frame.getUnsignedByte(1);
                JSONObject req = body(frame);
                String command = req.getString("command");
                controllerCommands.add(command);
                JSONObject reply = controllerAnswer(type, command, req.getJSONObject("content"));
                if (reply != null) {
                    send(ctx.channel(), type, reply);
                }
            } finally {
                frame.release();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    private JSONObject userInfo() {
        JSONObject u = new JSONObject();
        u.put("userid", userid);
        u.put("refreshkey", refreshkey);
        u.put("accesskey", accesskey);
        u.put("accessexpire", 3600);
        u.put("goldbankexpiretime", "");
        return u;
    }

    private static JSONObject next(JSONObject reply, String nextcmd) {
        reply.put("nextcmd", nextcmd);
        return reply;
    }

    JSONObject controllerAnswer(int type, String command, JSONObject c) {
        switch (command) {
            case "keepalive":
                return reply(command, "100", "", null);
            case "onlineV2":
            case "online":
                if (refreshkey == null || !refreshkey.equals(c.getString("refreshkey")) || !userid.equals(c.getString("userid"))) {
                    return next(reply(command, "101", "refreshkey无效", null), "");
                }
                accesskey = UUID.randomUUID().toString();
                return reply(command, "100", "", userInfo());
            case "ratelimit": {
                JSONObject content = new JSONObject();
                content.put("switch", rateSwitch);
                content.put("limits", JSONArray.parseArray("[{\"uprate\":" + rateKiB + ",\"dwrate\":" + rateKiB + "}]"));
                return reply(command, "100", "", content);
            }
            case "network": {
                if (accesskey == null || !accesskey.equals(c.getString("accesskey"))) {
                    return reply(command, "101", "accesskey无效", "[]");
                }
                JSONObject gw = new JSONObject();
                gw.put("gwname", "stand-in gateway");
                gw.put("gwhost", host);
                gw.put("gwport", String.valueOf(gatewayPort()));
                gw.put("kport", String.valueOf(udpPort()));
                gw.put("gwtype", "");
                gw.put("routes", JSONObject.parseObject("{\"inet\":[\"10.10.0.0/24\"],\"inet6\":[]}"));
                gw.put("dnses", JSONObject.parseObject("{\"inet\":[\"" + GW_DNS + "\"],\"inet6\":[]}"));
                JSONArray list = new JSONArray();
                list.add(gw);
                return reply(command, "100", "", list);
            }
            case "log":
                lastLog = c;
                return reply(command, "100", "", null);
            case "accesspolicyV2":
                return next(reply(command, "100", "", JSONObject.parseObject("{\"check\":[\"screenlock\",\"clienttime\"]}")), "access");
            case "access": {
                JSONObject content = new JSONObject();
                content.put("action", c.containsKey("clienttime") ? "pass" : "block");
                return next(reply(command, "100", "", content), "onlineV2");
            }
            case "challengeV2": {
                JSONObject content = new JSONObject();
                content.put("multiauth", c.getString("authfactortype"));
                return next(reply(command, "100", "", content), c.getString("authfactortype"));
            }
            case "otp":
            case "sms":
            case "email":
                return otpCode.equals(c.getString("spinner")) ? next(reply(command, "100", "", null), "onlineV2")
                        : next(reply(command, "101", "验证码错误", null), "");
            case "devicebind":
                return next(reply(command, "100", "", null), "onlineV2");
            case "authorityresultV2":
                return reply("authority", "100", "", null);
            case "resgroup":
                return reply(command, "100", "", JSONObject.parseObject("{\"resgroups\":[{\"name\":\"default\"}]}"));
            case "slideshow":
                return reply(command, "100", "", JSONObject.parseObject("{\"slideshow\":[]}"));
            case "creditdevice":
                return next(reply(command, "100", "", c), "creditdevicecheck");
            case "queryappealapplylist":
            case "gbqueryapplylist":
                return reply(command, "100", "", JSONObject.parseObject("{\"list\":[]}"));
            case "goldbank":
                return next(reply(command, "100", "", c), "");
            case "thirdauth":
            case "thirdauthcheckcode":
            case "proxyapi": {
                JSONObject content = new JSONObject();
                content.put("data", c.get("data"));
                content.put("header", "{}");
                content.put("httpstatuscode", "200");
                return next(reply(command, "100", "", content), "onlineV2");
            }
            case "verifyV2": {
                JSONObject content = new JSONObject();
                content.put("data", c.getString("data"));
                content.put("refreshkey", refreshkey);
                return next(reply(command, "100", "", content), "onlineV2");
            }
            case "challengeV2Simcard":
                return next(reply(command, "100", "", null), "challengeV2Simcard");
            case "active":
                return reply(command, "100", "", c);
            default:
                return next(reply(command, "100", "", c), "");
        }
    }

    // ---------------------------------------------------------------- gateway

    /** Maps an intranet address of the gateway (10.10.0.0/24 or intra.test) to this machine. */
    static InetAddress intranet(String dhost) throws Exception {
        if (dhost.startsWith("10.10.0.") || dhost.endsWith(DOMAIN)) {
            return InetAddress.getByName("127.0.0.1");
        }
        throw new IllegalArgumentException(dhost + " is not on the gateway");
    }

    private class GatewaySession extends ChannelInboundHandlerAdapter {
        private final Map<Integer, Socket> flows = new ConcurrentHashMap<>();
        private boolean online;

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            ByteBuf frame = (ByteBuf) msg;
            try {
                int type = frame.getUnsignedByte(1);
                if (type == 1) {
                    command(ctx.channel(), body(frame));
                } else if (type == 52 && online) {
                    Socket flow = flows.get(frame.getUnsignedShort(4));
                    if (flow != null) {
                        byte[] data = new byte[frame.readableBytes() - 6];
                        frame.getBytes(6, data);
                        flow.getOutputStream().write(data);
                    }
                } else if (type == 56 && online) {
                    byte[] packet = new byte[frame.readableBytes() - 4];
                    frame.getBytes(4, packet);
                    StandInPackets.route(ctx.channel(), packet);
                }
            } finally {
                frame.release();
            }
        }

        private void command(final Channel ch, JSONObject req) throws Exception {
            String command = req.getString("command");
            JSONObject c = req.getJSONObject("content");
            if ("online".equals(command)) {
                online = refreshkey != null && refreshkey.equals(c.getString("refreshkey")) && userid.equals(c.getString("userid"));
                if (!online) {
                    send(ch, 1, reply(command, "101", "refreshkey无效", null));
                    return;
                }
                JSONObject content = new JSONObject();
                content.put("vaddr", JSONObject.parseObject("{\"inet\":\"" + VADDR + "/32\",\"inet6\":\"fd00:10::2/128\"}"));
                content.put("domains", JSONArray.parseArray("[\"" + DOMAIN + "\"]"));
                send(ch, 1, reply(command, "100", "", content));
            } else if ("openflow".equals(command) && online) {
                final int sport = c.getIntValue("sport");
                JSONObject content = new JSONObject();
                content.put("sport", sport);
                try {
                    final Socket flow = new Socket(intranet(c.getString("dhost")), c.getIntValue("dport"));
                    flows.put(sport, flow);
                    send(ch, 1, reply(command, "100", "", content));
                    Thread t = new Thread(() -> relay(ch, sport, flow), "standin-flow-" + sport);
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    send(ch, 1, reply(command, "101", String.valueOf(e.getMessage()), content));
                }
            } else if ("closeflow".equals(command)) {
                Socket flow = flows.remove(c.getIntValue("sport"));
                if (flow != null) {
                    flow.close();
                }
            }
        }

        /** Destination → client: type 52 frames with the source port; close flow when the destination closes. */
        private void relay(Channel ch, int sport, Socket flow) {
            byte[] buf = new byte[4096];
            try (InputStream in = flow.getInputStream()) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    ByteBuf out = Unpooled.buffer(6 + n);
                    out.writeByte(0).writeByte(52).writeShort(n + 2).writeShort(sport).writeBytes(buf, 0, n);
                    ch.writeAndFlush(out);
                }
            } catch (Exception e) {
                // flow closed by either side
            }
            if (flows.remove(sport) != null) {
                JSONObject content = new JSONObject();
                content.put("sport", sport);
                send(ch, 1, reply("closeflow", "100", "", content));
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            for (Socket s : flows.values()) {
                s.close();
            }
            flows.clear();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
