package com.mimeren.uniplugin_sdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.talroria.sdp.service.SDPService;

import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * The uni-app host's part: creates SdpModule on an Activity page, hands callbacks to it, prints what comes back,
 * runs the main looper and starts the services the module asks for, as Android would.
 */
public class UniHost {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final SdpModule module = new SdpModule();
    public final List<JSONObject> answers = new CopyOnWriteArrayList<>();

    public UniHost(String physicalDns) throws Exception {
        module.setUniSDKInstance(new UniSDKInstance(activity));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties lp = new LinkProperties();
        lp.addDnsServer(InetAddress.getByName(physicalDns));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
    }

    public UniJSCallback callback(final String method) {
        return new UniJSCallback() {
            public void invoke(Object data) {
                System.out.println("[uni-app] " + method + " -> " + data);
                answers.add((JSONObject) data);
            }

            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** Runs the main looper (and starts requested services) until an answer matches, or fails after the timeout. */
    public JSONObject await(Predicate<JSONObject> match, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(activity).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(SDPService.class, service).create().startCommand(0, 1);
            }
            for (JSONObject a : answers) {
                if (match.test(a)) {
                    answers.remove(a);
                    return a;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no matching answer within " + timeoutMs + " ms; answers: " + answers);
    }

    public static Predicate<JSONObject> status(String status) {
        return a -> status.equals(a.getString("status"));
    }

    public static Predicate<JSONObject> message(String message) {
        return a -> message.equals(a.getString("message"));
    }
}
