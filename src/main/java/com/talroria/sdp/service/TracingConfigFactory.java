/*
 * Returns a new android.webkit TracingConfig.Builder on every call, unconfigured.
 */
package com.talroria.sdp.service;

import android.webkit.TracingConfig;

public final class TracingConfigFactory {

    public static TracingConfig.Builder newBuilder() {
        return new TracingConfig.Builder();
    }
}
