// Part of the SDP gateway stand-in (see SdpStandIn): what the gateway does with the IP packets the client tunnels in
// type-56 frames. UDP to the gateway DNS (10.10.0.53:53) is answered here (names under intra.test resolve to
// 10.10.0.1, others get NXDOMAIN); other UDP to the intranet 10.10.0.0/24 is relayed to 127.0.0.1 on the same port and
// the reply is tunnelled back. Other packets are dropped.
package standin.sdp;

import com.talroria.sdp.util.DataPackageUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class StandInPackets {

    static void route(final Channel ch, byte[] frame) {
        if ((frame[0] & 0xff) >> 4 != 4 || (frame[9] & 0xff) != 17) {
            return;
        }
        int ihl = (frame[0] & 0x0f) * 4;
        int total = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
        final byte[] packet = Arrays.copyOf(frame, total);
        final int dport = ((packet[ihl + 2] & 0xff) << 8) | (packet[ihl + 3] & 0xff);
        final byte[] payload = Arrays.copyOfRange(packet, ihl + 8, total);
        try {
            String dst = InetAddress.getByAddress(Arrays.copyOfRange(packet, 16, 20)).getHostAddress();
            if (SdpStandIn.GW_DNS.equals(dst) && dport == 53) {
                send(ch, answer(packet, ihl, dns(payload)));
                return;
            }
            final InetAddress target = SdpStandIn.intranet(dst);
            Thread t = new Thread(() -> {
                try (DatagramSocket s = new DatagramSocket()) {
                    s.setSoTimeout(2000);
                    s.send(new DatagramPacket(payload, payload.length, target, dport));
                    byte[] buf = new byte[2000];
                    DatagramPacket r = new DatagramPacket(buf, buf.length);
                    s.receive(r);
                    send(ch, answer(packet, ihl, Arrays.copyOf(buf, r.getLength())));
                } catch (Exception e) {
                    System.out.println("stand-in gateway udp: " + e);
                }
            }, "standin-udp-relay");
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            System.out.println("stand-in gateway drops packet: " + e.getMessage());
        }
    }

    /** The reply packet: addresses and ports of the request swapped, new payload, checksums set. */
    static byte[] answer(byte[] request, int ihl, byte[] payload) {
        byte[] p = new byte[20 + 8 + payload.length];
        System.arraycopy(request, 0, p, 0, 20);
        p[0] = 0x45;
        p[2] = (byte) (p.length >> 8);
        p[3] = (byte) p.length;
        p[6] = 0;
        p[7] = 0;
        p[8] = 64;
        System.arraycopy(request, 16, p, 12, 4);
        System.arraycopy(request, 12, p, 16, 4);
        System.arraycopy(request, ihl + 2, p, 20, 2);
        System.arraycopy(request, ihl, p, 22, 2);
        p[24] = (byte) ((8 + payload.length) >> 8);
        p[25] = (byte) (8 + payload.length);
        System.arraycopy(payload, 0, p, 28, payload.length);
        DataPackageUtils.chanageDNSUdp(p);
        return p;
    }

    /** DNS answer: A 10.10.0.1 for names under intra.test, NXDOMAIN for others. */
    static byte[] dns(byte[] query) {
        int pos = 12;
        StringBuilder name = new StringBuilder();
        while (query[pos] != 0) {
            int len = query[pos] & 0xff;
            name.append(new String(query, pos + 1, len)).append('.');
            pos += len + 1;
        }
        int qend = pos + 5;
        boolean known = name.toString().endsWith(SdpStandIn.DOMAIN + ".");
        byte[] out = Arrays.copyOf(query, qend + (known ? 16 : 0));
        out[2] = (byte) 0x81;
        out[3] = (byte) (known ? 0x80 : 0x83);
        out[6] = 0;
        out[7] = (byte) (known ? 1 : 0);
        out[8] = out[9] = out[10] = out[11] = 0;
        if (known) {
            byte[] rr = {(byte) 0xc0, 0x0c, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 10, 0, 1};
            System.arraycopy(rr, 0, out, qend, rr.length);
        }
        return out;
    }

    static void send(Channel ch, byte[] packet) {
        ByteBuf out = Unpooled.buffer(4 + 2048);
        out.writeByte(0).writeByte(56).writeShort(2048).writeBytes(packet).writeZero(2048 - packet.length);
        ch.writeAndFlush(out);
    }
}
