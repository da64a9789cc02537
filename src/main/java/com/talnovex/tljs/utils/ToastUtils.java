/*
 * Shows short toasts and keeps at most one on screen, because every show method cancels the stored
 * toast before building and storing a new one. The context-free showToast builds its toast from
 * the Application passed to init. showImageToast inflates a custom image-and-text layout and
 * centers it on screen.
 */
package com.talnovex.tljs.utils;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovex.tljs.R;

public class ToastUtils {
    /**
     * All three show methods share this field, so each call replaces a toast shown by any of them.
     */
    private static Toast toast;
    private static Application mApplication;

    public static void init(Application application) {
        mApplication = application;
    }

    /**
     * 显示文字Toast
     *
     * @param context 上下文
     * @param text    Toast内容
     */
    public static void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        // Uses the Application stored by init, so init must have run before this overload is
        // called.
        toast = Toast.makeText(mApplication, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示带图片的Toast
     *
     * @param context 上下文
     * @param drawRes drawable资源ID
     * @param text    Toast内容
     */
    public static void showImageToast(Context context, int drawRes, String text) {
        View toast_view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        ImageView toast_image = toast_view.findViewById(R.id.toast_image);
        TextView toast_text = toast_view.findViewById(R.id.toast_text);
        toast_image.setImageResource(drawRes);
        toast_text.setText(text);
        if (toast != null) {
            toast.cancel();
        }
        // Built with new and setView, because makeText offers no slot for an image.
        toast = new Toast(context);
        toast.setView(toast_view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Gravity CENTER with zero offsets puts the toast in the middle of the screen instead of
        // its default position.
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }


}
