/*
 * Holds process-wide mutable state as public static fields shared across the SDP classes: address
 * maps, channel-context maps, flags and up/down byte counters. Marking a map field volatile only
 * makes a newly assigned map visible to other threads. Reads and writes inside the HashMap get no
 * locking from it.
 */
package com.talroria.sdp.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量
 */
public class SDPConstants {

    public static boolean isRunning;

    /**
     * 程序内访问地址Map（别名和真实IP）
     */
    public static Map<String, Object> addrMap = new HashMap<>();

    /**
     * ControllerHandlers.controllerClose casts every value here to ChannelHandlerContext and
     * closes its channel, so only such contexts, or null, may be stored.
     */
    public static volatile Map<String,Object> serverCtxMap = new HashMap<>();

    public static volatile Map<String,Object> gwShortMap = new HashMap<>();

    public static boolean isOpen = false;

    public static volatile Map<String,Integer> saddrMap = new HashMap<>();

    public static volatile Map<String,Object> saddrIpv6Map = new HashMap<>();

    public static boolean isStartReconnectThread = true;

    public static volatile long lastTotalDownRateBytes = 0L;
    public static volatile long totalDownRateBytes = 0L;

    public static volatile long lastTotalUpRateBytes = 0L;

    public static int vpnTunnelErrorCount = 0;

    /**
     * 总发送数据量
     */
    public static volatile long totalUpRateBytes = 0L;

    public static volatile Map<String,Object> dnsHeaderMap = new HashMap<>();

    public static volatile Map<String,Object> typeMap = new HashMap<>();
}
