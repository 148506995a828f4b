/*
 * Robolectric end-to-end tests of sign-up and sign-in through Device. Device taps and types by
 * view id, waits for screens and text, and talks to a local test server that hands out
 * verification codes and records pings. The first test walks every refusal on the register and
 * login screens, registers with a chosen gender and birth month, then logs another number in. The
 * second switches account and logs back in, then is signed out when a second socket client
 * announces the same phone online. Both tests poll the server's ping count after reaching
 * BrainsActivity.
 */
package cn.com.evlezo.brains.personal;

import android.content.Intent;

import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.personal.activity.LoginActivity;
import cn.com.evlezo.brains.personal.activity.MyAccountActivity;
import cn.com.evlezo.brains.personal.activity.PersonalActivity;
import cn.com.evlezo.brains.personal.activity.RegisterActivity;
import cn.com.evlezo.brains.personal.activity.TestingActivity;
import cn.obvoto.frame.utils.RKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void emptyFieldsAndWrongCodesAreRefusedThenRegisterKeepsGenderAndBirthMonth() {
        String phone = "13800000301";
        // With nothing signed in, launching is expected to land on the register screen.
        Device d = new Device().launch();
        d.waitFor(RegisterActivity.class);
        d.tap("btn_obtain").waitText("Please enter your phone number.");
        d.tap("footer_btn").waitFor(LoginActivity.class);
        d.tap("btn_login").waitText("Please enter your phone number.");
        d.type("et_phone_number", phone).tap("btn_login").waitText("Please enter the verification code.");
        // For an unregistered number, code "0" is refused because of the number, not the code.
        d.type("et_auth_code", "0").tap("btn_login").waitText("This phone is not registered.");
        d.tap("footer_btn").waitFor(RegisterActivity.class);
        d.type("et_phone_number", phone).tap("btn_show_report").waitText("Please enter the verification code.");
        // "119s" is the countdown text shown after the first code request.
        d.tap("btn_obtain").waitText("119s");
        String code = Device.server().lastCode(phone);
        // A second tap during the countdown must not issue a new code, so the server's last code
        // for the phone stays the same.
        d.tap("btn_obtain").pump(500);
        assertEquals(code, Device.server().lastCode(phone));
        d.type("et_auth_code", "0").tap("btn_show_report").waitText("Wrong code.");
        // A wrong code keeps the user on the register screen.
        d.waitFor(RegisterActivity.class);
        // Female is expected to be stored as gender 2, and the year and month pickers set the
        // birthday checked below.
        d.tap("rbtn_female").type("np_year", "20").type("np_month", "2");
        d.type("et_auth_code", Device.server().lastCode(phone)).tap("btn_show_report");
        d.waitFor(TestingActivity.class);
        UserInfo user = PersistentUtils.getInstance().getCurrentUserInfo();
        assertEquals(2, user.gender);
        // For year picker 20 and month 2, the birthday is stored as exactly this long.
        assertEquals(636249600L, user.birthday);
        d.tap("btn_has_account").waitFor(LoginActivity.class);
        // This number logs in with a fresh code without registering here, and unregistered numbers
        // are refused above, so the server must already know it.
        d.type("et_phone_number", "13900000002").tap("btn_obtain").waitText("119s");
        d.type("et_auth_code", Device.server().lastCode("13900000002")).tap("btn_login").waitFor(BrainsActivity.class);
        // Polls at most 200 times, pumping 50 ms each, until the server records a non-negative
        // ping count for the number.
        for (int i = 0; i < 200 && Device.server().pings("13900000002") < 0; i++) {
            d.pump(50);
        }
        assertFalse(Device.server().pings("13900000002") < 0);
    }

    @Test
    public void switchAccountThenKickedOffByANewerLogin() throws Exception {
        String phone = "13800000302";
        // signUp registers the phone, and after relaunch the app is expected to open straight on
        // BrainsActivity for the stored user.
        Device d = new Device().launch().signUp(phone);
        d.relaunch().waitFor(BrainsActivity.class);
        d.tap("btn_title_left").waitFor(PersonalActivity.class);
        d.tap("btn_my_account").waitFor(MyAccountActivity.class);
        UserInfo before = PersistentUtils.getInstance().getCurrentUserInfo();
        d.tap("btn_switch_account").waitFor(LoginActivity.class);
        d.waitText("Switch account");
        // the task below is cleared, which Android does only for a new task
        assertTrue((d.current().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Switching account clears the login state and replaces the stored user object.
        assertFalse(RKUtil.checkUserLogin(null, false));
        assertNotSame(before, PersistentUtils.getInstance().getCurrentUserInfo());
        d.type("et_phone_number", phone).tap("btn_obtain").waitText("119s");
        d.type("et_auth_code", Device.server().lastCode(phone)).tap("btn_login").waitText("Login succeeded");
        d.waitFor(BrainsActivity.class);
        // After login, the stored username is the phone number.
        assertEquals(phone, PersistentUtils.getInstance().getUsername());
        for (int i = 0; i < 200 && Device.server().pings(phone) < 0; i++) {
            d.pump(50);
        }

        // A raw socket to the server's TCP port acts as another device signing in with the same
        // phone.
        Socket other = new Socket("127.0.0.1", Device.server().tcpPort());
        Writer out = new OutputStreamWriter(other.getOutputStream(), StandardCharsets.UTF_8);
        // The password sent is the Base64 of the last code's UTF-8 bytes.
        String password = Base64.getEncoder().encodeToString(Device.server().lastCode(phone).getBytes(StandardCharsets.UTF_8));
        // The message is one JSON object with type "online", ended by a newline.
        out.write("{\"type\":\"online\",\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}\n");
        out.flush();
        // The newer login makes the app show this notice and return to LoginActivity with the user
        // logged out.
        d.waitText("Your account signed in on another device.");
        d.waitFor(LoginActivity.class);
        assertFalse(RKUtil.checkUserLogin(null, false));
        other.close();
    }
}
