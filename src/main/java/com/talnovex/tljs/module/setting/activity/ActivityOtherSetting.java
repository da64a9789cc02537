/*
 * Runs the other-settings screen. Each row's click goes through onClick, which either finishes the
 * screen, shows a toast, opens a dialog, or starts another screen or an external app. Cloud backup
 * and restore are handed to the shared SettingViewModel. The view model is created in onCreate
 * before initView and initData, so both the observers and the click handlers find it ready. Its
 * loading flag drives a progress dialog, its backup-date text drives the label under the backup
 * row, and onStart asks it to reload that text each time the screen becomes visible.
 */
package com.talnovex.tljs.module.setting.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.main.setting.viewmodel.SettingViewModel;
import com.talnovex.tljs.module.welcome.UpdateListener;
import com.talnovex.tljs.module.welcome.bean.UpdateModel;
import com.talnovex.tljs.module.welcome.dialog.DialogUpdate;
import com.talnovex.tljs.utils.DialogLoading;
import com.talnovex.tljs.utils.ToastUtils;

/**
 * 其他设置
 */
public class ActivityOtherSetting extends BaseActivity implements View.OnClickListener {

    private final String TAG = "ActivityOtherSetting";
    private ImageView other_setting_exit;
    private RelativeLayout option_backups;
    private RelativeLayout option_get_data;
    private RelativeLayout option_clear_data;
    private RelativeLayout option_cancellation;
    private RelativeLayout option_update;
    private RelativeLayout option_contact_us;
    private RelativeLayout option_remark_in_store;
    /**
     * Non-null only while the view model reports loading; it is cleared on dismiss, so a later
     * false value with no dialog showing does nothing.
     */
    private DialogLoading dialogLoading;
    private SettingViewModel viewModel;
    private TextView tv_back_up_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_module_other_setting);
        // Scoped to this activity as owner, so the same instance survives configuration changes
        // and the observers below re-attach to it.
        viewModel = new ViewModelProvider(this, getDefaultViewModelProviderFactory()).get(SettingViewModel.class);
        initView();
        initData();
    }

    private void initData() {
        // Both observers are bound to this activity's lifecycle, so updates arrive only while it
        // is at least started and stop once it is destroyed.
        viewModel.getLoadingDialogLiveData().observe(this, isLoading -> {
            if (isLoading) {
                dialogLoading = new DialogLoading(this, "处理中...");
                dialogLoading.show();
            } else {
                if (null != dialogLoading) {
                    dialogLoading.dismiss();
                    dialogLoading = null;
                    
                }
            }
        });
        /* 云备份文本设置 */
        viewModel.getBackUpDateText().observe(this, backupTime -> {
            // An empty string hides the label entirely instead of leaving a blank line under the
            // backup row; any other text shows it.
            tv_back_up_time.setVisibility(backupTime.isEmpty() ? View.GONE : View.VISIBLE);
            tv_back_up_time.setText(backupTime);
        });
    }

    @Override
    protected void onStart() {
        // Reloading here rather than in onCreate refreshes the backup label every time the screen
        // comes back into view, not just on first creation.
        super.onStart();
        // 初始化备份数据
        viewModel.initBackupData();
    }

    private void initView() {
        other_setting_exit = findViewById(R.id.other_setting_exit);
        other_setting_exit.setOnClickListener(this);
        /* 云备份 */
        option_backups = findViewById(R.id.option_backups);
        option_backups.setOnClickListener(this);
        tv_back_up_time = findViewById(R.id.backup_time);
        /* 云恢复 */
        option_get_data = findViewById(R.id.option_get_data);
        option_get_data.setOnClickListener(this);
        /* 清理数据 */
        option_clear_data = findViewById(R.id.option_clear_data);
        option_clear_data.setOnClickListener(this);
        /* 注销账户 */
        option_cancellation = findViewById(R.id.option_cancellation);
        option_cancellation.setOnClickListener(this);
        // The deletion row is shown only if a user is logged in when the screen is created;
        // logging in later does not reveal it until the activity is recreated.
        if (!UserManager.isLogin()) {
            option_cancellation.setVisibility(View.GONE);
        }
        /* 当前版本 */
        option_update = findViewById(R.id.option_update);
        option_update.setOnClickListener(this);
        /* 写封邮件 */
        option_contact_us = findViewById(R.id.option_contact_us);
        option_contact_us.setOnClickListener(this);
        option_remark_in_store = findViewById(R.id.option_remark_in_store);
        option_remark_in_store.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against a distinct view id, so at most one matches per click even
        // though the ifs are not chained with else.
        if (v.getId() == R.id.other_setting_exit) {
            finish();
        }
        /* 云备份 */
        if (v.getId() == R.id.option_backups) {
            // Login is checked before membership, so a logged-out user sees the login prompt
            // first; both checks must pass before the view model is called.
            if (!UserManager.isLogin()) {
                ToastUtils.showToast(this, "请先登录再进行该操作");
                return;
            }
            if (!UserManager.adIsRemove()) {
                ToastUtils.showToast(this, "该功能仅限会员用户使用");
                return;
            }
            backup();
        }
        /* 云恢复 */
        if (v.getId() == R.id.option_get_data) {
            if (!UserManager.isLogin()) {
                ToastUtils.showToast(this, "请先登录再进行该操作");
                return;
            }
            if (!UserManager.adIsRemove()) {
                ToastUtils.showToast(this, "该功能仅限会员用户使用");
                return;
            }
            restore();
        }
        /* 清理数据 */
        if (v.getId() == R.id.option_clear_data) {
            // Data is not cleared in the app; the row only shows a toast telling the user to
            // reinstall.
            ToastUtils.showToast(this, "卸载重装即可");
        }
        /* 注销账户 */
        if (v.getId() == R.id.option_cancellation) {
            deleteAccount();
        }
        /* 当前版本 */
        if (v.getId() == R.id.option_update) {
            checkUpdate();
        }
        /* 写封邮件 */
        if (v.getId() == R.id.option_contact_us) {
            // The app name becomes the mail subject and the body is left empty.
            sendEmail(this, getString(R.string.app_name), "", "support@contact.example");
        }
        if (v.getId() == R.id.option_remark_in_store) {
            remark();
        }

    }

    private void restore() {
        viewModel.restore(this);
    }

    private void backup() {
        viewModel.backup(this);
    }

    private void checkUpdate() {
        // The callback has three outcomes: a newer build opens an update dialog with its version
        // code, name, notes and download URL; no update shows a toast; a failure shows a
        // network-error toast.
        HttpUtils.checkUpdate(this, new UpdateListener() {
            @Override
            public void needUpdate(UpdateModel updateModel) {
                new DialogUpdate(ActivityOtherSetting.this,
                        updateModel.getVersionCode(),
                        updateModel.getVersionName(),
                        updateModel.getContent(), updateModel.getDownloadUrl()).show();
            }

            @Override
            public void failed(Exception e) {
                ToastUtils.showToast(getApplicationContext(), "网络请求失败");
            }

            @Override
            public void noNeedUpdate(UpdateModel updateModel) {
                Log.d(TAG, "noNeedUpdate");
                ToastUtils.showToast(getApplicationContext(), "已是最新版本，无需更新");
            }
        });
    }

    private void sendEmail(Context context, String title, String body, String email) {
        // ACTION_SENDTO with a mailto: URI limits the targets to apps that handle mail addresses.
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Wrapping the intent in a chooser asks the user which mail app to use each time instead
        // of going to a default.
        context.startActivity(Intent.createChooser(intent, "选择邮箱"));
    }

    private void remark() {
        try {
            // The market: URI opens this app's own store page by package name; if no installed app
            // handles it, startActivity throws and the catch shows a failure toast.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "跳转失败");
        }
    }

    /**
     * 帐号注销
     */
    private void deleteAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("注销账户之后该账号将无法登录，且所有学习数据将被删除，该过程无法恢复，是否确定注销？\n");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Login is checked again on confirm, because the row's visibility was decided only
                // once, when the screen was created.
                if (!UserManager.isLogin()) {
                    ToastUtils.showToast(getApplicationContext(), "您尚未登录");
                } else {
                    // Confirming only opens the deletion screen; this dialog itself deletes
                    // nothing.
                    Intent intent = new Intent(ActivityOtherSetting.this, ActivityDeleteAccount.class);
                    startActivity(intent);
                }
            }
        });
        // A null listener on the neutral button just dismisses the dialog.
        builder.setNeutralButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
