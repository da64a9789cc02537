/*
 * Base screen that wraps each subclass layout in a shared frame with a banner slot. It also locks
 * portrait, draws under a transparent status bar, and may show a splash screen when the app
 * returns from the background. setContentView inflates base_layout and puts the subclass view into
 * base_container. When enableBannerAd is overridden to return true, it also requests an express
 * banner from the ad SDK. On an SDK error it falls back to an image and link fetched from
 * BANNER_AD, or to a bundled image if that fetch fails. onTrimMemory marks the app as hidden.
 * After more than five seconds away, onStart opens SplashActivity unless the user is an ad-free
 * member or a splash is already active.
 */
package com.talnovex.tljs.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elnenex.http.constant.HttpConstant;
import com.talnovex.tljs.R;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.welcome.activity.SplashActivity;
import com.talnovex.tljs.module.welcome.bean.ADBean;
import com.talnovex.tljs.utils.DensityUtils;
import com.talnovex.tljs.utils.NightModeUtils;
import com.talnovex.tljs.utils.ScreenUtils;
import com.talnovex.tljs.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    private String TAG = "BaseActivity";

    /**
     * Static, so it is shared by every screen. This class only reads it; onStart opens no second
     * splash while it is true.
     */
    public static Boolean isSplashActivityActive = false;

    /**
     * Static, so the hidden mark set by one screen's onTrimMemory is seen by whichever screen
     * starts next. The first onStart that sees it clears it.
     */
    private static Boolean inBackground = false;

    /**
     * Time in ms when this instance last got TRIM_MEMORY_UI_HIDDEN. It stays 0 on a screen that
     * never received that level, so any elapsed-time check on such a screen exceeds 5000.
     */
    private long hide_in_background_time = 0;



    /**
     * 定义布局容器控件，将要显示的内容添加到和该容器内部
     */
    private FrameLayout banner_container;

    /**
     * The subclass's own view. Its bottom padding is set to the banner height so the banner does
     * not cover content.
     */
    private View containerView;

    //Banner广告部分
    private TTAdNative mTTAdNative;
    /**
     * These stay null when ADBean.BANNER is false or the user is an ad-free member, and
     * onRefreshBanner then requests nothing. They also stay null when banners are disabled,
     * because initBannerAd never runs.
     */
    private AdSlot adSlot;
    private TTNativeExpressAd mTTAd;

    //备用横幅图片部分
    private String bannerImageUrl;
    private String bannerImageClickUrl;
    /**
     * Created while the activity is built, so it posts to that thread's looper. The network
     * callbacks route their view work through it.
     */
    private final Handler handler = new Handler();

    @Override
    public void setContentView(int layoutResID) {
        // A null parent with attachToRoot false gives detached views. The subclass view can then
        // be added to base_container and the whole frame set as content.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.base_layout, null, false);
        View view = LayoutInflater.from(this).inflate(layoutResID, null, false);
        FrameLayout frameLayout = viewGroup.findViewById(R.id.base_container);
        frameLayout.addView(view);

        containerView = view;
        // The frame is passed to super, not layoutResID, so the banner setup below can find
        // base_ad_banner_container. initBanner therefore has to run after this line.
        super.setContentView(viewGroup);
        //启用时初始化 banner
        if (enableBannerAd()){
            initBanner();
        }
    }

    /**
     * ----------------------- banner广告 -------------
     */
    private void initBanner() {
        Log.d(TAG, "initBanner: ");
        // Order matters: initBannerAd fills mTTAdNative and adSlot, and onRefreshBanner checks
        // both before requesting anything.
        initBannerAd();
        onRefreshBanner();
    }

    /**
     * banner -> 创建广告
     */
    private void initBannerAd() {
        //获取容器id
        banner_container = findViewById(R.id.base_ad_banner_container);
        // The container is looked up before either early return. After either return, no ad
        // objects exist, so no banner request or fallback follows.
        if (!ADBean.BANNER) {
            return;
        }

        //如果是已登录的, 且免广告的会员
        if (UserManager.isLogin() && UserManager.adIsRemove()) {
            return ;
        }
        //创建 TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        //配置一个AdSlot对象，目的是为了定位加载广告的代码位置
        adSlot = new AdSlot.Builder()
                .setCodeId("945174656")     //广告位ID
                .setSupportDeepLink(true)             //广告支持制定深层链接接口时需要设置为true
                .setAdCount(1)                       //广告数目
                .setExpressViewAcceptedSize(DensityUtils.px2dip(this, ScreenUtils.screenWidth(this)), 85f)
                .setImageAcceptedSize(640,100)           //单位px
                .build();
        Log.d(TAG, "initBannerAd: " + this.getClass().getName());
    }

    private void onRefreshBanner() {
        Log.d(TAG, "onRefreshBanner: " + mTTAdNative + " " + adSlot);
        //mTTAdNative和mTTAdSlot存在才请求广告
        if (mTTAdNative != null && adSlot != null) {
            // The load is asynchronous. The listener either falls back to the API image on error
            // or renders the first ad returned.
            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                //失败时调用方法
                public void onError(int code, String message) {
                    Log.d(TAG, "onError: " + message);
                    // Only code 0 shows the network toast. Every error still clears the slot and
                    // tries the fallback image.
                    if (code == 0) {
                        ToastUtils.showToast(getApplicationContext(), "请检查设备网络");
                    }
                    banner_container.removeAllViews();

                    getBannerImageForApi();
                }


                @Override
                //成功时调用方法
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null or empty list leaves the slot empty and makes no fallback fetch.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    mTTAd = ads.get(0);
                    // Carousel interval in ms: 30 * 1000 is 30 seconds.
                    mTTAd.setSlideIntervalTime(30 * 1000);
                    mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        //点击时调用
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        //出现时调用
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {

                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            //将广告view添加到容器中
                            banner_container.removeAllViews();
                            banner_container.addView(view);
                            // Posted so the ad view has been laid out before getHeight is read;
                            // read at once, the height could still be 0.
                            view.post(() -> {
                                        containerView.setPadding(0, 0,0, view.getHeight());
                            });
                        }

                    });

                    //设置广告点击取消的方法
                    mTTAd.setDislikeCallback(BaseActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        //点击取消时的响应方法
                        public void onSelected(int position, String s, boolean b) {
                            //让容器移除所有的view
                            banner_container.removeAllViews();
                        }

                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    //调用render方法执行广告的展现
                    mTTAd.render();
                }
            });
            Log.d(TAG, "onRefreshBanner: " + getClass().getName());
        }
    }


    /**
     * 从api获取横幅的图片url
     */
    private void getBannerImageForApi() {
        // Both the response path and the error path post addImageViewToFrameLayout through
        // handler, so the views are changed on the handler's thread.
        OkHttpUtils
                .get()
                .url(HttpConstant.BANNER_AD)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 失败
                        bannerImageUrl = "file:///android_asset/banner.jpg";
                        // On failure, a bundled asset image is used with a fixed click target.
                        bannerImageClickUrl = "https://m.tb.cn/h.4IBJKEQ?sm=95a6a1";
                        handler.post(() -> {
                            addImageViewToFrameLayout();
                        });
                    }

                    // response
                    // {
                    //	"img": 图片url,
                    //	"url": 点击跳转url
                    // }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Expects an object with string fields img and url. A missing field
                            // throws JSONException, which is only printed, so no image is shown.
                            JSONObject jsonObject = new JSONObject(response);
                            bannerImageUrl = jsonObject.getString("img");
                            bannerImageClickUrl = jsonObject.getString("url");
                            handler.post(() -> {
                                addImageViewToFrameLayout();
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void addImageViewToFrameLayout() {
        // The image's answer can come after the screen was closed; a closed screen loads nothing.
        if (isDestroyed()) {
            return;
        }
        ImageView imageView = new ImageView(this);
        // 点击imageview 就跳转link
        imageView.setOnClickListener(v -> openLink(bannerImageClickUrl));
        // 设置imageview的宽高
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Nothing here clears the slot first. The SDK error path that leads here has already
        // removed its views.
        banner_container.addView(imageView);
        Glide.with(this)
                .load(bannerImageUrl)
                .into(imageView);
        // A fixed 250 px bottom padding is set at once instead of waiting for the image to be
        // measured, unlike the ad path.
        containerView.setPadding(0, 0, 0, 250);
    }

    /**
     * 在浏览器中打开广告图片的链接
     */
    protected void openLink(String url) {
        // A null URL, a non-web scheme or a device with no handler each return silently. The
        // scheme check ignores case, so HTTPS links also open.
        if (url == null) {
            return;
        }
        Uri clickUri = Uri.parse(url);
        String scheme = clickUri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, clickUri);
        // BROWSABLE limits matches to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        //如果有浏览器
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * 是否启用banner广告
     */
    protected boolean enableBannerAd() {
        // Subclasses override this to return true. With this default, setContentView builds no
        // banner.
        return false;
    }


    /**
     * ----------------------- activity的生命周期 -------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //屏幕的方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs after super.onCreate, so getWindow returns this activity's window.
        statusBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: inBackground = " + inBackground);

        if (inBackground) {
            // Cleared first, so only the first screen to start after the return acts on it. Hidden
            // at 10,000 and started at 16,000, the gap of 6,000 is over 5,000 and opens the
            // splash; started at 14,000, the gap is 4,000 and nothing happens.
            inBackground = false;
            //如果在后台5s以上
            if (System.currentTimeMillis() - hide_in_background_time > 5000) {
                Log.d(TAG, "> 5000: ");
                //如果是已登录的, 且免广告的会员
                if (UserManager.isLogin() && UserManager.adIsRemove()) {
                    Log.d(TAG, "onStart: 会员用户，不再展示广告");
                    // The flag is already cleared, so for members no splash follows until the next
                    // hide.
                    return;
                }


                if (isSplashActivityActive) {
                    return;
                }
                //切换回前台，显示开屏广告
                startActivity(new Intent(this, SplashActivity.class));
                // Custom slide animations replace the default transition into the splash.
                overridePendingTransition(R.anim.main_activity_right_in, R.anim.main_activity_left_out);
            } else {
                Log.d(TAG, "< 5000: ");

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTTAd is only set after a non-empty ad load, so screens without an ad skip the release.
        if (mTTAd != null) {
            //释放广告资源
            mTTAd.destroy();
        }
    }

    @Override
    public void onTrimMemory(int nLevel) {
        super.onTrimMemory(nLevel);
        // This level arrives when the app's whole UI leaves view, which marks the app as gone to
        // the background.
        if (nLevel == TRIM_MEMORY_UI_HIDDEN) {
            Log.d(TAG, "onTrimMemory");
            hide_in_background_time = System.currentTimeMillis();
            inBackground = true;
        }
    }


    /**
     * ----------------------- 边缘沉浸 -------------
     */
    //设置边缘沉浸
    private void statusBar() {
        Window window = getWindow();
        //白天的主题
        if (!NightModeUtils.isNightMode()) {
            // Day mode asks for dark status bar icons. In both modes LAYOUT_FULLSCREEN and
            // LAYOUT_STABLE let the layout extend under the status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // setStatusBarColor takes effect only with this flag. Transparent lets the content drawn
        // underneath show through.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }


}
