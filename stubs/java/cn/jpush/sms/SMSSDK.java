// Stand-in for the JPush SMS SDK, an SMS code service: no SMS is sent. The code it issues for a
// phone is written to the log (tag "SMSSDK") and to the file named by the system property
// "sms.code.file" (default "sms-code.txt" in the working directory), one line "<phone> <code>",
// replaced on each issue. checkSmsCodeAsyn accepts only the last code issued for that phone.
package cn.jpush.sms;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SMSSDK {

    private static final String TAG = "SMSSDK";
    private static final long INTERVAL_TIME = 60 * 1000L;

    private static final int ERROR_EMPTY_PHONE = 1;
    private static final int ERROR_WRITE_FAILED = 3;
    private static final int ERROR_NO_CODE = 4;
    private static final int ERROR_WRONG_CODE = 5;

    private static final SMSSDK INSTANCE = new SMSSDK();

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Issued> mIssued = new HashMap<>();

    private static class Issued {
        final String code;
        final String uuid;

        Issued(String code, String uuid) {
            this.code = code;
            this.uuid = uuid;
        }
    }

    public static SMSSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Resend interval in milliseconds.
     */
    public long getIntervalTime() {
        return INTERVAL_TIME;
    }

    public synchronized void getSmsCodeAsyn(final String phone, String templateId, final SmscodeListener listener) {
        if (TextUtils.isEmpty(phone)) {
            postCodeFail(listener, ERROR_EMPTY_PHONE, "手机号码不能为空");
            return;
        }
        // Unlike the JPush SMS service, whose server creates the code and texts it to the phone,
        // this stub makes the code itself: six digits, zero-padded, so 4711 becomes 004711.
        final String code = String.format("%06d", mRandom.nextInt(1000000));
        final File file = new File(System.getProperty("sms.code.file", "sms-code.txt"));
        try (OutputStream os = new FileOutputStream(file)) {
            os.write((phone + " " + code + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file.getAbsolutePath(), e);
            postCodeFail(listener, ERROR_WRITE_FAILED, "验证码发送失败");
            return;
        }
        final Issued issued = new Issued(code, UUID.randomUUID().toString());
        // Issued codes live only in this process's memory, while the real service checks codes on
        // its own server; a new request for the same phone replaces the old code.
        mIssued.put(phone, issued);
        Log.i(TAG, "code " + code + " for " + phone + " (template " + templateId + "), written to "
                + file.getAbsolutePath());
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.getCodeSuccess(issued.uuid);
            }
        });
    }

    public synchronized void checkSmsCodeAsyn(String phone, String code, final SmscheckListener listener) {
        final Issued issued = mIssued.get(phone);
        final int errCode;
        final String errMsg;
        if (issued == null) {
            errCode = ERROR_NO_CODE;
            errMsg = "请先获取验证码";
        } else if (issued.code.equals(code)) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.checkCodeSuccess(issued.uuid);
                }
            });
            return;
        } else {
            errCode = ERROR_WRONG_CODE;
            errMsg = "验证码错误";
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.checkCodeFail(errCode, errMsg);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void postCodeFail(final SmscodeListener listener, final int errCode, final String errMsg) {
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.getCodeFail(errCode, errMsg);
            }
        });
    }
}
