/*
 * A bottom sheet dialog built entirely in the constructor: it sets the layout and window, then
 * wires the cancel and confirm buttons to the listener. The setters only change the title text,
 * the confirm button's visibility or the listener, so they can be called at any time before or
 * while the dialog is shown.
 */
package cn.dornelia.ec.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.dornelia.ec.R;

/**
 * 底部选择框：标题、取消、确定和一个列表（R.id.rv）。
 * The content view is set in the constructor, so findViewById(R.id.rv) works right after
 * construction. The confirm button starts hidden (single-choice lists close on a tap); showConfirm
 * shows it for multi-choice lists. Confirm and cancel only call the listener, which decides
 * whether to dismiss.
 */
public class SelectDialog extends Dialog {

    private TextView mTitleTv;
    private TextView mConfirmTv;
    private sheetDialogListener mListener;

    public SelectDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select);

        // Full width at the bottom of the screen, sliding in and out like the photo menu.
        Window window = getWindow();
        // A transparent window background leaves only the layout's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView so the window spans the full width and only as tall as its
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.main_menu_photo_anim);

        mTitleTv = findViewById(R.id.dialog_title);
        mConfirmTv = findViewById(R.id.dialog_confirm);
        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time. If none is set, the buttons do nothing and the
                // dialog stays open.
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    public void setDialogTitle(String title) {
        mTitleTv.setText(title);
    }

    public void goneConfirm() {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the title bar.
        mConfirmTv.setVisibility(View.GONE);
    }

    public void showConfirm() {
        mConfirmTv.setVisibility(View.VISIBLE);
    }

    public void setOnSheetDialogListener(sheetDialogListener listener) {
        mListener = listener;
    }

    /**
     * Confirm and cancel are reported separately. Neither one dismisses the dialog by itself.
     */
    public interface sheetDialogListener {
        void onConfirm();

        void onCancel();
    }
}
