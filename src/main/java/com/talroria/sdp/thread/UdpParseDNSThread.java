/*
 * Forwards one DNS query to the server named by dnsStr over a caller-owned DatagramSocket, then
 * turns the answer into a full IPv4/UDP packet written to SDPService.vpnOutput. The reply's
 * transaction ID selects the stored IP and UDP headers of the original query from
 * SDPConstants.dnsHeaderMap. Source and destination addresses and ports are swapped from those
 * headers and the lengths are rewritten, so the packet is addressed back to the query's sender. If
 * no reply arrives, or any step throws, nothing is written and the error is only logged.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.DataPackageUtils;
import com.talroria.sdp.util.LogUtils;

import io.netty.channel.EventLoopGroup;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * udp 解析dns 线程
 */
public class UdpParseDNSThread extends Thread {

    /**
     * DNS message only, without an IP or UDP header; sent as-is to port 53.
     */
    private byte[] bytes;
    /**
     * Supplied by the caller and not closed here; run() changes its read timeout to one second.
     */
    private DatagramSocket socket;
    private String dnsStr;
    private String domainName;

    private EventLoopGroup eventLoopGroup = null;

    public UdpParseDNSThread(DatagramSocket socket, byte[] bytes, String dnsStr, String domainName) {
        this.bytes = bytes;
        this.socket = socket;
        this.dnsStr = dnsStr;
        this.domainName = domainName;
    }

    @Override
    public void run() {
        try {
            // Each receive below then throws SocketTimeoutException, a subclass of
            // InterruptedIOException, after one second, and the loop counts that as a failed
            // attempt.
            socket.setSoTimeout(1000);
            //发送dns解析包
            DatagramPacket datagramPacketquery = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(dnsStr), 53);
            socket.send(datagramPacketquery);
            //接收dns解析响应包
            byte[] buf = new byte[2048];
            DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
            boolean receive = false;
            int count = 0;
            // The loop allows up to 5 one-second attempts; if every attempt fails there is no
            // reply to hand back, and the query is dropped.
            while (!receive && count < 5) {
                try {
                    // receive() shrinks the packet length to the size of the last datagram, so it
                    // is reset to the full 2048 bytes before every attempt.
                    datagramPacket.setLength(buf.length);
                    socket.receive(datagramPacket);
                    receive = true;
                } catch (InterruptedIOException e) {
                    count++;
                }
            }
            if (!receive) {
                return;
            }
            // Only the received bytes are copied, because buf may still hold bytes beyond this
            // reply.
            int resLength = datagramPacket.getLength();
            byte[] dnsRes = new byte[resLength];
            System.arraycopy(buf, 0, dnsRes, 0, datagramPacket.getLength());
            LogUtils.d("AIS-SDP-PACKET", "no gateway channel DNS package for domain【" + domainName + "】 data---:" + resLength);
            //判断返回的报文 - dns解析
            byte[] transactionIdResponseBytes = new byte[2];
            // The first two bytes of a DNS message are its transaction ID; as hex they form the
            // key under which the query's headers were stored.
            System.arraycopy(dnsRes, 0, transactionIdResponseBytes, 0, transactionIdResponseBytes.length);
            String transactionIdResponseStr = CommonUtils.bytesToHex(transactionIdResponseBytes);
            LogUtils.d("AIS-SDP-PACKET", "no gateway channel DNS package for domain【" + domainName + "】transactionIdResponseStr---:" + transactionIdResponseStr);
            // Stored copy of the original query's IP header followed by its UDP header.
            byte[] ipAndUdpHeader = (byte[]) SDPConstants.dnsHeaderMap.get(transactionIdResponseStr);
            //前面IP4头部长度
            int headLength = 4 * (0x0f & ipAndUdpHeader[0]);
            // The output is a fixed 20-byte IP header plus an 8-byte UDP header plus the DNS
            // reply, so a 100-byte reply gives 128 bytes.
            int dnsTotalLength = resLength + 28;
            byte[] dnsIpUdpResponsePacket = new byte[dnsTotalLength];
            System.arraycopy(ipAndUdpHeader, 0, dnsIpUdpResponsePacket, 0, 20);
            System.arraycopy(ipAndUdpHeader, 20, dnsIpUdpResponsePacket, 20, 8);
            System.arraycopy(dnsRes, 0, dnsIpUdpResponsePacket, 28, resLength);
            // Forces version 4 with a 20-byte header, matching the 20 header bytes copied above.
            dnsIpUdpResponsePacket[0] = (byte) 0x45;
            //ipv4 类型
            dnsIpUdpResponsePacket[2] = (byte) ((dnsTotalLength & 0xff00) >> 8);
            // Bytes 2 and 3 hold the total length in big-endian order; for 128 that is 0x00 and
            // 0x80.
            dnsIpUdpResponsePacket[3] = (byte) (dnsTotalLength & 0x00ff);
            // Flags and fragment offset (bytes 6-7) and the header checksum (bytes 10-11) are
            // zeroed. The copies that follow swap the query's source and destination IPs, and take
            // the new source port from headLength+2 and the new destination port from
            // headLength+0.
            dnsIpUdpResponsePacket[6] = (byte) 0x00;
            //ip分片
            dnsIpUdpResponsePacket[7] = (byte) 0x00;
            //ip分片
            dnsIpUdpResponsePacket[10] = (byte) 0x00;
            //校验值
            dnsIpUdpResponsePacket[11] = (byte) 0x00;
            //校验值
            System.arraycopy(ipAndUdpHeader, 16, dnsIpUdpResponsePacket, 12, 4);
            //源ip
            System.arraycopy(ipAndUdpHeader, 12, dnsIpUdpResponsePacket, 16, 4);
            //目的ip
            System.arraycopy(ipAndUdpHeader, 2 + headLength, dnsIpUdpResponsePacket, 20, 2);
            //源端口
            System.arraycopy(ipAndUdpHeader, 0 + headLength, dnsIpUdpResponsePacket, 22, 2);
            //目的端口
            //更新UDP长度
            int udpLength = resLength + 8;
            // The UDP length covers its 8-byte header plus the payload, for example 100 + 8 = 108,
            // stored big-endian in bytes 24-25; bytes 26-27, the UDP checksum, are then cleared.
            dnsIpUdpResponsePacket[24] = (byte) ((udpLength & 0xff00) >> 8);
            dnsIpUdpResponsePacket[25] = (byte) (udpLength & 0x00ff);
            dnsIpUdpResponsePacket[26] = (byte) 0x00;
            //校验值
            dnsIpUdpResponsePacket[27] = (byte) 0x00;
            //校验值
            DataPackageUtils.chanageDNSUdp(dnsIpUdpResponsePacket);
            //写入到内核态
            SDPService.vpnOutput.write(dnsIpUdpResponsePacket);
        } catch (Exception e) {
            // Any exception from sending, receiving, header lookup or the VPN write ends the
            // thread after logging, and the reply is not delivered.
            e.printStackTrace();
            LogUtils.d("AIS-SDP-PACKET", "no gateway channel DNS package for domain 【" + domainName + "】" + "UdpParseDNSThread Exception: " + e.getMessage());
        }

    }


}
