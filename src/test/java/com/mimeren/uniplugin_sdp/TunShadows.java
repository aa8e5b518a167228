/*
 * Gives Robolectric working VPN parts. prepare reports that consent is already given, every
 * protect succeeds, and the Builder records each address, route and DNS server into config.
 * establish connects a UNIX-domain socket pair and returns a ParcelFileDescriptor for an empty
 * temp file. The ParcelFileDescriptor shadow hands out the accepted socket's descriptor for that
 * one object only, so the service reads and writes the socket while the test uses peer and
 * readPacket. The socket state is static and volatile, and each establish replaces it, so one tun
 * exists at a time.
 */
package com.mimeren.uniplugin_sdp;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part that Robolectric lacks: VPN consent is given, sockets are "protected", and
 * VpnService.Builder.establish() hands out one end of a UNIX socket pair as the tun descriptor; the test
 * holds the other end ({@link #peer}) as the network side of the tun.
 */
public class TunShadows {

    /**
     * The test's end of the current pair. It is replaced on each establish and closed together
     * with the tun descriptor.
     */
    public static volatile SocketChannel peer;
    /**
     * The accepted end, whose file descriptor the service gets in place of the tun.
     */
    static volatile SocketChannel tunEnd;
    /**
     * The object identity that the ParcelFileDescriptor shadow compares against to tell the tun
     * apart from other descriptors.
     */
    static volatile ParcelFileDescriptor tunPfd;

    static ParcelFileDescriptor establish() throws IOException {
        // A new temp directory on each call keeps the socket path unused, so bind does not fail on
        // a second establish.
        Path dir = Files.createTempDirectory("tun");
        Path path = dir.resolve("tun.sock");
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(UnixDomainSocketAddress.of(path));
            // The connection is made before accept and waits in the backlog. Closing the listening
            // channel at the end of the try leaves both connected ends open.
            peer = SocketChannel.open(UnixDomainSocketAddress.of(path));
            tunEnd = server.accept();
        }
        // Only a real ParcelFileDescriptor object is needed. The file's own descriptor is never
        // handed out, because getFileDescriptor is overridden for it.
        File dummy = dir.resolve("tun.pfd").toFile();
        dummy.createNewFile();
        tunPfd = ParcelFileDescriptor.open(dummy, ParcelFileDescriptor.MODE_READ_WRITE);
        return tunPfd;
    }

    /** Reads one IP packet (by its total length) that the service wrote to the tun. */
    public static byte[] readPacket() throws IOException {
        // Six bytes cover both length fields: the IPv4 total length in bytes 2–3 and the IPv6
        // payload length in bytes 4–5.
        ByteBuffer head = ByteBuffer.allocate(6);
        while (head.hasRemaining() && peer.read(head) >= 0) {
        }
        byte[] h = head.array();
        // For IPv4 with bytes 2–3 equal to 0x00 0x54, len is 84. For version nibble 6 with payload
        // length 0x0010, len is 40 + 16 = 56, adding the fixed IPv6 header.
        int len = (h[0] & 0xf0) == 0x60 ? 40 + (((h[4] & 0xff) << 8) | (h[5] & 0xff)) : ((h[2] & 0xff) << 8) | (h[3] & 0xff);
        ByteBuffer packet = ByteBuffer.allocate(len);
        // Puts the six header bytes back first so the returned array holds the whole packet.
        packet.put(h);
        while (packet.hasRemaining() && peer.read(packet) >= 0) {
        }
        return packet.array();
    }

    @Implements(VpnService.class)
    public static class ShadowTunVpnService extends ShadowService {
        @Implementation
        protected static Intent prepare(Context context) {
            // Returning null tells the caller that the user has already agreed to the VPN.
            return null;
        }

        @Implementation
        protected boolean protect(int socket) {
            return true;
        }

        @Implementation
        protected boolean protect(Socket socket) {
            return true;
        }

        @Implementation
        protected boolean protect(DatagramSocket socket) {
            return true;
        }
    }

    /** What the service configured on the tun (Android parses the addresses natively). */
    public static final List<String> config = new CopyOnWriteArrayList<>();

    @Implements(VpnService.Builder.class)
    public static class ShadowTunBuilder {
        @RealObject
        private VpnService.Builder real;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            config.add("address " + address + "/" + prefixLength);
            // Returns the real builder so that chained Builder calls continue.
            return real;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            config.add("route " + address + "/" + prefixLength);
            return real;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            config.add("dns " + address);
            return real;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            return TunShadows.establish();
        }
    }

    @Implements(ParcelFileDescriptor.class)
    public static class ShadowTunParcelFileDescriptor extends ShadowParcelFileDescriptor {
        @RealObject
        private ParcelFileDescriptor real;

        @Override
        @Implementation
        protected FileDescriptor getFileDescriptor() {
            // Every descriptor except the tun's keeps Robolectric's own behaviour.
            if (real != tunPfd) {
                return super.getFileDescriptor();
            }
            try {
                // Reads the JDK socket channel's private fd field by reflection. Any failure here
                // comes out as IllegalStateException.
                Field fd = Class.forName("sun.nio.ch.SocketChannelImpl").getDeclaredField("fd");
                fd.setAccessible(true);
                return (FileDescriptor) fd.get(tunEnd);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        @Implementation
        protected void close() throws IOException {
            if (real != tunPfd) {
                super.close();
            } else if (tunEnd.isOpen()) {
                tunEnd.shutdownInput();
                tunEnd.close();
                peer.close();
            }
        }
    }
}
