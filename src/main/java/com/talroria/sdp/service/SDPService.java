/*
 * Runs an Android VpnService that builds a TUN interface from the route, DNS, address and app
 * lists held by ExecutionMethod, then reads IP packets from it in a loop. onStartCommand reads the
 * physical network's first DNS server and starts two threads: one configures and establishes the
 * interface and then stays in dataProcessing, the other puts the service in the foreground on API
 * 26+. In dataProcessing, TCP packets are rewritten and written back into the TUN device. UDP
 * packets go to a gateway Netty channel behind a framing header, or, for DNS queries whose domain
 * has no gateway, to a resolver thread over a protected local socket. Nearly all state is static,
 * so the static closeVpn can tear down the interface, socket, timers, server thread and wake lock
 * from anywhere; timers add a per-minute traffic report, a 10-second reconnect check and a
 * one-shot success notice.
 */
package com.talroria.sdp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.api.UdpV2Auth;
import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.thread.GatewayThread;
import com.talroria.sdp.thread.ServerThread;
import com.talroria.sdp.thread.UdpParseDNSThread;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.DataManagement;
import com.talroria.sdp.util.DataPackageUtils;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.vo.Dnses;
import com.talroria.sdp.vo.Routes;
import com.talroria.sdp.vo.UserInfo;
import com.talroria.sdp.vo.VAddr;
import com.alibaba.fastjson.JSONObject;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SDP VPN服务：建立虚拟网卡，并把虚拟网卡中的数据包转发到本地网卡或网关。
 */
public class SDPService extends VpnService {


    public static final String TAG = "AIS-SDP-PACKET";
    /**
     * The established TUN descriptor; static so the static closeVpn can close it, and closed and
     * replaced by every start command that builds a new interface.
     */
    private static ParcelFileDescriptor mInterface;
    private static Thread notificationThread;
    private static Thread sdpThread;
    private static boolean isVibrate;
    private NotificationCompat.Builder builder1;
    private static PowerManager.WakeLock mWakeLock;
    /**
     * Set only on API 26+; closeVpn cancels all of this app's notifications through it.
     */
    private static NotificationManager notificationManager;
    /**
     * Bound to local port 1112 for each tunnel and passed to protect(), so DNS queries sent
     * through it to dnsStr leave by the physical network instead of looping back into the tunnel.
     */
    public static DatagramSocket udpSocket;
    private int totalSecond = 0;
    /**
     * Created once and reused while non-null; closeVpn interrupts and clears it, so the next
     * tunnel starts a new one.
     */
    static ServerThread serverThread;
    /**
     * One-shot timer for timerTask; closeVpn nulls it so the next dataProcessing run schedules a
     * fresh success notice.
     */
    private static Timer timer = null;
    /**
     * Never cleared in this class, so the per-minute logTask is scheduled only by the first
     * dataProcessing run in the process.
     */
    private static Timer logTime = null;
    static TimerTask timerTask;

    /**
     * Reopened in dataProcessing over each new TUN descriptor: a read returns one IP packet and a
     * write injects one.
     */
    public static FileInputStream vpnInput ;
    public static FileOutputStream vpnOutput;
    // 物理网卡的DNS服务器地址
    public String dnsStr = "8.8.8.8";

    /**
     * Shared static task, scheduled from dataProcessing to run every 10 seconds after a 10-second
     * delay. Each run clears isStartReconnectThread, so the flag stays true only until the first
     * run after a start command. A reconnect is tried only when CommonUtils.vpnInUse() is false
     * and LOGIN_OUT is false; it re-authenticates against the knock host and port, and the port
     * string must parse as an int.
     */
    static TimerTask resetTask = new TimerTask() {
        @Override
        public void run() {
            SDPConstants.isStartReconnectThread = false;
            LogUtils.e("AIS-SDP", "CommonUtils.vpnInUse()--:" + CommonUtils.vpnInUse());
            LogUtils.e("AIS-SDP", "ExecutionMethod.getInstance().LOGIN_OUT--:" + ExecutionMethod.getInstance().LOGIN_OUT);
            if (!CommonUtils.vpnInUse()) {
                if (!ExecutionMethod.getInstance().LOGIN_OUT) {
                    CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.VPN_CONNECT_RESET, "重新连接中...连接状态：" + CommonUtils.vpnInUse()));
                    LogUtils.d("AIS-SDP", "SDP重连中……");
                    //执行重连
                    String knockIp = ExecutionMethod.getInstance().getKnockHost();
                    String knockPort = ExecutionMethod.getInstance().getKnockPort();
                    UserInfo userInfo = CommonUtils.getUserInfo();
                    UdpV2Auth.refreshAuth(knockIp, Integer.parseInt(knockPort), userInfo);
                }
            }

        }
    };

    /**
     * 每分钟一次的服务健康度检测
     */
    TimerTask logTask = new TimerTask() {
        @Override
        public void run() {
            //发送上报给后台上下行流量信息
            long downTotal = SDPConstants.totalDownRateBytes - SDPConstants.lastTotalDownRateBytes;
            long upTotal = SDPConstants.totalUpRateBytes - SDPConstants.lastTotalUpRateBytes;
            // The totals are deltas since the previous run, so each covers one minute. Rates are
            // whole KiB per second over that minute: 614400 bytes gives 614400/1024 = 600, then
            // 600/60 = 10, and anything under 61440 bytes reports 0.
            long downRate = (downTotal / 1024) / 60;
            long upRate = (upTotal / 1024) / 60;
            ControllerInterfaceV2.getInstance().sendLog(Long.toString(upRate), Long.toString(downRate));
            LogUtils.d("AIS-SDP", "每分钟一次的流量统计-上行字节数：" + upTotal);
            LogUtils.d("AIS-SDP", "每分钟一次的流量统计-下行字节数：" + downTotal);
            SDPConstants.lastTotalDownRateBytes = SDPConstants.totalDownRateBytes;
            SDPConstants.lastTotalUpRateBytes = SDPConstants.totalUpRateBytes;
            //判断vpn隧道是否异常
            if ( upTotal > 500 && downTotal == 0) {
                LogUtils.d("AIS-SDP", "每分钟一次的流量统计-上行字节数大于500，下行字节等于0，记录一次VPN隧道异常计数" + upTotal);
                SDPConstants.vpnTunnelErrorCount = SDPConstants.vpnTunnelErrorCount + 1;
            } else {
                //如果下行流量不为0，则置为0
                SDPConstants.vpnTunnelErrorCount = 0;
            }
            // The counter grows only across consecutive minutes with more than 500 bytes up and
            // none down, and any other minute resets it. The tunnel is therefore closed on the
            // fourth such minute in a row (count 4 > 3), and the counter starts over.
            if (SDPConstants.vpnTunnelErrorCount > 3) {
                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.VPN_STATE_NO_DATA, "通道状态异常" + CommonUtils.vpnInUse()));
                // The app hears VPN_STATE_NO_DATA first; closeVpn("hm") may also cancel the
                // reconnect task, in which case no automatic reconnect follows this close.
                closeVpn("hm");
                LogUtils.d("AIS-SDP", "每分钟一次的流量统计-VPN隧道异常计数大于3，关闭VPN隧道，消息通知APP");
                SDPConstants.vpnTunnelErrorCount = 0;
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, " onCreate() ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent builds nothing. START_NOT_STICKY, here and at the end, asks the system not
        // to recreate the service after it is killed.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // 开始10秒计时
        SDPConstants.isStartReconnectThread = true;

        ConnectivityManager mConnectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        List<InetAddress> dns = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The DNS servers of the active physical network are read here. Below API 23, or with
            // no active network, the default dnsStr is kept.
            LinkProperties linkProperties = mConnectivityManager.getLinkProperties(mConnectivityManager.getActiveNetwork());
            dns = linkProperties == null ? null : linkProperties.getDnsServers();
        }
        if (dns != null && dns.size() > 0) {
            // InetAddress.toString() prints an optional host name, a slash and the literal. With
            // no host name the text starts with "/", which substring(1) drops, leaving only the
            // numeric address.
            if (dns.get(0).toString().indexOf("/") != -1) {
                dnsStr = dns.get(0).toString().substring(1);
            } else {
                dnsStr = dns.get(0).toString();
            }
            LogUtils.d("AIS-SDP", "获取的物理网卡地址:" + dnsStr);
        } else {
            LogUtils.d("AIS-SDP", "获取物理网卡地址失败");
        }
        // Building the interface and then reading packets both block, so they run on their own
        // thread. Any exception before dataProcessing closes the tunnel and reports DISCONNECT
        // with the exception message.
        sdpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous tunnel's interface and socket are closed first, because port
                    // 1112 must be free before it is bound again below.
                    if (mInterface != null) {
                        mInterface.close();
                        mInterface = null;
                    }
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                    //1、创建虚拟网卡的builder
                    Builder builder = new Builder();

                    //2、循环添加路由
                    List<String> routeList = ExecutionMethod.getInstance().routeList;
                    if (routeList != null && routeList.size() > 0) {
                        for (String routeStr : routeList) {
                            // Each entry is a JSON object whose inet and inet6 lists hold
                            // "address/prefix" strings, so "X/24" becomes addRoute("X", 24). An
                            // entry without a "/" throws on ipStr[1] and ends in the catch below.
                            Routes routes = JSONObject.parseObject(routeStr, Routes.class);
                            List<String> inetList = routes.getInet();
                            if (inetList != null && inetList.size() > 0) {
                                for (String rstr : inetList) {
                                    LogUtils.d(TAG, "创建ipv4路由：" + rstr);
                                    String[] ipStr = rstr.split("/");
                                    builder.addRoute(ipStr[0], Integer.valueOf(ipStr[1]));
                                }
                            }
                            List<String> inetList6 = routes.getInet6();
                            if (inetList6 != null && inetList6.size() > 0) {
                                for (String rstr : inetList6) {
                                    LogUtils.d(TAG, "创建ipv6路由：" + rstr);
                                    String[] ipStr = rstr.split("/");
                                    builder.addRoute(ipStr[0], Integer.valueOf(ipStr[1]));
                                }
                            }
                        }
                    }

                    //3、循环添加DNS
                    List<String> dnsList = ExecutionMethod.getInstance().dnsList;
                    if (dnsList != null && dnsList.size() > 0) {
                        // This loop variable shadows the dnsStr field, which still holds the
                        // physical network's resolver used for local DNS later.
                        for (String dnsStr : dnsList) {
                            Dnses dnses = JSONObject.parseObject(dnsStr, Dnses.class);
                            List<String> inetList = dnses.getInet();
                            if (inetList != null && inetList.size() > 0) {
                                for (String dstr : inetList) {
                                    LogUtils.d(TAG, "创建ipv4 DNS：" + dstr);
                                    // Only these two IPv4 entries are kept out of the tunnel's DNS
                                    // servers; all IPv6 entries are added.
                                    if (!dstr.equals("114.114.114.114") && !dstr.equals("8.8.8.8")) {
                                        builder.addDnsServer(dstr);
                                    }
                                }
                            }
                            List<String> inet6List = dnses.getInet6();
                            if (inet6List != null && inet6List.size() > 0) {
                                for (String dstr : inet6List) {
                                    LogUtils.d(TAG, "创建ipv6 DNS：" + dstr);
                                    builder.addDnsServer(dstr);
                                }
                            }
                        }
                    }
                    //开始添加虚拟地址
                    List<String> vaddrList = ExecutionMethod.getInstance().vaddrList;
                    if (vaddrList != null && vaddrList.size() > 0) {
                        // Each non-empty entry must carry both an inet and an inet6
                        // "address/prefix" string. The first loop adds every IPv4 address and the
                        // second every IPv6 one; a missing value throws into the catch.
                        for (String vaddrStr : vaddrList) {
                            if (!TextUtils.isEmpty(vaddrStr)) {
                                VAddr vAddr = JSONObject.parseObject(vaddrStr, VAddr.class);
                                String inetAddress = vAddr.getInet();
                                String[] v = inetAddress.split("/");
                                LogUtils.d(TAG, "创建ipv4虚拟地址：" + v[0] + "/" + Integer.valueOf(v[1]));
                                builder.addAddress(v[0], Integer.valueOf(v[1]));
                            }
                        }
                    }
                    if (vaddrList != null && vaddrList.size() > 0) {
                        for (String vaddrStr : vaddrList) {
                            if (!TextUtils.isEmpty(vaddrStr)) {
                                VAddr vAddr = JSONObject.parseObject(vaddrStr, VAddr.class);
                                String inetAddress = vAddr.getInet6();
                                String[] v = inetAddress.split("/");
                                LogUtils.d(TAG, "创建ipv6虚拟地址：" + v[0] + "/" + Integer.valueOf(v[1]));
                                builder.addAddress(v[0], Integer.valueOf(v[1]));
                            }
                        }
                    }
                    /**
                     * 8、创建UDP处理监听的socket
                     */
                    udpSocket = new DatagramSocket(1112);
                    //8.1、UDP socket保护
                    protect(udpSocket);
                    //9、设置builder为阻塞模式
                    builder.setBlocking(true);

                    //10、sdp连接控制器通道的保护
                    protect(ControllerThread.socket);
                    //11、网关通道的保护
                    if (ExecutionMethod.getInstance().sockets != null && ExecutionMethod.getInstance().sockets.size() > 0) {
                        // With one gateway socket, GatewayThread.socket is protected rather than
                        // the list element. With several, only sockets whose channel is open and
                        // connected are protected. Protected sockets bypass the tunnel, so gateway
                        // and controller traffic does not loop through it. Send buffers are
                        // requested at 33554432 bytes (32 MiB).
                        if (ExecutionMethod.getInstance().sockets.size() == 1) {
                            GatewayThread.socket.setSendBufferSize(33554432);
                            protect(GatewayThread.socket);
                        } else {
                            for (Socket it : ExecutionMethod.getInstance().sockets) {
                                LogUtils.d("AIS-SDP", "protect---:" + it.getChannel() + "socket:" + it);
                                if (it.getChannel().isConnected() && it.getChannel().isOpen() && it.isConnected()) {
                                    it.setSendBufferSize(33554432);
                                    protect(it);
                                }
                            }
                        }
                        // VpnService.Builder does not allow allowed and disallowed applications on
                        // one builder, so filling both lists makes the second kind of call throw.
                        // An uninstalled package name also throws, and both cases land in the
                        // catch.
                        if (ExecutionMethod.getInstance().allowedAppPackageNames.size() > 0) {
                            LogUtils.d("AIS-SDP", "allowedAppPackageNames--:" + JSONObject.toJSONString(ExecutionMethod.getInstance().allowedAppPackageNames));
                            for (String name : ExecutionMethod.getInstance().allowedAppPackageNames) {
                                builder.addAllowedApplication(name);
                            }
                        }
                        if (ExecutionMethod.getInstance().disAllowedAppPackageNames.size() > 0) {
                            LogUtils.d("AIS-SDP", "disAllowedAppPackageNames--:" + JSONObject.toJSONString(ExecutionMethod.getInstance().disAllowedAppPackageNames));
                            for (String name : ExecutionMethod.getInstance().disAllowedAppPackageNames) {
                                builder.addDisallowedApplication(name);
                            }
                        }

                        // 把所有参数设定好之后，调用VpnService.Builder#establish()，它将配置TUN并返回#ParcelFileDescriptor接口。
                        mInterface = builder.setSession("sdp").setMtu(1500).establish();
                        // If establish() returns null, because the service is not prepared,
                        // dataProcessing fails at getFileDescriptor and the tunnel is closed.
                        SDPConstants.isOpen = true;
                        if (serverThread == null) {
                            //启动本地服务
                            serverThread = new ServerThread(getApplicationContext());
                            serverThread.start();
                        }
                        // Receivers of the "connect" action hear that the interface exists before
                        // any packet flows. This comes earlier than CREATE_VPN_SUCCESS, which
                        // waits until the interface is in use.
                        Intent connect = new Intent("connect");
                        //通知上层连接建立成功
                        sendBroadcast(connect);
                        //处理数据转发，这个方法会在隧道关闭前一直执行。
                        dataProcessing();
                    } else {
                        // With no gateway sockets the interface is not built at all.
                        LogUtils.e("AIS-SDP", "创建虚拟网卡失败，网关信息为空");
                        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.DISCONNECT, "创建虚拟网卡失败，网关信息为空"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closeVpn();
                    LogUtils.e("AIS-SDP", "创建虚拟网卡失败" + e.getMessage());
                    CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.DISCONNECT, "创建虚拟网卡失败：" + e.getMessage()));
                }
            }
        });
        sdpThread.start();
        // Runs beside the builder thread, so foreground promotion does not wait for the interface.
        // On API 26+ it creates the "SDP" channel at IMPORTANCE_NONE and calls startForeground
        // with id 1 and a blank notification; below API 26 it posts nothing.
        notificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                isVibrate = true;
                totalSecond = 0;

                // Android 8.0及以上需要通知渠道和前台服务
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LogUtils.d("AIS-SDP", "version > 8.0 start notification 1");
                    String NOTIFICATION_CHANNEL_ID = "SDP";
                    String channelName = "SDP";
                    int importance = NotificationManager.IMPORTANCE_NONE;
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                    notificationManager.createNotificationChannel(mChannel);
                    Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
                    Notification notification = notificationBuilder.build();
                    startForeground(1, notification);
                }
            }
        });
        notificationThread.start();
        return START_NOT_STICKY;
    }


    /**
     * 创建VPN成功后通知上层并刷新中心连接状态的定时任务
     */
    public static void createTask() {
        // A cancelled TimerTask cannot be scheduled again, so each tunnel gets a fresh one-shot
        // task here. When it runs, it reports CREATE_VPN_SUCCESS, clears LOGIN_OUT and asks the
        // data handler to refresh the center status.
        timerTask = new TimerTask() {

            @Override
            public void run() {
                LogUtils.e("AIS-SDP", "创建VPN成功");
                CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.CREATE_VPN_SUCCESS, "创建VPN成功"));
                ExecutionMethod.getInstance().LOGIN_OUT = false;
                CommonUtils.dataHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.REFRESH_CENTER_STATUS, "刷新中心连接状态"));
            }
        };
    }


    /**
     * Created at most once per process; closeVpn does not clear it.
     */
    private static Timer resetTimer = null;

    /**
     * Runs on the builder thread until SDPConstants.isRunning turns false or a read or write
     * throws. It returns 1 after a normal end and 0 after an exception. Both paths close the
     * tunnel, but the exception path does so only while mInterface is still the one this run
     * started with.
     */
    private int dataProcessing() {
        if (logTime == null) {
            logTime = new Timer();
            logTime.schedule(logTask, 1000 * 60, 1000 * 60);
        }
        // LOGIN_OUT is cleared here so that resetTask will try to reconnect if the interface later
        // goes out of use.
        ExecutionMethod.getInstance().LOGIN_OUT = false;

        //本地重连 10秒计时
        if (SDPConstants.isStartReconnectThread && resetTimer == null) {
            // Only the first run that finds no resetTimer schedules resetTask. Scheduling the same
            // task twice would throw IllegalStateException, and resetTimer is never cleared, so
            // later tunnels share that schedule.
            resetTimer = new Timer();
            resetTimer.schedule(resetTask, 1000 * 10, 1000 * 10);
        }
        // A partial wake lock keeps the CPU running for the read loop while the screen is off;
        // closeVpn releases it.
        acquireWakeLock();
        // Kept so the catch can tell whether a later start command has already replaced
        // mInterface.
        ParcelFileDescriptor tun = mInterface;
        try {
            // Nothing below runs until the descriptor is valid and CommonUtils.vpnInUse() reports
            // the VPN active; the empty loop re-checks both without pausing.
            FileDescriptor fileDescriptor = mInterface.getFileDescriptor();
            // 等待虚拟网卡可用
            while (!fileDescriptor.valid() || !CommonUtils.vpnInUse()) {
            }
            // timer is null only for the first tunnel after process start or after a closeVpn, so
            // the success notice fires once per tunnel, one second after the interface is in use.
            if (timer == null) {
                timer = new Timer();
                createTask();
                timer.schedule(timerTask, 1000);
            }
            vpnInput = new FileInputStream(fileDescriptor);
            vpnOutput = new FileOutputStream(fileDescriptor);
            //编写数据分发逻辑
            byte[] vpnRead = new byte[2048];
            // Each read returns a single IP packet. The 1500-byte MTU keeps packets inside the
            // 2048-byte buffer, which is reused for every packet.
            while (SDPConstants.isRunning) {
                // 不断读取虚拟网卡中的内容，即 IP 数据包
                int length = vpnInput.read(vpnRead);
                if (length > 0) {
                    // The version is the high nibble of the first byte, so 0x45 gives 4 and 0x60
                    // gives 6.
                    int version = (vpnRead[0] & 0xFF) >> 4;
                    if (version == 4) {
                        // Byte 9 of the IPv4 header is the protocol. 6 is TCP, and every other
                        // value, ICMP included, takes the UDP branch.
                        int protocol = vpnRead[9] & 0xFF;
                        // TCP is not sent to a gateway here: after DataPackageUtils rewrites it
                        // with Constants.PORT, it is written straight back into the TUN interface,
                        // and its bytes are not added to the upload counter.
                        if (protocol == 6) {
                            //tcp：把防火墙的端口改到52762
                            DataPackageUtils.chanageTcp(Constants.PORT, vpnRead);
                            LogUtils.d("AIS-SDP", "ipv4 TCP package is about to be written to the virtual network card and length:" + length);
                            vpnOutput.write(vpnRead, 0, length);
                        } else {
                            //udp
                            LogUtils.d("AIS-SDP", "ipv4 udp package");
                            // Only UDP packets add to totalUpRateBytes, which feeds the per-minute
                            // report.
                            SDPConstants.totalUpRateBytes = SDPConstants.totalUpRateBytes + length;
                            //IP 头长度，单位为32位
                            int headerLength = (vpnRead[0] & 0xF) * 4;
                            ChannelHandlerContext gwctx;
                            //判断目标端口是否为53（DNS）
                            Integer intdstPort = ((vpnRead[headerLength + 2] & 0xFF) << 8) | (vpnRead[headerLength + 3] & 0xFF);
                            // headerLength is the low nibble of byte 0 times 4, so 0x45 gives 20
                            // and the UDP destination port sits at bytes 22 and 23; IP options
                            // shift it along with the header.
                            if (intdstPort == 53) {
                                //这是一个dns包，解析查询的域名
                                //从域名中获取到本地dns请求包的域名。
                                String domainName = parseDnsQueryName(vpnRead, headerLength + 20, length);
                                // The name starts after the IP header, the 8-byte UDP header and
                                // the 12-byte DNS header, hence headerLength + 20. A query whose
                                // name cannot be read is dropped, and the loop reads the next
                                // packet.
                                if (TextUtils.isEmpty(domainName)) {
                                    continue;
                                }
                                //开始判断域名是否在隧道中
                                LogUtils.d("AIS-SDP", "ipv4 udp dns request domainName:" + domainName);

                                // A domain mapped to a gateway goes through the tunnel with its
                                // destination rewritten to that gateway's DNS server. Any other
                                // domain is resolved over the physical network by a
                                // UdpParseDNSThread.
                                gwctx = CommonUtils.getGwHostByDomainName(domainName);
                                if (gwctx != null) {
                                    //如果在网关上
                                    String dns = CommonUtils.getDNSByDomainName(domainName);
                                    LogUtils.d("AIS-SDP", "ipv4 udp dns request gatetway udp package for domain 【" + domainName + "】 tunnel gwctx--:" + gwctx.channel() + "\n" + "ipv4 udp dns request gatetway udp package for domain 【" + domainName + "】 DNS :" + dns);
                                    //把目标IP地址改成dns IP 地址，然后转发到网关
                                    DataPackageUtils.chanageUdp(vpnRead, dns);
                                } else {
                                    //不在网关上，交给本地网卡的DNS解析
                                    int totalLength = (vpnRead[2] & 0xFF) << 8 | (vpnRead[3] & 0xFF);
                                    // The IPv4 total length in bytes 2 and 3 must cover at least
                                    // the IP and UDP headers and must not exceed the bytes read.
                                    // With a 20-byte header, a total of 28 gives an empty payload,
                                    // and a claimed length beyond the read drops the packet.
                                    if (totalLength < headerLength + 8 || totalLength > length) {
                                        continue;
                                    }
                                    // udpRead is the DNS message alone, with the transaction id in
                                    // its first two bytes. The first headerLength + 8 bytes (IP
                                    // plus UDP header) are stored in dnsHeaderMap under that id in
                                    // hex, and a later query with the same id replaces the entry.
                                    byte[] udpRead = Arrays.copyOfRange(vpnRead, headerLength + 8, totalLength);
                                    byte[] transactionIdBytes = Arrays.copyOfRange(udpRead, 0, 2);
                                    byte[] headerBytes = Arrays.copyOfRange(vpnRead, 0, headerLength + 8);
                                    String transactionIdstr = CommonUtils.bytesToHex(transactionIdBytes);
                                    SDPConstants.dnsHeaderMap.put(transactionIdstr, headerBytes);
                                    LogUtils.d("AIS-SDP", "ipv4 udp Local network-card package for domain 【" + domainName + "】 transactionIdstr---:" + transactionIdstr + "\n" + "ipv4 udp Local network-card package for domain 【" + domainName + "】 DNS :" + dnsStr);
                                    // A new thread per query sends udpRead to dnsStr over the
                                    // protected udpSocket. gwctx stays null, so nothing from this
                                    // packet goes to a gateway.
                                    UdpParseDNSThread udpThread = new UdpParseDNSThread(udpSocket, udpRead, dnsStr, domainName);
                                    udpThread.start();
                                }
                            } else {
                                //如果dns包以外的udp包。不知道发给谁，发给网关，让网关内部处理路由。
                                byte[] dstAddress = Arrays.copyOfRange(vpnRead, 16, 20);
                                // Bytes 16 to 19 are the IPv4 destination. When no gateway claims
                                // that address, the first entry of gwChannelMap in iteration order
                                // is used; an empty map throws NoSuchElementException, and the
                                // catch then closes the tunnel.
                                InetAddress oldIpAddress = InetAddress.getByAddress(dstAddress);
                                LogUtils.d("AIS-SDP", "ipv4 udp not 53 oldipdaddrstr--:" + oldIpAddress.getHostAddress());
                                gwctx = CommonUtils.getGwHost(oldIpAddress.getHostAddress());
                                if (gwctx == null) {
                                    LogUtils.d("AIS-SDP", "ipv4 udp not 53 get default gwctx");
                                    Map<String, Object> map = ExecutionMethod.getInstance().gwChannelMap;
                                    String key = map.entrySet().iterator().next().getKey();
                                    gwctx = (ChannelHandlerContext) ExecutionMethod.getInstance().gwChannelMap.get(key);
                                }
                                LogUtils.d("AIS-SDP", "ipv4 udp not 53  gwctx info:" + gwctx.channel());
                            }
                            // A gateway frame is the DataManagement.getHead header followed by the
                            // whole IP packet. Arrays.copyOfRange cuts or zero-pads it to exactly
                            // 2052 bytes, and the result is written and flushed on the gateway's
                            // Netty channel.
                            if (gwctx != null) {
                                //1、先获取头文件
                                byte[] hbytes = DataManagement.getHead(0, 0, 0, 56, 2048);
                                //直接转发了
                                ByteBuffer gwPacket = ByteBuffer.allocate(hbytes.length + length);
                                gwPacket.put(hbytes);
                                gwPacket.put(vpnRead, 0, length);
                                byte[] packetRead = Arrays.copyOfRange(gwPacket.array(), 0, 2052);
                                gwPacket.flip();
                                ByteBuf responseByteBuf = Unpooled.buffer(packetRead.length);
                                responseByteBuf.writeBytes(packetRead);
                                //把数据发送到网关上。
                                LogUtils.d(TAG, "ipv4 udp package write to gwctx data length:" + packetRead.length);
                                gwctx.writeAndFlush(responseByteBuf);
                            }
                        }
                    }

                    if (version == 6) {
                        // IPv6 offsets assume the UDP or TCP header follows the 40-byte fixed
                        // header directly. Byte 6 is the next header, bytes 42 and 43 are the
                        // destination port (40 + 2), and the query name starts at 60 (40 + 8 +
                        // 12). TCP is handled as in IPv4, with the IPv6 rewrite.
                        int protocol = vpnRead[6] & 0xFF;
                        if (protocol == 6) {
                            //tcp：把防火墙的端口改到52762
                            LogUtils.d(TAG, "ipv6 tcp package send to network-card and length:" + length);
                            DataPackageUtils.chanageTcpIpv6(Constants.PORT, vpnRead);
                            vpnOutput.write(vpnRead, 0, length);
                        } else {
                            //udp
                            LogUtils.d(TAG, "ipv6 udp package ");
                            //判断目标端口是否为53（DNS）
                            Integer intdstPort = ((vpnRead[42] & 0xFF) << 8) | (vpnRead[43] & 0xFF);
                            SDPConstants.totalUpRateBytes = SDPConstants.totalUpRateBytes + length;
                            ChannelHandlerContext gwctx;
                            if (intdstPort == 53) {
                                //这是一个dns包，解析查询的域名
                                //从域名中获取到本地dns请求包的域名。
                                String domainName = parseDnsQueryName(vpnRead, 60, length);
                                if (TextUtils.isEmpty(domainName)) {
                                    continue;
                                }
                                //开始判断域名是否在隧道中
                                LogUtils.d(TAG, "ipv6 udp dns request domainName:" + domainName);
                                gwctx = CommonUtils.getGwHostByDomainName(domainName);
                                // Unlike in the IPv4 branch, an IPv6 query whose domain has no
                                // gateway leaves gwctx null and is not sent anywhere.
                                if (gwctx != null) {
                                    LogUtils.d(TAG, "ipv6 udp dns request gatetway udp package for domain 【" + domainName + "】 tunnel gwctx--:" + gwctx.name());
                                    String dns = CommonUtils.getDNSByDomainNameIpv6(domainName);
                                    LogUtils.d(TAG, "ipv6 udp dns request gatetway udp package for domain 【" + domainName + "】 DNS :" + dns);
                                    //把目标IP地址改成dns IP 地址，然后转发到网关
                                    DataPackageUtils.chanageUdpIpv6(vpnRead, dns);
                                }
                            } else {
                                //如果dns包以外的udp包。不知道发给谁，发给网关，让网关内部处理路由。
                                byte[] dstAddress = Arrays.copyOfRange(vpnRead, 24, 40);
                                // Bytes 24 to 39 are the IPv6 destination, with the same
                                // first-entry fallback as in IPv4.
                                InetAddress oldIpAddress = InetAddress.getByAddress(dstAddress);
                                LogUtils.d(TAG, "ipv6 udp not 53 oldipdaddrstr--:" + oldIpAddress.getHostAddress());
                                gwctx = CommonUtils.getGwHost(oldIpAddress.getHostAddress());
                                if (gwctx == null) {
                                    LogUtils.d("AIS-SDP", "ipv6 udp not 53 get default gwctx");
                                    Map<String, Object> map = ExecutionMethod.getInstance().gwChannelMap;
                                    String key = map.entrySet().iterator().next().getKey();
                                    gwctx = (ChannelHandlerContext) ExecutionMethod.getInstance().gwChannelMap.get(key);
                                }
                                LogUtils.d("AIS-SDP", "ipv6 udp not 53  gwctx info:" + gwctx.channel());
                            }
                            // Framed exactly as in the IPv4 branch.
                            if (gwctx != null) {
                                //1、先获取头文件
                                byte[] hbytes = DataManagement.getHead(0, 0, 0, 56, 2048);
                                //直接转发了
                                ByteBuffer gwPacket = ByteBuffer.allocate(hbytes.length + length);
                                gwPacket.put(hbytes);
                                gwPacket.put(vpnRead, 0, length);
                                byte[] packetRead = Arrays.copyOfRange(gwPacket.array(), 0, 2052);
                                gwPacket.flip();
                                ByteBuf responseByteBuf = Unpooled.buffer(packetRead.length);
                                responseByteBuf.writeBytes(packetRead);
                                //把数据发送到网关上。
                                gwctx.writeAndFlush(responseByteBuf);
                                LogUtils.d(TAG, "ipv4 udp package write to gwctx data length:" + packetRead.length);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A later start command closed this loop's interface to build its own: that one stays.
            if (tun == mInterface) {
                closeVpn();
            }
            LogUtils.e("AIS-SDP", "读取虚拟网卡种数据异常：" + e.getMessage());
            return 0;
        }

        // sdpThread is the thread running this method, so this only sets its own interrupt flag
        // and drops the static reference before the final close.
        if (sdpThread != null) {
            sdpThread.interrupt();
            sdpThread = null;
        }
        LogUtils.d("AIS-SDP", "SDPConstants.isRunning for close" + SDPConstants.isRunning);
        closeVpn();
        return 1;
    }

    /**
     * 关闭隧道；type为"hm"且当前应用不是SDP客户端本身时，同时停止本地重连任务。
     *
     * @param type 关闭类型
     */
    public static void closeVpn(String type) {
        closeVpn();
        String talroriaPckName = ExecutionMethod.getInstance().getContext().getPackageName();
        // The reconnect task is cancelled only for the "hm" type when the host app's package is
        // not com.talroria.aisdp. Once the task is nulled, it is not recreated in this class.
        if ("hm".equals(type) && !"com.talroria.aisdp".equals(talroriaPckName)) {
            if (resetTask != null) {
                resetTask.cancel();
                resetTask = null;
            }
        }
    }

    /**
     * 从上到下依次关闭隧道流程
     */
    public static void closeVpn() {
        // Static and callable from any thread. Each step checks for null, so a second call finds
        // the resources already gone. An exception in any step skips all the steps after it,
        // including the wake lock release.
        LogUtils.e("AIS-SDP", "调用了service里closeVpn方法");
        try {
            // Closing the descriptor also invalidates vpnInput and vpnOutput, which dataProcessing
            // reads and writes through the same descriptor.
            if (mInterface != null) {
                //关闭vpn网卡
                mInterface.close();
                mInterface = null;
            }
            if (notificationManager != null) {
                //清空状态栏
                notificationManager.cancelAll();
            }
            //停止通知栏线程
            if (notificationThread != null) {
                isVibrate = false;
                notificationThread.interrupt();
                notificationThread = null;
            }
            // The socket is closed but stays referenced; the next tunnel closes it again and binds
            // a new one.
            if (udpSocket != null) {
                udpSocket.close();
            }
            /*timerTask创建定时器的初始化控制。
             * 用户点击掉线后，
             * 与控制器掉线、隧道关闭等，
             * 将此变量置空，创建另一个定时器
             */
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            if (serverThread != null) {
                serverThread.interrupt();
                serverThread = null;
            }

            /*在掉线后将timer置null，重新连接时才会重新创建定时任务*/
            timer = null;

            //清空控制主变量
            SDPConstants.isRunning = false;
            // Clearing isRunning ends the read loop. The lists are emptied, so they must be filled
            // again before another start command builds a tunnel.
            SDPConstants.isOpen = false;
            //清空存放local 地址池数据
            ExecutionMethod.getInstance().vaddrList.clear();
            ExecutionMethod.getInstance().routeList.clear();
            ExecutionMethod.getInstance().dnsList.clear();
            //释放唤醒锁
            releaseWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("AIS-SDP", "关闭vpn异常：" + e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        // When the system destroys the service, it gets the same full teardown.
        super.onDestroy();
        LogUtils.e("AIS-SDP", " SDPService onDestroy 关闭vpn异常：");
        closeVpn();
    }


    /**
     * 获取Wakeclock
     */
    private void acquireWakeLock() {
        // A new lock is made only when none is held, so repeated tunnels do not stack locks.
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * 释放WakeLock
     */
    private static void releaseWakeLock() {
        // A lock that is not held is left alone and keeps its reference.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * 解析DNS查询包中的域名，格式不正确时返回null
     */
    private static String parseDnsQueryName(byte[] packet, int offset, int end) {
        // Walks DNS labels from offset: each length byte is followed by that many bytes, and a
        // zero byte ends the name. For bytes 3 a b c 2 d e 0 it returns "abc.de" once the trailing
        // dot is dropped, and a lone zero gives "". It returns null for a length above 63
        // (compression pointers included), a label running past end or the array, or running out
        // of bytes before the zero. Label bytes are decoded with the platform default charset.
        StringBuilder sb = new StringBuilder();
        int pos = offset;
        while (pos >= 0 && pos < end && pos < packet.length) {
            int labelLength = packet[pos] & 0xFF;
            if (labelLength == 0) {
                return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
            }
            if (labelLength > 63 || pos + 1 + labelLength > end || pos + 1 + labelLength > packet.length) {
                return null;
            }
            sb.append(new String(packet, pos + 1, labelLength)).append('.');
            pos += 1 + labelLength;
        }
        return null;
    }

    /**
     * Formats a count of seconds as hours, minutes and seconds, so 3725 gives "01:02:05". Hours
     * are not wrapped, so 360000 gives "100:00:00".
     */
    private String getStringTime(int cnt) {
        int hour = cnt / 3600;
        int min = (cnt % 3600) / 60;
        int second = cnt % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, min, second);
    }

}
