// Stand-in for the uni-app host SDK base class io.dcloud.feature.uniapp.common.UniModule
// (not served by any Maven registry): the host creates a module, sets its page instance and forwards
// the Activity's results to it.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public abstract class UniModule {
    protected UniSDKInstance mUniSDKInstance;

    /** Called by the host right after it creates the module. */
    public void setUniSDKInstance(UniSDKInstance instance) {
        this.mUniSDKInstance = instance;
    }

    /** The host forwards the page Activity's onActivityResult here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
