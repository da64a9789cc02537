package com.talnovex.tljs.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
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
import java.util.List;

import static com.talnovex.tljs.setting.SettingsTest.next;
import static com.talnovex.tljs.setting.SettingsTest.openFromSettings;
import static com.talnovex.tljs.setting.SettingsTest.press;
import static com.talnovex.tljs.setting.SettingsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Test
    public void logicSettingsPickSwitchRestoreAndSaveRebuildingTodaysTask() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.STUDY.toString());
        LitePal.deleteAll(TodayTaskTable.class);
        ActivityLogicSetting screen = openFromSettings(activity, R.id.setting_algorithm, ActivityLogicSetting.class);
        TestApp.waitFor(() -> screen.textview_review_times.getText().length() > 0);
        assertEquals("4次", screen.textview_review_times.getText().toString());
        assertEquals("已取消", screen.textview_review_5_interval.getText().toString());

        // 选择器打开时停在当前值，不动就确定不改变设置
        screen.findViewById(R.id.option_review_times).performClick();
        DialogModification times = (DialogModification) ShadowDialog.getLatestDialog();
        assertEquals(4, times.number_picker.getValue());
        times.number_picker.setValue(2);
        times.setting_module_dialog_confirm.performClick();
        assertEquals("2次", screen.textview_review_times.getText().toString());
        assertEquals("已取消", screen.textview_review_3_interval.getText().toString());
        screen.findViewById(R.id.option_review_2_interval).performClick();
        DialogModification second = (DialogModification) ShadowDialog.getLatestDialog();
        assertEquals(screen.intervalBeforeSecond, second.number_picker.getValue());
        second.number_picker.setValue(9);
        second.setting_module_dialog_confirm.performClick();
        assertEquals("9天", screen.textview_review_2_interval.getText().toString());

        // 未保存时返回要确认
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.texts(prompt.getWindow().getDecorView()).get(0).startsWith("您的修改尚未保存"));
        press(prompt, "取消");
        assertFalse(screen.isFinishing());

        // 恢复默认：四次复习，十个题型开关回到默认
        screen.findViewById(R.id.return_to_default).performClick();
        press(ShadowDialog.getLatestDialog(), "我知道了");
        assertEquals("4次", screen.textview_review_times.getText().toString());
        assertEquals("2天", screen.textview_review_2_interval.getText().toString());
        int[] switches = {R.id.switch_word_recall_ebbinghaus, R.id.switch_select_chinese_ebbinghaus, R.id.switch_select_word_ebbinghaus,
                R.id.switch_word_spell_ebbinghaus, R.id.switch_select_by_voice_ebbinghaus, R.id.switch_word_recall_learn,
                R.id.switch_select_chinese_learn, R.id.switch_select_word_learn, R.id.switch_word_spell_learn, R.id.switch_select_by_voice_learn};
        boolean[] defaults = {true, false, false, false, false, false, true, true, false, false};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(defaults[i], ((Switch) screen.findViewById(switches[i])).isChecked());
        }
        ((Switch) screen.findViewById(R.id.switch_word_spell_learn)).performClick();

        screen.findViewById(R.id.confirm_modification).performClick();
        press(ShadowDialog.getLatestDialog(), "确定");
        TestApp.waitFor(() -> "修改成功".equals(toast()));
        UserConfigTable config = LitePal.findFirst(UserConfigTable.class);
        assertEquals(4, config.getReviewTimes());
        assertTrue(config.getSpellInLearn());
        assertTrue(config.getSelectChineseInLearn());
        // 今日处于学习阶段：按新设置重建今日任务
        int left = LitePal.where("islearned = ? and level like ?", "0", "%" + config.getTarget() + "%").count(WordTable.class);
        assertEquals(Math.min(config.getDailyNum(), left), LitePal.count(TodayTaskTable.class));
        assertTrue(LitePal.count(TodayTaskTable.class) > 0);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void targetListDialogWheelsAndConfirm() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        TestApp.waitFor(() -> activity.findViewById(R.id.cardView_1) != null && activity.findViewById(R.id.cardView_1).isShown());
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.cardView_1).performClick();
        ActivityTargetMaking screen = Robolectric.buildActivity(ActivityTargetMaking.class, next(activity)).setup().get();
        RecyclerView list = screen.findViewById(R.id.target_recyclerview);
        TextView level = screen.findViewById(R.id.target_tv_level);
        level.performClick();
        assertEquals(screen.getColor(R.color.white), level.getCurrentTextColor());
        assertEquals(screen.getColor(R.color.gray), ((TextView) screen.findViewById(R.id.target_tv_entrance)).getCurrentTextColor());

        // 列表：每本书的单词数，当前目标（高考词汇）有标记
        int k = LitePal.where("level like ?", "%K%").count(WordTable.class);
        int b = LitePal.where("level like ?", "%B%").count(WordTable.class);
        assertEquals(String.valueOf(k), text(card(list, 1), R.id.target_item_num));
        assertTrue(card(list, 1).findViewById(R.id.target_item_chosen).getVisibility() == View.VISIBLE);
        assertTrue(card(list, 2).findViewById(R.id.target_item_chosen).getVisibility() == View.INVISIBLE);

        // 对话框：40 个/天起步，两个滚轮联动，耗时按每词每题型 5 秒
        card(list, 2).findViewById(R.id.target_item_layout).performClick();
        DialogTargetSetting dialog = (DialogTargetSetting) ShadowDialog.getLatestDialog();
        assertEquals("专升本词汇：" + b, dialog.target_dialog_head.getText().toString());
        int tail = 1 + 2 + 3 + 4;   // 默认四次复习的间隔
        int minutes = 40 * 5 * (2 * 4 + 2) / 60;   // 默认复习两种题型、学习两种题型
        assertEquals("当前学习算法下每天预计耗时：" + minutes + "min", dialog.estimated_time_consume.getText().toString());
        assertEquals("预计完成日期：" + LocalDate.now().plusDays((b + 39) / 40 + tail), dialog.estimated_accomplish_date.getText().toString());
        assertEquals(-1, dialog.target_dialog_link.getAnimation().getRepeatCount());
        int fewerDays = dialog.DateNumPicker.getSelectedItemPosition();
        dialog.dailyNumPicker.setSelectedItemPosition(1);
        assertEquals("当前学习算法下每天预计耗时：" + 20 * 5 * 10 / 60 + "min", dialog.estimated_time_consume.getText().toString());
        assertEquals("预计完成日期：" + LocalDate.now().plusDays((b + 19) / 20 + tail), dialog.estimated_accomplish_date.getText().toString());
        assertTrue(dialog.DateNumPicker.getSelectedItemPosition() > fewerDays);
        // 完成天数往回拨一格：每日数量随之变大
        dialog.DateNumPicker.setSelectedItemPosition(dialog.DateNumPicker.getSelectedItemPosition() - 1);
        assertTrue(dialog.dailyNumPicker.getSelectedItemPosition() > 1);
        dialog.dailyNumPicker.setSelectedItemPosition(1);

        // 配套书籍链接打开服务器给出的地址
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        dialog.target_dialog_link.performClick();
        TestApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(next(screen).getDataString().endsWith("/api_imgs/pdf/pdf.jpeg"));

        // 没有学习记录：直接设定，列表标记随之移到新目标
        dialog.target_dialog_confirm.performClick();
        TestApp.waitFor(() -> "设置成功".equals(toast()));
        TestApp.idle(100);
        UserConfigTable config = LitePal.findFirst(UserConfigTable.class);
        assertEquals("B", config.getTarget());
        assertEquals(20, config.getDailyNum());
        assertTrue(card(list, 2).findViewById(R.id.target_item_chosen).getVisibility() == View.VISIBLE);
        assertTrue(card(list, 1).findViewById(R.id.target_item_chosen).getVisibility() == View.INVISIBLE);

        // 有学习记录、选的是当前词库：保留进度并补足今日任务
        LearningDataTable learned = new LearningDataTable();
        learned.setWordId("1");
        learned.setLearnDate(LocalDate.now().minusDays(1).toString());
        learned.save();
        card(list, 2).findViewById(R.id.target_item_layout).performClick();
        DialogTargetSetting again = (DialogTargetSetting) ShadowDialog.getLatestDialog();
        again.target_dialog_confirm.performClick();
        Dialog keep = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.texts(keep.getWindow().getDecorView()).get(0).startsWith("当前词库中存在已学单词"));
        ShadowToast.reset();
        press(keep, "保留");
        TestApp.waitFor(() -> "设置成功".equals(toast()));
        assertEquals(1, LitePal.count(LearningDataTable.class));
        int left = LitePal.where("islearned = ? and level like ?", "0", "%B%").count(WordTable.class);
        assertEquals(Math.min(40, left), LitePal.count(TodayTaskTable.class));
        assertEquals(LearningProgressStageType.EBBINGHAUS_REVIEW.toString(), InternalDBHelper.getLearningProgressStage());

        // 换成别的词库并删除进度
        card(list, 1).findViewById(R.id.target_item_layout).performClick();
        ((DialogTargetSetting) ShadowDialog.getLatestDialog()).target_dialog_confirm.performClick();
        ShadowToast.reset();
        press(ShadowDialog.getLatestDialog(), "删除");
        TestApp.waitFor(() -> "设置成功".equals(toast()));
        assertEquals(0, LitePal.count(LearningDataTable.class));
        assertEquals("K", LitePal.findFirst(UserConfigTable.class).getTarget());

        // 高频词库对未付费用户关闭
        card(list, 4).findViewById(R.id.target_item_layout).performClick();
        ((DialogTargetSetting) ShadowDialog.getLatestDialog()).target_dialog_confirm.performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("当前目标为会员专享，是否开通会员？\n", TestApp.texts(vip.getWindow().getDecorView()).get(0));
        press(vip, "不了");
        assertEquals("K", LitePal.findFirst(UserConfigTable.class).getTarget());
    }

    @Test
    public void moreSettingsRows() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        SettingsTest.login();
        ActivityOtherSetting screen = openFromSettings(activity, R.id.setting_more, ActivityOtherSetting.class);
        TextView label = screen.findViewById(R.id.backup_time);
        TestApp.waitFor(() -> label.isShown() && "暂无云端备份".equals(label.getText().toString()));

        screen.findViewById(R.id.option_update).performClick();
        TestApp.waitFor(() -> "已是最新版本，无需更新".equals(toast()));
        TestApp.SERVER.setVersion(2023061600, "2.2.3", "新的词库");
        try {
            screen.findViewById(R.id.option_update).performClick();
            TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogUpdate);
            assertTrue(TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本：V 2.2.3"));
        } finally {
            TestApp.SERVER.setVersion(2023061515, "2.2.2", "修复已知问题");
        }

        screen.findViewById(R.id.option_contact_us).performClick();
        Intent chooser = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        screen.findViewById(R.id.option_remark_in_store).performClick();
        assertEquals("market://details?id=com.talnovex.tljs", next(screen).getDataString());

        screen.findViewById(R.id.option_clear_data).performClick();
        assertEquals("卸载重装即可", toast());

        screen.findViewById(R.id.option_cancellation).performClick();
        press(ShadowDialog.getLatestDialog(), "确定");
        assertEquals(ActivityDeleteAccount.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void privacyCentreRows() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityPrivacyCenter screen = openFromSettings(activity, R.id.privacy_center, ActivityPrivacyCenter.class);
        View ad = screen.findViewById(R.id.rav_turn_off_personal_ad);
        assertTrue(TestApp.texts(screen.getWindow().getDecorView()).contains("隐私中心"));
        assertEquals("已开启", TestApp.texts(ad).get(1));
        assertEquals("已开启", TestApp.texts(screen.findViewById(R.id.rav_local_permission)).get(1));
        assertEquals("未开启", TestApp.texts(screen.findViewById(R.id.rav_file_permission)).get(1));

        ad.performClick();
        press(ShadowDialog.getLatestDialog(), "关闭");
        assertEquals("未开启", TestApp.texts(ad).get(1));
        assertFalse(screen.getSharedPreferences("conf", 0).getBoolean("PERSONAL_AD", true));
        ad.performClick();
        Dialog open = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.texts(open.getWindow().getDecorView()).contains("是否确认打开？"));
        press(open, "开启");
        assertEquals("已开启", TestApp.texts(ad).get(1));

        screen.findViewById(R.id.rav_file_permission).performClick();
        Intent details = next(screen);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.talnovex.tljs", details.getDataString());
    }

    private static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestApp.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
