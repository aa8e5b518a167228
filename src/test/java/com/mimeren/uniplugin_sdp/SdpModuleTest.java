package com.mimeren.uniplugin_sdp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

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
        assertEquals(1, answers.size());
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals("0", answer.getString("status"));
        assertEquals("close", answer.getString("message"));
    }
}
