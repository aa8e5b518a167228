package com.talroria.sdp.util;

import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.Socket;

/**
 * 可取出底层 Socket 的 NioSocketChannel（供 VpnService.protect 使用）
 */
public class MyNioSocketChannel extends NioSocketChannel {

    public Socket getSocket() {
        return javaChannel().socket();
    }
}
