/*
 * Extends ControllerHandlers with one change: on a pipeline exception it first reports the
 * connection-failed message and the cause to the listener given at construction, then lets the
 * base handling run.
 */
package com.talroria.sdp.handler;

import com.talroria.sdp.callback.ControllerConnectListener;
import com.talroria.sdp.enums.Result;

import io.netty.channel.ChannelHandlerContext;

/**
 * 控制器事件处理（ControllerServer 用）：同 ControllerHandlers，异常另报给调用方的监听
 */
public class ControllerHandler extends ControllerHandlers {

    private ControllerConnectListener controllerConnectListener;

    /**
     * The listener must be non-null, because exceptionCaught calls it without a check.
     */
    public ControllerHandler(ControllerConnectListener controllerConnectListener) {
        this.controllerConnectListener = controllerConnectListener;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        controllerConnectListener.onFault(Result.CONNECTION_FAILED.getMsg(), cause);
        super.exceptionCaught(ctx, cause);
    }
}
