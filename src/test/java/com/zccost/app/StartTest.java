/*
 * Checks the very first screen: with only an account remembered in CorePreference, a launch must
 * show the sign-in screen with that account filled in and an empty, visible password field.
 * tearDown destroys the launched activities.
 */
package com.zccost.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.dornelia.core.util.storage.CorePreference;
import cn.dornelia.ec.R;
import cn.dornelia.ec.sign.SignInDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        AppHarness.closeApp();
    }

    @Test
    public void launcherOpensSignInWithRememberedAccount() {
        CorePreference.addCustomAppProfile("account", "zhangsan");
        final MainActivity activity = AppHarness.launch();
        final SignInDelegate signIn = AppHarness.waitForTop(activity, SignInDelegate.class);
        final EditText account = AppHarness.view(signIn, R.id.edit_sign_in_account);
        final EditText password = AppHarness.view(signIn, R.id.edit_sign_in_password);
        assertEquals("zhangsan", account.getText().toString());
        assertEquals("", password.getText().toString());
        // isShown also requires every ancestor to be visible, so a password field hidden by its
        // parent fails here.
        assertTrue(password.isShown());
    }
}
