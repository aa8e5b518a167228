// Stand-in for the uni-app host SDK callback io.dcloud.feature.uniapp.bridge.UniJSCallback
// (not served by any Maven registry): hands a module's result back to the JS side.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Delivers one result; the host drops the callback afterwards. */
    void invoke(Object data);

    /** Delivers one result and keeps the callback for later results. */
    void invokeAndKeepAlive(Object data);
}
