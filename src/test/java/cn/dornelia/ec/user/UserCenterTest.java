/*
 * Exercises the user centre under Robolectric: with an account and password stored in
 * CorePreference, it launches the app, signs in, opens the user centre and waits until the profile
 * answer fills its fields. It then taps exit, confirms the dialog and waits for the sign-in
 * screen. Finally it launches again to check that the account is still filled in and the password
 * field is empty. Each test starts from the stub server's seed data and ends with the launched
 * activities destroyed.
 */
package cn.dornelia.ec.user;

import static com.zccost.app.AppHarness.click;
import static com.zccost.app.AppHarness.closeApp;
import static com.zccost.app.AppHarness.launch;
import static com.zccost.app.AppHarness.resetServer;
import static com.zccost.app.AppHarness.signIn;
import static com.zccost.app.AppHarness.text;
import static com.zccost.app.AppHarness.top;
import static com.zccost.app.AppHarness.waitForTop;
import static com.zccost.app.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.dornelia.core.util.storage.CorePreference;
import cn.dornelia.ec.R;
import cn.dornelia.ec.sign.SignInDelegate;

import com.zccost.app.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void setUp() {
        resetServer();
    }

    @After
    public void tearDown() {
        closeApp();
    }

    /** The profile from UserInfo; exit asks, forgets the password and returns to sign-in. */
    @Test
    public void profileAndExit() {
        CorePreference.addCustomAppProfile("account", "zhangsan");
        CorePreference.addCustomAppProfile("password", "123456");
        MainActivity activity = launch();
        click(signIn(activity, "zhangsan", "123456"), R.id.user_center_iv);
        final UserCenterDelegate centre = waitForTop(activity, UserCenterDelegate.class);
        // The profile arrives over the network, so the screen is polled until the user id shows;
        // reading the fields at once could see them before the answer is applied.
        waitUntil("profile", () -> "zhangsan".equals(text(centre, R.id.user_id_tv)));
        // The five fields are joined with single spaces, so one assertion compares them all and a
        // mismatch shows every value together.
        assertEquals("华建工程有限公司 13800000001 2024-03-18 VIP4 4", text(centre, R.id.company_tv) + " "
                + text(centre, R.id.mobile_tv) + " " + text(centre, R.id.sign_up_time_tv) + " "
                + text(centre, R.id.validity_tv) + " " + text(centre, R.id.tv_project_num));

        click(centre, R.id.exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTop(activity, SignInDelegate.class);

        // launch destroys the earlier activity first, so this is a fresh start of the app that
        // must restore the account from storage.
        activity = launch();
        assertEquals("zhangsan", text(top(activity), R.id.edit_sign_in_account));
        assertEquals("", text(top(activity), R.id.edit_sign_in_password));
    }
}
