/*
 * Hosts the five bottom-navigation tabs and the day/night, search and share buttons, and runs the
 * startup sequence. onCreate builds the views, a main-thread Handler and a worker thread. It then
 * either shows the privacy dialog or starts the thread directly; accepting the dialog starts it
 * instead. The thread prepares the database, posts message 1 so the fragments are built, refreshes
 * the account and checks for updates. The update callbacks lead to the ad and VIP checks, which
 * may post message 0 to open the splash screen unless isJumped is already set.
 */
package com.talnovex.tljs.module;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elnenex.backup.BackupUpload;
import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.login.bean.UserBean;
import com.talnovex.tljs.module.main.data.DataFragment;
import com.talnovex.tljs.module.main.home.HomeFragment;
import com.talnovex.tljs.module.main.review.ReviewFragmentNew;
import com.talnovex.tljs.module.main.setting.SettingFragment;
import com.talnovex.tljs.module.main.treeview.TreeViewFragment;
import com.talnovex.tljs.module.search.activity.ActivitySearch;
import com.talnovex.tljs.module.share.ActivityShare;
import com.talnovex.tljs.module.welcome.UpdateListener;
import com.talnovex.tljs.module.welcome.activity.SplashActivity;
import com.talnovex.tljs.module.welcome.bean.ADBean;
import com.talnovex.tljs.module.welcome.bean.UpdateModel;
import com.talnovex.tljs.module.welcome.dialog.DialogConfirmPrivacy;
import com.talnovex.tljs.module.welcome.dialog.DialogUpdate;
import com.talnovex.tljs.sdk.Analyze;
import com.talnovex.tljs.utils.DataPrepareUtils;
import com.talnovex.tljs.utils.GsonUtils;
import com.talnovex.tljs.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.litepal.LitePal;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, UpdateListener, DialogConfirmPrivacy.onConfirmListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity.
     */
    public static MainActivity mainActivityInstance;
    private final String TAG = "MainActivityTest";
    private Thread thread;
    private Handler handler;
    /**
     * Once true, jumpToSplashActivity does nothing. It is set after the jump in onCreate, on
     * privacy consent and on configuration changes.
     */
    private boolean isJumped;
    private BottomNavigationView bottomNavigationView;
    private SharedPreferences sharedPreferences;
    private ImageView day_night_mode;
    private CardView search;
    private ImageView share;
    /**
     * Shared between onNavigationItemSelected, which begins it, and switchFragment, which fills
     * and commits it.
     */
    private FragmentTransaction transaction;
    private FragmentManager fm;

    //具体视图
    private FrameLayout activity_main_fragment_container;//内容
    private HomeFragment homeFragment;
    private ReviewFragmentNew reviewFragment;
    private TreeViewFragment treeviewFragment;
    private DataFragment dataFragment;
    private SettingFragment settingFragment;

    private Fragment currentFragment;
    /**
     * Holds home, review, data, tree view and setting in that order; the navigation item indices
     * depend on this order.
     */
    private List<Fragment> fragments = new ArrayList<>();

    //点击时间
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setContentView(R.layout.activity_main);
        mainActivityInstance = this;
        sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // VIP_PAY defaults to true, so a device where checkVIP has never stored the flag counts as
        // paid and gets no splash. On the very first run FIRST_CONFIRM_PRIVACY is false, so the
        // privacy dialog comes first.
        if (sharedPreferences.getBoolean("FIRST_CONFIRM_PRIVACY", false) && !sharedPreferences.getBoolean("VIP_PAY", true)) {//如果已经显示了隐私协议,并且是广告版则显示开屏页面
            // isJumped is still false here, so the jump happens; the next line then blocks a
            // second jump from message 0 later in this session.
            jumpToSplashActivity();
            isJumped = true;//不会再执行开屏页面
        }
        initView();
        initHandlerAndThread();
        initPrivacy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so a token cleared elsewhere logs the user out when the
        // activity returns.
        UserManager.verifyUserToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // A recreated activity may already have put itself here.
        if (mainActivityInstance == this) mainActivityInstance = null;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isJumped = true;
        // The layout is inflated again, so every view reference must be fetched again by initView
        // and the fragments rebuilt. isJumped is set first so that a pending message 0 does not
        // open the splash during the rebuild.
        setContentView(R.layout.activity_main);
        initView();
        resetDayNightIcon(null);
        initFragments();
    }

    @Override
    public void onClick(View v) {
        // Each id is tested on its own, and a view matches at most one of them.
        if (v.getId() == R.id.day_night_mode_switch) {
            switchDayNightMode();
        }
        if (v.getId() == R.id.search) {
            Intent intent = new Intent(this, ActivitySearch.class);
            startActivity(intent);//启动搜索页面
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }

        if (v.getId() == R.id.share) {
            Intent intent = new Intent(this, ActivityShare.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The transaction begun here is committed inside switchFragment. The indices follow the
        // add order in initFragments, and the list stays empty until message 1 has been handled;
        // until then no item is selected.
        if (fragments.isEmpty()) return false;
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();

        Fragment lastFragment = currentFragment;
        int itemId = item.getItemId();
        if (itemId == R.id.BottomNav_Home) {
            switchFragment(lastFragment, fragments.get(0));
        } else if (itemId == R.id.BottomNav_Review) {
            switchFragment(lastFragment, fragments.get(1));
        } else if (itemId == R.id.BottomNav_Data) {
            switchFragment(lastFragment, fragments.get(2));
        } else if (itemId == R.id.BottomNav_Treeview) {
            switchFragment(lastFragment, fragments.get(3));
        } else if (itemId == R.id.BottomNav_WordList) {
            switchFragment(lastFragment, fragments.get(4));
        }
        return true;
    }

    @Override
    public void needUpdate(UpdateModel updateModel) {
        // Showing the update dialog ends the chain here, so no ad or VIP check runs in this case.
        new DialogUpdate(this, updateModel.getVersionCode(), updateModel.getVersionName(), updateModel.getContent(), updateModel.getDownloadUrl()).show();
    }

    @Override
    public void failed(Exception e) {
        // A failed update check still goes on to the ad check, just as noNeedUpdate does.
        getAdStatus();
    }

    @Override
    public void noNeedUpdate(UpdateModel updateModel) {
        getAdStatus();
    }


    @Override
    public void onConfirm(Boolean isOk) {
        if (isOk) {//用户同意隐私协议
            // Marks the splash as already handled, so the user who has just accepted the privacy
            // dialog does not get the splash in the same session.
            isJumped = true;
            thread.start();
            Analyze.start(getApplicationContext());
            BackupUpload.init(getApplicationContext());//上传数据库备份
        } else {//用户不同意
            // Declining closes the activity, and the worker thread is never started.
            finish();
        }
    }

    public void initView() {
        bottomNavigationView = findViewById(R.id.bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        day_night_mode = findViewById(R.id.day_night_mode_switch);
        day_night_mode.setOnClickListener(this);

        search = findViewById(R.id.search);
        search.setOnClickListener(this);

        share = findViewById(R.id.share);
        share.setOnClickListener(this);

        activity_main_fragment_container = findViewById(R.id.activity_main_fragment_container);

        // The menu view is the first child of the BottomNavigationView. Each item gets a
        // long-click listener that returns true, which consumes the long press so the default
        // long-press behaviour does not run.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < bottomNavigationMenuView.getChildCount(); i++) {
            bottomNavigationMenuView.getChildAt(i).setOnLongClickListener(view -> true);
        }

    }

    private void initFragments() {
        // Clearing first keeps the list at five entries when this runs again after a configuration
        // change; otherwise it would grow to ten and hold fragments that are no longer attached.
        fragments.clear();
        homeFragment = HomeFragment.newInstance();
        reviewFragment = ReviewFragmentNew.newInstance();
        dataFragment = DataFragment.newInstance();
        treeviewFragment = TreeViewFragment.newInstance();
        settingFragment = SettingFragment.newInstance();

        fragments.add(homeFragment);
        fragments.add(reviewFragment);
        fragments.add(dataFragment);
        fragments.add(treeviewFragment);
        fragments.add(settingFragment);


        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        currentFragment = fragments.get(0);
        // replace removes whatever the container held before, so after a rebuild only the new home
        // fragment is attached, and it becomes currentFragment.
        transaction.replace(R.id.mFragment, currentFragment);
        transaction.commit();
    }


    /**
     * 初始化隐私协议
     */
    private void initPrivacy() {
        // On first run the dialog cannot be dismissed by back or an outside tap, so the choice
        // always arrives through onConfirm. Later runs start the thread straight away.
        if (!sharedPreferences.getBoolean("FIRST_CONFIRM_PRIVACY", false)) {
            DialogConfirmPrivacy dialogConfirmPrivacy = new DialogConfirmPrivacy(this);
            dialogConfirmPrivacy.setCancelable(false);
            dialogConfirmPrivacy.show();
        } else {
            thread.start();
        }
    }

    private void initHandlerAndThread() {
        // Created in onCreate, so Looper.myLooper() is the main looper. handleMessage therefore
        // runs on the UI thread even though the messages are sent from the worker thread.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Message 0 comes from checkVIP when the splash should be shown; message 1 comes
                // from the worker thread once the database is ready.
                if (msg.what == 0)
                    jumpToSplashActivity();
                if (msg.what == 1) {
                    initFragments();
                    resetDayNightIcon(null);
                    homeFragment.onResume();
                }
            }
        };
        //丢弃之前的线程并新建
        // The steps run in a fixed order. The database is prepared before message 1 builds the
        // fragments. Then the account is refreshed, then the update check runs, and its
        // failed/noNeedUpdate callbacks go on to the ad check. A Thread can be started once, so
        // only one of initPrivacy or onConfirm may start it.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DataPrepareUtils.initDatabase(MainActivity.this);
                handler.sendEmptyMessage(1);
                checkAccount();
                HttpUtils.checkUpdate(MainActivity.this, MainActivity.this);

            }
        });
    }


    private void initDayNightTheme() {
        if (getIntent().getExtras() != null) {
            Boolean isNightMode = getIntent().getExtras().getBoolean("NightMode");
            if (isNightMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);//isNightMode为true时设为日间模式
            } else
                this.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);//否则当前页面设为夜间模式
        }

    }

    /**
     * A fragment is added only the first time it is shown and is merely shown and hidden after
     * that, so each tab keeps its state. For example, Home to Review adds Review the first time;
     * going back from Review to Home only shows Home, which was already attached by the replace in
     * initFragments.
     */
    private void switchFragment(Fragment lastFragment, Fragment nextFragment) {
        currentFragment = nextFragment;
        if (!nextFragment.isAdded()) {
            transaction.hide(lastFragment).add(R.id.mFragment, nextFragment);
        } else {
            transaction.hide(lastFragment).show(nextFragment);
        }
        transaction.commit();
    }

    /**
     * 日夜间切换模式
     */
    private void switchDayNightMode() {
        // The stored flag is negated and written to every UserConfigTable row under the column
        // "isnightmode". The icon is set from the new value, and the app-wide mode is switched to
        // match.
        Boolean isNightMode = LitePal.findFirst(UserConfigTable.class).getNightMode();
        ContentValues values = new ContentValues();
        values.put("isnightmode", !isNightMode);
        LitePal.updateAll(UserConfigTable.class, values);
        resetDayNightIcon(!isNightMode);
        if (isNightMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }


    /**
     * A null argument means the flag is read from the database. A given value is used as is, which
     * lets switchDayNightMode pass the value it has just written instead of reading it back.
     */
    private void resetDayNightIcon(Boolean isNightModeGiven) {
        Boolean isNightMode;
        if (isNightModeGiven == null) {
            isNightMode = LitePal.findFirst(UserConfigTable.class).getNightMode();
        } else {
            isNightMode = isNightModeGiven;
        }
        if (isNightMode) {
            day_night_mode.setImageResource(R.drawable.night_mode);
        } else {
            day_night_mode.setImageResource(R.drawable.day_mode);
        }
    }

    /**
     * Called on the worker thread and does nothing when logged out. A code of 200 replaces the
     * stored id, name, pay state and token with the returned user. A code of 501 shows the server
     * message and logs out. Other codes and failures are only logged.
     */
    public void checkAccount() {
        if (!UserManager.isLogin()) {//未登录
            Log.d("TAG", "checkAccount：else:");
            return;
        }
        HttpUtils.getUserInfo(UserManager.user().getUserId(), new HttpUtils.OnHttpListener() {
            @Override
            public void onSuccess(int statusCode, int code, String msg, String data) {
                switch (code) {
                    case 200:
                        UserBean userBean = GsonUtils.getPerson(data, UserBean.class);
                        UserManager.saveUser(userBean.getAppUser());
                        break;
                    case 501: //需要重新登录
                        ToastUtils.showToast(msg);
                        UserManager.logOut();
                        break;
                }
                Log.d(TAG, "checkAccount：onSuccess:");
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(TAG, "checkAccount：onFailure:");
            }
        });
    }


    /**
     * 如果未登录，默认为没有会员（播放广告），否则根据已经保存的是否会员信息判断
     */
    private void checkVIP() {
        // There are three outcomes. Logged out stores VIP_PAY false and posts message 0. Logged in
        // and paid stores VIP_PAY true and stops. Logged in but unpaid leaves VIP_PAY as it was
        // and posts message 0.
        if (!UserManager.isLogin()) {
            sharedPreferences.edit().putBoolean("VIP_PAY", false).apply();//没登录则有广告
        } else if (UserManager.adIsRemove()) {
            sharedPreferences.edit().putBoolean("VIP_PAY", true).apply();//登录了同时开通会员则无广告
            return;
        }
        handler.sendEmptyMessage(0);
    }


    /**
     * 获取当前的广告设置，开屏广告开启或获取失败时检验VIP
     */
    private void getAdStatus() {
        // The VIP check runs when the splash ad is enabled or when the request fails. When the
        // server reports the splash as off, nothing is stored and no splash is shown.
        HttpUtils.getADStatus(new HttpUtils.RequestListener<ADBean>() {
            @Override
            public void onFinish(ADBean bean) {
                if (bean.getData().isSplash()) {
                    checkVIP();
                } else {
                    Log.d(TAG, "getAdStatus: 开屏广告已关闭");
                }
            }

            @Override
            public void onError(Exception e) {
                checkVIP();
            }
        });

    }


    private void jumpToSplashActivity() {
        // A no-op once isJumped is true, so message 0 and the onCreate path open the splash at
        // most once and never after privacy consent in the same session.
        if (!isJumped) startActivity(new Intent(this, SplashActivity.class));
    }


}
