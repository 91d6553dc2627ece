/*
 * Base for the app's dialogs. The Activity constructor sets up a title-less window with a
 * transparent background and heavy dimming behind it, and inflates the subclass's layout. show()
 * then lets the subclass bind its data just before the dialog appears.
 */
package com.pellefen.music.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    protected Activity activity;

    public BaseDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getLayoutId() runs from inside the superclass constructor, before subclass fields are
        // assigned, so it must return a constant.
        setContentView(getLayoutId());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.9f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void show() {
        // Binding runs on every show(), so subclasses re-read their fields each time. Any
        // exception is only printed, and the dialog then does not appear.
        try {
            onDialogCreated();
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These two constructors skip the window setup and content view above and leave the activity
     * field null.
     */
    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    abstract void onDialogCreated();

    abstract int getLayoutId();
}
