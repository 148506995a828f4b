package cn.com.evlezo.brains;

import cn.com.evlezo.brains.personal.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newUserLandsOnRegister() {
        Device device = new Device().launch();
        device.waitFor(RegisterActivity.class);
    }

    @Test
    public void registeredUserReachesTheInitialTest() {
        new Device().launch().signUp("13800000101");
    }
}
