// Stand-in for the uni-app host SDK page instance io.dcloud.feature.uniapp.common.UniSDKInstance
// (not served by any Maven registry): the host page a module lives in; its context is the Activity.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
