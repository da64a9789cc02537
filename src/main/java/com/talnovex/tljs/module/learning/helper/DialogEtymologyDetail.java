/*
 * Shows a titled block of text in a dialog that fills the screen width and two thirds of its
 * height. The title and content strings are captured in the constructor and applied in onCreate. A
 * back view in the layout cancels the dialog.
 */
package com.talnovex.tljs.module.learning.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talnovex.tljs.R;
import com.talnovex.tljs.utils.ScreenUtils;

public class DialogEtymologyDetail extends Dialog implements View.OnClickListener {

    private Context context;
    private String dialogTitle;
    private String dialogContent;
    private TextView title;
    private TextView content;
    private TextView back;
    public DialogEtymologyDetail(@NonNull Context context, String dialogTitle, String dialogContent) {
        super(context);
        this.context = context;
        this.dialogTitle = dialogTitle;
        this.dialogContent = dialogContent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_module_dialog_etymology_detail);
        // The window size must be set after setContentView, which gives the window its layout.
        getWindow().setLayout(ScreenUtils.screenWidth(getContext()), ScreenUtils.screenHeight(getContext()) * 2 / 3);
        //初始化界面控件
        initView();
        // Must run after initView, because it writes into the views that initView looks up.
        setData();
    }
    private void initView() {
        title = findViewById(R.id.dialog_etymology_detail_title);
        content = findViewById(R.id.dialog_etymology_detail_content);
        back = findViewById(R.id.dialog_etymology_detail_back);
        back.setOnClickListener(this);
    }

    private void setData(){
        title.setText(dialogTitle);
        content.setText(dialogContent);
    }

    @Override
    public void onClick(View v) {
        // Only the back view registers this listener, but the id is still checked before
        // cancelling.
        if (v.getId() == R.id.dialog_etymology_detail_back) {
            cancel();
        }
    }
}
