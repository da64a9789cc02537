/*
 * Builds a share card from local learning data and lets the user send a snapshot of it to WeChat,
 * QQ or QQ Zone, or save it to the gallery. onCreate fills the card from LitePal tables, creates
 * the Tencent client, starts a background request for a poster image, loads the QR code and asks
 * for storage permission. The card is rendered into the shared bitmap field on the first share or
 * save. Every later action reuses that same bitmap. The main-thread handler carries the poster
 * result back to the UI, and onDestroy clears it.
 */
package com.talnovex.tljs.module.share;

import com.elnenex.http.constant.HttpConstant;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.utils.BitmapUtils;
import com.talnovex.tljs.utils.NightModeUtils;
import com.talnovex.tljs.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Also serves as the click listener for every button registered in initView.
 */
public class ActivityShare extends BaseActivity implements View.OnClickListener {

    /**
     * The response from this address is parsed as JSON and its "url" field is loaded as the card
     * background.
     */
    public static final String POSTER_URL = HttpConstant.HAI_BAO;//海报地址
    /**
     * Loaded directly as an image, with a bundled QR image shown if the load fails.
     */
    public static final String QR_CODE = HttpConstant.QR_CODE;//二维码地址
    /**
     * Requested with request code 0, the same code onRequestPermissionsResult checks.
     */
    public static final String writeExternalStorage
            = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String APP_ID = "YOUR_QQ_APP_ID";// QQ APP ID，请改为自己的

    private static final String WX_ID = "YOUR_WECHAT_APP_ID";// 您所申请的WeChat APP ID，请改为自己的

    /**
     * Bound to the main looper so the poster callback can post Glide work to the UI thread, and
     * onDestroy can drop whatever is still pending.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Snapshot of the card view, null until the first share or save. It is never reset, so later
     * actions send the first capture even if the card has changed since.
     */
    private Bitmap bitmap;

    private CardView share_card_cardView;
    private ImageView share_card_background_picture;//背景图
    private TextView share_card_title;//词根
    private TextView share_card_subtitle;//含义
    private TextView share_card_word_num;//已学习词汇
    private TextView share_card_root_num;//用户天数
    private ImageView share_backward;//返回按钮
    private ImageView share_card_qrcode;//二维码
    private ImageView share_card_moments;//微信朋友圈
    private ImageView share_card_micro_msg;//微信好友
    private ImageView share_card_qq;//QQ好友
    private ImageView share_card_qq_zone;//QQ空间
    private ImageView share_card_download;//下载按钮

    private QQShareListener listener;
    private Tencent mTencent;

    /**
     * Requires API O because initData uses java.time.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NightModeUtils.isNightMode()) {
            getWindow().setStatusBarColor(Color.parseColor("#222222"));
        } else {
            getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
        }
        setContentView(R.layout.share_module_activity_share);

        initView();
        initData();
        initTencent();

        // The network request starts on a worker thread, and the background image is applied later
        // through the handler.
        new Thread(this::getImagePath).start();

        Glide.with(this)
                .load(QR_CODE)
                .error(R.mipmap.qrcode)
                .into(share_card_qrcode);

        // Runs on every creation while the permission is still missing.
        showDialogBeforeGetPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards queued poster loads so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        share_card_cardView = findViewById(R.id.share_card_cardView);
        share_card_background_picture = findViewById(R.id.share_card_background_picture);
        share_card_title = findViewById(R.id.share_card_title);
        share_card_subtitle = findViewById(R.id.share_card_subtitle);
        share_card_word_num = findViewById(R.id.share_card_word_num);
        share_card_root_num = findViewById(R.id.share_card_root_num);
        share_backward = findViewById(R.id.share_backward);
        share_backward.setOnClickListener(this);
        share_card_qrcode = findViewById(R.id.share_card_qrcode);
        share_card_qrcode.setOnClickListener(this);
        share_card_moments = findViewById(R.id.share_card_moments);
        share_card_moments.setOnClickListener(this);
        share_card_micro_msg = findViewById(R.id.share_card_micro_msg);
        share_card_micro_msg.setOnClickListener(this);
        share_card_qq = findViewById(R.id.share_card_qq);
        share_card_qq.setOnClickListener(this);
        share_card_qq_zone = findViewById(R.id.share_card_qq_zone);
        share_card_qq_zone.setOnClickListener(this);
        share_card_download = findViewById(R.id.share_card_download);
        share_card_download.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initData() {

        WordTable word;

        // Counts learned entries of the three types, and that count becomes the range for the
        // random pick below.
        int count = LitePal.where("islearned = ? and (type = ? or type = ? or type = ?)",
                "1", "前缀", "后缀", "词根").count(WordTable.class);
        // With nothing learned, it falls back to the first WordTable row, whether or not that row
        // is learned.
        if (count == 0) word = LitePal.findFirst(WordTable.class);
        else {
            Random random = new Random();
            // nextInt(count) yields 0 to count-1. For example, count 5 gives an offset from 0 to 4
            // into the same filtered query, so exactly one learned row is picked.
            int index = random.nextInt(count);//随机数
            word = LitePal.where("islearned = ? and (type = ? or type = ? or type = ?)",
                    "1", "前缀", "后缀", "词根").offset(index).limit(1).findFirst(WordTable.class);
        }//随机取所学单词

        String rootvariant = word.getRootvariant();
        String titleSpan;
        // Keeps only the first variant. For example, "ab、abs" shows "ab".
        if (rootvariant.contains("、")) {
            int index = rootvariant.indexOf("、");//获取顿号“、”的位置
            titleSpan = rootvariant.substring(0, index);//截取顿号前的字符串
        } else titleSpan = rootvariant;

        share_card_title.setText(titleSpan);//词根

        String etymology = word.getEtymology();
        // Keeps the text before the first full stop. For example, "离开。来自拉丁语" shows "离开". With no
        // full stop, the whole string is kept.
        int index = etymology.indexOf("。");//获取句号“。”的位置
        String subtitleSpan = index >= 0 ? etymology.substring(0, index) : etymology;//截取句号前的字符串
        share_card_subtitle.setText(subtitleSpan);//含义

        LocalDate localDate = LocalDate.now();//获取现在日期
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so learndate values must be stored in
        // that form to be counted.
        String learnDate = localDate.toString();//转为字符串

        int learnCount = LitePal.where("learndate = ?", learnDate).count(LearningDataTable.class);
        share_card_word_num.setText("" + learnCount);//今日已学习单词

        int rootNum;
        // The day count includes both the first day and today. A first record two days ago gives 2
        // + 1 = 3, and a first record today gives 1. With no records, it shows 1.
        if (LitePal.findFirst(LearningDataTable.class) != null) {
            String firstLearnDateText = LitePal.findFirst(LearningDataTable.class).getLearnDate();
            LocalDate firstLearnDate = LocalDate.parse(firstLearnDateText);
            rootNum = (int) firstLearnDate.until(localDate, ChronoUnit.DAYS) + 1;
            share_card_root_num.setText("" + rootNum);//首条学习记录至今的天数
        }else share_card_root_num.setText("1");
    }

    private void initTencent() {
        // Sets the SDK permission flag before createInstance. The file provider authority lets the
        // SDK reach locally saved images.
        Tencent.setIsPermissionGranted(true);
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext(), "com.talnovex.tljs.fileProvider");
        listener = new QQShareListener();
    }

    @Override
    public void onClick(View view) {

        // The QQ share and the QQ Zone share each save the image first. The two WeChat options
        // differ only by the scene code passed.
        if (view.getId() == R.id.share_backward) finish();
        else if (view.getId() == R.id.share_card_moments) shareWithMicroMsg(1);
        else if (view.getId() == R.id.share_card_micro_msg) shareWithMicroMsg(2);
        else if (view.getId() == R.id.share_card_qq) shareWithQQ();
        else if (view.getId() == R.id.share_card_qq_zone) shareWithQQZone();
        else if (view.getId() == R.id.share_card_download) downloadImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 matches the request in showDialogBeforeGetPermission. An empty result (an
        // interrupted request) is treated as a denial, and either leads to the alert that closes
        // the activity.
        if (requestCode == 0) {
            if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                showAlert();
            }
        }
    }

    //分享到微信
    private void shareWithMicroMsg(int click){
        // A click value of 1 posts to Moments. Any other value sends to a chat.
        if (bitmap == null) bitmap = BitmapUtils.loadBitmapFromView(findViewById(R.id.share_card_cardView));
        //微信图片消息
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WX_ID);
        WXImageObject wxImageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp keeps the transaction tag distinct between requests.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (click == 1) req.scene = SendMessageToWX.Req.WXSceneTimeline;
        else req.scene = SendMessageToWX.Req.WXSceneSession;
        req.userOpenId = WX_ID;
        iwxapi.sendReq(req);
    }

    //分享到QQ
    private void shareWithQQ(){
        // QQ shares a local file path rather than a bitmap, so the image is saved first and the
        // share starts only from the save callback. A null path or a save error ends the share
        // silently.
        if (bitmap == null) bitmap = BitmapUtils.loadBitmapFromView(findViewById(R.id.share_card_cardView));
        BitmapUtils.saveImageToGallery(ActivityShare.this, bitmap,
                new BitmapUtils.OnFinishListener() {
                    @Override
                    public void onFinish(String imagePath) {
                        if (imagePath != null) {
                            Bundle params = new Bundle();
                            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
                            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "词根单词");
                            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                            // Hides the QQ Zone entry in the QQ share dialog.
                            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
                            mTencent.shareToQQ(ActivityShare.this, params, listener);
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    //分享到QQ空间
    private void shareWithQQZone(){
        if (bitmap == null){
            bitmap = BitmapUtils.loadBitmapFromView(findViewById(R.id.share_card_cardView));
        }
        BitmapUtils.saveImageToGallery(ActivityShare.this, bitmap,
                new BitmapUtils.OnFinishListener() {
                    @Override
                    public void onFinish(String imagePath) {
                        if (imagePath != null){
                            Bundle params = new Bundle();
                            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
                            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                            // Uses the same image share as shareWithQQ, but with this flag the QQ
                            // Zone dialog opens directly.
                            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                            mTencent.shareToQQ(ActivityShare.this, params, listener);
                        }
                    }

                    @Override
                    public void onError() { }
                });
    }

    //保存图片至相册
    private void downloadImage(){
        if (bitmap == null)bitmap = BitmapUtils.loadBitmapFromView(findViewById(R.id.share_card_cardView));
        // Runs the save on a new thread, so both callbacks switch back to the UI thread before
        // showing a toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.saveImageToGallery(ActivityShare.this, bitmap,
                        new BitmapUtils.OnFinishListener() {
                            @Override
                            public void onFinish(String imagePath) {
                                if (imagePath != null)
                                    runOnUiThread(()-> ToastUtils.showImageToast(ActivityShare.this,
                                            R.drawable.toast_ok, "保存成功"));
                            }

                            @Override
                            public void onError() {
                                runOnUiThread(()->ToastUtils.showImageToast(ActivityShare.this,
                                        R.drawable.toast_sad, "保存失败"));
                            }
                        });
            }
        }).start();
    }

    //获取海报图片路径
    private void getImagePath(){
        // Only the JSON field "url" is used. A network failure shows the placeholder background.
        OkHttpUtils.get()
                .url(POSTER_URL)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError: ");
                        share_card_background_picture.setBackgroundResource(R.mipmap.placeholder);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse: ");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if "url" is absent, and the catch below leaves the
                            // background unchanged.
                            final String url = jsonObject.getString("url");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Glide.with rejects a destroyed activity, so a late response
                                    // is dropped.
                                    if (!isDestroyed())
                                        Glide.with(ActivityShare.this)
                                            .load(url)
                                            .error(R.mipmap.placeholder)
                                            .into(share_card_background_picture);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //权限提示弹窗
    private void showAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("告警！！");
        builder.setMessage("本应用正常运行需要存储读写权限，请前往授权中心给予权限");
        // The only button closes the activity, so using the screen requires the storage
        // permission.
        builder.setNegativeButton("确认", (dialog, which) -> finish());
        builder.show();
    }

    //动态获取存储权限
    private void showDialogBeforeGetPermission(){
        // The dialog cannot be cancelled, so its single button always leads to the system request
        // with code 0.
        if (ContextCompat.checkSelfPermission(this,
                writeExternalStorage) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("权限请求提示")
                    .setMessage("需要应用读取、写入外部存储权限来存储图片")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {//申请权限
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                             ActivityCompat.requestPermissions(ActivityShare.this,
                                     new String[]{writeExternalStorage}, 0);
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Only logs each SDK outcome. Because it is static, it holds no reference to the activity.
     */
    private static class QQShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Log.d("TAG", "onComplete: ");
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("TAG", "onError: ");
        }

        @Override
        public void onCancel() {
            Log.d("TAG", "onCancel: ");
        }

        @Override
        public void onWarning(int i) {
            Log.d("TAG", "onWarning: ");
        }
    }
}
