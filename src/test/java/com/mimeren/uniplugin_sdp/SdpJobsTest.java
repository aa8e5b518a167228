package com.mimeren.uniplugin_sdp;

import static com.mimeren.uniplugin_sdp.UniHost.message;
import static com.mimeren.uniplugin_sdp.UniHost.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.sdp.SdpStandIn;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {TunShadows.ShadowTunVpnService.class, TunShadows.ShadowTunBuilder.class, TunShadows.ShadowTunParcelFileDescriptor.class})
public class SdpJobsTest {

    static SdpStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SdpStandIn("127.0.0.1", "alice", "alice-pass");
        server.start(0, 0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private UniHost login() throws Exception {
        UniHost host = new UniHost("127.0.0.1");
        host.module.messageInit(host.callback("messageInit"));
        host.module.loginSdp("127.0.0.1", String.valueOf(server.udpPort()), "alice", "alice-pass", "common", host.callback("loginSdp"));
        host.await(status("success"), 30000);
        return host;
    }

    @Test
    public void loginCheckAndClose() throws Exception {
        UniHost host = login();
        host.module.checkVpnIsRunning(host.callback("checkVpnIsRunning"));
        assertEquals("1", host.await(message("open"), 1000).getString("status"));
        assertTrue(server.controllerCommands.contains("network"));

        host.module.closeSdp(host.callback("closeSdp"));
        host.await(message("VPN关闭成功"), 1000);
        host.module.checkVpnIsRunning(host.callback("checkVpnIsRunning"));
        host.await(message("close"), 1000);
        host.module.closeSdp(host.callback("closeSdp"));
        host.await(message("VPN没有开启"), 1000);
    }
}
