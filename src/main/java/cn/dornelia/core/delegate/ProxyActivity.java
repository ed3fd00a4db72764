/*
 * Single activity that owns the screen stack: start, pop and startWithPop each build one fragment
 * transaction on a generated container and update mDelegates in the same call. onBackPressed asks
 * the top screen first and falls back to pop, or to finish on the last screen. Transactions use
 * commitAllowingStateLoss, so they are accepted even after the activity's state was saved.
 */
package cn.dornelia.core.delegate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The single activity that hosts the app's screens ({@link CoreDelegate}s) in one container.
 * The stack of screens is kept here, not in the FragmentManager back stack: the last entry is the
 * screen on top, the others are hidden below it. The stack is changed at call time, the fragment
 * transactions run later, so calls made one after another in one handler (pop() then start())
 * act on the stack as it will be.
 */
public abstract class ProxyActivity extends AppCompatActivity {

    private final List<CoreDelegate> mDelegates = new ArrayList<>();
    private int mContainerId;

    /**
     * The first screen, shown when the activity is created.
     */
    public abstract CoreDelegate setRootDelegate();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is made in code with a generated id, so no layout resource is needed and
        // every transaction targets this id.
        mContainerId = View.generateViewId();
        final FrameLayout container = new FrameLayout(this);
        container.setId(mContainerId);
        setContentView(container);
        start(setRootDelegate());
    }

    /**
     * Back goes to the top screen first; if it does not take it, the top screen is popped, and on
     * the last screen the activity finishes.
     */
    @Override
    public void onBackPressed() {
        final CoreDelegate top = getTopDelegate();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        // The last screen is never popped, which would leave an empty container; the activity
        // finishes instead.
        if (mDelegates.size() > 1) {
            pop();
        } else {
            finish();
        }
    }

    private CoreDelegate getTopDelegate() {
        return mDelegates.isEmpty() ? null : mDelegates.get(mDelegates.size() - 1);
    }

    /**
     * Hides the top screen and shows to above it.
     */
    void start(CoreDelegate to) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Read before the add below, so the current top is hidden, not to.
        final CoreDelegate top = getTopDelegate();
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(mContainerId, to);
        transaction.commitAllowingStateLoss();
        mDelegates.add(to);
    }

    /**
     * Removes the top screen and shows the one below it.
     */
    void pop() {
        // Removed from the list first, so getTopDelegate below returns the screen to show.
        // Precondition: the stack is not empty, else remove(-1) throws.
        final CoreDelegate top = mDelegates.remove(mDelegates.size() - 1);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(top);
        final CoreDelegate below = getTopDelegate();
        if (below != null) {
            transaction.show(below);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces from by to at the same place in the stack.
     */
    void startWithPop(CoreDelegate from, CoreDelegate to) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(from);
        transaction.add(mContainerId, to);
        transaction.commitAllowingStateLoss();
        // from must be in the stack, since indexOf returns -1 otherwise and set throws. to takes
        // from's index, so whatever lay below from now lies below to.
        mDelegates.set(mDelegates.indexOf(from), to);
    }
}
