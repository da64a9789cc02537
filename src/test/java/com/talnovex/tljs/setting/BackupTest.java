/*
 * Robolectric tests for the cloud backup and restore options on the "more" settings screen, driven
 * against the fake server from TestApp. Each test launches MainActivity, logs in through the
 * shared SettingsTest helpers and, where needed, marks the phone as paid before opening
 * ActivityOtherSetting. Taps are then checked through toasts, dialog texts, the backup-time label
 * and the LitePal UserConfigTable row. Server-side state is changed directly with TestApp.post and
 * SERVER.setDown, so the client meets registered backups and network failures it did not create
 * itself.
 */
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
import com.talnovex.tljs.utils.BackupUtils;
import com.talnovex.tljs.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.talnovex.tljs.setting.SettingsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Guests and logged-in unpaid users must both be stopped with a toast before any dialog or
     * request starts.
     */
    @Test
    public void backupAndRestoreStayClosedToGuestsAndToUsersWhoHaveNotPaid() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        ActivityOtherSetting guest = openFromSettings(activity, R.id.setting_more, ActivityOtherSetting.class);
        tap(guest, R.id.option_backups);
        assertEquals("请先登录再进行该操作", toast());
        // Clears Robolectric's recorded toasts before the second tap, so the next check cannot
        // pass on the toast the first tap left behind.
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
        // Gives any delayed dialog time to appear before checking that the latest dialog is still
        // the one from before the taps, i.e. no confirmation was opened.
        TestApp.idle(300);
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    /**
     * Walks one account through a first upload, the no-op cases, a real restore, a version refusal
     * and a network failure, in that order, because each step relies on the server state the
     * previous one left.
     */
    @Test
    public void aPaidUserBacksUpToTheServerAndRestoresFromIt() throws Exception {
        ActivityOtherSetting screen = paidUsersMoreScreen();
        TextView label = screen.findViewById(R.id.backup_time);
        // The label is filled in asynchronously, so the test waits for the state where the server
        // has no backup yet.
        TestApp.waitFor(() -> "暂无云端备份".equals(label.getText().toString()));

        // 云端没有备份：确认后上传、登记，标签显示备份时间
        tap(screen, R.id.option_backups);
        Dialog confirm = waitForDialog("备份操作将会覆盖云端备份数据，是否继续？");
        press(confirm, "是");
        TestApp.waitFor(() -> label.getText().toString().startsWith("备份时间: "));
        assertEquals("备份成功", toast());

        // Nothing has changed since the upload, so both backup and restore are expected to
        // decline.
        tap(screen, R.id.option_backups);
        TestApp.waitFor(() -> "备份数据已是最新版本，无需备份".equals(toast()));
        tap(screen, R.id.option_get_data);
        TestApp.waitFor(() -> "数据已是最新版本，无需恢复".equals(toast()));

        // 本地改动后恢复：下载云端文件替换数据库
        ContentValues values = new ContentValues();
        // Changes the local row so it differs from the uploaded copy, and a successful restore
        // must bring back the backed-up value of 50 in place of 77.
        values.put("dailynum", 77);
        LitePal.updateAll(UserConfigTable.class, values);
        tap(screen, R.id.option_get_data);
        Dialog restore = waitForDialog("恢复操作将会覆盖本地数据，是否继续？");
        press(restore, "是");
        waitForDialog("恢复完毕, 请在回到桌面后重启APP");
        assertEquals(50, LitePal.findFirst(UserConfigTable.class).getDailyNum());

        // 云端备份的数据库版本比本地新：拒绝恢复
        String uid = UserManager.user().getUserId();
        // Registers a backup whose db_version is one above the local database's version; the
        // refusal must come before any download, since the path points nowhere usable.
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
                // Captures the loading dialog the tap opened, and the short idle lets its
                // dismissal run before isShowing is checked.
                Dialog loading = ShadowDialog.getLatestDialog();
                TestApp.waitFor(() -> "请检查网络连接".equals(toast()));
                TestApp.idle(100);
                assertFalse(loading.isShowing());
            }
        } finally {
            TestApp.SERVER.setDown(false);
        }
    }

    @Test
    public void aBackupTheServerDoesNotHaveOrAMissingFileLeavesTheDatabaseAsItWas() throws Exception {
        ActivityOtherSetting screen = paidUsersMoreScreen();

        // 登记的备份文件在服务器上不存在（404）：恢复失败，本地数据不动
        String uid = UserManager.user().getUserId();
        // Uses the local database version so the version check passes and the download reaches the
        // test server, which answers 404.
        TestApp.post("/app/backup/add", "uid", uid, "path", "http://127.0.0.1:" + TestApp.SERVER.port() + "/backup/" + uid + "/none.db",
                "source", "1", "file_md5", "0", "db_version", String.valueOf(LitePal.getDatabase().getVersion()));
        tap(screen, R.id.option_get_data);
        press(waitForDialog("恢复操作将会覆盖本地数据，是否继续？"), "是");
        TestApp.waitFor(() -> "恢复发生异常".equals(toast()));
        assertEquals(50, LitePal.findFirst(UserConfigTable.class).getDailyNum());

        // 要恢复的文件不见了：报出错误，数据库不被清空
        File gone = new File(screen.getExternalFilesDir("backup"), "gone");
        // Calls restore directly with a file that was never created; it must throw IOException
        // before touching the database.
        assertThrows(IOException.class, () -> BackupUtils.restore(screen, gone.getPath()));
        assertEquals(50, LitePal.findFirst(UserConfigTable.class).getDailyNum());
    }

    /**
     * A hex conversion that dropped leading zeros would give 31 characters here and fail the
     * equality.
     */
    @Test
    public void theMd5OfAFileHasAll32HexDigits() throws Exception {
        // "a" 的 MD5 以 0 开头
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt");
        Files.write(file.toPath(), "a".getBytes(StandardCharsets.UTF_8));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FileUtils.getMD5(file.getPath()));
    }

    /** A paid user's "more" settings screen, reached from the settings tab. */
    private static ActivityOtherSetting paidUsersMoreScreen() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        String phone = login();
        TestApp.SERVER.setPaid(phone, true);
        openSettings(activity);
        TestApp.waitFor(UserManager::adIsRemove);
        return openFromSettings(activity, R.id.setting_more, ActivityOtherSetting.class);
    }

    /**
     * Polls until the latest Robolectric dialog is showing and one of its view texts contains the
     * message, then returns that dialog.
     */
    private static Dialog waitForDialog(String message) {
        TestApp.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && TestApp.texts(dialog.getWindow().getDecorView()).contains(message);
        });
        return ShadowDialog.getLatestDialog();
    }
}
