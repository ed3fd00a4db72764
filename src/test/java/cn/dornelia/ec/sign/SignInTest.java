/*
 * Covers the sign-in screen. A valid login lands on MainProjectDelegate with the user's projects,
 * while empty fields or wrong credentials keep the sign-in screen with field errors or a toast.
 * The remember box carries the password across launches, and two back presses end the app both on
 * sign-in and on the main screen. The exit check installs a SecurityManager that turns System.exit
 * into an exception the test can catch, and it always removes the manager again in a finally
 * block.
 */
package cn.dornelia.ec.sign;

import static com.zccost.app.AppHarness.click;
import static com.zccost.app.AppHarness.closeApp;
import static com.zccost.app.AppHarness.launch;
import static com.zccost.app.AppHarness.signIn;
import static com.zccost.app.AppHarness.toast;
import static com.zccost.app.AppHarness.top;
import static com.zccost.app.AppHarness.type;
import static com.zccost.app.AppHarness.view;
import static com.zccost.app.AppHarness.waitForToast;
import static com.zccost.app.AppHarness.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.dornelia.ec.R;
import cn.dornelia.ec.project.MainProjectDelegate;

import com.zccost.app.AppHarness;
import com.zccost.app.MainActivity;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        AppHarness.resetServer();
    }

    @After
    public void tearDown() {
        closeApp();
    }

    @Test
    public void signInOpensMainScreenWithTheUsersProjects() {
        final MainProjectDelegate main = signIn(launch(), "zhangsan", "123456");
        // The count label must read 4 for this account, which comes from the server data reset in
        // setUp.
        assertEquals("项目(4)", ((TextView) view(main, R.id.project_num)).getText().toString());
        final StringBuilder texts = new StringBuilder();
        // collectTexts gathers every text in the main view tree, so the project name is found
        // whichever row shows it. The whole text also serves as the failure message.
        AppHarness.collectTexts(main.getView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("滨江花园二期"));
    }

    @Test
    public void emptyFieldsAndRefusedAccountsStayOnSignIn() {
        final MainActivity activity = launch();
        final SignInDelegate signIn = waitForTop(activity, SignInDelegate.class);
        click(signIn, R.id.btn_sign_in);
        // Both errors appear after one click, so validation marks every empty field before it
        // stops.
        assertEquals("账号不能为空", error(signIn, R.id.edit_sign_in_account));
        assertEquals("密码不能为空", error(signIn, R.id.edit_sign_in_password));
        type(signIn, R.id.edit_sign_in_account, "zhangsan");
        click(signIn, R.id.btn_sign_in);
        // Once the account is filled in, its error is gone (null), while the password error
        // remains.
        assertNull(error(signIn, R.id.edit_sign_in_account));
        assertEquals("密码不能为空", error(signIn, R.id.edit_sign_in_password));
        type(signIn, R.id.edit_sign_in_password, "wrong");
        click(signIn, R.id.btn_sign_in);
        waitForToast("用户名或密码错误");
        // assertSame proves the very same delegate is still on top, so no other screen was pushed
        // after the refusal.
        assertSame(signIn, top(activity));
    }

    @Test
    public void rememberedPasswordIsFilledInOnTheNextStart() {
        MainActivity activity = launch();
        SignInDelegate signIn = waitForTop(activity, SignInDelegate.class);
        type(signIn, R.id.edit_sign_in_account, "wangwu");
        type(signIn, R.id.edit_sign_in_password, "abc123");
        // Remember is ticked before signing in; signIn then types the same values again and
        // submits them.
        click(signIn, R.id.sign_remember);
        signIn(activity, "wangwu", "abc123");

        // A fresh launch must restore both the stored password and the ticked box, and the
        // restored fields alone must be enough to sign in.
        activity = launch();
        signIn = waitForTop(activity, SignInDelegate.class);
        assertEquals("abc123", ((EditText) view(signIn, R.id.edit_sign_in_password)).getText().toString());
        assertTrue(((CheckBox) view(signIn, R.id.sign_remember)).isChecked());
        click(signIn, R.id.btn_sign_in);
        waitForTop(activity, MainProjectDelegate.class);

        signIn = waitForTop(launch(), SignInDelegate.class);
        // Only unticking, with no sign-in afterwards, is enough for the next launch to keep the
        // account but clear the password and the box.
        click(signIn, R.id.sign_remember);
        signIn = waitForTop(launch(), SignInDelegate.class);
        assertEquals("wangwu", ((EditText) view(signIn, R.id.edit_sign_in_account)).getText().toString());
        assertEquals("", ((EditText) view(signIn, R.id.edit_sign_in_password)).getText().toString());
        assertFalse(((CheckBox) view(signIn, R.id.sign_remember)).isChecked());
    }

    @Test
    public void backTwiceEndsTheAppOnSignInAndOnTheMainScreen() {
        final MainActivity activity = launch();
        // Checked first on the sign-in screen, and then again on the main screen after signing in.
        backTwiceExits(activity);
        signIn(activity, "lisi", "654321");
        backTwiceExits(activity);
    }

    private static void backTwiceExits(MainActivity activity) {
        // Toasts are reset so that toast() returns the hint from this first back press only.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        // checkExit throws with the status in its message, so System.exit unwinds into the catch
        // below instead of ending the JVM. The empty checkPermission allows everything else,
        // including removing the manager later.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.onBackPressed();
            // Getting here means the second back press returned without calling System.exit.
            fail("the second back did not end the app");
        } catch (SecurityException e) {
            // The app must exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so later code and tests run without the manager even after a
            // failure.
            System.setSecurityManager(null);
        }
    }

    private static String error(SignInDelegate delegate, int id) {
        // getError is null when the field shows no error; that null is passed through for
        // assertNull, and any other value becomes a String so it compares with literals.
        final CharSequence error = ((EditText) view(delegate, id)).getError();
        return error == null ? null : error.toString();
    }
}
