/*
 * Robolectric tests that open the settings sub-screens from a freshly launched MainActivity: the
 * learning-algorithm screen, the target (word book) screen, more settings and the privacy centre.
 * Each test changes views and dialogs, then checks labels, toasts, started intents and LitePal
 * rows. Screens are reached through openFromSettings and the other helpers statically imported
 * from SettingsTest. Dialogs are read with ShadowDialog.getLatestDialog, so each check must follow
 * the tap that opened its dialog. waitForToast clears ShadowToast after a match, so a later wait
 * cannot be satisfied by an earlier toast.
 */
package com.talnovex.tljs.setting;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.TestApp;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.TodayTaskTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;
import com.talnovex.tljs.module.setting.activity.ActivityDeleteAccount;
import com.talnovex.tljs.module.setting.activity.ActivityLogicSetting;
import com.talnovex.tljs.module.setting.activity.ActivityOtherSetting;
import com.talnovex.tljs.module.setting.activity.ActivityPrivacyCenter;
import com.talnovex.tljs.module.setting.activity.ActivityTargetMaking;
import com.talnovex.tljs.module.setting.dialog.DialogModification;
import com.talnovex.tljs.module.setting.dialog.DialogTargetSetting;
import com.talnovex.tljs.module.welcome.dialog.DialogUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static com.talnovex.tljs.setting.SettingsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * Changes the review count, backs out with unsaved changes, restores defaults, turns on one
     * switch, then saves and checks that today's task is rebuilt.
     */
    @Test
    public void logicSettingsPickSwitchRestoreAndSaveRebuildingTodaysTask() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        // Setting today's stage to STUDY and emptying TodayTaskTable means the task count checked
        // after saving can only come from the save rebuilding it.
        InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.STUDY.toString());
        LitePal.deleteAll(TodayTaskTable.class);
        ActivityLogicSetting screen = openFromSettings(activity, R.id.setting_algorithm, ActivityLogicSetting.class);
        // Polls until the review-count label has text, so the assertion below does not race the
        // label being filled.
        TestApp.waitFor(() -> screen.textview_review_times.getText().length() > 0);
        assertEquals("4次", screen.textview_review_times.getText().toString());

        // 选择器打开时停在当前值
        tap(screen, R.id.option_review_times);
        // The tap above opened this picker, so it is the latest dialog; the cast fails if the tap
        // opened something else.
        DialogModification times = (DialogModification) ShadowDialog.getLatestDialog();
        assertEquals(4, times.number_picker.getValue());
        // Lowering the review count from 4 to 2 must mark the third interval as cancelled on the
        // screen, before anything is saved.
        times.number_picker.setValue(2);
        times.setting_module_dialog_confirm.performClick();
        assertEquals("已取消", screen.textview_review_3_interval.getText().toString());
        tap(screen, R.id.option_review_2_interval);
        assertEquals(2, ((DialogModification) ShadowDialog.getLatestDialog()).number_picker.getValue());

        // 未保存时返回要确认
        back(screen);
        // back() calls onKeyDown directly, so the screen's own unsaved-changes check runs;
        // pressing 取消 must leave the screen open.
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("您的修改尚未保存"));
        press(ShadowDialog.getLatestDialog(), "取消");
        assertFalse(screen.isFinishing());

        // 恢复默认：四次复习，十个题型开关回到默认
        tap(screen, R.id.return_to_default);
        press(ShadowDialog.getLatestDialog(), "我知道了");
        assertEquals("4次", screen.textview_review_times.getText().toString());
        // The two arrays pair up by index: the first five switches are the ebbinghaus (review)
        // ones, the last five the learn ones. So index 0 (recall in review) and indexes 6 and 7
        // (select-Chinese and select-word in learn) are the only ones on by default.
        int[] switches = {R.id.switch_word_recall_ebbinghaus, R.id.switch_select_chinese_ebbinghaus, R.id.switch_select_word_ebbinghaus,
                R.id.switch_word_spell_ebbinghaus, R.id.switch_select_by_voice_ebbinghaus, R.id.switch_word_recall_learn,
                R.id.switch_select_chinese_learn, R.id.switch_select_word_learn, R.id.switch_word_spell_learn, R.id.switch_select_by_voice_learn};
        boolean[] defaults = {true, false, false, false, false, false, true, true, false, false};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(defaults[i], ((Switch) screen.findViewById(switches[i])).isChecked());
        }
        ((Switch) screen.findViewById(R.id.switch_word_spell_learn)).performClick();

        // Spell-in-learn was turned on just above. Confirming with 确定 saves it, and the test waits
        // for the success toast before reading UserConfigTable.
        tap(screen, R.id.confirm_modification);
        press(ShadowDialog.getLatestDialog(), "确定");
        waitForToast("修改成功");
        assertTrue(LitePal.findFirst(UserConfigTable.class).getSpellInLearn());
        // 今日处于学习阶段：重建今日任务（默认目标 K，每天 50 个）
        int left = LitePal.where("islearned = ? and level like ?", "0", "%K%").count(WordTable.class);
        // Today's task holds at most 50 unlearned K words. With 30 left the count is 30; with 800
        // left it is 50.
        assertEquals(Math.min(50, left), LitePal.count(TodayTaskTable.class));
        // Once the changes are saved, back finishes the screen without a prompt.
        back(screen);
        assertTrue(screen.isFinishing());
    }

    /**
     * Walks the target list: card marks, the settings dialog's wheels and estimates, the link, and
     * confirming with and without learning records, plus the member-only book.
     */
    @Test
    public void targetListDialogWheelsAndConfirm() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        TestApp.waitFor(() -> activity.findViewById(R.id.cardView_1) != null && activity.findViewById(R.id.cardView_1).isShown());
        // Clearing earlier starts makes next() return the intent started by this card tap.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.cardView_1).performClick();
        // Robolectric only records the started intent, so the target screen is built by hand from
        // it.
        ActivityTargetMaking screen = Robolectric.buildActivity(ActivityTargetMaking.class, next(activity)).setup().get();
        RecyclerView list = screen.findViewById(R.id.target_recyclerview);
        TextView level = screen.findViewById(R.id.target_tv_level);
        level.performClick();
        // Tapping the level label must turn its text white.
        assertEquals(screen.getColor(R.color.white), level.getCurrentTextColor());

        // 每本书的单词数；当前目标（高考词汇）有标记
        int b = LitePal.where("level like ?", "%B%").count(WordTable.class);
        // Cards used below: 1 is the K book (the current target, so marked), 2 is the B book, and
        // 4 is the member-only one. b feeds the B dialog's header and finish date.
        assertEquals(String.valueOf(LitePal.where("level like ?", "%K%").count(WordTable.class)),
                ((TextView) card(list, 1).findViewById(R.id.target_item_num)).getText().toString());
        assertTrue(chosen(list, 1) && !chosen(list, 2));

        // 40 个/天起步，滚轮联动，耗时按每词每题型 5 秒（默认复习、学习各两种题型）
        DialogTargetSetting dialog = open(list, 2);
        assertEquals("专升本词汇：" + b, dialog.target_dialog_head.getText().toString());
        // tail = 10 extra days added to the finish date after the days of new words.
        int tail = 1 + 2 + 3 + 4;
        // Integer arithmetic: 40 × 5 × 10 / 60 = 2000 / 60 = 33, so the label reads 33min.
        assertEquals("当前学习算法下每天预计耗时：" + 40 * 5 * 10 / 60 + "min", dialog.estimated_time_consume.getText().toString());
        // A repeat count of -1 is Animation.INFINITE, so the link's animation never stops on its
        // own.
        assertEquals(-1, dialog.target_dialog_link.getAnimation().getRepeatCount());
        int days = dialog.DateNumPicker.getSelectedItemPosition();
        dialog.dailyNumPicker.setSelectedItemPosition(1);
        // After the daily wheel moves to position 1 (20 a day): 20 × 5 × 10 / 60 = 1000 / 60 =
        // 16min.
        assertEquals("当前学习算法下每天预计耗时：" + 20 * 5 * 10 / 60 + "min", dialog.estimated_time_consume.getText().toString());
        // (b + 19) / 20 rounds up. For example, b = 2101 gives 106 days of new words, plus 10, so
        // the finish date is today + 116.
        assertEquals("预计完成日期：" + LocalDate.now().plusDays((b + 19) / 20 + tail), dialog.estimated_accomplish_date.getText().toString());
        dialog.DateNumPicker.setSelectedItemPosition(days);
        assertTrue(dialog.dailyNumPicker.getSelectedItemPosition() > 1);
        dialog.dailyNumPicker.setSelectedItemPosition(1);

        // Without an activity that accepts http view intents, no start would be recorded for the
        // link.
        addBrowser();
        dialog.target_dialog_link.performClick();
        // The link's address comes back from the server first, so the test waits for the start
        // instead of reading it at once.
        TestApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(next(screen).getDataString().endsWith("/api_imgs/pdf/pdf.jpeg"));

        // 没有学习记录：直接设定，标记移到新目标
        dialog.target_dialog_confirm.performClick();
        waitForToast("设置成功");
        UserConfigTable config = LitePal.findFirst(UserConfigTable.class);
        // Target and daily count concatenated: "B" plus 20 gives "B20".
        assertEquals("B20", config.getTarget() + config.getDailyNum());
        assertTrue(chosen(list, 2) && !chosen(list, 1));

        // 有学习记录、仍选当前词库：保留进度，补足今日任务
        LearningDataTable learned = new LearningDataTable();
        // A learning record from yesterday gives the app progress to ask about when the target is
        // confirmed again.
        learned.setLearnDate(LocalDate.now().minusDays(1).toString());
        learned.save();
        // A freshly opened dialog starts at 40 a day again, which is why the task count below is
        // compared with 40, not 20.
        open(list, 2).target_dialog_confirm.performClick();
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("当前词库中存在已学单词"));
        press(ShadowDialog.getLatestDialog(), "保留");
        waitForToast("设置成功");
        int left = LitePal.where("islearned = ? and level like ?", "0", "%B%").count(WordTable.class);
        // Keeping progress refills today's task to min(40, unlearned B words).
        assertEquals(Math.min(40, left), LitePal.count(TodayTaskTable.class));
        assertEquals(LearningProgressStageType.EBBINGHAUS_REVIEW.toString(), InternalDBHelper.getLearningProgressStage());

        // 换词库并删除进度
        open(list, 1).target_dialog_confirm.performClick();
        press(ShadowDialog.getLatestDialog(), "删除");
        waitForToast("设置成功");
        assertEquals(0, LitePal.count(LearningDataTable.class));

        // 高频词库对未付费用户关闭
        open(list, 4).target_dialog_confirm.performClick();
        // The member prompt's message ends with a newline, and the comparison includes it.
        assertEquals("当前目标为会员专享，是否开通会员？\n", message(ShadowDialog.getLatestDialog()));
        press(ShadowDialog.getLatestDialog(), "不了");
        // Refusing membership leaves the target as K, where the previous step put it.
        assertEquals("K", LitePal.findFirst(UserConfigTable.class).getTarget());
    }

    /**
     * Checks the more-settings rows for a logged-in user: backup label, update check, contact,
     * store rating, clear data and account cancellation.
     */
    @Test
    public void moreSettingsRows() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        login();
        ActivityOtherSetting screen = openFromSettings(activity, R.id.setting_more, ActivityOtherSetting.class);
        TextView label = screen.findViewById(R.id.backup_time);
        // The backup label is filled after the screen is built, so the test waits for it to be
        // shown with the no-backup text.
        TestApp.waitFor(() -> label.isShown() && "暂无云端备份".equals(label.getText().toString()));

        tap(screen, R.id.option_update);
        waitForToast("已是最新版本，无需更新");
        // TestApp.SERVER is shared by the tests, so the newer version is put back to the 2.2.2
        // values in finally, even if the assertion fails.
        TestApp.SERVER.setVersion(2023061600, "2.2.3", "新的词库");
        try {
            tap(screen, R.id.option_update);
            TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogUpdate);
            assertEquals("发现新版本：V 2.2.3", message(ShadowDialog.getLatestDialog()));
        } finally {
            TestApp.SERVER.setVersion(2023061515, "2.2.2", "修复已知问题");
        }

        tap(screen, R.id.option_contact_us);
        // The contact row starts a chooser; the mail intent itself sits in its EXTRA_INTENT, as
        // Intent.createChooser stores it.
        Intent mail = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        tap(screen, R.id.option_remark_in_store);
        assertEquals("market://details?id=com.talnovex.tljs", next(screen).getDataString());

        tap(screen, R.id.option_clear_data);
        // Read at once with no wait, so this toast must appear within the click itself.
        assertEquals("卸载重装即可", toast());

        tap(screen, R.id.option_cancellation);
        press(ShadowDialog.getLatestDialog(), "确定");
        assertEquals(ActivityDeleteAccount.class.getName(), next(screen).getComponent().getClassName());
    }

    /**
     * Checks the privacy centre's status rows against granted and denied permissions, the
     * personal-ad switch and its stored preference, and the file-permission link.
     */
    @Test
    public void privacyCentreRows() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        // Permissions are set before the screen is built, so the location row reads 已开启 and the
        // file row 未开启.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityPrivacyCenter screen = openFromSettings(activity, R.id.privacy_center, ActivityPrivacyCenter.class);
        View ad = screen.findViewById(R.id.rav_turn_off_personal_ad);
        assertTrue(TestApp.texts(screen.getWindow().getDecorView()).contains("隐私中心"));
        assertEquals("已开启", desc(ad));
        assertEquals("已开启", desc(screen.findViewById(R.id.rav_local_permission)));
        assertEquals("未开启", desc(screen.findViewById(R.id.rav_file_permission)));

        ad.performClick();
        press(ShadowDialog.getLatestDialog(), "关闭");
        assertEquals("未开启", desc(ad));
        // The default passed to getBoolean is true, so the check passes only if the row actually
        // stored false under PERSONAL_AD in "conf".
        assertFalse(screen.getSharedPreferences("conf", 0).getBoolean("PERSONAL_AD", true));
        ad.performClick();
        // Turning the ad row back on asks for confirmation before changing it.
        assertEquals("是否确认打开？", message(ShadowDialog.getLatestDialog()));
        press(ShadowDialog.getLatestDialog(), "开启");
        assertEquals("已开启", desc(ad));

        tap(screen, R.id.rav_file_permission);
        // The file-permission row opens the app's own settings page, addressed by a package: URI.
        assertEquals("package:com.talnovex.tljs", next(screen).getDataString());
    }

    /**
     * Returns the row's second text (index 1), which the tests compare with 已开启 or 未开启.
     */
    private static String desc(View row) {
        return TestApp.texts(row).get(1);
    }

    /**
     * Calling onKeyDown directly runs the screen's back handling, including the unsaved-changes
     * prompt, without dispatching a real key event.
     */
    private static void back(ActivityLogicSetting screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Scrolls to the position and idles 100 ms so the holder is laid out.
     * findViewHolderForAdapterPosition returns null otherwise, which would throw here.
     */
    private static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestApp.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A card counts as the current target only when its chosen mark is VISIBLE.
     */
    private static boolean chosen(RecyclerView list, int position) {
        return card(list, position).findViewById(R.id.target_item_chosen).getVisibility() == View.VISIBLE;
    }

    /**
     * Taps the card body and returns the latest dialog. The cast fails if the tap opened a dialog
     * of another type.
     */
    private static DialogTargetSetting open(RecyclerView list, int position) {
        card(list, position).findViewById(R.id.target_item_layout).performClick();
        return (DialogTargetSetting) ShadowDialog.getLatestDialog();
    }

    /**
     * Resetting ShadowToast after the match means the next wait cannot be satisfied by this same
     * toast.
     */
    private static void waitForToast(String text) {
        TestApp.waitFor(() -> text.equals(toast()));
        ShadowToast.reset();
    }
}
