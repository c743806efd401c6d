/*
 * Shows a dialog with no title whose only content is a ProgressBar. show builds the dialog, wires
 * its cancel behaviour, adds the bar, displays the dialog and returns it so the caller can dismiss
 * it later.
 */
package com.dallaro.expressgame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;

public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context);
    }

    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
                                        boolean indeterminate, boolean cancelable,
                                        DialogInterface.OnCancelListener cancelListener) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        // Window features must be requested before any content is added, so this call has to stay
        // ahead of addContentView or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        // When cancelable is true, a back press cancels the dialog and reaches cancelListener.
        dialog.setOnCancelListener(cancelListener);
        // 도는 프로그래스 바
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        dialog.addContentView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
    }
}
