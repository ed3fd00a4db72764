/*
 * Drives the forgot-password path: from the sign-in screen to the phone check on FogetPwdDelegate,
 * then to ResetPwdDelegate, which sends an SMS code and sets a new password. It reuses helpers
 * from SignUpTest. useCodeFile and smsCode let the test read back the code that was issued, submit
 * taps a button and returns a field's error, and leaveWhileCounting fails on any crash after
 * leaving during the countdown. Every test uses its own phone numbers, because the code sender
 * keeps a number for 60 s.
 */
package cn.dornelia.ec.sign;

import static cn.dornelia.ec.sign.SignUpTest.leaveWhileCounting;
import static cn.dornelia.ec.sign.SignUpTest.smsCode;
import static cn.dornelia.ec.sign.SignUpTest.submit;
import static com.zccost.app.AppHarness.click;
import static com.zccost.app.AppHarness.closeApp;
import static com.zccost.app.AppHarness.launch;
import static com.zccost.app.AppHarness.signIn;
import static com.zccost.app.AppHarness.toast;
import static com.zccost.app.AppHarness.type;
import static com.zccost.app.AppHarness.view;
import static com.zccost.app.AppHarness.waitForToast;
import static com.zccost.app.AppHarness.waitForTop;
import static com.zccost.app.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.dornelia.ec.R;

import com.zccost.app.AppHarness;
import com.zccost.app.MainActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {

    @Before
    public void setUp() throws IOException {
        AppHarness.resetServer();
        // Each test gets a fresh code file, so smsCode cannot read a line left by an earlier test.
        SignUpTest.useCodeFile();
    }

    @After
    public void tearDown() {
        closeApp();
        // Cleared so that later tests do not write codes into this test's file.
        System.clearProperty("sms.code.file");
    }

    @Test
    public void resetPasswordSignsInWithTheNewPasswordOnly() throws IOException {
        final MainActivity activity = launch();
        final ResetPwdDelegate reset = openReset(activity, "13800000002");
        // The reset screen shows the number typed on the forgot screen, which proves the phone was
        // passed from one screen to the next.
        assertEquals("已向手机号 13800000002 发送短信验证码", ((TextView) view(reset, R.id.tv_tel)).getText().toString());
        click(reset, R.id.btn_get_code);
        waitForToast("验证码已发送");
        type(reset, R.id.edit_sign_up_password, "newpw1");
        type(reset, R.id.edit_sign_up_confirm_password, "newpw1");
        // The code is read only after the "sent" toast, so the file already holds this phone's
        // entry; smsCode also asserts that the phone matches.
        type(reset, R.id.edit_verify_code, smsCode("13800000002"));
        click(reset, R.id.btn_reset);
        // Confirming the dialog is the step that returns the app to the sign-in screen.
        confirmDialog("密码已重置，立即请往登录");
        final SignInDelegate signIn = waitForTop(activity, SignInDelegate.class);
        type(signIn, R.id.edit_sign_in_account, "lisi");
        // The account's old password must now be refused, and only the new one reaches the main
        // screen through signIn.
        type(signIn, R.id.edit_sign_in_password, "654321");
        click(signIn, R.id.btn_sign_in);
        waitForToast("用户名或密码错误");
        signIn(activity, "lisi", "newpw1");
    }

    @Test
    public void forgotAndResetCheckPhoneFieldsAndCode() throws IOException, InterruptedException {
        final MainActivity activity = launch();
        click(waitForTop(activity, SignInDelegate.class), R.id.forget_password);
        final FogetPwdDelegate forgot = waitForTop(activity, FogetPwdDelegate.class);
        // An empty phone is reported on the field itself and no dialog appears.
        assertEquals("手机号不能为空", submit(forgot, R.id.btn_check_account, R.id.et_mobile));
        type(forgot, R.id.et_mobile, "13900000013");
        click(forgot, R.id.btn_check_account);
        // An unregistered number offers sign-up instead of a reset. Confirming opens
        // SignUpDelegate, and its back button returns to sign-in so that openReset can start
        // again.
        confirmDialog("该手机号还没注册，是否去注册？");
        click(waitForTop(activity, SignUpDelegate.class), R.id.back);

        final ResetPwdDelegate reset = openReset(activity, "13800000003");
        assertEquals("密码不能为空", submit(reset, R.id.btn_reset, R.id.edit_sign_up_password));
        type(reset, R.id.edit_sign_up_password, "newpw3");
        assertEquals("确认密码不能为空", submit(reset, R.id.btn_reset, R.id.edit_sign_up_confirm_password));
        type(reset, R.id.edit_sign_up_confirm_password, "newpw4");
        // A confirmation that differs is reported on the confirm field, not on the password field.
        assertEquals("密码不一致", submit(reset, R.id.btn_reset, R.id.edit_sign_up_confirm_password));
        type(reset, R.id.edit_sign_up_confirm_password, "newpw3");
        click(reset, R.id.btn_reset);
        // A missing code is reported by toast rather than by a field error, so toast() is read
        // straight after the click.
        assertEquals("验证码不能为空", toast());
        click(reset, R.id.btn_get_code);
        waitForToast("验证码已发送");
        // Picks a code that always differs from the one issued: 111111 when the issued code is
        // 000000, otherwise 000000.
        type(reset, R.id.edit_verify_code, smsCode("13800000003").equals("000000") ? "111111" : "000000");
        click(reset, R.id.btn_reset);
        waitForToast("验证码错误");
        // The countdown started by btn_get_code is still running, so leaving through back must not
        // crash any thread.
        leaveWhileCounting(() -> click(reset, R.id.back));
    }

    /**
     * Expects the sign-in screen on top and a registered phone; an unregistered one brings up the
     * sign-up dialog and never reaches ResetPwdDelegate.
     */
    private static ResetPwdDelegate openReset(MainActivity activity, String phone) {
        click(waitForTop(activity, SignInDelegate.class), R.id.forget_password);
        final FogetPwdDelegate forgot = waitForTop(activity, FogetPwdDelegate.class);
        type(forgot, R.id.et_mobile, phone);
        click(forgot, R.id.btn_check_account);
        return waitForTop(activity, ResetPwdDelegate.class);
    }

    /** Waits for the dialog with that message and taps its positive button. */
    private static void confirmDialog(String message) {
        // Only the latest dialog is checked. It must be an AlertDialog, it must be showing, and
        // its message must match exactly, so an older dialog never satisfies the wait.
        waitUntil("dialog " + message, () -> {
            final Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
