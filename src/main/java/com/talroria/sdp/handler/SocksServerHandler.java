/*
 * Runs a local SOCKS5 server: each client connection is tracked by its remote port, used as a
 * string key into the shared static maps in SDPConstants. typeMap holds the client's stage. Stage
 * 1 answers the version 5 greeting and moves to stage 2. Stage 2 parses the CONNECT request and
 * asks the gateway to open a flow through GatewayShortApi.shortOnline. In stage 3 each chunk from
 * the client is framed with a header and the client port, then written to the gateway context
 * stored in gwShortMap under the same port. When the client disconnects, a close-flow request goes
 * to that gateway context and the port's entries are removed from serverCtxMap and gwShortMap.
 */
package com.talroria.sdp.handler;

import android.content.Context;

import com.talroria.sdp.api.GatewayShortApi;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.DataManagement;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocksServerHandler extends ChannelInboundHandlerAdapter {
	private static final String TAG = "SOCKET-SERVER";
	private Context context;
	/**
	 * Set in channelActive; sendMsg and the port lookups in channelRead and channelInactive use
	 * this field rather than their own ctx parameter.
	 */
	public ChannelHandlerContext ctx;
	private int sport = 0;
	/**
	 * Destination parsed from the CONNECT request; if neither address type matches, the previous
	 * values (initially "" and 0) are reused.
	 */
	private String dhost = "";
	private int dport = 0;
	/**
	 * Compared with the address-type byte turned into a decimal string, so byte 1 becomes "1".
	 */
	private static String IPV4_TYPE = "1";
	private static String FQDN_TYPE = "3";

	public SocksServerHandler(Context context) {
		this.context = context;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		this.ctx = ctx;
		LogUtils.d(TAG, "channelActive--socketserver--" + ctx);
		InetSocketAddress remoteAddress = (InetSocketAddress) this.ctx.channel().remoteAddress();
		int port = remoteAddress.getPort();
		// Every new client starts at stage 1, the greeting.
		SDPConstants.typeMap.put(String.valueOf(port), 1);
		ctx.read();
	}

	/**
	 * Wraps the bytes in a new buffer and writes them to the client; it needs channelActive to
	 * have set ctx and always returns true.
	 */
	public boolean sendMsg(byte[] mesg) {
		ByteBuf socks_res = Unpooled.buffer(mesg.length);
		socks_res.writeBytes(mesg);
		ctx.writeAndFlush(socks_res);
		return true;
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		try {
			LogUtils.d(TAG, "socks读取数据包通道----" + ctx.channel());
			InetSocketAddress remoteAddress = (InetSocketAddress) this.ctx.channel().remoteAddress();
			int port = remoteAddress.getPort();
			ByteBuf buf = (ByteBuf) msg;
			int len = buf.readableBytes();
			byte data[] = new byte[len];
			buf.readBytes(data);
			int datatype = Integer.parseInt(SDPConstants.typeMap.get(String.valueOf(port)).toString());
			LogUtils.d(TAG, "初始--源端口:" + port + "--数据包类型--：" + datatype);
			switch (datatype) {
				case 1:
					// Client -> Proxy s5
					byte version = data[0];
					LogUtils.d(TAG, "ver:" + version);
					// Reply 05 00 means SOCKS version 5 with no authentication; any other version
					// gets no reply and the stage stays at 1.
					if (version == 0x05) {
						ByteBuf out = Unpooled.buffer(2);
						byte[] oBytes = new byte[]{0x05, (byte) 0x00};
						out.writeBytes(oBytes);
						ctx.writeAndFlush(out);
						SDPConstants.typeMap.put(String.valueOf(port), 2);
						ctx.read();
					}
					break;
				case 2:
					// Client -> Proxy CONNECT
					if (len < 4) {
						break;
					}
					if (data[3] + "" != null && (data[3] + "").equals(IPV4_TYPE)) {
						// IPv4 needs 4 header bytes, 4 address bytes and 2 port bytes; port bytes
						// 0x1F, 0x90 give 31*256+144 = 8080.
						if (len < 10) {
							break;
						}
						dhost = byte2int(data[4]) + "." + byte2int(data[5]) + "." + byte2int(data[6]) + "." + byte2int(data[7]);
						dport = byte2int(data[8]) * 256 + byte2int(data[9]);
					}
					if (data[3] + "" != null && (data[3] + "").equals(FQDN_TYPE)) {
						// A domain needs 5 header bytes, n name bytes and 2 port bytes; for an
						// 11-byte name that is at least 18 bytes.
						if (len < 5 || len < 7 + byte2int(data[4])) {
							break;
						}
						byte[] domain_bt = new byte[byte2int(data[4])];
						System.arraycopy(data, 5, domain_bt, 0, byte2int(data[4]));
						dhost = new String(domain_bt);
						// The port is read from the last two bytes of the packet, not from offset
						// 5+n.
						dport = byte2int(data[len - 2]) * 256 + byte2int(data[len - 1]);
					}
					LogUtils.d(TAG, "第2步--源端口:" + port);
					// Stored so channelInactive can find and close this client's channel by port.
					SDPConstants.serverCtxMap.put(String.valueOf(port), ctx);
					String addrType = "IPv4";
					List<String> names = new ArrayList<>();
					// The address type sent to the gateway comes from checkDomain on dhost, not
					// from the ATYP byte.
					boolean isDomain = CommonUtils.checkDomain(dhost);
					if (isDomain == true) {
						addrType = "FQDN";
						names.add(dhost);
					}
					byte[] openFlowReq = InterfaceMethod.getOpenFlow(dhost, String.valueOf(dport), port, addrType, names);
					// No SOCKS reply is written here; the client port is passed along with the
					// request.
					GatewayShortApi.shortOnline(context, openFlowReq, port);
					break;
				case 3:
					// The length len + 2 counts the two port bytes plus the payload.
					byte[] head = DataManagement.getHead(0, 0, 0, 52, len + 2);

					LogUtils.d(TAG, "第3步--源端口:" + port);
					// source port as two big-endian bytes
					byte[] pport = {(byte) ((port & 0xff00) >> 8), (byte) (port & 0xff)};
					// len + 6 leaves room for 4 header bytes, 2 port bytes and the payload.
					ByteBuffer buf2 = ByteBuffer.allocate(len + 6);
					buf2.put(head);
					buf2.put(pport);
					buf2.put(data);
					byte[] newData = Arrays.copyOfRange(buf2.array(), 0, len + 6);
					ChannelHandlerContext gwctx = (ChannelHandlerContext) SDPConstants.gwShortMap.get(String.valueOf(port));
					LogUtils.d(TAG, "第3步--源端口:" + port + "[gwctx:" + gwctx + "]");
					// With no stored gateway context, or an inactive one, the chunk is dropped;
					// msg is still released below.
					if (gwctx != null) {
						if (gwctx.channel().isActive()) {
							ByteBuf br = Unpooled.buffer(newData.length);
							br.writeBytes(newData);
							LogUtils.d(TAG, "第3步--源端口:" + port + "[gwctx:" + gwctx + " --- 通道写入]");
							gwctx.writeAndFlush(br);
							gwctx.read();
						}
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Released in every case because the bytes were already copied into data.
			ReferenceCountUtil.release(msg);
		}
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		LogUtils.d(TAG, "socks读取数据包完成:" + ctx);
		// Asks for the next read after each batch, so the connection keeps receiving.
		ctx.read();
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		LogUtils.d(TAG, "userEventTriggered-----" + ctx + "----" + evt);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		LogUtils.d(TAG, "socks读取通道失去连接:" + ctx);
		super.channelInactive(ctx);
		// Entries are keyed by the client's remote port, read from the stored ctx.
		InetSocketAddress remoteAddress = (InetSocketAddress) this.ctx.channel().remoteAddress();
		int port = remoteAddress.getPort();
		byte[] closeFlowReq = InterfaceMethod.getCloseFlow(port);
		ChannelHandlerContext serverctx = (ChannelHandlerContext) SDPConstants.serverCtxMap.get(String.valueOf(port));
		if (serverctx != null) {
			serverctx.channel().close();
			SDPConstants.serverCtxMap.remove(String.valueOf(port));
		}
		ChannelHandlerContext gwctx = (ChannelHandlerContext) SDPConstants.gwShortMap.get(String.valueOf(port));
		if (gwctx != null) {
			ByteBuf buf = Unpooled.buffer(closeFlowReq.length);
			buf.writeBytes(closeFlowReq);
			gwctx.writeAndFlush(buf);
		}

		// Removed even when no gateway context existed.
		SDPConstants.gwShortMap.remove(String.valueOf(port));
	}

	@Override
	public void exceptionCaught(final ChannelHandlerContext ctx, Throwable cause) throws Exception {
		LogUtils.d(TAG, "socks读取通道异常：" + ctx.channel());
		cause.printStackTrace();
		ctx.close();
	}

	public int byte2int(byte b) {
		// Masks to 0..255, so (byte) 0x90, which is -112, becomes 144.
		return b & 0xff;
	}
}
