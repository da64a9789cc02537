/*
 * Robolectric tests that drive the real screens through login, registration, password change,
 * logout, token expiry and account deletion, checking the outcome through toasts, view text,
 * started intents and the state saved by UserManager and LitePal. Each test sets up its user
 * through TestApp, moves through the screens and waits for the asynchronous replies from
 * TestApp.SERVER with TestApp.waitFor. Every test uses a different phone number, so accounts made
 * by one test do not clash with another. The static helpers at the end open screens, answer
 * dialogs, find started activities and wait for toasts, and VipTest uses them as well.
 */
package com.talnovex.tljs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.http.MLoggerInterceptor;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.login.activity.ActivityLogin;
import com.talnovex.tljs.module.login.fragment.FragmentLogin;
import com.talnovex.tljs.module.login.fragment.FragmentRegister;
import com.talnovex.tljs.module.main.setting.SettingFragment;
import com.talnovex.tljs.module.setting.ActivityWebView;
import com.talnovex.tljs.module.setting.activity.ActivityDeleteAccount;
import com.talnovex.tljs.module.setting.activity.ActivityOtherSetting;
import com.talnovex.tljs.module.welcome.activity.SplashActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration and the stored account, from the settings tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Follows a new user from the settings header through the agreement check, both agreement
     * links, registration with a bad number and then a bad code, and login with a bad and then a
     * good password.
     */
    @Test
    public void welcomeLinksRegisterAndLoginFromTheSettingsTab() throws Exception {
        ActivityController<? extends Activity> main = TestApp.launch();
        MainActivity activity = TestApp.agree((MainActivity) main.get());
        View settings = openSettings(activity).getView();
        assertEquals("未登录/点击登录", text(settings, R.id.setting_login));
        ActivityLogin login = openLogin(settings);
        // The main activity goes to the background while the login screen is in front; restarting
        // it at the end makes the settings tab refresh.
        main.pause().stop();

        // 未勾选协议时不前进；两个协议链接打开网页
        login.findViewById(R.id.welcome_register).performClick();
        // The toast uses its own layout, so its text is read from toast_text in the toast view.
        assertEquals("您需要勾选同意《用户协议》及《隐私政策》", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
        login.findViewById(R.id.login_privacy).performClick();
        assertEquals("file:///android_asset/privacy.html", started(ActivityWebView.class).getStringExtra("url"));
        login.findViewById(R.id.login_user_agreement).performClick();
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, started(ActivityWebView.class)).setup().get();
        assertEquals("用户使用协议", text(web.getWindow().getDecorView(), R.id.web_view_title));
        assertEquals("file:///android_asset/protocol.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        login.findViewById(R.id.checkbox_agree).performClick();
        login.findViewById(R.id.welcome_register).performClick();
        View form = shown(login, FragmentRegister.class).getView();
        assertEquals("注册", text(form, R.id.register_register_btn));

        String phone = "13800000001";
        type(form, R.id.register_phone, "12800000001");    // 第二位不是 3-9
        form.findViewById(R.id.get_verification).performClick();
        awaitToast("请输入正确的手机号");
        type(form, R.id.register_phone, phone);
        form.findViewById(R.id.get_verification).performClick();
        awaitToast("验证码已发送");
        // Right after a code is sent, the button shows a countdown instead of its label.
        assertTrue(text(form, R.id.get_verification).matches("\\d+秒后重新发送"));
        // Reads the code the server issued for this number, so the test never has to guess it.
        String code = TestApp.SERVER.lastSmsCode(phone);

        // Chooses a code sure to differ from the real one: 222222 when the real code is 111111,
        // otherwise 111111.
        type(form, R.id.register_verification, code.equals("111111") ? "222222" : "111111");
        type(form, R.id.register_password, "secret1");
        type(form, R.id.register_password_again, "secret1");
        form.findViewById(R.id.register_register_btn).performClick();
        awaitToast("验证码错误或已过期");
        type(form, R.id.register_verification, code);
        form.findViewById(R.id.register_register_btn).performClick();
        awaitToast("注册成功");

        // 注册后转到登录页，手机号和密码已填好
        View loginForm = shown(login, FragmentLogin.class).getView();
        assertEquals(phone, text(loginForm, R.id.login_phone));
        type(loginForm, R.id.login_password, "secret2");
        loginForm.findViewById(R.id.login_login).performClick();
        awaitToast("手机号或密码错误");
        type(loginForm, R.id.login_password, "secret1");
        loginForm.findViewById(R.id.login_login).performClick();
        awaitToast("登录成功");
        TestApp.waitFor(login::isFinishing);
        // The default of true makes this check fail unless login has saved VIP_PAY as false.
        assertFalse(login.getSharedPreferences("config", 0).getBoolean("VIP_PAY", true));

        main.restart().resume();
        // Gives the refresh started on resume time to fill in the header.
        TestApp.idle(300);
        assertEquals("用户" + phone, text(settings, R.id.setting_login));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_logout).getVisibility());
    }

    /**
     * Goes from login to 忘记密码, which opens the same form as registration with a different button
     * label, changes the password with an SMS code, then logs in while the form is closed before
     * the reply arrives.
     */
    @Test
    public void forgottenPasswordIsChangedWithTheVercode() throws Exception {
        String phone = "13800000002";
        TestApp.register(phone, "secret1");
        MainActivity activity = TestApp.launchAndAgree();
        ActivityLogin login = openLogin(openSettings(activity).getView());
        login.findViewById(R.id.checkbox_agree).performClick();
        login.findViewById(R.id.welcome_login).performClick();
        shown(login, FragmentLogin.class).getView().findViewById(R.id.login_forget_password).performClick();

        View form = shown(login, FragmentRegister.class).getView();
        assertEquals("更改密码", text(form, R.id.register_register_btn));
        type(form, R.id.register_phone, phone);
        form.findViewById(R.id.get_verification).performClick();
        awaitToast("验证码已发送");
        type(form, R.id.register_verification, TestApp.SERVER.lastSmsCode(phone));
        type(form, R.id.register_password, "newpass1");
        type(form, R.id.register_password_again, "newpass1");
        form.findViewById(R.id.register_register_btn).performClick();
        awaitToast("密码修改成功");

        View loginForm = shown(login, FragmentLogin.class).getView();
        // After the change the login form is prefilled with the new password.
        assertEquals("newpass1", text(loginForm, R.id.login_password));
        // Back before a slow answer (the server holds it while the test holds the server): the
        // form is gone when it comes, and the login still completes.
        FragmentLogin loginFragment = shown(login, FragmentLogin.class);
        // While this block holds the server's monitor the login reply is held back, so the back
        // press and its idle time happen before any answer.
        synchronized (TestApp.SERVER) {
            loginForm.findViewById(R.id.login_login).performClick();
            login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // getActivity is null once the fragment has been detached, which proves the form is
            // gone before the reply arrives.
            assertNull(loginFragment.getActivity());
        }
        // The reply comes once the block ends, and the login still finishes after the form has
        // closed.
        awaitToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(phone, UserManager.user().getPhone());
    }

    @Test
    public void aLoginReplyWithoutItsDataEndsInTheFailureMessage() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        ActivityLogin login = openLogin(openSettings(activity).getView());
        login.findViewById(R.id.checkbox_agree).performClick();
        login.findViewById(R.id.welcome_login).performClick();
        View form = shown(login, FragmentLogin.class).getView();
        type(form, R.id.login_phone, "13800000006");
        type(form, R.id.login_password, "secret1");
        // 服务器的回复里没有 data 字段
        TestApp.reply("/app/login/login", "{\"status\":500,\"msg\":\"服务器繁忙\"}");
        try {
            form.findViewById(R.id.login_login).performClick();
            // A reply with no data field is reported as a network failure, not with the server's
            // own message.
            awaitToast("网络请求失败");
        } finally {
            HttpUtils.init();
        }
    }

    /**
     * Logs in twice outside any screen: once with the default client and once with a client that
     * logs replies, and checks whether the token shows up in the log.
     */
    @Test
    public void theNetworkLogShowsRepliesOnlyWhenAskedTo() throws Exception {
        String phone = "13800000007";
        TestApp.register(phone, "secret1");
        List<String> tokens = new ArrayList<>();
        // Fails the test on any request failure and collects each returned token, so the count
        // tells how many replies have arrived.
        HttpUtils.OnHttpListener keepToken = new HttpUtils.OnHttpListener() {
            @Override
            public void onFailure(Call call, Exception e) {
                throw new AssertionError(e);
            }

            @Override
            public void onSuccess(int id, int code, String message, String data) {
                try {
                    tokens.add(new JSONObject(data).getString("token"));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        };
        // 默认不把回复（其中有登录凭证）写进日志
        HttpUtils.userLogin(null, phone, "secret1", keepToken);
        TestApp.waitFor(() -> tokens.size() == 1);
        assertFalse(logged(tokens.get(0)));
        // 要求显示回复时写进日志，调用方照样拿到回复
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(new MLoggerInterceptor(true)).build());
        try {
            HttpUtils.userLogin(null, phone, "secret1", keepToken);
            TestApp.waitFor(() -> tokens.size() == 2);
            assertTrue(logged(tokens.get(1)));
        } finally {
            // Puts the default HTTP setup back so later tests do not log replies.
            HttpUtils.init();
        }
    }

    /**
     * Changes the user's paid state on the server and checks that the settings tab and a fresh
     * launch both pick up the server's value, and that a newer login elsewhere logs this session
     * out.
     */
    @Test
    public void storedUserIsRefreshedAtStartAndOnTheSettingsTab() throws Exception {
        String phone = "13800000003";
        MainActivity activity = TestApp.launchAndAgree();
        TestApp.register(phone, "secret1");
        TestApp.signIn(phone, "secret1");

        // 设置页每次启动都从服务器刷新
        TestApp.SERVER.setPaid(phone, true);
        View settings = openSettings(activity).getView();
        // The header shows the （会员） suffix only after the refresh has read the paid state from the
        // server.
        TestApp.waitFor(() -> ("用户" + phone + "（会员）").equals(text(settings, R.id.setting_login)));

        // 应用启动时刷新
        TestApp.SERVER.setPaid(phone, false);
        TestApp.launch();
        TestApp.waitFor(() -> UserManager.isLogin() && !UserManager.adIsRemove());

        // 在别处登录后旧 token 失效：启动时 501 退出登录
        TestApp.post("/app/login/login", "userphone", phone, "password", "secret1");
        TestApp.launch();
        TestApp.waitFor(() -> !UserManager.isLogin());
        // A stale token is reported with a toast as well as by logging the user out.
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Ends the session three ways: an empty stored token on resume, the logout button with its
     * confirmation, and a stale token found during the settings refresh.
     */
    @Test
    public void emptyTokenStaleTokenAndLogoutEndTheSession() throws Exception {
        String phone = "13800000004";
        ActivityController<? extends Activity> main = TestApp.launch();
        MainActivity activity = TestApp.agree((MainActivity) main.get());
        TestApp.register(phone, "secret1");

        // token 为空的用户在回到前台时退出
        UserManager.saveUserName(phone, 0, "1", "");
        main.pause().resume();
        TestApp.waitFor(() -> !UserManager.isLogin());

        // 设置页退出登录
        TestApp.signIn(phone, "secret1");
        View settings = openSettings(activity).getView();
        assertEquals("用户" + phone, text(settings, R.id.setting_login));
        settings.findViewById(R.id.setting_logout).performClick();
        // Logout asks for confirmation first; the positive button confirms it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("未登录/点击登录", text(settings, R.id.setting_login));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout).getVisibility());
        assertFalse(UserManager.isLogin());

        // 设置页刷新时 token 已失效（501）
        TestApp.signIn(phone, "secret1");
        TestApp.post("/app/login/login", "userphone", phone, "password", "secret1");
        // A full stop and restart cycle makes the settings tab refresh and run into the stale
        // token.
        main.pause().stop().restart().resume();
        TestApp.waitFor(() -> "未登录/点击登录".equals(text(settings, R.id.setting_login)));
        assertFalse(UserManager.isLogin());
    }

    /**
     * Deletes the account from 其他设置 with an SMS code, checks the resend countdown and a wrong
     * code, then checks that the app restarts at the splash screen with no saved user and that the
     * server refuses the old login.
     */
    @Test
    public void accountIsDeletedWithTheSmsCodeAndTheAppRestarts() throws Exception {
        String phone = "13800000005";
        MainActivity activity = TestApp.launchAndAgree();
        TestApp.register(phone, "secret1");
        TestApp.signIn(phone, "secret1");
        openSettings(activity).getView().findViewById(R.id.setting_more).performClick();
        ActivityOtherSetting other = Robolectric.buildActivity(ActivityOtherSetting.class, started(ActivityOtherSetting.class)).setup().get();
        other.findViewById(R.id.option_cancellation).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        ActivityDeleteAccount delete = Robolectric.buildActivity(ActivityDeleteAccount.class, started(ActivityDeleteAccount.class)).setup().get();

        TextView getCode = delete.findViewById(R.id.delete_account_tv);
        getCode.performClick();
        awaitToast("验证码已发送");
        assertTrue(getCode.getText().toString().matches("\\d+秒后重新发送"));
        // While counting down the button cannot be clicked, so a second code cannot be asked for.
        assertFalse(getCode.isClickable());
        // Moves the main looper's clock forward 61 seconds, past the end of the countdown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        String code = TestApp.SERVER.lastSmsCode(phone);
        type(delete.getWindow().getDecorView(), R.id.delete_account_et, code.equals("111111") ? "222222" : "111111");
        delete.findViewById(R.id.delete_account_btn).performClick();
        awaitToast("验证码错误或已过期");
        // A wrong code leaves the user logged in.
        assertTrue(UserManager.isLogin());

        type(delete.getWindow().getDecorView(), R.id.delete_account_et, code);
        delete.findViewById(R.id.delete_account_btn).performClick();
        awaitToast("已注销");
        Intent splash = started(SplashActivity.class);
        // These flags clear the whole task, so the splash screen starts a fresh stack with nothing
        // under it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(delete.isFinishing());
        // Deletion also removes the locally stored user config rows.
        assertEquals(0, LitePal.count(UserConfigTable.class));
        // The server answers the deleted account's login with status 400.
        assertEquals(400, TestApp.post("/app/login/login", "userphone", phone, "password", "secret1").getInt("status"));
    }

    // ---------------- helpers (VipTest uses them too) ----------------

    /** Opens the settings tab and returns it. */
    static SettingFragment openSettings(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.BottomNav_WordList);
        // Gives the tab switch time to add and show the fragment before the fragments are
        // searched.
        TestApp.idle(300);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return (SettingFragment) f;
        }
        throw new AssertionError("no settings tab");
    }

    /** Taps the settings header and answers 是的, as a logged-out user does to reach the login screen. */
    static ActivityLogin openLogin(View settings) {
        // A logged-out user tapping the header is first asked whether to log in, so the dialog is
        // answered here.
        settings.findViewById(R.id.ll_user_container).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Robolectric does not run started activities, so the login activity is built from the
        // captured intent.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, started(ActivityLogin.class)).setup().get();
        TestApp.idle(100);
        return login;
    }

    /** Taps a button of the latest dialog (a platform or an AppCompat AlertDialog). */
    static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both dialog kinds are handled, because the app shows both; any other dialog type fails
        // the cast.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        TestApp.idle(100);
    }

    /** The next started activity of this class (others started before it are passed over); waits for it. */
    static Intent started(Class<? extends Activity> cls) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] found = new Intent[1];
        TestApp.waitFor(() -> {
            Intent intent;
            // Each intent read is removed from the queue, so intents passed over here cannot be
            // found by a later call.
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits until the login container holds a fragment of the given class, then idles so its view
     * is ready to use.
     */
    static <T extends Fragment> T shown(ActivityLogin login, Class<T> cls) {
        TestApp.waitFor(() -> cls.isInstance(login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container)));
        TestApp.idle(100);
        return cls.cast(login.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container));
    }

    static void awaitToast(String text) {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast after a match keeps the next awaitToast from matching a stale toast
        // with the same text.
        ShadowToast.reset();
    }

    private static boolean logged(String text) {
        // Looks for the text inside any message logged under the interceptor's tag.
        return ShadowLog.getLogsForTag(MLoggerInterceptor.TAG).stream().anyMatch(log -> log.msg.contains(text));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setText fills the field directly, without any key events.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
