/*
 * Robolectric tests of MainActivity's settings tab: the logged-out header and the rows opening
 * their screens, the logged-in header with member mark and logout, and logout when another login
 * replaces the token. Each test launches with the agreement accepted, shows the tab through the
 * bottom bar, taps a view and reads the started intent with next(). Screens are then built by hand
 * from that intent, since Robolectric only records starts. The static helpers are shared with
 * SettingScreensTest; dialog buttons are pressed by their text and then the main looper is idled.
 */
package com.talnovex.tljs.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.tljs.R;
import com.talnovex.tljs.TestApp;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.login.activity.ActivityLogin;
import com.talnovex.tljs.module.main.setting.SettingFragment;
import com.talnovex.tljs.module.setting.ActivityWebView;
import com.talnovex.tljs.module.vip.ActivityVip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Without a login, the header must ask first and then start ActivityLogin. Each info row opens
     * ActivityWebView on its URL, the VIP row opens ActivityVip, and the book row opens the
     * server's link.
     */
    @Test
    public void loggedOutHeaderAsksThenOpensLoginAndEachRowOpensItsScreen() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        SettingFragment settings = openSettings(activity);
        View tab = settings.getView();
        assertTrue(TestApp.texts(tab).contains("未登录/点击登录"));
        assertFalse(tab.findViewById(R.id.setting_logout).isShown());

        // Cleared so next() returns the login intent, not one left from launch.
        shadowOf(activity).clearNextStartedActivities();
        tab.findViewById(R.id.ll_user_container).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The header tap must open the explanation dialog first; pressing 是的 then starts login.
        assertTrue(message(ask).startsWith("由于本应用规模小"));
        press(ask, "是的");
        assertEquals(ActivityLogin.class.getName(), next(activity).getComponent().getClassName());

        int[] rows = {R.id.setting_readme, R.id.setting_skill, R.id.setting_agreement, R.id.setting_privacy};
        String[] titles = {"开发者致用户的一封信", "常见问题及解决办法", "用户使用协议", "隐私政策"};
        // The first two pages come from the test server's port; the last two are assets packaged
        // with the app.
        String base = "http://127.0.0.1:" + TestApp.SERVER.port();
        String[] urls = {base + "/protocol/readme.html", base + "/protocol/features.html",
                "file:///android_asset/protocol.html", "file:///android_asset/privacy.html"};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            // Each row's intent is built into an ActivityWebView. The test checks the page title
            // among its texts and the URL the WebView loaded last.
            Activity page = Robolectric.buildActivity(ActivityWebView.class, next(activity)).setup().get();
            assertTrue(TestApp.texts(page.getWindow().getDecorView()).contains(titles[i]));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }

        // 学习算法、其他设置、隐私中心三行见 SettingScreensTest
        tab.findViewById(R.id.setting_vip).performClick();
        // A logged-out user still has the VIP row, and it starts ActivityVip.
        assertEquals(ActivityVip.class.getName(), next(activity).getComponent().getClassName());

        // 配套书籍：打开服务器 /splash 给出的地址
        addBrowser();
        tab.findViewById(R.id.setting_book).performClick();
        // The address comes from the server, so the start is awaited rather than read at once.
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(base + "/api_imgs/pdf/pdf.jpeg", next(activity).getDataString());
        // Left before the answer comes, the tab opens nothing.
        tab.findViewById(R.id.setting_book).performClick();
        // commitNow removes the fragment synchronously, before the looper can deliver the reply.
        // The 1 s idle then lets the reply arrive, and nothing may start.
        activity.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        TestApp.idle(1000);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * A paid user's header must show the phone with the member mark and hide the VIP row. Logout
     * asks first, and confirming restores the logged-out layout.
     */
    @Test
    public void loggedInHeaderShowsThePhoneAndMemberMarkFromTheServerAndLogsOutOnConfirm() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        String phone = login();
        // Paid is set on the server before the tab opens, so the header's fetch already sees the
        // member flag.
        TestApp.SERVER.setPaid(phone, true);
        View tab = openSettings(activity).getView();
        TestApp.waitFor(() -> TestApp.texts(tab).contains("用户" + phone + "（会员）"));
        assertFalse(tab.findViewById(R.id.setting_vip).isShown());
        View logout = tab.findViewById(R.id.setting_logout);
        assertTrue(logout.isShown());

        // While logged in, the header is not clickable, so it cannot start login.
        assertFalse(tab.findViewById(R.id.ll_user_container).isClickable());

        logout.performClick();
        // Cancelling the logout prompt must keep the login.
        press(ShadowDialog.getLatestDialog(), "取消");
        assertTrue(UserManager.isLogin());
        logout.performClick();
        press(ShadowDialog.getLatestDialog(), "确定");
        assertFalse(UserManager.isLogin());
        assertTrue(TestApp.texts(tab).contains("未登录/点击登录"));
        assertFalse(logout.isShown());
        assertTrue(tab.findViewById(R.id.ll_user_container).isClickable());
        assertTrue(tab.findViewById(R.id.setting_vip).isShown());
    }

    /**
     * After a second login for the same phone on the server, opening the tab must log the app out
     * with the expired-login toast.
     */
    @Test
    public void aTokenReplacedByAnotherLoginLogsOutWhenTheTabOpens() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        String phone = login();
        // Logs in again directly on the server, so the token the app holds is replaced.
        TestApp.post("/app/login/login", "userphone", phone, "password", TestApp.PASSWORD);
        View tab = openSettings(activity).getView();
        TestApp.waitFor(() -> !UserManager.isLogin());
        // Idles briefly so the toast posted with the logout is shown before it is read.
        TestApp.idle(200);
        assertEquals("登录已失效，请重新登录", toast());
        assertTrue(TestApp.texts(tab).contains("未登录/点击登录"));
        assertFalse(tab.findViewById(R.id.setting_logout).isShown());
    }

    /** Shows the settings tab as the bottom bar does. */
    static SettingFragment openSettings(MainActivity activity) {
        // The item with id BottomNav_WordList is the one that brings up SettingFragment here; the
        // 300 ms idle lets that transaction finish before the search.
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigationView);
        nav.setSelectedItemId(R.id.BottomNav_WordList);
        TestApp.idle(300);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a visible SettingFragment counts, so one that is added but hidden is skipped.
            if (f instanceof SettingFragment && f.isVisible()) {
                return (SettingFragment) f;
            }
        }
        throw new AssertionError("settings tab not shown");
    }

    /** Taps a row of the settings tab and builds the screen it starts. */
    static <T extends Activity> T openFromSettings(MainActivity activity, int row, Class<T> cls) throws Exception {
        View tab = openSettings(activity).getView();
        // Cleared so the intent read next is the one this row started.
        shadowOf(activity).clearNextStartedActivities();
        tab.findViewById(row).performClick();
        Intent intent = next(activity);
        // Checking the class name first makes a wrong row fail with a clear mismatch before the
        // screen is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets http links resolve, as a browser would. */
    static void addBrowser() {
        // Registers an activity for ACTION_VIEW with the default category and the http scheme in
        // the shadow package manager, so http view intents resolve.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** A dialog's first text: its message. */
    static String message(Dialog dialog) {
        // Takes the first text in the dialog window, which these tests treat as the message shown
        // above the buttons.
        return TestApp.texts(dialog.getWindow().getDecorView()).get(0);
    }

    /** Presses a dialog button; the press arrives through the main looper. */
    static void press(Dialog dialog, String text) {
        TestApp.clickText(dialog.getWindow().getDecorView(), text);
        // Idling runs the work the click posted, so callers can check its results right away.
        ShadowLooper.idleMainLooper();
    }

    /** The latest toast's text, plain or in the app's image layout. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's image toast keeps its text in toast_text. A plain toast has no such view, so
        // its text comes from ShadowToast instead.
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start; none fails with "nothing started".
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        return intent;
    }

    /** A new user, registered and logged in on the server stand-in and kept as the app's login does. */
    static String login() throws Exception {
        // nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998:
        // always 8 digits, making an 11-digit number. For example, 12345 gives 13910012345, a new
        // random user for each call.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        TestApp.logIn(phone);
        return phone;
    }
}
