/*
 * A loading dialog that shows a message and cannot be cancelled. The (Context, String) constructor
 * stores the message. onCreate then inflates the layout, fixes the window size and writes the
 * message into its TextView.
 */
package com.talnovex.tljs.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnovex.tljs.R;

public class DialogLoading extends Dialog {

    private String content;
    private TextView loading_dialog_content;

    /**
     * This is the only constructor that sets content, so dialogs built with the others leave
     * content null.
     */
    public DialogLoading(Context context, String content) {
        super(context);
        this.content = content;
    }

    public DialogLoading(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogLoading(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_loading, null);
        setContentView(view);
        // The window is fixed at 300 by 115 dp, converted to pixels for the current screen by
        // DensityUtils.
        getWindow().setLayout(DensityUtils.dip2px(getContext(),300), DensityUtils.dip2px(getContext(),115));
        // Back presses and outside touches are both blocked, so the dialog closes only when code
        // dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        loading_dialog_content = view.findViewById(R.id.loading_dialog_content);
        loading_dialog_content.setText(content);
    }
}
