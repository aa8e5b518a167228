package com.talroria.sdp.util;

import android.util.Log;

import com.talroria.sdp.method.ExecutionMethod;

/**
 * 日志工具
 */
public class LogUtils {

    /** 调试日志只在 ExecutionMethod.DEBUG 打开时输出 */
    public static void d(String tag, String msg) {
        if (ExecutionMethod.getInstance().DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
