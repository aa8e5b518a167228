/*
 * Static holder for the single app-level message listener; setting a new one replaces the previous
 * one, and there may be none.
 */
package com.talroria.sdp.listener;

import android.os.Message;

/**
 * 应用层消息监听：CommonUtils.appHandler 收到的每条结果码都交给这里登记的监听。
 */
public class MessageData {

    public static HandlerListener appListener;

    public static void setAppListener(HandlerListener listener) {
        appListener = listener;
    }

    public interface HandlerListener {
        void handleMessage(Message msg);
    }
}
