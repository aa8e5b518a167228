/*
 * Walks SdpModule through the calls a uni-app page makes, against a server whose address, port,
 * user, password and DNS come from sdp.* system properties, with loopback defaults. A wrong
 * password must end in an error. The real login must then succeed and report the tunnel open. With
 * recordCodes on, each controller and one-shot UDP call is awaited by its code, then the tunnel is
 * closed, brought back with reLoginSdp and closed again.
 */
package com.mimeren.uniplugin_sdp;

import static com.mimeren.uniplugin_sdp.UniHost.code;
import static com.mimeren.uniplugin_sdp.UniHost.message;
import static com.mimeren.uniplugin_sdp.UniHost.status;

import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.api.UdpV2Auth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The uni-app host's example: calls SdpModule as the JS side does and prints every callback.
 * Start the stand-in first (README), then: mvn -q test -Dtest=SdpModuleExample -Dsdp.server=127.0.0.1 -Dsdp.port=55840
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {TunShadows.ShadowTunVpnService.class, TunShadows.ShadowTunBuilder.class, TunShadows.ShadowTunParcelFileDescriptor.class})
public class SdpModuleExample {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("sdp.server", "127.0.0.1");
        String port = System.getProperty("sdp.port", "55840");
        String user = System.getProperty("sdp.user", "alice");
        String password = System.getProperty("sdp.password", "alice-pass");
        UniHost host = new UniHost(System.getProperty("sdp.dns", "127.0.0.1"));

        host.module.messageInit(host.callback("messageInit"));
        // Prefixing "not-" makes the password wrong whatever sdp.password is set to.
        host.module.loginSdp(server, port, user, "not-" + password, "common", host.callback("loginSdp"));
        host.await(status("error"), 10000);
        host.module.loginSdp(server, port, user, password, "common", host.callback("loginSdp"));
        host.await(status("success"), 30000);
        host.module.checkVpnIsRunning(host.callback("checkVpnIsRunning"));
        host.await(message("open"), 1000);

        host.recordCodes();
        ControllerInterfaceV2.getInstance().challengeV2(user, "otp");
        host.await(code(8011), 5000);
        ControllerInterfaceV2.getInstance().otp(user, "123456");
        // This run awaits code 1045 after the OTP, where SdpJobsTest sends "000000" and awaits
        // 1001.
        host.await(code(1045), 10000);
        ControllerInterfaceV2.getInstance().resgroup();
        host.await(code(2021), 5000);
        ControllerInterfaceV2.getInstance().slideshow();
        host.await(code(2022), 5000);
        // Integer.parseInt throws NumberFormatException if sdp.port is not a number.
        UdpV2Auth.captcha(server, Integer.parseInt(port), user, "captcha", true);
        host.await(code(1043), 5000);
        UdpV2Auth.featureconfig(server, Integer.parseInt(port));
        host.await(code(1021), 5000);

        host.module.messageInit(host.callback("messageInit"));
        host.module.closeSdp(host.callback("closeSdp"));
        host.await(message("VPN关闭成功"), 1000);
        host.module.checkVpnIsRunning(host.callback("checkVpnIsRunning"));
        host.await(message("close"), 1000);
        host.module.reLoginSdp(server, port, host.callback("reLoginSdp"));
        host.await(status("success"), 30000);
        host.module.closeSdp(host.callback("closeSdp"));
        host.await(message("VPN关闭成功"), 1000);
    }
}
