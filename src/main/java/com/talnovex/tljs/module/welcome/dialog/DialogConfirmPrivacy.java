/*
 * Shows a first-run consent dialog sized to the screen, whose body text carries two tappable
 * titles that open bundled HTML pages in ActivityWebView. Tapping accept starts a background
 * thread that prepares the word database through DataPrepareUtils. Meanwhile a main-thread Handler
 * shows progress, stores the consent flag in the "config" preferences, and finally reports true to
 * the host and dismisses. Tapping decline reports false at once. The Context passed to the
 * constructor must implement onConfirmListener, because initView casts it.
 */
package com.talnovex.tljs.module.welcome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talnovex.tljs.R;
import com.talnovex.tljs.module.setting.ActivityWebView;
import com.talnovex.tljs.utils.DataPrepareUtils;
import com.talnovex.tljs.utils.ScreenUtils;

public class DialogConfirmPrivacy extends Dialog implements View.OnClickListener{
    private TextView confirm_privacy_content, confirm_privacy_no, confirm_privacy_yes_tv;
    private Button confirm_privacy_yes;
    private ProgressBar confirm_privacy_progress;
    private Thread thread;
    private Context context;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    /**
     * Taken from the constructor's Context in initView; a Context that does not implement the
     * interface throws ClassCastException when the dialog is created.
     */
    private onConfirmListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before initData because the handler built there writes the consent flag into
        // these preferences.
        sharedPreferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_dialog_confirm_privacy);
        setCanceledOnTouchOutside(false);
        // Integer math on screen pixels: a 1080x2340 screen gives a 1044x1638 dialog (1080*29/30,
        // 2340*7/10), with any remainder truncated.
        getWindow().setLayout(ScreenUtils.screenWidth(getContext()) * 29 / 30, ScreenUtils.screenHeight(getContext()) * 7 / 10);
        initData();
        initView();
        initTextViewContent();
    }

    public DialogConfirmPrivacy(Context context) {
        super(context);
        this.context = context;
    }

    private void initView(){
        confirm_privacy_content = findViewById(R.id.confirm_privacy_content);
        confirm_privacy_content.setOnClickListener(this);
        confirm_privacy_no = findViewById(R.id.confirm_privacy_no);
        confirm_privacy_no.setOnClickListener(this);
        confirm_privacy_yes_tv = findViewById(R.id.confirm_privacy_yes_tv);
        confirm_privacy_progress = findViewById(R.id.confirm_privacy_progress);
        confirm_privacy_yes = findViewById(R.id.confirm_privacy_yes);
        confirm_privacy_yes.setOnClickListener(this);
        // The host Context is the only receiver of both the true and false results.
        listener = (onConfirmListener) context;
    }

    public interface onConfirmListener{
        void onConfirm(Boolean flag);
    }

    private void initTextViewContent() {
        String content =
                "欢迎使用词根单词！亲您阅读并同意《隐私政策》及《用户使用协议》，" +
                        "特向您说明如下：\n"+
                        "\n" +
                        "1.为了保障您的账户安全、识别账户异常状态、防作弊等目的，我们将收集您所使用的设备相关信息；\n" +
                        "\n" +
                        "2.为了确保会员交易功能的实现，我们将收集您的软件列表信息用以调用微信支付及支付宝支付；\n" +
                        "\n" +
                        "3.为了学习功能的正常使用，我们需要在您的收集存储您的学习数据，因此需您提供存储权限，但我们不会主动读取您的数据；\n" +
                        "\n"+
                        "4.我们需要判断您的本地来电状态，放置程序声音干扰来电，因此申请使用您的电话权限；\n" +
                        "\n"+
                        "5.您可以在系统中撤回授权，我们也会提供注销账户的方式，请注意注销账户会删除所有您储存在服务器上的数据，但储存在您手机内的学习数据不会被删除，如果不需要保留，卸载软件，或清除数据即可销毁这些数据；\n" +
                        "\n";

        // The span ends below add 8 and 6, which are exactly the character counts of these two
        // titles including their book-title marks.
        int start1 = content.indexOf("《用户使用协议》");
        int start2 = content.indexOf("《隐私政策》");
        SpannableString span = new SpannableString(content);

        // The user-agreement title opens the bundled protocol.html page.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.d("TAG", "onClick: ");
                ActivityWebView.startActivity(getContext(), "用户使用协议", "file:///android_asset/protocol.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super drops the default link styling, so the title is drawn in theme
                // blue with fake bold and no underline.
                ds.setColor(getContext().getResources().getColor(R.color.themeBlue));
                ds.setFakeBoldText(true);
            }
        } , start1, start1+8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ActivityWebView.startActivity(getContext(),"隐私政策", "file:///android_asset/privacy.html");            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.themeBlue));
                ds.setFakeBoldText(true);
            }
        }, start2, start2+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        confirm_privacy_content.setText(span);
        // Without LinkMovementMethod the TextView never routes taps to the ClickableSpans.
        confirm_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_privacy_yes){
            // A Thread starts once: the button stays off while the import runs.
            confirm_privacy_yes.setEnabled(false);
            thread.start();
        }
        if (v.getId() == R.id.confirm_privacy_no){
            // Decline only notifies the host; this code does not dismiss the dialog itself.
            listener.onConfirm(false);
        }
    }

    private void initData() {
        // Bound to the looper of the thread running onCreate, so the view updates in handleMessage
        // run there, not on the worker thread.
        handler = new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Message 0 arrives before any database work, so the consent flag is saved as soon
                // as the import begins rather than when it completes.
                if (msg.what == 0){
                    confirm_privacy_progress.setVisibility(View.VISIBLE);
                    confirm_privacy_yes_tv.setText("初次使用，正在导入词库");
                    sharedPreferences.edit().putBoolean("FIRST_CONFIRM_PRIVACY", true).apply();
                }
                // Message 1 is sent only after both DataPrepareUtils calls return; cancel then
                // closes the dialog after the host has been told.
                if (msg.what == 1){
                    confirm_privacy_progress.setVisibility(View.GONE);
                    listener.onConfirm(true);
                    cancel();
                }
            }
        };
        // The thread is only created here; it starts from the accept click. Its two steps run in
        // order, creating the database before importing external data into it.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                DataPrepareUtils.initDatabase(context);
                DataPrepareUtils.importExternalDatabase(context);
                handler.sendEmptyMessage(1);
            }
        });
    }
}
