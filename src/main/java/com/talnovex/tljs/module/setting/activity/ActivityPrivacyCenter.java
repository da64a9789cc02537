/*
 * Shows a privacy screen whose three rows report whether location permission, storage-write
 * permission and personalised ads are on. onStart re-reads all three each time the screen becomes
 * visible. Changes made on the system app-details page, which both permission rows open, therefore
 * show up when the user returns. The ad choice is kept in the "conf" shared preferences under
 * PERSONAL_AD, and its row opens a dialog that flips that flag.
 */
package com.talnovex.tljs.module.setting.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.view.RightArrowView;

public class ActivityPrivacyCenter extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the screen with no extras, since everything it shows is read from permissions and
     * preferences.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ActivityPrivacyCenter.class);
        context.startActivity(starter);
    }
    
    private RightArrowView rav_turn_off_personal_ad;
    private RightArrowView rav_local_permission;
    private RightArrowView rav_file_permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_center);

        rav_turn_off_personal_ad = findViewById(R.id.rav_turn_off_personal_ad);
        rav_turn_off_personal_ad.setOnClickListener(this);
        
        rav_local_permission = findViewById(R.id.rav_local_permission);
        rav_local_permission.setOnClickListener(this);
        
        rav_file_permission = findViewById(R.id.rav_file_permission);
        rav_file_permission.setOnClickListener(this);
        
        TextView iv_title = findViewById(R.id.iv_bar_title);
        // The toolbar title comes from the activity's own title rather than a fixed string.
        iv_title.setText(getTitle());
        findViewById(R.id.iv_bar_back).setOnClickListener(view -> finish());
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshPermissionData();
    }

    /**
     * 刷新权限数据
     */
    private void refreshPermissionData() {
        /* 定位权限 */
        rav_local_permission.setDesc(checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) ? "已开启" : "未开启");
        /* 文件权限 */
        rav_file_permission.setDesc(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ? "已开启" : "未开启");
        /* 个性化广告 */
        boolean isOpenPersonalAd = getSharedPreferences("conf", MODE_PRIVATE).getBoolean("PERSONAL_AD", true);
        rav_turn_off_personal_ad.setDesc(isOpenPersonalAd ? "已开启" : "未开启");
    }

    /**
     * True only when the permission is currently granted to this app; a denied or never-requested
     * permission gives false.
     */
    private Boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rav_turn_off_personal_ad) {
            turnOffAdDialog();
        }
        if (v.getId() == R.id.rav_local_permission){
            // Both permission rows open the system details page for this package instead of
            // requesting the permission in-app.
            goAppDetailPage();
        }
        if (v.getId() == R.id.rav_file_permission){
            goAppDetailPage();
        }
    }

    private void turnOffAdDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences("conf", MODE_PRIVATE);
        // The flag is read once when the dialog is built, and the positive button's label, message
        // and written value all come from this snapshot.
        boolean isOpenPersonalAd = sharedPreferences.getBoolean("PERSONAL_AD", true);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton(isOpenPersonalAd ? "关闭" : "开启", (v, which) -> {
                    // commit writes synchronously, so the refresh right after reads the new value.
                    sharedPreferences.edit().putBoolean("PERSONAL_AD", !isOpenPersonalAd).commit();
                    refreshPermissionData();
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.setMessage(isOpenPersonalAd ? "是否确认关闭？\n\n关闭后将会降低广告与你的相关度，但是广告不会被取消，数量也不会减少" : "是否确认打开？");
        dialog.show();
    }

    private void goAppDetailPage(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:"+getPackageName()));
        startActivity(intent);
    }
    
}
