/*
 * Shows an update prompt with the new version name and release notes, then downloads and installs
 * the APK when its button is tapped. On Android O and later, a tap first checks that the app may
 * install packages and opens the system settings screen if it may not. Otherwise a worker thread
 * streams the file into the app's external "apk" folder. It posts message codes to a Handler that
 * stores the total length, shows a percentage on the button, and launches the installer or
 * re-enables the button on failure. apkFile derives the same path for both download and install,
 * so versionName must not change between them. The back key is swallowed and outside touches are
 * ignored, so only the update path leaves the screen.
 */
package com.talnovex.tljs.module.welcome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.talnovex.tljs.R;
import com.talnovex.tljs.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DialogUpdate extends Dialog {
    /**
     * Values for Message.what: the download thread sends them and the handler's switch dispatches
     * on them.
     */
    private static final int FILE_LENGTH = 0;
    private static final int APK_INSTALL = 1;
    private static final int PROGRESS = 2;
    private static final int ERROR = 3;
    private Context context;
    private TextView update_version_name;
    private TextView update_version_content;
    private Button update_button;
    private int  versionCode;
    private String versionName, content, downloadUrl;
    private Thread thread;
    /**
     * Total byte count, set by a FILE_LENGTH message and read by PROGRESS to compute a percentage;
     * downloadAPK's local of the same name is a separate variable.
     */
    private int length;

    /**
     * Created during construction with no explicit Looper, so it binds to the constructing
     * thread's looper and runs the button updates there instead of on the download thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case FILE_LENGTH:{
                    Bundle bundle = msg.getData();
                    length = bundle.getInt("length", 0);
                    Log.d("TAG", "长度"+length);
                    break;
                }
                case PROGRESS:{
                    Bundle bundle = msg.getData();
                    long loaded = bundle.getLong("data", 0);
                    // Bytes per percent: length 5,000,000 gives per 50,000, so loaded 1,250,000
                    // shows "25%". When length is below 100, per is 0 and the text is left
                    // unchanged instead of dividing by zero.
                    int per = length / 100;
                    if (per > 0)
                        update_button.setText(String.format("%s%%",(int) (loaded / per)));
                    break;
                }
                case APK_INSTALL:{
                    installAPK();
                    // The button becomes clickable again once the installer has been started, or
                    // skipped when no file or activity is available.
                    update_button.setClickable(true);
                    break;
                }
                case ERROR:{
                    update_button.setClickable(true);
                    break;
                }
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * Stores the values that initData shows and that apkFile and downloadAPK use to name and fetch
     * the file.
     */
    public DialogUpdate(Context context,int versionCode,String versionName, String content,String downloadUrl){
        super(context);
        this.context = context;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.content = content;
        this.downloadUrl = downloadUrl;
    }

    public DialogUpdate(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogUpdate(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(getContext(), R.layout.welcome_module_dialog_update, null));
        setCanceledOnTouchOutside(false);
        // A 1080x2340 screen gives a 945x1404 dialog (1080*7/8, 2340*3/5).
        getWindow().setLayout(ScreenUtils.screenWidth(getContext()) * 7/8, ScreenUtils.screenHeight(getContext()) * 3/5);
        initView();
        initData();
        initClickEvent();
    }

    private void initView(){
        update_version_name = findViewById(R.id.update_version_name);
        update_version_content = findViewById(R.id.update_version_content);
        update_button = findViewById(R.id.update_button);
    }

    private void initData(){
        update_version_name.setText("发现新版本：V "+versionName);
        update_version_content.setText(content);
    }

    private void initClickEvent(){
        update_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d("TAG", "onClick: Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
                    boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                    if (!hasInstallPermission) {
                        Log.d("TAG", "!hasInstallPermission");
                        // Returns without downloading, so after granting the permission in
                        // settings the user has to tap the button again.
                        startInstallPermissionSettingActivity();
                        return;
                    }
                }

                thread = new Thread(()-> downloadAPK());
                thread.start();
                // Blocks a second download thread until an APK_INSTALL or ERROR message makes the
                // button clickable again.
                update_button.setClickable(false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the dialog from being dismissed that way.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }


    private void startInstallPermissionSettingActivity() {
        Log.d("TAG", "startInstallPermissionSettingActivity: ");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // NEW_TASK lets the settings screen start even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private File apkFile() {
        String name = versionName + ".apk";
        // A versionName with a path separator makes getName differ from the whole name, so "1.2/x"
        // gives "1.2/x.apk" against "x.apk" and no file is returned.
        if (!name.equals(new File(name).getName())) {
            return null;
        }
        // The file lives in the app-specific external directory, under the subfolder "apk".
        return new File(context.getExternalFilesDir("apk"), name);
    }

    private void downloadAPK() {
        File file = apkFile();
        // Without a usable file name the download is skipped and ERROR re-enables the button.
        if (file == null) {
            handler.sendEmptyMessage(ERROR);
            return;
        }
        try {

            URL url = new URL(downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();//返回一个 URLConnection 对象，它表示到URL所引用的远程对象的连接
            connection.setInstanceFollowRedirects(false);//不自动跟随重定向
            connection.setRequestMethod("GET");//设置请求方式
            connection.setDoInput(true);//设置是否向HttpURLConnection输入，默认是true;
            connection.connect();
            InputStream is = connection.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);

            Message message = new Message();
            Bundle bundle = new Bundle();

            int length = connection.getContentLength();
            // getContentLength returns -1 when the size is unknown; the download stops there
            // because progress depends on a positive total.
            if (length <= 0){
                is.close();
                fos.close();
                handler.sendEmptyMessage(ERROR);
                return;
            }else {
                bundle.putInt("length", length);
                message.setData(bundle);
                message.what = FILE_LENGTH;
                handler.sendMessage(message);
            }
            byte[] buffer = new byte[1024];
            int len;
            long loaded = 0;
            // Each read of up to 1024 bytes posts a new PROGRESS message carrying the running
            // total, not the chunk size.
            while ((len = is.read(buffer)) != -1){
                fos.write(buffer, 0, len);
                loaded += len;
                message = new Message();
                bundle = new Bundle();
                bundle.putLong("data", loaded);
                message.setData(bundle);
                message.what = PROGRESS;
                handler.sendMessage(message);
            }
            is.close();
            fos.close();
            // Install is requested only after the whole stream is written and both streams are
            // closed.
            handler.sendEmptyMessage(APK_INSTALL);
        }catch (Exception e){
            // Any failure in connecting, reading or writing sends ERROR, which only restores the
            // button's clickability.
            handler.sendEmptyMessage(ERROR);
            e.printStackTrace();
        }
    }

    private void installAPK(){
        File file = apkFile();
        // Rebuilds the path from versionName and does nothing if the download did not leave a file
        // there.
        if (file == null || !file.exists()) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, file URIs cannot be shared with other apps, so a FileProvider
                // content URI is used with a read grant. A provider or path mismatch throws and is
                // caught below.
                Uri apkURI = FileProvider.getUriForFile(context, "com.talnovex.tljs.TTFileProvider", file);
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(apkURI, "application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                    if (!hasInstallPermission) {
                        startInstallPermissionSettingActivity();
                        return;
                    }
                }

            } else {
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Starting the intent only when some activity resolves it avoids
            // ActivityNotFoundException on devices without a package installer.
            if (context.getPackageManager().queryIntentActivities(install, 0).size() > 0) {
                context.startActivity(install);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
