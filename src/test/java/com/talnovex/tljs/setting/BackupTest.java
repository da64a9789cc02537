package com.talnovex.tljs.setting;

import android.app.Dialog;
import android.content.ContentValues;
import android.widget.TextView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.TestApp;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.setting.activity.ActivityOtherSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talnovex.tljs.setting.SettingsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Test
    public void backupAndRestoreStayClosedToGuestsAndToUsersWhoHaveNotPaid() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        ActivityOtherSetting guest = openFromSettings(activity, R.id.setting_more, ActivityOtherSetting.class);
        tap(guest, R.id.option_backups);
        assertEquals("请先登录再进行该操作", toast());
        ShadowToast.reset();
        tap(guest, R.id.option_get_data);
        assertEquals("请先登录再进行该操作", toast());

        login();
        ActivityOtherSetting user = openFromSettings(activity, R.id.setting_more, ActivityOtherSetting.class);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(user, R.id.option_backups);
        assertEquals("该功能仅限会员用户使用", toast());
        ShadowToast.reset();
        tap(user, R.id.option_get_data);
        assertEquals("该功能仅限会员用户使用", toast());
        TestApp.idle(300);
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPaidUserBacksUpToTheServerAndRestoresFromIt() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        String phone = login();
        TestApp.SERVER.setPaid(phone, true);
        openSettings(activity);
        TestApp.waitFor(UserManager::adIsRemove);
        ActivityOtherSetting screen = openFromSettings(activity, R.id.setting_more, ActivityOtherSetting.class);
        TextView label = screen.findViewById(R.id.backup_time);
        TestApp.waitFor(() -> "暂无云端备份".equals(label.getText().toString()));

        // 云端没有备份：确认后上传、登记，标签显示备份时间
        tap(screen, R.id.option_backups);
        Dialog confirm = waitForDialog("备份操作将会覆盖云端备份数据，是否继续？");
        press(confirm, "是");
        TestApp.waitFor(() -> label.getText().toString().startsWith("备份时间: "));
        assertEquals("备份成功", toast());

        tap(screen, R.id.option_backups);
        TestApp.waitFor(() -> "备份数据已是最新版本，无需备份".equals(toast()));
        tap(screen, R.id.option_get_data);
        TestApp.waitFor(() -> "数据已是最新版本，无需恢复".equals(toast()));

        // 本地改动后恢复：下载云端文件替换数据库
        ContentValues values = new ContentValues();
        values.put("dailynum", 77);
        LitePal.updateAll(UserConfigTable.class, values);
        tap(screen, R.id.option_get_data);
        Dialog restore = waitForDialog("恢复操作将会覆盖本地数据，是否继续？");
        press(restore, "是");
        waitForDialog("恢复完毕, 请在回到桌面后重启APP");
        assertEquals(50, LitePal.findFirst(UserConfigTable.class).getDailyNum());

        // 云端备份的数据库版本比本地新：拒绝恢复
        String uid = UserManager.user().getUserId();
        TestApp.post("/app/backup/add", "uid", uid, "path", "http://127.0.0.1/none.db", "source", "1",
                "file_md5", "0", "db_version", String.valueOf(LitePal.getDatabase().getVersion() + 1));
        tap(screen, R.id.option_get_data);
        TestApp.waitFor(() -> "备份版本不兼容，请更新APP版本后进行该操作".equals(toast()));

        // 网络失败：提示后关闭加载框
        TestApp.SERVER.setDown(true);
        try {
            for (int option : new int[]{R.id.option_backups, R.id.option_get_data}) {
                ShadowToast.reset();
                tap(screen, option);
                Dialog loading = ShadowDialog.getLatestDialog();
                TestApp.waitFor(() -> "请检查网络连接".equals(toast()));
                TestApp.idle(100);
                assertFalse(loading.isShowing());
            }
        } finally {
            TestApp.SERVER.setDown(false);
        }
    }

    private static Dialog waitForDialog(String message) {
        TestApp.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && TestApp.texts(dialog.getWindow().getDecorView()).contains(message);
        });
        return ShadowDialog.getLatestDialog();
    }
}
