/*
 * Robolectric tests for app start-up: privacy consent and the first import of words, the update
 * offer with its APK download and install, the start-up thread's user refresh and ad-switch read
 * that decide whether the splash opens, the splash's image and its return after time in the
 * background, and the day/night switch stored in UserConfigTable. Static state that outlives a
 * test (AppCompatDelegate's activity registry, the splash flag, the ad flags, the default night
 * mode and the stub server's version) is reset both before and after each test. The helpers share
 * the "config" SharedPreferences and the application's queue of started activities, which
 * drainStarted() empties so that each check sees only new launches.
 */
package com.talnovex.tljs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.elnenex.backup.BackupUpload;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.search.activity.ActivitySearch;
import com.talnovex.tljs.module.share.ActivityShare;
import com.talnovex.tljs.module.welcome.activity.SplashActivity;
import com.talnovex.tljs.module.welcome.bean.ADBean;
import com.talnovex.tljs.module.welcome.dialog.DialogUpdate;
import com.talnovex.tljs.module.welcome.manager.ADSwitchManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up: first and later launches, the update offer, the ad switches, the splash and the top bar. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The application shared by all activities in a test; started activities queue on it, and
     * prefs() reads through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetStatics() throws Exception {
        // Activities that other tests left open would be recreated by a night-mode change too.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so it is opened by reflection before its collection is
        // cleared.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        BaseActivity.isSplashActivityActive = false;
        ADBean.BANNER = false;
        ADBean.SPLASH = false;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Puts back the version the stub server offers, which the update test raises.
        TestApp.SERVER.setVersion(2023061515, "2.2.2", "修复已知问题");
    }

    @Test
    public void firstLaunchDisagreeClosesAgreeImportsWithProgressAndStartsServices() throws Exception {
        Field client = BackupUpload.class.getDeclaredField("client");
        client.setAccessible(true);
        // Clearing the uploader's static client means a non-null client later can only come from
        // this launch.
        client.set(null, null);

        MainActivity declined = (MainActivity) TestApp.launch().get();
        // Declining finishes the activity before the uploader starts, so the client stays null.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_privacy_no).performClick();
        assertTrue(declined.isFinishing());
        assertNull(client.get(null));

        // Nothing was stored on decline, so the next launch asks for consent again.
        TestApp.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView progress = privacy.findViewById(R.id.confirm_privacy_yes_tv);
        privacy.findViewById(R.id.confirm_privacy_yes).performClick();
        // The yes button is disabled while the import runs, and its label shows the import
        // progress text.
        assertFalse(privacy.findViewById(R.id.confirm_privacy_yes).isEnabled());
        TestApp.waitFor(() -> !privacy.isShowing());
        assertEquals("初次使用，正在导入词库", progress.getText().toString());
        // The first import fills WordTable with the 60 words of the bundled word list.
        assertEquals(60, LitePal.count(WordTable.class));
        assertTrue(prefs().getBoolean("FIRST_CONFIRM_PRIVACY", false));
        // Analytics and the backup uploader start after consent. (Baidu stats starts once per
        // process, so only the uploader's client shows it here.)
        assertNotNull(client.get(null));
    }

    @Test
    public void laterLaunchOffersTheServersNewerVersionAndInstallsTheServedApk() throws Exception {
        firstLaunch();
        // A higher version code with name 2.2.3 makes the server's version newer than the app's.
        TestApp.SERVER.setVersion(2023061516, "2.2.3", "新增词根故事");
        MainActivity activity = (MainActivity) TestApp.launch().get();
        // The version check runs after launch, so the wait is on the update dialog becoming the
        // latest one.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogUpdate);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：V 2.2.3", ((TextView) update.findViewById(R.id.update_version_name)).getText().toString());
        assertEquals("新增词根故事", ((TextView) update.findViewById(R.id.update_version_content)).getText().toString());

        // Without the install permission the button first opens its settings page.
        drainStarted();
        update.findViewById(R.id.update_button).performClick();
        // Without permission to install packages, the button first opens the unknown-sources
        // settings page.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        // An installer activity with a VIEW filter for the APK type is registered so the install
        // intent has something to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);

        update.findViewById(R.id.update_button).performClick();
        // A one-element array lets the lambda keep the intent it pulled from the queue.
        Intent[] install = new Intent[1];
        TestApp.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download is saved under the external "apk" directory and named after the version
        // name, and its bytes must match the served file.
        File apk = new File(activity.getExternalFilesDir("apk"), "2.2.3.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/static/download/app.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void laterLaunchRefreshesTheUserReadsTheAdSwitchesAndOpensTheSplashOnlyForUnpaid() throws Exception {
        firstLaunch();
        // firstLaunch leaves VIP_PAY stored as false.
        assertFalse(prefs().getBoolean("VIP_PAY", true));
        TestApp.logIn("13800000101");
        ADSwitchManager.setADType(1);
        // Only the server knows the user is paid; the stored VIP_PAY still says unpaid.
        TestApp.SERVER.setPaid("13800000101", true);

        // Not paid when this launch starts: the splash opens at once.
        drainStarted();
        TestApp.launch();
        // The splash is started from the stored unpaid state, before the refresh runs.
        assertEquals(SplashActivity.class.getName(), started());
        // The start-up thread refreshes the user from the server, then reads the ad switches.
        TestApp.waitFor(() -> prefs().getBoolean("VIP_PAY", false));
        assertTrue(UserManager.adIsRemove());
        assertTrue(ADBean.BANNER);
        assertTrue(ADBean.SPLASH);
        assertEquals(0, ADSwitchManager.getADType());

        // Paid now: no splash, neither at once nor after the ad switches are read.
        drainStarted();
        // Clearing BANNER lets the wait below detect this launch's own read of the switches.
        ADBean.BANNER = false;
        TestApp.launch();
        TestApp.waitFor(() -> ADBean.BANNER);
        // An extra idle gives a splash started after the read time to be queued, so the null check
        // below is meaningful.
        TestApp.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A login elsewhere ends this one: the refresh logs out with the server's message.
        TestApp.post("/app/login/login", "userphone", "13800000101", "password", "secret1");
        TestApp.launch();
        TestApp.waitFor(() -> !UserManager.isLogin());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdReplyWithoutItsSwitchesIsTakenAsAFailedRead() throws Exception {
        // The ad reply lacks its data: as when the read fails, the start goes on to the VIP check.
        TestApp.reply("/ad", "{\"status\":200,\"msg\":\"ok\"}");
        try {
            firstLaunch();
            // VIP_PAY is still stored, so start-up went past the incomplete ad reply to the VIP
            // check.
            assertFalse(prefs().getBoolean("VIP_PAY", true));
        } finally {
            // Placed in finally so it runs even when the launch or assertion fails.
            HttpUtils.init();
        }
    }

    @Test
    public void splashShowsTheServersImageLeavesAndReturnsAfterFiveSecondsInTheBackground() throws Exception {
        firstLaunch();
        // Drops the intents from firstLaunch so the next one read is this launch's splash.
        drainStarted();
        ActivityController<? extends Activity> main = TestApp.launch();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        ImageView image = splash.get().findViewById(R.id.splash_image);
        Drawable logo = image.getDrawable();
        // The splash starts with a local image, and the wait is for a different bitmap from the
        // server to replace it.
        TestApp.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && image.getDrawable() != logo);
        // Within three idle seconds the splash finishes on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        drainStarted();

        // A short stay in the background opens nothing.
        main.pause().stop();
        // Pausing, stopping and trimming with UI_HIDDEN mark the app as sent to the background.
        main.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        main.restart().resume();
        // Coming straight back opens no splash.
        assertNull(shadowOf(app).getNextStartedActivity());

        main.pause().stop();
        main.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // 5.1 seconds in the background is past the five-second limit, so resuming starts the
        // splash again.
        TestApp.idle(5100);
        main.restart().resume();
        assertEquals(SplashActivity.class.getName(), started());
    }

    @Test
    public void topBarSwitchesDayAndNightAlsoAfterARestartAndOpensSearchAndShare() throws Exception {
        ActivityController<? extends Activity> first = TestApp.launch();
        MainActivity activity = TestApp.agree((MainActivity) first.get());
        // A new install stores day mode, and the top-bar icon shows day.
        assertFalse(LitePal.findFirst(UserConfigTable.class).getNightMode());
        assertEquals(R.drawable.day_mode, iconOf(activity));

        activity.findViewById(R.id.day_night_mode_switch).performClick();
        TestApp.idle(300);
        assertTrue(LitePal.findFirst(UserConfigTable.class).getNightMode());
        // One tap stores night mode, sets the global default to night and switches this activity's
        // configuration to night.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(R.drawable.night_mode, iconOf(activity));

        // Ended and started again, a new process with the system in day mode: the stored night shows.
        first.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        RuntimeEnvironment.setQualifiers("+notnight");
        app.onCreate();
        activity = (MainActivity) TestApp.launch().get();
        TestApp.idle(300);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(R.drawable.night_mode, iconOf(activity));

        // one tap back to day
        activity.findViewById(R.id.day_night_mode_switch).performClick();
        TestApp.idle(300);
        assertFalse(LitePal.findFirst(UserConfigTable.class).getNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_NO, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(R.drawable.day_mode, iconOf(activity));

        // Drains the queue so the search and share clicks can each be read as the next started
        // intent.
        drainStarted();
        activity.findViewById(R.id.search).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());
        // Building the search screen from its intent shows that it opens without finishing itself.
        assertFalse(Robolectric.buildActivity(ActivitySearch.class, search).setup().get().isFinishing());

        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(ActivityShare.class, share).setup().get().isFinishing());
    }

    private static int iconOf(Activity activity) {
        // The shadow records the resource a drawable was inflated from, which tells the day icon
        // from the night icon.
        return shadowOf(((ImageView) activity.findViewById(R.id.day_night_mode_switch)).getDrawable()).getCreatedFromResId();
    }

    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, so callers can compare with a class name
        // directly.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private SharedPreferences prefs() {
        // The "config" file holds FIRST_CONFIRM_PRIVACY and VIP_PAY, the keys these tests check.
        return app.getSharedPreferences("config", Activity.MODE_PRIVATE);
    }

    private void drainStarted() {
        // Pops queued intents until none are left; the loop has no body because the call does the
        // work.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    /** The first launch with consent, until its start-up thread has stored VIP_PAY; then the app is closed. */
    private void firstLaunch() throws Exception {
        ActivityController<? extends Activity> first = TestApp.launch();
        TestApp.agree((MainActivity) first.get());
        // VIP_PAY is written late in start-up, so waiting for it keeps this launch's thread from
        // overlapping the test's next launch.
        TestApp.waitFor(() -> prefs().contains("VIP_PAY"));
        first.pause().stop().destroy();
    }
}
