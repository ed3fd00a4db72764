/*
 * Base fragment for one screen inside ProxyActivity. onCreateView builds the root view from
 * setLayout(), lets the subclass bind it, then schedules onEnterAnimationEnd. The resume, pause
 * and hidden callbacks are folded into one pair, onSupportVisible and onSupportInvisible, which
 * fire only on a real change. Navigation calls are forwarded to the hosting activity, which owns
 * the screen stack, so they need the fragment to be attached.
 */
package cn.dornelia.core.delegate;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * One screen of the app, hosted by {@link ProxyActivity}. Subclasses give the layout in
 * {@link #setLayout()} and bind it in {@link #onBindView(Bundle, View)}; screens are changed with
 * {@link #start}, {@link #pop} and {@link #startWithPop}.
 */
public abstract class CoreDelegate extends Fragment {

    /**
     * The hosting activity, set in onAttach.
     */
    protected ProxyActivity _mActivity = null;

    /**
     * Whether onSupportVisible was the last of the two visibility callbacks.
     */
    private boolean mSupportVisible = false;

    /**
     * A layout resource id (Integer) or a ready View.
     */
    public abstract Object setLayout();

    public abstract void onBindView(@Nullable Bundle savedInstanceState, View rootView);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast without a check: a delegate added to an activity other than a ProxyActivity fails
        // here with a ClassCastException.
        _mActivity = (ProxyActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final Object layout = setLayout();
        final View rootView;
        if (layout instanceof Integer) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate((Integer) layout, container, false);
        } else {
            // Any value that is neither an Integer nor a View fails this cast.
            rootView = (View) layout;
        }
        // Screens are stacked in one container: the top one must hide and block the ones below.
        if (rootView.getBackground() == null) {
            // Only a missing background is replaced, so a background set in the layout is kept.
            rootView.setBackgroundColor(Color.WHITE);
        }
        rootView.setClickable(true);
        onBindView(savedInstanceState, rootView);
        // Runs once the view is attached to the window (there are no enter animations).
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // savedInstanceState is the same bundle onBindView got, captured as final for the
                // Runnable.
                onEnterAnimationEnd(savedInstanceState);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden screen below the top one is resumed together with it, but must not report
        // itself visible.
        if (!isHidden()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sent whether or not the screen is hidden; dispatchSupportVisible drops it when this
        // screen was not visible.
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While the screen is not resumed, the change is left to onResume, which checks isHidden
        // itself.
        if (isResumed()) {
            dispatchSupportVisible(!hidden);
        }
    }

    private void dispatchSupportVisible(boolean visible) {
        // Drops repeated states: hiding a resumed screen fires onSupportInvisible, and the onPause
        // that follows finds mSupportVisible already false and fires nothing.
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
    }

    /**
     * Called when this screen becomes the one on top and visible.
     */
    public void onSupportVisible() {
    }

    /**
     * Called when this screen stops being the visible one on top.
     */
    public void onSupportInvisible() {
    }

    /**
     * Called once after the view was created and attached.
     */
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /**
     * Back pressed while this screen is on top; true when it was handled here, false to let the
     * activity pop this screen (or finish on the last one).
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    public ProxyActivity getProxyActivity() {
        return _mActivity;
    }

    /**
     * This delegate itself, which offers {@link #startWithPop(CoreDelegate)}.
     */
    public CoreDelegate getSupportDelegate() {
        return this;
    }

    /**
     * Shows to on top of the current top screen, which stays below it.
     */
    public void start(CoreDelegate to) {
        // Pushes on top of the stack's top screen, which need not be this one.
        _mActivity.start(to);
    }

    /**
     * Removes the top screen and shows the one below it.
     */
    public void pop() {
        // Acts on the activity's stack, so a screen that is not on top removes the top one, not
        // itself.
        _mActivity.pop();
    }

    /**
     * Replaces this screen by to; back from to goes to the screen that was below this one.
     */
    public void startWithPop(CoreDelegate to) {
        _mActivity.startWithPop(this, to);
    }

    public void hideSoftInput() {
        final InputMethodManager imm =
                (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final View focus = _mActivity.getCurrentFocus();
        // Uses the focused view's window token when a view has focus, else the decor view's, which
        // belongs to the same window.
        final View view = focus != null ? focus : _mActivity.getWindow().getDecorView();
        // Flags 0: the keyboard is hidden whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * There is no swipe-back gesture in this framework: screens are left only by back or pop().
     */
    public void setSwipeBackEnable(boolean enable) {
    }
}
