/*
 * Checks sign-in by QR code under Robolectric. A PNG holding a QR code is written to a temporary
 * file, and its path is put in the system property camera.picture before the app starts, so that
 * the scan button on the main project screen reads that picture. The first scan reaches the
 * confirm screen and signs in. A second scan of the same code must be refused and must leave the
 * main screen on top. The server is reset before each test and the property is cleared after it,
 * so no picture carries over into a later test.
 */
package cn.dornelia.ec.sign;

import static com.zccost.app.AppHarness.click;
import static com.zccost.app.AppHarness.closeApp;
import static com.zccost.app.AppHarness.launch;
import static com.zccost.app.AppHarness.signIn;
import static com.zccost.app.AppHarness.waitForToast;
import static com.zccost.app.AppHarness.waitForTop;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.dornelia.ec.R;
import cn.dornelia.ec.project.MainProjectDelegate;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zccost.app.AppHarness;
import com.zccost.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrLoginTest {

    @Before
    public void setUp() {
        AppHarness.resetServer();
    }

    @After
    public void tearDown() {
        closeApp();
        // This runs in tearDown, so the picture path is removed even when an assertion in the test
        // has failed.
        System.clearProperty("camera.picture");
    }

    @Test
    public void scanConfirmLogsInAndAUsedCodeIsRefused() throws Exception {
        // The picture is in place before launch, so it is already there whenever the scan reads
        // it.
        holdUpQrCode("3f6c1d2a-8b4e-4c9a-9e21-5a7d0b3c4e11");
        final MainActivity activity = launch();
        final MainProjectDelegate main = signIn(activity, "zhangsan", "123456");
        click(main, R.id.scan_iv);
        // Reaching the confirm screen shows that the code was decoded, but only its sign-in button
        // completes the login.
        click(waitForTop(activity, ConfirmDelegate.class), R.id.btn_sign_in);
        waitForToast("登录成功");
        waitForTop(activity, MainProjectDelegate.class);

        // The same code is scanned a second time; the test expects a failure toast and the main
        // screen still on top.
        click(main, R.id.scan_iv);
        waitForToast("扫码登录失败");
        waitForTop(activity, MainProjectDelegate.class);
    }

    /** Writes a PNG with a QR code of the text and points the camera stand-in at it. */
    private static void holdUpQrCode(String text) throws WriterException, IOException {
        // The matrix is 240 by 240 and true marks a dark module; each cell becomes one pixel,
        // black when set and white when clear.
        final BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        final Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // deleteOnExit removes the file only when the JVM ends, so the property still points at an
        // existing file for the whole test.
        final File file = File.createTempFile("qr-code", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the module edges stay sharp for
            // the decoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.picture", file.getPath());
    }
}
