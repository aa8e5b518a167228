/*
 * Checks two SdpModule behaviours without any server: checkVpnIsRunning when no tunnel is open,
 * and the callback that messageInit keeps for later messages. Each test builds a Robolectric
 * Activity, binds a new module to it through UniSDKInstance and collects every payload its
 * callback receives.
 */
package com.mimeren.uniplugin_sdp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.talroria.sdp.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class SdpModuleTest {

    @Test
    public void checkVpnIsRunningAnswersCloseWithoutTunnel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdpModule module = new SdpModule();
        module.setUniSDKInstance(new UniSDKInstance(activity));
        final List<Object> answers = new ArrayList<>();
        module.checkVpnIsRunning(new UniJSCallback() {
            public void invoke(Object data) {
                answers.add(data);
            }

            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        });
        // The answer arrives during the call itself, once, with status "0".
        assertEquals(1, answers.size());
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals("0", answer.getString("status"));
        assertEquals("close", answer.getString("message"));
    }

    @Test
    public void messageInitKeepsItsCallbackForLaterMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdpModule module = new SdpModule();
        module.setUniSDKInstance(new UniSDKInstance(activity));
        final List<Object> answers = new ArrayList<>();
        module.messageInit(new UniJSCallback() {
            boolean dropped; // the host drops a callback after its one-shot invoke

            // Delivers the first payload, then ignores everything after it, as a host does once a
            // callback has been used with invoke.
            public void invoke(Object data) {
                invokeAndKeepAlive(data);
                dropped = true;
            }

            public void invokeAndKeepAlive(Object data) {
                if (!dropped) {
                    answers.add(data);
                }
            }
        });
        // Two coded messages are posted on the SDK's appHandler. Idling the main looper runs them
        // before the assertion.
        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(1001, "a"));
        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(1017, "b"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both arrive only if the module answers through invokeAndKeepAlive. An invoke on the
        // first message would leave one answer.
        assertEquals(2, answers.size());
    }
}
