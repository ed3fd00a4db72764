/*
 * Tests a project's memo list and the memo add screen: text, pictures from the album or the
 * camera, at most nine pictures, the upload, and the success or failure toasts. Test pictures are
 * written to the public Pictures directory so the image picker, built here as its own activity
 * from the app's request, lists them. Its result is then handed back to MainActivity as if the
 * picker had returned. The uploaded files are fetched back over HTTP from the URLs shown in the
 * image viewer and compared by bytes or by decoded size. Native graphics mode gives Bitmap and
 * BitmapFactory real encoding and decoding.
 */
package cn.dornelia.ec.record;

import static com.zccost.app.AppHarness.texts;
import static com.zccost.app.AppHarness.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.dornelia.ec.R;
import cn.dornelia.ec.image.ImageActivity;
import cn.dornelia.ec.project.MainProjectDelegate;

import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.zccost.app.AppHarness;
import com.zccost.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {

    private MainActivity activity;
    /**
     * Shared by the tests: the picker lists what is written here.
     */
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    @Before
    public void setUp() {
        AppHarness.resetServer();
        activity = AppHarness.launch();
    }

    @After
    public void tearDown() {
        AppHarness.closeApp();
    }

    /** zhangsan's memo list of project 1001 (first in the grid), from the info panel. */
    private RecordDelegate openRecords() {
        final MainProjectDelegate main = AppHarness.signIn(activity, "zhangsan", "123456");
        final RecyclerView grid = AppHarness.view(main, R.id.projectRecyclerView);
        // The grid fills asynchronously, so its first child exists only after this wait.
        AppHarness.waitUntil("project grid", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        AppHarness.click(main, R.id.record_layout);
        return AppHarness.waitForTop(activity, RecordDelegate.class);
    }

    private RecordAddDelegate openAdd(RecordDelegate list) {
        AppHarness.click(list, R.id.tv_add_record);
        final RecordAddDelegate add = AppHarness.waitForTop(activity, RecordAddDelegate.class);
        // The image grid gets its adapter after the screen opens; until then cells() has nothing
        // to count.
        AppHarness.waitUntil("image grid", () -> cells(add).getAdapter() != null);
        return add;
    }

    private static RecyclerView cells(RecordAddDelegate add) {
        return AppHarness.view(add, R.id.mRecyclerView);
    }

    /** Taps the add cell (the last one), then that entry of the bottom popup. */
    private ShadowActivity.IntentForResult choose(RecordAddDelegate add, int entry) {
        // The add cell is always last, so its position is the item count minus one.
        row(cells(add), cells(add).getAdapter().getItemCount() - 1).performClick();
        // The popup is tracked by the application shadow, not by the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Album: taps the first pictures of the picker, confirms and hands its result back. */
    private void album(RecordAddDelegate add, int taps) {
        final Intent request = choose(add, R.id.tv_album).intent;
        // The picker is built from the intent the app started, so it gets the app's own request.
        final ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        final ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < taps; i++) {
            // Child 1 of the picker's root is its image grid; each tap selects the next picture.
            row((RecyclerView) root.getChildAt(1), i).performClick();
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // The picker's result code and intent are passed back to the activity that requested them.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHarness.idle();
    }

    /** Sends and waits for the toast, which the screen shows a second after the answer. */
    private static void send(RecordAddDelegate add, String toast) {
        AppHarness.click(add, R.id.btn_add_record);
        AppHarness.waitUntil(toast, () -> {
            // The main looper is advanced in 100 ms steps inside the wait, so the delayed toast
            // can be posted.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return toast.equals(AppHarness.toast());
        });
    }

    /** The memo at the top of the list once there are count memos. */
    private View newest(int count) {
        final RecyclerView memos = AppHarness.view(AppHarness.waitForTop(activity, RecordDelegate.class), R.id.mRecyclerView);
        // The list reloads after a send; waiting for the count means row 0 is the newest memo.
        AppHarness.waitUntil(count + " memos", () -> memos.getAdapter().getItemCount() == count);
        return row(memos, 0);
    }

    /** Taps image i of a memo; returns the urls of the ImageActivity it starts. */
    private ArrayList<String> tapImage(View memo, int i) {
        ((ViewGroup) memo.findViewById(R.id.nine_grid)).getChildAt(i).performClick();
        final Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        // The tapped index is passed on as "imagePosition", and the viewer opens on that page.
        assertEquals(i, image.getIntExtra("imagePosition", -1));
        final ImageActivity shown = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
        assertEquals(i, ((ViewPager) shown.findViewById(R.id.view_pager)).getCurrentItem());
        return image.getStringArrayListExtra("urls");
    }

    /** A JPEG of random pixels (hardly compressible). */
    private static byte[] picture(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        final int[] pixels = new int[width * height];
        // Seeded with the width, so the same size always gives the same pixels.
        final Random random = new Random(width);
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing the alpha byte makes every pixel opaque.
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        final Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Returns the bytes as written to disk, after JPEG encoding.
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] served(String url) throws IOException {
        // The url is a path on the test server, so the host is prefixed.
        final Request request = new Request.Builder().url("http://www.app-host.example" + url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().bytes();
        }
    }

    private static BitmapFactory.Options bounds(byte[] image) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the width and height, without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        return options;
    }

    @Test
    public void albumPicturesAreCompressedSentAndListed() throws IOException {
        picture(new File(pictures, "site.jpg"), 800, 800);
        // a 1x1 GIF padded past Luban's 100 KB limit: the app's filter must keep it as it is
        final byte[] gif = new byte[120 * 1024];
        // The hex text is turned into bytes in pairs: pair i/2 becomes byte i/2, and the rest of
        // the array stays zero.
        final String head = "474946383961010001008000000000ffffff21f90401000000002c00000000010001000002024401003b";
        for (int i = 0; i < head.length(); i += 2) {
            gif[i / 2] = (byte) Integer.parseInt(head.substring(i, i + 2), 16);
        }
        Files.write(new File(pictures, "anim.gif").toPath(), gif);

        final RecordDelegate list = openRecords();
        // The seeded project has two memos. The newest shows its text and its time.
        assertEquals("钢筋进场复检合格，监理已签字。\n2026-12-10 09:30:00\n", texts(newest(2)));
        final RecordAddDelegate add = openAdd(list);
        // With no pictures, only the add cell is shown.
        assertEquals(1, cells(add).getAdapter().getItemCount());
        assertTrue(row(cells(add), 0).findViewById(R.id.tv_add).isShown());
        album(add, 2);
        // Two pictures plus the add cell make three cells.
        assertEquals(3, cells(add).getAdapter().getItemCount());
        AppHarness.type(add, R.id.et_input, "基础验槽完成");
        send(add, "添加成功");

        final View memo = newest(3);
        assertTrue(texts(memo).startsWith("基础验槽完成\n"));
        // Tapping the second image returns the urls of both images of the memo.
        final ArrayList<String> urls = tapImage(memo, 1);
        assertEquals(2, urls.size());
        // The order of the two uploads is not fixed, so the GIF's index is looked up.
        final int g = urls.get(0).endsWith(".gif") ? 0 : 1;
        // The GIF comes back byte for byte.
        assertArrayEquals(gif, served(urls.get(g)));
        assertTrue(urls.get(1 - g).endsWith(".jpg"));
    }

    @Test
    public void cameraPhotoIsTurnedUprightAndNinePicturesAtMost() throws IOException {
        for (int i = 0; i < 10; i++) {
            picture(new File(pictures, "p" + i + ".jpg"), 60, 60);
        }
        final RecordAddDelegate add = openAdd(openRecords());
        final Intent camera = choose(add, R.id.tv_camera).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        final Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the app's FileProvider authority.
        assertEquals("com.zccost.app.provider", output.getAuthority());
        // the camera writes a landscape shot whose EXIF says "turn 90° to view"
        final File shot = new File(activity.getCacheDir(), "shot.jpg");
        picture(shot, 400, 200);
        final ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Writing through the content resolver plays the camera's part, filling the uri the app
        // supplied.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        AppHarness.idle();
        // The photo plus the add cell make two cells.
        assertEquals(2, cells(add).getAdapter().getItemCount());

        // the picker lets 8 more be chosen: nine pictures and no add cell are left
        album(add, 10);
        assertEquals(9, cells(add).getAdapter().getItemCount());
        // With nine pictures the add cell is gone, so the ninth row is a picture.
        assertTrue(!row(cells(add), 8).findViewById(R.id.tv_add).isShown());
        send(add, "添加成功");

        final ArrayList<String> urls = tapImage(newest(3), 0);
        assertEquals(9, urls.size());
        // The photo was stored 400 wide and 200 high. Its EXIF rotation is applied before upload,
        // so the server holds it 200 wide and 400 high.
        final BitmapFactory.Options photo = bounds(served(urls.get(0)));
        assertEquals(200, photo.outWidth);
        assertEquals(400, photo.outHeight);
    }

    @Test
    public void memoWithoutTextOrPictureIsStored() {
        // Neither text nor a picture is required: the list grows from two memos to three.
        send(openAdd(openRecords()), "添加成功");
        newest(3);
    }

    @Test
    public void failedSendToastsAndCanBeSentAgain() throws IOException {
        picture(new File(pictures, "one.jpg"), 60, 60);
        final RecordAddDelegate add = openAdd(openRecords());
        album(add, 1);
        AppHarness.type(add, R.id.et_input, "材料进场");
        // With the server stopped, the upload fails.
        AppHarness.stopServer();
        try {
            send(add, "添加失败");
        } finally {
            // The server is restored even if the wait fails, so the send below and later tests
            // have a server again.
            AppHarness.resetServer();
        }
        // After a failure the add screen stays open with its text and picture, so the same memo
        // can be sent again.
        assertSame(add, AppHarness.top(activity));
        send(add, "添加成功");
    }

    /** A picture gone before it is compressed, or a memo the server refuses: the failure toast. */
    @Test
    public void unsentMemoToastsFailure() throws IOException {
        final File gone = new File(pictures, "gone.jpg");
        picture(gone, 60, 60);
        final RecordAddDelegate add = openAdd(openRecords());
        album(add, 1);
        // The file is deleted after it was picked but before it is sent.
        assertTrue(gone.delete());
        send(add, "添加失败");
        assertSame(add, AppHarness.top(activity));

        // Clears earlier toasts so the next wait cannot match the previous "添加失败".
        ShadowToast.reset();
        // Adds to project 9999, which the server refuses, with no pictures.
        add.start(RecordAddDelegate.create("zhangsan", "9999", "已删除的项目", new ArrayList<String>()));
        send(AppHarness.waitForTop(activity, RecordAddDelegate.class), "添加失败");
        // No dialog is left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
