/*
 * Runs the settings tab: it inflates the layout, gets a SettingViewModel scoped to the fragment,
 * routes taps on every entry back to this fragment, and picks a background by night mode. It
 * observes the view model's logout and user-update events, and on start it asks the view model for
 * user info. On resume and on each update it refreshes the user name, the VIP entry and the logout
 * button from UserManager. onClick dispatches by view id to dialogs, activities and web pages; the
 * book entry fetches JSON to find a link and opens it in an outside viewer, using a default link
 * if the request fails.
 */
package com.talnovex.tljs.module.main.setting;

import com.elnenex.http.constant.HttpConstant;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.User;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.login.activity.ActivityLogin;
import com.talnovex.tljs.module.main.setting.viewmodel.SettingViewModel;
import com.talnovex.tljs.module.setting.ActivityWebView;
import com.talnovex.tljs.module.setting.activity.ActivityLogicSetting;
import com.talnovex.tljs.module.setting.activity.ActivityOtherSetting;
import com.talnovex.tljs.module.setting.activity.ActivityPrivacyCenter;
import com.talnovex.tljs.module.vip.ActivityVip;
import com.talnovex.tljs.utils.NightModeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private LinearLayout setting_layout;
    private LinearLayout setting_readme;
    private LinearLayout setting_vip;
    private LinearLayout setting_skill;
    private LinearLayout setting_more;
    private LinearLayout setting_algorithm;
    private TextView setting_login;
    private TextView setting_logout;
    private LinearLayout setting_book;
    private LinearLayout privacy_center;
    private TextView setting_agreement, setting_privacy;
    private LinearLayout ll_user_container;
    private SettingViewModel viewModel;
    /**
     * Address fetched when the book entry is tapped; its JSON reply may supply the link to open.
     */
    private final String our_ad_url = HttpConstant.SPLASH_AD;
    /**
     * Link the book entry opens; it starts as HttpConstant.BOOK_PDF and is replaced by any http or
     * https url from a reply, which is then kept for later taps.
     */
    private String splashImageClickUrl = HttpConstant.BOOK_PDF;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initData observes its LiveData and before onStart calls it.
        viewModel = new ViewModelProvider(this, getDefaultViewModelProviderFactory()).get(SettingViewModel.class);
        // The views must be looked up first, because initBackground and later setUserName use
        // them.
        initView(view);
        initBackground();
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks for user info each time the fragment starts; viewModel is already set, since
        // onViewCreated runs before onStart.
        viewModel.getUserInfo();
    }

    private void updateAdRemoveBtStatus() {
        // The VIP entry is hidden only for a logged-in user whose ads are removed; guests and
        // users without removal still see it.
        if (UserManager.isLogin()) {
            int visibility = UserManager.adIsRemove() ? View.GONE : View.VISIBLE;
            setting_vip.setVisibility(visibility);
        } else {
            setting_vip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the screen follows a login or logout made in another
        // activity, such as after returning from ActivityLogin.
        setUserName();
        setLogoutVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View view) {
        this.setting_layout = view.findViewById(R.id.setting_layout);
        this.setting_login = view.findViewById(R.id.setting_login);    // 用户名称

        this.setting_readme = view.findViewById(R.id.setting_readme);
        setting_readme.setOnClickListener(this);

        this.setting_skill = view.findViewById(R.id.setting_skill);
        setting_skill.setOnClickListener(this);

        this.setting_vip = view.findViewById(R.id.setting_vip);
        setting_vip.setOnClickListener(this);

        this.setting_book = view.findViewById(R.id.setting_book);
        this.setting_book.setOnClickListener(this);

        this.setting_algorithm = view.findViewById(R.id.setting_algorithm);
        setting_algorithm.setOnClickListener(this);

        this.setting_more = view.findViewById(R.id.setting_more);
        this.setting_more.setOnClickListener(this);

        this.setting_agreement = view.findViewById(R.id.setting_agreement);
        this.setting_agreement.setOnClickListener(this);

        this.setting_privacy = view.findViewById(R.id.setting_privacy);
        this.setting_privacy.setOnClickListener(this);

        this.setting_logout = view.findViewById(R.id.setting_logout);
        this.setting_logout.setOnClickListener(this);

        this.ll_user_container = view.findViewById(R.id.ll_user_container);
        this.ll_user_container.setOnClickListener(this);

        privacy_center = view.findViewById(R.id.privacy_center);
        privacy_center.setOnClickListener(this);
    }

    private void initData() {
        // Observers are tied to the view's lifecycle, so they stop when the view is destroyed; a
        // logout event takes the same path as confirming the logout dialog.
        viewModel.getLogoutEvent().observe(getViewLifecycleOwner(), v -> {
            logout();
        });

        viewModel.getUpdateUserData().observe(getViewLifecycleOwner(), v -> {
            setUserName();
        });

    }

    @Override
    public void onClick(View view) {
        // Each id is checked in its own if, and each view id matches exactly one branch.
        int btId = view.getId();
        if (btId == R.id.ll_user_container) {
            // 去登录
            AlertDialog.Builder login_ad = new AlertDialog.Builder(getContext());
            login_ad.setMessage("由于本应用规模小、财力有限，仅负担得起会员用户对应的OSS（对象存储）服务，因此简单的注册、登录，无法提供数据备份功能，请问是否继续注册登录？\n");
            login_ad.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 去登录
                    Intent intent = new Intent(getContext(), ActivityLogin.class);
                    startActivity(intent);
                }
            });
            login_ad.setNeutralButton("不了", null);
            login_ad.create().show();
        }
        if (btId == R.id.privacy_center) {
            // requireActivity throws if the fragment is not attached at the time of the tap.
            ActivityPrivacyCenter.start(requireActivity());
        }
        if (btId == R.id.setting_readme) {
            ActivityWebView.startActivity(getContext(), "开发者致用户的一封信", HttpConstant.NARRATE_BY_DEVELOPER);
        }
        if (btId == R.id.setting_vip) {
            Intent intent = new Intent(getContext(), ActivityVip.class);
            startActivity(intent);
        }
        if (btId == R.id.setting_book) {
            // 打开指定网页
            OkHttpUtils.get()
                    .url(our_ad_url)
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    Log.d("TAG", "onError: " + e);
                                    // A tab left before the answer came has no context; nothing
                                    // is opened then.
                                    if (getContext() == null) return;
                                    // 请求失败
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(splashImageClickUrl));
                                    // Checking for a handling app first avoids
                                    // ActivityNotFoundException when nothing can view the link.
                                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                        getContext().startActivity(intent);
                                    }
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    if (getContext() == null) return;
                                    try {
                                        // The reply must be a JSON object with a "url" string; if
                                        // it is not, getString or the parser throws JSONException,
                                        // which is caught below, and nothing is opened.
                                        JSONObject jsonObject = new JSONObject(s);
                                        String url = jsonObject.getString("url");
                                        String scheme = Uri.parse(url).getScheme();
                                        // Only http or https links are accepted; a reply with,
                                        // say, an ftp scheme or no scheme leaves the current link,
                                        // and that link is still opened.
                                        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                                            splashImageClickUrl = url;
                                        }

                                        // 打开指定的uri
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(splashImageClickUrl));
                                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                            getContext().startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
        }
        if (btId == R.id.setting_skill) {
            ActivityWebView.startActivity(getContext(), "常见问题及解决办法", HttpConstant.SKILL);
        }
        if (btId == R.id.setting_algorithm) {
            Intent intent = new Intent(getContext(), ActivityLogicSetting.class);
            startActivity(intent);
        }
        if (btId == R.id.setting_more) {
            Intent intent = new Intent(getContext(), ActivityOtherSetting.class);
            startActivity(intent);
        }
        if (btId == R.id.setting_logout) {
            logoutDialog();
        }
        if (btId == R.id.setting_agreement) {
            // Agreement and privacy pages load from the app's bundled assets, not from the
            // network.
            ActivityWebView.startActivity(getContext(), "用户使用协议", "file:///android_asset/protocol.html");
        }
        if (btId == R.id.setting_privacy) {
            ActivityWebView.startActivity(getContext(), "隐私政策", "file:///android_asset/privacy.html");
        }
    }

    private void initBackground() {
        Resources resource = getResources();
        Resources.Theme theme = requireContext().getTheme();
        // Night mode uses the super_light colour and day mode uses white, both resolved against
        // the current theme.
        if (NightModeUtils.isNightMode()) {
            setting_layout.setBackgroundColor(resource.getColor(R.color.super_light, theme));
        } else {
            setting_layout.setBackgroundColor(resource.getColor(R.color.white, theme));
        }
    }

    /**
     * 设定用户名
     */
    private void setUserName() {
        // The VIP entry follows the same login and paid state as the name.
        updateAdRemoveBtStatus();
        // For guests only the text changes; clickability is not touched here, because logout
        // restores it.
        if (!UserManager.isLogin()) {
            this.setting_login.setText("未登录/点击登录");
        } else {
            User user = UserManager.user();
            // A logged-in user's name area is made unclickable so that a tap no longer shows the
            // login prompt.
            setting_login.setClickable(false);
            ll_user_container.setClickable(false);
            // Paid users get （会员） after their phone number.
            if (user.isPay()) {
                this.setting_login.setText("用户" + user.getPhone() + "（会员）");
            } else {
                this.setting_login.setText("用户" + user.getPhone());
            }
        }
    }

    /**
     * 设定注销按键是否可见
     */
    private void setLogoutVisibility() {
        // The logout button is shown only while a user is logged in.
        if (UserManager.isLogin()) {
            this.setting_logout.setVisibility(View.VISIBLE);
        } else {
            this.setting_logout.setVisibility(View.GONE);
        }
    }

    /**
     * 注销提示
     */
    private void logoutDialog() {
        androidx.appcompat.app.AlertDialog.Builder logout_ad = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        logout_ad.setMessage("是否确认退出登录？\n");
        // Only the positive button logs out; the neutral button just closes the dialog.
        logout_ad.setPositiveButton("确定", (dialog, which) -> {
            logout();
        });
        logout_ad.setNeutralButton("取消", null);
        logout_ad.create().show();
    }

    /**
     * Shared by the dialog and the view model's logout event.
     */
    private void logout() {
        UserManager.logOut();
        // setUserName refreshes the text and the VIP entry, but for guests it does not restore
        // clicks, so the next two lines do.
        setUserName();
        ll_user_container.setClickable(true);
        setting_login.setClickable(true);
        // Hidden here at once rather than waiting for the next onResume.
        setting_logout.setVisibility(View.GONE);
    }
}
