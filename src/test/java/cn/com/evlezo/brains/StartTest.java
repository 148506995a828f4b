/*
 * Checks where the app opens on launch. A fresh install reaches registration, and after signing up
 * a relaunch reaches the main screen. The main screen is reached again after the socket is stopped
 * and a second of time is pumped.
 */
package cn.com.evlezo.brains;

import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.personal.activity.RegisterActivity;
import cn.obvoto.frame.net.tcp.SocketHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newUserLandsOnRegister() {
        Device device = new Device().launch();
        device.waitFor(RegisterActivity.class);
    }

    @Test
    public void signedInUserRelaunchesToTheMainScreen() {
        Device device = new Device().launch().signUp("13800000101");
        device.relaunch().waitFor(BrainsActivity.class);
        SocketHelpers.stopSocket(RuntimeEnvironment.getApplication());
        device.pump(1000).relaunch().waitFor(BrainsActivity.class);
    }
}
