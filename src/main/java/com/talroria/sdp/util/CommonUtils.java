/*
 * Holds process-wide static state for the SDP client: the Android Context, login and gateway
 * strings set by callers, and Handlers bound to the main looper. appHandler forwards messages to
 * the listener registered in MessageData, while the other handlers only log. Gateway lookup joins
 * the JSON network list with ExecutionMethod's gwChannelMap and DNS records to find the gateway
 * channel for an address or domain name. It also builds SSLContexts from a CA certificate stream
 * and a PKCS12 store, plus small byte and format helpers. setContext must run before prefs,
 * getUuid, showToast or isSecured are used, since they dereference context.
 */
package com.talroria.sdp.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.vo.DNSParsePair;
import com.talroria.sdp.vo.DNSRecord;
import com.talroria.sdp.vo.DataCenter;
import com.talroria.sdp.vo.Dnses;
import com.talroria.sdp.vo.NetworkInfo;
import com.talroria.sdp.vo.Routes;
import com.talroria.sdp.vo.UserInfo;
import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * SDP客户端的公共状态与工具：上下文、结果消息的Handler、登录信息、网关查找、证书。
 */
public class CommonUtils {

    /**
     * Set through the instance method setContext but read statically everywhere; existsFile
     * returns false while it is null.
     */
    public static Context context;

    /** res/raw/server（PKCS12）的口令 */
    private static final char[] KEYSTORE_PWD = "sdpclient".toCharArray();

    private static String gateway;
    private static String port;
    private static String loginUserName;
    private static String loginUserPwd;
    private static String userInfo;
    private static String network;
    private static String networkConfigs;
    private static String refresh;
    private static String method;
    public static boolean isGoldBank = false;

    /**
     * 结果码交给 messageInit 登记的应用监听（主线程）
     */
    public static Handler appHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d("AIS-SDP", "appHandler " + msg.what + ":" + msg.obj);
            // Messages that arrive before a listener is registered are logged and dropped.
            if (MessageData.appListener != null) {
                MessageData.appListener.handleMessage(msg);
            }
        }
    };

    /** 界面页签消息（金库、人脸等），插件内只记录 */
    public static Handler tabHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d("AIS-SDP", "tabHandler " + msg.what + ":" + msg.obj);
        }
    };

    /** 网关连接状态刷新（1044），插件内只记录 */
    public static Handler dataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The log line includes a JSON snapshot of the current dataCenters so status changes
            // can be traced.
            LogUtils.d("AIS-SDP", "dataHandler " + msg.what + ":" + msg.obj
                    + " dataCenters:" + JSONObject.toJSONString(ExecutionMethod.getInstance().dataCenters));
        }
    };

    /** 控制器推送消息，插件内只记录 */
    public static Handler PushHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d("AIS-SDP", "PushHandler " + msg.what + ":" + msg.obj);
        }
    };

    public void setContext(Context context) {
        CommonUtils.context = context;
    }

    /**
     * Message.obtain takes a message from Android's pool instead of allocating one each time.
     */
    public static Message getMessage(int what, String obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        return message;
    }

    /**
     * 虚拟网卡已建立（SDPService 建立后置 SDPConstants.isOpen，closeVpn 清除）
     */
    public static boolean vpnInUse() {
        return SDPConstants.isOpen;
    }

    public static void setGateway(String gateway) {
        CommonUtils.gateway = gateway;
    }

    public static String getGateway() {
        return gateway;
    }

    public static void setPort(String port) {
        CommonUtils.port = port;
    }

    public static String getPort() {
        return port;
    }

    public static void setLoginUserName(String loginUserName) {
        CommonUtils.loginUserName = loginUserName;
    }

    public static String getLoginUserName() {
        return loginUserName;
    }

    public static void setLoginUserPwd(String loginUserPwd) {
        CommonUtils.loginUserPwd = loginUserPwd;
    }

    public static String getLoginUserPwd() {
        return loginUserPwd;
    }

    public static void setUserInfo(String userInfo) {
        CommonUtils.userInfo = userInfo;
    }

    /**
     * Returns an empty UserInfo instead of null when nothing is stored, so callers can call
     * getters directly; each call parses afresh, so edits to the returned object are not kept.
     */
    public static UserInfo getUserInfo() {
        if (userInfo == null || userInfo.isEmpty()) {
            return new UserInfo();
        }
        return JSONObject.parseObject(userInfo, UserInfo.class);
    }

    /** 网关列表（NetworkInfo 的 JSON 数组） */
    public static void setNetwork(String network) {
        CommonUtils.network = network;
    }

    public static String getNetwork() {
        return network;
    }

    public static void setNetworkConfigs(String networkConfigs) {
        CommonUtils.networkConfigs = networkConfigs;
    }

    public static void setRefresh(String refresh) {
        CommonUtils.refresh = refresh;
    }

    public static void setMethod(String method) {
        CommonUtils.method = method;
    }

    public static void UpdateDataCenterStatus(String host, int status) {
        for (DataCenter dataCenter : ExecutionMethod.getInstance().dataCenters) {
            // Matches by exact IP string; a null host updates nothing, but the refresh message is
            // still sent.
            if (host != null && host.equals(dataCenter.getIp())) {
                dataCenter.setStatus(status);
            }
        }
        dataHandler.sendMessage(getMessage(Constants.RltCode.REFRESH_CENTER_STATUS, "刷新中心连接状态"));
    }

    public static void showToast(final String msg) {
        // Posting to the main looper lets worker threads call this, since a Toast must be shown on
        // the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("sdp", Context.MODE_PRIVATE);
    }

    /** 设备标识：首次生成后保存 */
    public static String getUuid() {
        SharedPreferences sp = prefs();
        // The first call generates a random UUID and saves it with apply (an asynchronous write)
        // in the "sdp" preferences; later calls return the saved value.
        String uuid = sp.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** 应用保存的定位信息（AddressInfo JSON），没有时为 "" */
    public static String getAddressInfo() {
        return prefs().getString("addressInfo", "");
    }

    public static String getNewMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. 0x0A,0x1B gives
                    // "0A:1B:", and the substring then drops the trailing colon.
                    sb.append(String.format("%02X:", b));
                }
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
            LogUtils.e("AIS-SDP", "getNewMac " + e.getMessage());
        }
        // Reached when wlan0 is absent, has no hardware address, or the lookup throws.
        return "02:00:00:00:00:00";
    }

    /** 是否设置了锁屏 */
    public static boolean isSecured() {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isDeviceSecure();
    }

    /** 域名返回 true，IPv4/IPv6 地址返回 false */
    public static boolean checkDomain(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        if (host.contains(":")) {
            return false;
        }
        return !host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }

    public static boolean existsFile(String name) {
        return context != null && new File(context.getFilesDir(), name).exists();
    }

    /** 8位二进制文本，高位在前 */
    public static String byteToBit(byte b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            // Each bit is masked after the shift, so negative bytes print correctly: 5 gives
            // "00000101" and -1 gives "11111111".
            sb.append((b >> i) & 0x1);
        }
        return sb.toString();
    }

    /** 两个无符号字节组成的大端整数 */
    public static int byteToInt(byte hi, byte lo) {
        // Masking with 0xff undoes sign extension, e.g. hi 0x01 and lo 0xF4 give 256 + 244 = 500.
        return ((hi & 0xff) << 8) | (lo & 0xff);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The formatter prints a byte as unsigned, so each byte becomes exactly two lowercase
            // digits, e.g. -1 becomes "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static List<NetworkInfo> networks() {
        // An unset or empty list yields an empty list; otherwise the JSON is parsed again on every
        // call.
        if (network == null || network.isEmpty()) {
            return java.util.Collections.emptyList();
        }
        return JSONObject.parseArray(network, NetworkInfo.class);
    }

    /** 路由覆盖该地址的网关通道 */
    public static ChannelHandlerContext getGwHost(String ip) {
        try {
            // Resolving first makes names and literals work alike; the address length (4 or 16)
            // picks the IPv4 or IPv6 route list of each network.
            byte[] addr = InetAddress.getByName(ip).getAddress();
            for (NetworkInfo info : networks()) {
                Routes routes = JSONObject.parseObject(info.getRoutes(), Routes.class);
                List<String> list = routes == null ? null : (addr.length == 4 ? routes.getInet() : routes.getInet6());
                if (list == null) {
                    continue;
                }
                for (String route : list) {
                    if (inRoute(addr, route)) {
                        // gwChannelMap is keyed by the gateway's textual IP, so the configured
                        // gateway host is resolved first; a matching route whose gateway has no
                        // channel is skipped, and the search continues.
                        Object ctx = ExecutionMethod.getInstance().gwChannelMap.get(InetAddress.getByName(info.getGwhost()).getHostAddress());
                        if (ctx != null) {
                            return (ChannelHandlerContext) ctx;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("AIS-SDP", "getGwHost " + ip + " " + e.getMessage());
        }
        return null;
    }

    private static boolean inRoute(byte[] addr, String route) throws Exception {
        // A route without "/n" is treated as a single-host route with a full-length prefix.
        String[] parts = route.split("/");
        byte[] net = InetAddress.getByName(parts[0]).getAddress();
        if (net.length != addr.length) {
            return false;
        }
        int prefix = parts.length > 1 ? Integer.parseInt(parts[1]) : net.length * 8;
        int bits = net.length * 8;
        BigInteger mask = prefix == 0 ? BigInteger.ZERO
                : BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE).shiftRight(bits - prefix).shiftLeft(bits - prefix);
        return new BigInteger(1, addr).and(mask).equals(new BigInteger(1, net).and(mask));
    }

    private static DNSRecord dnsRecord(String domainName) {
        for (DNSRecord record : ExecutionMethod.getInstance().dnsRecordList) {
            String domain = record.getDomain();
            // Suffix matching requires a dot, so "a.corp" matches record "corp" but "xcorp" does
            // not; the first matching record in list order wins.
            if (domain != null && (domainName.equals(domain) || domainName.endsWith("." + domain))) {
                return record;
            }
        }
        return null;
    }

    /** 该域名经哪个网关解析 */
    public static ChannelHandlerContext getGwHostByDomainName(String domainName) {
        DNSRecord record = dnsRecord(domainName);
        if (record == null) {
            return null;
        }
        // Unlike getGwHost, the record's gwhost is used as the map key as is; the result is null
        // when there is no record or no channel.
        return (ChannelHandlerContext) ExecutionMethod.getInstance().gwChannelMap.get(record.getGwhost());
    }

    public static String getDNSByDomainName(String domainName) {
        return dnsOf(domainName, false);
    }

    public static String getDNSByDomainNameIpv6(String domainName) {
        return dnsOf(domainName, true);
    }

    /** 先查域名专属的DNS，再取该域名所在网关的第一个DNS */
    private static String dnsOf(String domainName, boolean ipv6) {
        // An exact domain entry in the parse pairs wins; otherwise the first DNS server of the
        // right family from the gateway that serves the domain is used, and null is returned when
        // none is found.
        for (DNSParsePair pair : ExecutionMethod.getInstance().getDnsParsePairs()) {
            if (domainName.equals(pair.getDomain())) {
                return ipv6 ? pair.getDns6() : pair.getDns();
            }
        }
        DNSRecord record = dnsRecord(domainName);
        if (record == null) {
            return null;
        }
        for (NetworkInfo info : networks()) {
            // Both sides are compared in resolved IP form, matching how gateway channels are
            // keyed.
            if (record.getGwhost().equals(hostAddress(info.getGwhost()))) {
                Dnses dnses = JSONObject.parseObject(info.getDnses(), Dnses.class);
                List<String> list = dnses == null ? null : (ipv6 ? dnses.getInet6() : dnses.getInet());
                if (list != null && !list.isEmpty()) {
                    return list.get(0);
                }
            }
        }
        return null;
    }

    /** 网关通道按网关的IP地址登记 */
    private static String hostAddress(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            // On resolution failure the input comes back unchanged, so literal addresses still
            // compare equal.
            return host;
        }
    }

    /**
     * 信任 ca 证书，并以 keystore（PKCS12）中的客户端密钥出示身份；不校验主机名
     */
    public static SSLContext getSSLContext(InputStream ca, InputStream keystore) throws Exception {
        KeyStore clientStore = KeyStore.getInstance("PKCS12");
        // The same password opens the store and its private key; unlike getSSLContextCrt, any
        // failure here propagates to the caller.
        clientStore.load(keystore, KEYSTORE_PWD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(clientStore, KEYSTORE_PWD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), trustManagers(ca).getTrustManagers(), null);
        return sslContext;
    }

    /**
     * 只信任 ca 证书；失败时返回 null
     */
    public static SSLContext getSSLContextCrt(InputStream ca) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers(ca).getTrustManagers(), null);
            return sslContext;
        } catch (Exception e) {
            LogUtils.e("AIS-SDP", "getSSLContextCrt " + e.getMessage());
            return null;
        }
    }

    private static TrustManagerFactory trustManagers(InputStream ca) throws Exception {
        Certificate caCert = CertificateFactory.getInstance("X.509").generateCertificate(ca);
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty in-memory store, which must happen before an entry
        // can be added; the CA is its only entry.
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", caCert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        return tmf;
    }
}
