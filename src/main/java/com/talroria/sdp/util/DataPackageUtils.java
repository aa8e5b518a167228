/*
 * Rewrites raw IP packets from the virtual interface in place and recomputes their checksums.
 * chanageTcp and chanageTcpIpv6 share SDPConstants port maps keyed by the source port as a string.
 * The outbound app packet records the port that the reverse direction later looks up, so a reply
 * without a recorded entry is left untouched. The UDP methods redirect DNS queries to a given
 * server. All checksums are built from the one's-complement helpers sum and finish.
 */
package com.talroria.sdp.util;

import com.talroria.sdp.constants.SDPConstants;

import java.net.InetAddress;

/**
 * 虚拟网卡数据包改写（就地修改并重算校验和）。
 * TCP：应用发出的包（源端口不是本地服务端口）记下 源端口 → 原目的端口，交换源/目的地址并把目的端口改为本地服务端口，
 * 写回网卡后由本地服务（ServerThread）接收；本地服务发出的包（源端口是本地服务端口）按目的端口取回原目的端口，
 * 交换地址并把源端口还原，应用看到的仍是原服务器。
 */
public class DataPackageUtils {

    public static void chanageTcp(int port, byte[] packet) {
        // The IHL field counts 32-bit words, e.g. 0x45 gives 5 × 4 = 20 header bytes.
        int ihl = (packet[0] & 0x0f) * 4;
        int sport = readPort(packet, ihl);
        int dport = readPort(packet, ihl + 2);
        if (sport == port) {
            Integer realPort = SDPConstants.saddrMap.get(String.valueOf(dport));
            // Without a recorded original port the method returns before swapping or checksumming,
            // so the packet stays as it was.
            if (realPort == null) {
                return;
            }
            writePort(packet, ihl, realPort);
        } else {
            // A later packet from the same app source port overwrites the earlier entry.
            SDPConstants.saddrMap.put(String.valueOf(sport), dport);
            writePort(packet, ihl + 2, port);
        }
        // Swapping IPv4 source (bytes 12–15) and destination (16–19) sends the packet back toward
        // the other side.
        swap(packet, 12, 16, 4);
        ipv4HeaderChecksum(packet);
        // The TCP segment length is the total length minus the IP header, which the pseudo-header
        // sum needs; 16 is the TCP checksum offset.
        int total = ((packet[2] & 0xff) << 8) | (packet[3] & 0xff);
        transportChecksum(packet, 12, 16, 4, 6, ihl, total - ihl, 16);
    }

    public static void chanageTcpIpv6(int port, byte[] packet) {
        // Assumes a fixed 40-byte IPv6 header directly followed by TCP; addresses sit at 8 and 24,
        // and the payload length is in bytes 4–5.
        int sport = readPort(packet, 40);
        int dport = readPort(packet, 42);
        if (sport == port) {
            Object realPort = SDPConstants.saddrIpv6Map.get(String.valueOf(dport));
            if (realPort == null) {
                return;
            }
            writePort(packet, 40, (Integer) realPort);
        } else {
            SDPConstants.saddrIpv6Map.put(String.valueOf(sport), dport);
            writePort(packet, 42, port);
        }
        swap(packet, 8, 24, 16);
        int payload = ((packet[4] & 0xff) << 8) | (packet[5] & 0xff);
        transportChecksum(packet, 8, 24, 16, 6, 40, payload, 16);
    }

    /** 把 DNS 查询改发到网关的 DNS 服务器 */
    public static void chanageUdp(byte[] packet, String dnsIp) throws Exception {
        byte[] dns = InetAddress.getByName(dnsIp).getAddress();
        // Overwrites the IPv4 destination (bytes 16–19), so dnsIp must resolve to a 4-byte
        // address.
        System.arraycopy(dns, 0, packet, 16, 4);
        chanageDNSUdp(packet);
    }

    public static void chanageUdpIpv6(byte[] packet, String dnsIp) throws Exception {
        byte[] dns = InetAddress.getByName(dnsIp).getAddress();
        System.arraycopy(dns, 0, packet, 24, 16);
        int payload = ((packet[4] & 0xff) << 8) | (packet[5] & 0xff);
        // IPv6 has no header checksum, so only the UDP checksum (offset 6) is redone.
        transportChecksum(packet, 8, 24, 16, 17, 40, payload, 6);
    }

    /** 重算 IPv4 UDP 包的 IP 头与 UDP 校验和 */
    public static void chanageDNSUdp(byte[] packet) {
        int ihl = (packet[0] & 0x0f) * 4;
        ipv4HeaderChecksum(packet);
        // The UDP length field covers the UDP header plus data and bounds the checksum sum.
        int udpLength = ((packet[ihl + 4] & 0xff) << 8) | (packet[ihl + 5] & 0xff);
        transportChecksum(packet, 12, 16, 4, 17, ihl, udpLength, 6);
    }

    private static int readPort(byte[] p, int off) {
        return ((p[off] & 0xff) << 8) | (p[off + 1] & 0xff);
    }

    private static void writePort(byte[] p, int off, int port) {
        p[off] = (byte) ((port >> 8) & 0xff);
        p[off + 1] = (byte) (port & 0xff);
    }

    private static void swap(byte[] p, int a, int b, int len) {
        for (int i = 0; i < len; i++) {
            byte t = p[a + i];
            p[a + i] = p[b + i];
            p[b + i] = t;
        }
    }

    private static void ipv4HeaderChecksum(byte[] p) {
        int ihl = (p[0] & 0x0f) * 4;
        // The checksum field is zeroed so its old value does not enter the sum.
        p[10] = 0;
        p[11] = 0;
        int sum = finish(sum(p, 0, ihl, 0));
        p[10] = (byte) ((sum >> 8) & 0xff);
        p[11] = (byte) (sum & 0xff);
    }

    /** TCP/UDP 校验和（含伪首部），csumOff 为校验和字段在传输层头中的偏移 */
    private static void transportChecksum(byte[] p, int srcOff, int dstOff, int addrLen, int proto, int off, int len, int csumOff) {
        p[off + csumOff] = 0;
        p[off + csumOff + 1] = 0;
        // The pseudo-header is source address, destination address, protocol and segment length,
        // followed by the segment itself.
        long s = sum(p, srcOff, addrLen, 0);
        s = sum(p, dstOff, addrLen, s);
        s += proto + len;
        s = sum(p, off, len, s);
        int sum = finish(s);
        if (sum == 0 && proto == 17) {
            // In UDP a zero checksum means "no checksum", so a computed zero is sent as 0xFFFF.
            sum = 0xffff;
        }
        p[off + csumOff] = (byte) ((sum >> 8) & 0xff);
        p[off + csumOff + 1] = (byte) (sum & 0xff);
    }

    private static long sum(byte[] p, int off, int len, long s) {
        int i = 0;
        // Sums big-endian 16-bit words; an odd last byte is padded with a zero low byte.
        for (; i + 1 < len; i += 2) {
            s += ((p[off + i] & 0xff) << 8) | (p[off + i + 1] & 0xff);
        }
        if (i < len) {
            s += (p[off + i] & 0xff) << 8;
        }
        return s;
    }

    private static int finish(long s) {
        // Folds carries back in, e.g. 0x1FFFE becomes 0xFFFF, whose complement is 0x0000.
        while ((s >> 16) != 0) {
            s = (s & 0xffff) + (s >> 16);
        }
        return (int) (~s & 0xffff);
    }
}
