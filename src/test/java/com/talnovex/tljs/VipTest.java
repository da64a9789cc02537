/*
 * Drives the membership flow end to end under Robolectric: each test launches the app through
 * TestApp, registers and signs in its own phone number against TestApp.SERVER, and taps real views
 * to check what an unpaid user is refused and what a paid user gets. Membership only changes
 * through the server's paid flag. becomeMember pushes that flag into the app by showing the
 * settings tab and cycling the main activity, then waits until UserManager.adIsRemove agrees.
 * Screens the app starts are built by hand from their start intents, because Robolectric records a
 * started activity but does not create it.
 */
package com.talnovex.tljs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.login.activity.ActivityLogin;
import com.talnovex.tljs.module.main.home.ActivityWordDetail;
import com.talnovex.tljs.module.main.home.ActivityWordList;
import com.talnovex.tljs.module.main.home.HomeFragment;
import com.talnovex.tljs.module.main.home.SecondFragment;
import com.talnovex.tljs.module.main.home.StartTaskFragment;
import com.talnovex.tljs.module.main.home.ThirdFragment;
import com.talnovex.tljs.module.pay.activity.MicroMsgPayEntryActivity;
import com.talnovex.tljs.module.search.activity.ActivitySearch;
import com.talnovex.tljs.module.setting.ActivityWebView;
import com.talnovex.tljs.module.setting.activity.ActivityOtherSetting;
import com.talnovex.tljs.module.setting.activity.ActivityTargetMaking;
import com.talnovex.tljs.module.vip.ActivityVip;
import com.talnovex.tljs.module.welcome.activity.SplashActivity;
import com.talnovex.tljs.module.welcome.bean.ADBean;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.talnovex.tljs.AccountTest.answer;
import static com.talnovex.tljs.AccountTest.awaitToast;
import static com.talnovex.tljs.AccountTest.openSettings;
import static com.talnovex.tljs.TestApp.register;
import static com.talnovex.tljs.TestApp.signIn;
import static com.talnovex.tljs.AccountTest.started;
import static com.talnovex.tljs.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Membership: the VIP screen, payment (which can't be had here) and the gates, unpaid and paid. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * These statics outlive a test in the same JVM. A leftover callback, a banner flag still true
     * or a splash-active flag would let the next test pass or wait on state it never produced; for
     * example, waitFor(() -> ADBean.BANNER) in the ad test would return at once.
     */
    @After
    public void resetStatics() {
        MicroMsgPayEntryActivity.wxCallback = null;
        ADBean.BANNER = false;
        BaseActivity.isSplashActivityActive = false;
    }

    /**
     * Checks the VIP entry before and after sign-in, then that both payment paths fail in this
     * environment. It also checks that a success result alone grants nothing: the screen only
     * switches to member once the server reports the user as paid.
     */
    @Test
    public void vipScreenShowsPricesPaymentAnswersUnpaidAndTheServerDecides() throws Exception {
        // Each test uses a different number, so accounts registered on the shared server never
        // collide.
        String phone = "13900000001";
        MainActivity activity = TestApp.launchAndAgree();
        View settings = openSettings(activity).getView();

        // 未登录：去登录
        settings.findViewById(R.id.setting_vip).performClick();
        // Signed out, ActivityVip finishes during its own setup and leaves a toast, so the next
        // screen started must be the login one.
        assertTrue(Robolectric.buildActivity(ActivityVip.class, started(ActivityVip.class)).setup().get().isFinishing());
        assertEquals("请先登录再进行该操作", ShadowToast.getTextOfLatestToast());
        started(ActivityLogin.class);

        // Once signed in, the same settings tap must open the VIP screen for real.
        register(phone, "secret1");
        signIn(phone, "secret1");
        settings.findViewById(R.id.setting_vip).performClick();
        ActivityVip vip = Robolectric.buildActivity(ActivityVip.class, started(ActivityVip.class)).setup().get();
        RadioGroup plans = vip.findViewById(R.id.vip_plan_group);
        // The plans come from the server asynchronously, so the group stays empty until the answer
        // arrives; exactly one plan is expected.
        TestApp.waitFor(() -> plans.getChildCount() == 1);
        assertEquals("永久会员  ￥30.00\n去除广告，解锁会员专享词库", ((RadioButton) plans.getChildAt(0)).getText().toString());

        // 支付宝 SDK：没有支付宝 app，也连不上它的服务器。SDK 拒绝开机 3 秒内的重复请求，
        // 而 Robolectric 的时钟从 0 开始，所以先让时钟走到真机上的样子
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // With the clock past the SDK's start-up window, the first payment option is tried and
        // must report failure, since there is no app or server to pay through.
        vip.findViewById(R.id.vip_pay).performClick();
        awaitToast("支付失败");
        // 微信 SDK：没有微信，调不起支付；回调已先设好
        vip.findViewById(R.id.vip_pay_wechat).performClick();
        // Selecting the WeChat option changes what the same pay button does.
        vip.findViewById(R.id.vip_pay).performClick();
        awaitToast("无法调起微信支付，请确认已安装微信");
        // The callback is set before the SDK is asked, so it stays set even though the launch
        // failed.
        assertNotNull(MicroMsgPayEntryActivity.wxCallback);

        // 微信的结果送到 .wxapi.WXPayEntryActivity；之后以服务器的会员状态为准
        Intent result = new Intent().setClassName(vip, vip.getPackageName() + ".wxapi.WXPayEntryActivity");
        // The manifest must declare .wxapi.WXPayEntryActivity as an alias whose target is
        // MicroMsgPayEntryActivity, or a result addressed to that name could not reach the app's
        // handler.
        ActivityInfo target = vip.getPackageManager().getActivityInfo(result.getComponent(), 0);
        assertEquals(MicroMsgPayEntryActivity.class.getName(), target.targetActivity);
        PayResp paid = new PayResp();
        // An errCode of 0 is the SDK's success code.
        paid.errCode = 0;
        // The result is delivered as the SDK would deliver it: to a fresh entry activity built
        // from the alias intent.
        Robolectric.buildActivity(MicroMsgPayEntryActivity.class, result).setup().get().onResp(paid);
        TestApp.idle(500);
        // The server still has the user unpaid, so a success code alone neither removes ads nor
        // hides the pay button.
        assertFalse(UserManager.adIsRemove());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_pay).getVisibility());

        // After the server flag is set, the same success result makes the screen pick up the
        // member state and switch to its paid layout.
        TestApp.SERVER.setPaid(phone, true);
        Robolectric.buildActivity(MicroMsgPayEntryActivity.class, result).setup().get().onResp(paid);
        TestApp.waitFor(() -> "您已是会员，感谢支持".equals(text(vip.getWindow().getDecorView(), R.id.vip_status)));
        assertEquals(View.GONE, vip.findViewById(R.id.vip_pay).getVisibility());
        // The whole payment-method section is gone, not just the pay button.
        assertFalse(TestApp.texts(vip.getWindow().getDecorView()).contains("支付方式"));
        assertTrue(UserManager.adIsRemove());
    }

    /**
     * Choosing a high-frequency target while unpaid asks for membership and keeps the old target
     * "K". Once the user has paid, "YH" is saved and the start button opens learning. After
     * membership lapses, the start button itself blocks the saved target.
     */
    @Test
    public void highFrequencyTargetsAndTheStartButtonAreForMembers() throws Exception {
        String phone = "13900000002";
        // Launch and agree are split here to keep the controller, which becomeMember needs to
        // cycle the main activity.
        ActivityController<? extends Activity> main = TestApp.launch();
        MainActivity activity = TestApp.agree((MainActivity) main.get());
        register(phone, "secret1");
        signIn(phone, "secret1");
        // Page 0 of the home pager holds the start card.
        StartTaskFragment start = homePage(activity, 0, StartTaskFragment.class);
        start.getView().findViewById(R.id.cardView_1).performClick();
        ActivityTargetMaking targets = Robolectric.buildActivity(ActivityTargetMaking.class, started(ActivityTargetMaking.class)).setup().get();

        // 未付费：高频词库要先开通会员
        pickTarget(targets, "考研高频词汇");
        // Confirming the membership dialog goes on to the VIP screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        started(ActivityVip.class);
        // The refused choice leaves the stored target unchanged.
        assertEquals("K", LitePal.findFirst(UserConfigTable.class).getTarget());

        // 付费后（由设置页从服务器刷新）可以选
        becomeMember(main, phone, true);
        pickTarget(targets, "考研高频词汇");
        // The new target is written asynchronously, hence the wait.
        TestApp.waitFor(() -> "YH".equals(LitePal.findFirst(UserConfigTable.class).getTarget()));
        // Going back to the home tab shows the start fragment again before its button is tapped.
        showTab(activity, R.id.BottomNav_Home);
        start.getView().findViewById(R.id.start_task).performClick();
        started(LearningActivity.class);

        // 会员失效后，开始按钮拦下 H 目标
        becomeMember(main, phone, false);
        showTab(activity, R.id.BottomNav_Home);
        start.getView().findViewById(R.id.start_task).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        started(ActivityVip.class);
    }

    /**
     * While unpaid, book row 5 and article row 4 are refused, and book row 1 opens with a locked
     * sentence slot. After paying, the same rows open their content and the sentence is shown.
     */
    @Test
    public void laterBooksArticlesAndSentencesAreForMembers() throws Exception {
        String phone = "13900000003";
        ActivityController<? extends Activity> main = TestApp.launch();
        MainActivity activity = TestApp.agree((MainActivity) main.get());
        register(phone, "secret1");
        signIn(phone, "secret1");
        // Pages 1 and 2 of the home pager hold the book and article lists. Both are looked up
        // before any click because homePage turns the pager each time it is called.
        RecyclerView books = homePage(activity, 1, SecondFragment.class).getView().findViewById(R.id.second_recyclerview);
        RecyclerView articles = homePage(activity, 2, ThirdFragment.class).getView().findViewById(R.id.third_recyclerview);

        // 未付费：第 4 条以后的书和文章要开通会员；例句第 2 条起只给会员
        row(books, 5).findViewById(R.id.book_item_layout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        started(ActivityVip.class);
        row(articles, 4).findViewById(R.id.book_item_layout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        started(ActivityVip.class);
        row(books, 1).findViewById(R.id.book_item_layout).performClick();
        // Row 1 is free, so it opens the word list; the first word's detail page then shows a
        // placeholder in the word_detail_22 slot.
        ActivityWordDetail detail = firstWord(started(ActivityWordList.class));
        assertEquals("本内容会员可见，点击开通", text(detail.getWindow().getDecorView(), R.id.word_detail_22));
        detail.findViewById(R.id.word_detail_22).performClick();
        started(ActivityVip.class);

        becomeMember(main, phone, true);
        row(books, 5).findViewById(R.id.book_item_layout).performClick();
        // The extras carry the names of the opened book and article, which shows that the refused
        // rows now open.
        assertEquals("考研精选介词短语（一）", started(ActivityWordList.class).getStringExtra("level"));
        row(articles, 4).findViewById(R.id.book_item_layout).performClick();
        assertEquals("词源故事", started(ActivityWebView.class).getStringExtra("title"));
        row(books, 1).findViewById(R.id.book_item_layout).performClick();
        detail = firstWord(started(ActivityWordList.class));
        // The placeholder is replaced by the sentence followed by its translation.
        assertEquals("He said he was ill, but nobody bought it. 他说自己病了，但没有人相信。",
                text(detail.getWindow().getDecorView(), R.id.word_detail_22));
    }

    /**
     * While unpaid, both cloud options toast a refusal. Once paid, restoring with nothing stored
     * toasts that there is no backup, and backing up shows a dialog.
     */
    @Test
    public void cloudBackupAndRestoreAreForMembers() throws Exception {
        String phone = "13900000004";
        ActivityController<? extends Activity> main = TestApp.launch();
        MainActivity activity = TestApp.agree((MainActivity) main.get());
        register(phone, "secret1");
        signIn(phone, "secret1");
        openSettings(activity).getView().findViewById(R.id.setting_more).performClick();
        ActivityOtherSetting other = Robolectric.buildActivity(ActivityOtherSetting.class, started(ActivityOtherSetting.class)).setup().get();
        other.findViewById(R.id.option_backups).performClick();
        // The refusal toast is shown synchronously on the click, so the latest toast can be read
        // at once.
        assertEquals("该功能仅限会员用户使用", ShadowToast.getTextOfLatestToast());
        other.findViewById(R.id.option_get_data).performClick();
        assertEquals("该功能仅限会员用户使用", ShadowToast.getTextOfLatestToast());

        becomeMember(main, phone, true);
        // Earlier toasts are cleared so the next check can only see the restore's answer.
        ShadowToast.reset();
        other.findViewById(R.id.option_get_data).performClick();
        awaitToast("暂无备份");
        other.findViewById(R.id.option_backups).performClick();
        // The backup dialog follows a server round trip, so the test waits until it is both
        // created and showing.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * While unpaid, a relaunch opens the splash and a word page gets a banner, and a page
     * destroyed before its banner request is answered must not break. Once paid, the splash
     * finishes itself, the following launch starts nothing, and a word page gets no banner.
     */
    @Test
    public void splashAndBannerAdsAreShownToNonMembersOnly() throws Exception {
        String phone = "13900000005";
        ActivityController<? extends Activity> main = TestApp.launch();
        MainActivity activity = TestApp.agree((MainActivity) main.get());
        register(phone, "secret1");
        signIn(phone, "secret1");
        // The banner flag was reset to false by the @After, so this waits for this run's own value
        // before the ad checks.
        TestApp.waitFor(() -> ADBean.BANNER);

        // 未付费：再次打开应用有开屏，搜索进入的单词页有横幅
        TestApp.launch();
        // A second launch while unpaid starts the splash, which stays open and shows its image.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started(SplashActivity.class)).setup().get();
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_image).getVisibility());
        // The banner view is added to the container once the server's ad arrives.
        ViewGroup banner = searchAndOpen(activity, "predict").get().findViewById(R.id.base_ad_banner_container);
        TestApp.waitFor(() -> banner.getChildCount() == 1);
        // A word page closed before its banner came loads none (the server holds its answers
        // while the test holds the server).
        synchronized (TestApp.SERVER) {
            // Holding the server's monitor stalls its replies, so this page is destroyed before
            // its banner request is answered; once the monitor is released, the idle lets the late
            // reply reach a destroyed page.
            searchAndOpen(activity, "predict").pause().stop().destroy();
        }
        TestApp.idle(1000);

        // 会员：开屏直接离开；下次启动不再打开；没有横幅
        becomeMember(main, phone, true);
        TestApp.launch();
        // After becoming a member, the launch stores VIP_PAY in the "config" preferences, and a
        // splash built afterwards finishes straight away.
        TestApp.waitFor(() -> activity.getSharedPreferences("config", 0).getBoolean("VIP_PAY", false));
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        // Pending starts are cleared so the next check only sees what the third launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TestApp.launch();
        TestApp.idle(1000);
        // With VIP_PAY stored, the launch starts no splash or any other screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ViewGroup none = searchAndOpen(activity, "predict").get().findViewById(R.id.base_ad_banner_container);
        TestApp.idle(1000);
        // Even after a second, no banner child is added.
        assertEquals(0, none.getChildCount());
    }

    // ---------------- helpers ----------------

    /** The server changes the paid flag (a test's own call); back on the main screen, the settings tab refreshes the user from the server. */
    private static void becomeMember(ActivityController<? extends Activity> main, String phone, boolean paid) {
        // The server is changed first; the app only learns of it when it refreshes.
        TestApp.SERVER.setPaid(phone, paid);
        openSettings((MainActivity) main.get());
        // Cycling the main activity through restart and resume brings the settings tab back to the
        // foreground, which is when it refreshes the user from the server.
        main.pause().stop().restart().resume();
        // The refresh is asynchronous, so this waits until the app's view of membership matches
        // paid, whichever way it changed.
        TestApp.waitFor(() -> UserManager.adIsRemove() == paid);
    }

    /**
     * Selects a bottom tab and idles 200 ms so the tab's fragment is attached before the caller
     * uses its views.
     */
    private static void showTab(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        TestApp.idle(200);
    }

    /**
     * Finds the HomeFragment, turns its pager to the page without animation, then returns the
     * first child fragment of type cls. The pager creates pages lazily, so children are searched
     * only after the idle. A page that never appears fails the test.
     */
    private static <T extends Fragment> T homePage(MainActivity activity, int page, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((ViewPager) f.getView().findViewById(R.id.home_view_pager)).setCurrentItem(page, false);
                TestApp.idle(300);
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(child)) return cls.cast(child);
                }
            }
        }
        throw new AssertionError("no home page " + cls.getSimpleName());
    }

    /** The row at this adapter position, laid out in a tall list. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the adapter bind the position. Measuring and laying out at 1000 by
        // 8000 gives room for many rows, so the holder exists without a real window.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, and
        // this line then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the target card with this name and confirms the target dialog. */
    private static void pickTarget(ActivityTargetMaking targets, String name) {
        // Lays out each position in turn and compares its name. Rows without a name view are
        // skipped. After the card tap, the latest dialog must be the target dialog with its
        // confirm button.
        RecyclerView list = targets.findViewById(R.id.target_recyclerview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            TextView title = item.findViewById(R.id.target_item_name);
            if (title != null && name.equals(title.getText().toString())) {
                item.findViewById(R.id.target_item_layout).performClick();
                TestApp.idle(200);
                ShadowDialog.getLatestDialog().findViewById(R.id.target_dialog_confirm).performClick();
                TestApp.idle(200);
                return;
            }
        }
        throw new AssertionError("no target " + name);
    }

    /** Opens the word list and taps its first word. */
    private static ActivityWordDetail firstWord(Intent wordList) {
        // Builds the word list from the intent the caller got, then taps its first row's layout,
        // which starts the detail screen built below.
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, wordList).setup().get();
        row(list.findViewById(R.id.word_list_recyclerview), 0).findViewById(R.id.data_dialog_recyclerview_layout).performClick();
        return Robolectric.buildActivity(ActivityWordDetail.class, started(ActivityWordDetail.class)).setup().get();
    }

    /** Searches a word from the home screen and opens the first result. */
    private static ActivityController<LearningActivity> searchAndOpen(MainActivity activity, String word) {
        // Typing into the field refreshes the result list. The first row opens LearningActivity,
        // and its controller is returned so a caller can drive its lifecycle, as the banner test
        // does.
        activity.findViewById(R.id.search).performClick();
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, started(ActivitySearch.class)).setup().get();
        ((EditText) search.findViewById(R.id.searching_edittext)).setText(word);
        row(search.findViewById(R.id.searching_recyclerView), 0).findViewById(R.id.searching_recyclerView_linearLayout).performClick();
        return Robolectric.buildActivity(LearningActivity.class, started(LearningActivity.class)).setup();
    }
}
