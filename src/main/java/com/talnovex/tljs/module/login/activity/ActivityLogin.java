/*
 * Hosts the login flow in one fragment container that swaps among the welcome, login and register
 * fragments. Those fragments call back through LoginFragmentClickedListener to change the shown
 * fragment, fade in a new logo, or close the screen. onCreate must find the views and set fm
 * before any callback or key press, because onKeyDown and changeLogo read them. The back key goes
 * from login or register back to welcome, and from welcome it closes the activity.
 */
package com.talnovex.tljs.module.login.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.module.login.LoginFragmentClickedListener;
import com.talnovex.tljs.module.login.fragment.FragmentLogin;
import com.talnovex.tljs.module.login.fragment.FragmentRegister;
import com.talnovex.tljs.module.login.fragment.FragmentWelcome;
import com.talnovex.tljs.utils.NightModeUtils;

public class ActivityLogin extends BaseActivity implements LoginFragmentClickedListener {

    /**
     * Set by initFragment in onCreate and reassigned on each replace. onKeyDown reads it to learn
     * which fragment is shown.
     */
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private ImageView logo;
    private TextView login_slogan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_module_activity);
        initViewAndClickedListener();
        // The first fragment goes in at once, without the slide animation that later swaps use.
        initFragment(FragmentWelcome.newInstance());
        statusBar();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initViewAndClickedListener() {
        logo = findViewById(R.id.login_logo);
        login_slogan = findViewById(R.id.login_slogan);
    }

    @Override
    public void onReplaceFragment(Fragment fragment) {
        // A zero delay still goes through Handler.postDelayed, so the swap runs on a later turn of
        // the main loop, not inside the caller's click handler.
        replaceFragment(fragment,0);
    }

    @Override
    public void onSkipRegister() {
        // Skipping registration only closes this screen, which returns to whatever started it.
        finish();
    }

    @Override
    public void onReplaceLogo(int id) {
        changeLogo(id);
    }


    //设置返回键返回 to Fragment欢迎注册界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment now in the container decides where the back key leads.
        Fragment fragment = fm.findFragmentById(R.id.login_fragment_container);
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if ((fragment instanceof FragmentLogin) | (fragment instanceof FragmentRegister)) {
                replaceFragment(FragmentWelcome.newInstance(),0);
                onReplaceLogo(R.drawable.logo_welcome);
                return true;
            } else{
                // From welcome, or any fragment other than login and register, back closes the
                // screen.
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initFragment(Fragment fragment){
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        transaction.replace(R.id.login_fragment_container,fragment);
        transaction.commit();
    }

    private void replaceFragment(final Fragment fragment, long delayMillis){
        Handler handler = new Handler();
        // A Handler built with no looper binds to the calling thread's looper, here the main
        // thread, so the transaction runs there.
        handler.postDelayed(() -> {
            fm = getSupportFragmentManager();
            transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_bottom_in, R.anim.fragment_bottom_out);
            transaction.replace(R.id.login_fragment_container, fragment);
            transaction.commit();
        },delayMillis);
    }

    /**
     * Fades the logo and slogan out, swaps the image after 300 ms, then fades both back in. Only
     * the image changes, and the slogan keeps its content.
     */
    private void changeLogo(final int id){
        logo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.imageview_alpha_out));
        login_slogan.startAnimation(AnimationUtils.loadAnimation(this, R.anim.imageview_alpha_out));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logo.setImageResource(id);
                logo.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.imageview_alpha_in));
                login_slogan.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.imageview_alpha_in));
            }
        },300);
    }

    private void statusBar(){
        Window window = getWindow();
        // In day mode the light-status-bar flag makes the bar's icons dark against the pale color.
        // In both modes the layout flags let content draw under the status bar.
        if (!NightModeUtils.isNightMode()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.super_light));
    }




}
