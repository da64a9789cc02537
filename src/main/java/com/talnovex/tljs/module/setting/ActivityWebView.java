/*
 * Shows a web page full screen under a title bar, using the title and address that startActivity
 * puts into the launching intent. onCreate finds the views first, then reads the extras and sets
 * the title, wires the exit button, and last configures and loads the WebView. A loading dialog
 * stays up until the page reports full progress.
 */
package com.talnovex.tljs.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.utils.DialogLoading;

public class ActivityWebView extends BaseActivity {

    String url;
    String title;

    private ImageView web_view_exit;
    private TextView web_view_title;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The views must be found before initExtras runs, because it writes the title into
        // web_view_title.
        initView();

        initExtras();

        setOnClickedListener();

        initWebView();
    }

    private void initView() {
        web_view_exit = this.findViewById(R.id.web_view_exit);
        web_view_title = this.findViewById(R.id.web_view_title);
        web_view = this.findViewById(R.id.web_view);
    }

    private void initExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        web_view_title.setText(title);
    }

    /*
    * 加载webview
    * */
    private void initWebView() {
        //设置web_view
        web_view.getSettings().setSupportZoom(false);//设置不支持缩放
        web_view.getSettings().setBuiltInZoomControls(false);//设置不显示缩放按钮
        web_view.getSettings().setDisplayZoomControls(false);//不显示缩放控件
        // Together with setLoadWithOverviewMode below, the page is laid out at its wide viewport
        // width and scaled down to fit the screen.
        web_view.getSettings().setUseWideViewPort(true);//调整到适合webview的大小
        web_view.getSettings().setLoadWithOverviewMode(true);
        // Pages always come from the network, ignoring any cached copy.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        DialogLoading dialog = new DialogLoading(this , "加载中");
        dialog.show();
        web_view.loadUrl(url);
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view , int newProgress) {
                // Only the 100 mark closes the dialog; lower progress values leave it showing.
                if (newProgress == 100) {
                    dialog.dismiss();
                }
                super.onProgressChanged(view , newProgress);
            }
        });
        web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the long press suppresses the WebView's default long-press handling,
                // such as text selection.
                return true;
            }
        });
        web_view.setLongClickable(false);
    }

    private void setOnClickedListener() {
        web_view_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Launching through this helper keeps the extra keys identical to the ones read in initExtras.
     */
    public static void startActivity(Context context , String title , String url) {
        Intent intent = new Intent(context , ActivityWebView.class);

        intent.putExtra("url" , url);
        intent.putExtra("title" , title);

        context.startActivity(intent);
    }
}
