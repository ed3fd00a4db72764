/*
 * Shared helpers for driving the app under Robolectric. The stub server is reached by reflection
 * through the system class loader, so every sandbox talks to one class. launch and closeApp keep
 * activity controllers in LAUNCHED so each run's activities can be destroyed later. Waiting means
 * idling the paused main looper again and again while polling a condition. View helpers find the
 * top CoreDelegate and read, type into or click its views by id.
 */
package com.zccost.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.ec.R;
import cn.dornelia.ec.project.MainProjectDelegate;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests and the start command share: the stub server, the launcher activity, and waiting
 * for the app's network answers, which OkHttp's threads post to the paused main looper.
 */
public final class AppHarness {

    /**
     * Controllers of every activity launched since the last closeApp; launch adds one, and
     * closeApp destroys them and clears the list.
     */
    private static final List<ActivityController<MainActivity>> LAUNCHED = new ArrayList<>();

    private AppHarness() {
    }

    /**
     * Starts the stub server once per JVM (loaded by the system class loader, so every Robolectric
     * sandbox talks to the same one) and reloads its seed data.
     */
    public static void resetServer() {
        server("start");
        server("reset");
    }

    public static void stopServer() {
        server("stop");
    }

    /** The stub shop's newest order as JSON, null when there is none. */
    public static String lastOrder() {
        return (String) server("lastOrder");
    }

    /**
     * Calls the public static no-argument method of that name on StubServer and returns its
     * result, which is null for a void method. Any reflective failure, including an exception
     * thrown inside the method, becomes an IllegalStateException, so the test stops at once.
     */
    private static Object server(String method) {
        try {
            return ClassLoader.getSystemClassLoader().loadClass("com.zccost.stubserver.StubServer")
                    .getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The launcher activity, created, started and resumed, with its first screen shown. The
     * activities of earlier launches are closed first.
     */
    public static MainActivity launch() {
        // Closing first leaves the new activity as the only live launch.
        closeApp();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LAUNCHED.add(controller);
        // Runs the tasks that startup posted to the main looper, so the first screen is in place
        // when the activity is returned.
        idle();
        return controller.get();
    }

    /**
     * Destroys the launched activities, as a closed app's would be, so their screens leave the
     * EventBus. Each test calls it at its end, while its main looper still runs.
     */
    public static void closeApp() {
        for (ActivityController<MainActivity> earlier : LAUNCHED) {
            // An activity the app has already destroyed is skipped rather than driven through its
            // lifecycle a second time.
            if (!earlier.get().isDestroyed()) {
                earlier.pause().stop().destroy();
            }
        }
        LAUNCHED.clear();
    }

    /** Starts the app and signs in on the sign-in screen; returns the main screen. */
    public static MainProjectDelegate signIn(MainActivity activity, String account, String password) {
        // Precondition: the sign-in screen must be on top; if no delegate is, top gives null and
        // typing fails with a NullPointerException.
        final CoreDelegate signIn = top(activity);
        type(signIn, R.id.edit_sign_in_account, account);
        type(signIn, R.id.edit_sign_in_password, password);
        click(signIn, R.id.btn_sign_in);
        // Sign-in answers over the network, so this waits for the main screen instead of returning
        // right after the click.
        return waitForTop(activity, MainProjectDelegate.class);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after about ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give about ten seconds plus idling time. The condition is
        // checked right after each idle, so one that already holds returns after a single idle
        // without sleeping.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The delegate on top: the added CoreDelegate that is not hidden. */
    public static CoreDelegate top(FragmentActivity activity) {
        final List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks from the last fragment backwards so the most recently added visible delegate wins:
        // for [A hidden, B shown] it gives B, and it gives null when none qualifies.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            final Fragment fragment = fragments.get(i);
            if (fragment instanceof CoreDelegate && fragment.isAdded() && !fragment.isHidden()) {
                return (CoreDelegate) fragment;
            }
        }
        return null;
    }

    /** Waits until a delegate of that type is on top and returns it. */
    public static <T extends CoreDelegate> T waitForTop(final FragmentActivity activity, final Class<T> type) {
        // A delegate can be on top before its view exists, so the wait also needs a non-null
        // getView(), which view, text and click rely on.
        waitUntil(type.getSimpleName() + " on top", () -> type.isInstance(top(activity)) && top(activity).getView() != null);
        return type.cast(top(activity));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(CoreDelegate delegate, int id) {
        // The cast is unchecked: T comes from the caller's assignment, so a wrong type throws
        // ClassCastException there; an id that is not found gives null.
        return (T) delegate.getView().findViewById(id);
    }

    public static String text(CoreDelegate delegate, int id) {
        return ((TextView) view(delegate, id)).getText().toString();
    }

    /** The texts collectTexts finds under a view, one a line. */
    public static String texts(View view) {
        final StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    /** The view of a list's row, scrolled into place. */
    public static View row(RecyclerView list, int position) {
        // A RecyclerView holds holders only for rows that are laid out, so it scrolls and idles
        // first; a row still not laid out gives null and a NullPointerException.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    public static void type(CoreDelegate delegate, int id, String text) {
        ((EditText) view(delegate, id)).setText(text);
    }

    public static void click(CoreDelegate delegate, int id) {
        view(delegate, id).performClick();
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with exactly that text. */
    public static void waitForToast(final String text) {
        // Compares with the given text's equals, so while there is no toast (null) it keeps
        // waiting; an earlier toast with the same text satisfies it at once.
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    /** The texts of the visible TextViews (and the hints of empty fields) under a view, in order. */
    public static void collectTexts(View view, StringBuilder out) {
        // Any view that is not VISIBLE, whether INVISIBLE or GONE, cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            // The hint stands in only when the text is empty; an empty field without a hint adds
            // nothing.
            final CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs native graphics). */
    public static void writeScreen(FragmentActivity activity, String path) throws IOException {
        final View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap throw
        // an IllegalArgumentException.
        final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
