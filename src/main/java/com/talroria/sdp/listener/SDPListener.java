package com.talroria.sdp.listener;

/**
 * 控制器事件监听（ControllerHandlers.listeners 按名称登记）
 */
public interface SDPListener {
}
