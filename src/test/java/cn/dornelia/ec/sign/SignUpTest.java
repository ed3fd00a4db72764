/*
 * Covers registration. A new user gets an SMS code, registers, and then signs in to an empty
 * project list. The form reports each empty or differing field in a fixed order, a phone that is
 * already registered gets no code, and a wrong code is rejected. The class also holds helpers
 * shared with ResetPwdTest: the code-file setup, reading back an issued code, leaving a screen
 * during the countdown, and tapping a button to read a field error.
 */
package cn.dornelia.ec.sign;

import static com.zccost.app.AppHarness.click;
import static com.zccost.app.AppHarness.closeApp;
import static com.zccost.app.AppHarness.idle;
import static com.zccost.app.AppHarness.launch;
import static com.zccost.app.AppHarness.signIn;
import static com.zccost.app.AppHarness.toast;
import static com.zccost.app.AppHarness.type;
import static com.zccost.app.AppHarness.view;
import static com.zccost.app.AppHarness.waitForToast;
import static com.zccost.app.AppHarness.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.ec.R;
import cn.dornelia.ec.project.MainProjectDelegate;

import com.zccost.app.AppHarness;
import com.zccost.app.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws IOException {
        AppHarness.resetServer();
        useCodeFile();
    }

    @After
    public void tearDown() {
        closeApp();
        // Cleared so that later tests do not write their codes into this file.
        System.clearProperty("sms.code.file");
    }

    /** Makes the SMS stand-in write its codes to a new temporary file. */
    static void useCodeFile() throws IOException {
        // A new, empty file for each test, so smsCode never reads a line from an earlier test.
        final File file = File.createTempFile("sms-code", ".txt");
        file.deleteOnExit();
        System.setProperty("sms.code.file", file.getPath());
    }

    /** The code the SMS stand-in issued to that phone (each test uses its own phones: it keeps them 60 s). */
    static String smsCode(String phone) throws IOException {
        final File file = new File(System.getProperty("sms.code.file"));
        // Expects one "phone code" entry separated by a space; trim drops the trailing newline.
        // With more than one entry, line[1] would run into the next line.
        final String[] line = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split(" ");
        // Asserting the phone catches a code that was read for a different number.
        assertEquals(phone, line[0]);
        return line[1];
    }

    @Test
    public void newUserSignsUpAndSignsIn() throws IOException, InterruptedException {
        final MainActivity activity = launch();
        click(waitForTop(activity, SignInDelegate.class), R.id.sign_up);
        final SignUpDelegate up = waitForTop(activity, SignUpDelegate.class);
        type(up, R.id.edit_sign_up_mobile, "13900000011");
        click(up, R.id.btn_get_code);
        waitForToast("验证码已发送");
        // While the timer runs, the button label changes to a countdown ending in this suffix.
        assertTrue(((TextView) view(up, R.id.btn_get_code)).getText().toString().endsWith("s后重新获取"));
        type(up, R.id.edit_sign_up_account, "zhaoliu");
        type(up, R.id.edit_sign_up_password, "pw2026");
        type(up, R.id.edit_sign_up_confirm_password, "pw2026");
        type(up, R.id.edit_sign_up_company, "测试建设");
        type(up, R.id.edit_sign_up_code, smsCode("13900000011"));
        click(up, R.id.btn_sign_up);
        waitForToast("注册成功");
        // Leaves through the sign-in link while the countdown still runs, then signs in with the
        // new account.
        leaveWhileCounting(() -> click(up, R.id.sign_in));
        final MainProjectDelegate main = signIn(activity, "zhaoliu", "pw2026");
        // A new account starts with zero projects.
        assertEquals("项目(0)", ((TextView) view(main, R.id.project_num)).getText().toString());
    }

    @Test
    public void signUpChecksFieldsPhoneAndCode() throws IOException {
        final MainActivity activity = launch();
        click(waitForTop(activity, SignInDelegate.class), R.id.sign_up);
        final SignUpDelegate up = waitForTop(activity, SignUpDelegate.class);
        click(up, R.id.btn_get_code);
        // Without a phone, getting a code only shows a toast.
        assertEquals("请输入手机号码", toast());
        // Errors come one field at a time, in the order account, password, confirm, company,
        // mobile. Each step fills in the field just reported so that the next check can show.
        assertEquals("账号不能为空", submit(up, R.id.btn_sign_up, R.id.edit_sign_up_account));
        type(up, R.id.edit_sign_up_account, "zhaoliu");
        assertEquals("密码不能为空", submit(up, R.id.btn_sign_up, R.id.edit_sign_up_password));
        type(up, R.id.edit_sign_up_password, "pw2026");
        assertEquals("确认密码不能为空", submit(up, R.id.btn_sign_up, R.id.edit_sign_up_confirm_password));
        type(up, R.id.edit_sign_up_confirm_password, "pw2027");
        assertEquals("密码不一致", submit(up, R.id.btn_sign_up, R.id.edit_sign_up_confirm_password));
        type(up, R.id.edit_sign_up_confirm_password, "pw2026");
        assertEquals("企业名称不能为空", submit(up, R.id.btn_sign_up, R.id.edit_sign_up_company));
        type(up, R.id.edit_sign_up_company, "测试建设");
        assertEquals("手机号不能为空", submit(up, R.id.btn_sign_up, R.id.edit_sign_up_mobile));
        type(up, R.id.edit_sign_up_mobile, "13800000001");
        click(up, R.id.btn_sign_up);
        // A missing code is shown as a toast rather than a field error.
        assertEquals("验证码不能为空", toast());
        click(up, R.id.btn_get_code);
        // This number is already registered in the server data, so no code is sent.
        waitForToast("该手机号已注册");

        type(up, R.id.edit_sign_up_mobile, "13900000012");
        click(up, R.id.btn_get_code);
        waitForToast("验证码已发送");
        // Picks a code that always differs from the one issued, so the server has to reject it.
        type(up, R.id.edit_sign_up_code, smsCode("13900000012").equals("000000") ? "111111" : "000000");
        click(up, R.id.btn_sign_up);
        waitForToast("验证码错误");
    }

    /** Leaves a screen while its code countdown runs and lets a tick pass: nothing may crash. */
    static void leaveWhileCounting(Runnable leave) throws InterruptedException {
        // A copy-on-write list, because the handler can add from another thread while the test
        // thread reads the list.
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler sees exceptions that escape any thread without its own handler, such
        // as a countdown thread, and records them instead of printing them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            leave.run();
            // The real-time sleep gives the countdown a chance to fire after the screen is gone,
            // and idle then lets the main thread process whatever it posted.
            Thread.sleep(1500);
            idle();
        } finally {
            // Restored in finally, so a failure in leave does not leave the recording handler in
            // place.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Compared with an empty list, so a failure prints the crashes that were caught.
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Taps the button and returns the error that the field then shows. */
    static String submit(CoreDelegate delegate, int button, int field) {
        click(delegate, button);
        // Returns null when the field shows no error.
        final CharSequence error = ((EditText) view(delegate, field)).getError();
        return error == null ? null : error.toString();
    }
}
