/*
 * Turns a laid-out View into a bitmap and saves bitmaps as JPEG into the shared Pictures folder.
 * The save picks a storage path by Android version and reports either the file path or an error
 * through a listener, never both for one save.
 */
package com.talnovex.tljs.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * 把已完成布局的 View 画成同样大小的 Bitmap
     */
    public static Bitmap loadBitmapFromView(View view) {
        // The view must already be measured and laid out; a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 把图片以 JPEG 存入系统相册（公共 Pictures 目录），在调用线程上完成，结果通过 listener 返回文件路径。
     * Android 10 及以上经 MediaStore 写入，以下直接写文件并通知媒体库扫描。
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, OnFinishListener listener) {
        // The name carries the current time in milliseconds, so saves made in different
        // milliseconds never share a name.
        String fileName = "share_" + System.currentTimeMillis() + ".jpg";
        try {
            String path;
            // From Android 10 the file is created through MediaStore with a relative path, not by
            // writing to the public directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // insert returns null when the media provider refuses the row; this is turned into
                // an IOException so it reaches onError.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) throw new IOException("无法创建相册文件");
                try (OutputStream os = resolver.openOutputStream(uri)) {
                    // compress returns false when encoding fails; quality 100 is the highest JPEG
                    // setting.
                    if (os == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                        throw new IOException("图片写入失败");
                    }
                }
                path = queryPath(resolver, uri, fileName);
            } else {
                // The direct-file path needs write access to shared storage; without it opening
                // the stream throws and the save ends in onError.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!dir.exists() && !dir.mkdirs()) throw new IOException("无法创建目录");
                File file = new File(dir, fileName);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        throw new IOException("图片写入失败");
                    }
                }
                path = file.getAbsolutePath();
                // Asks the media scanner to index the new file so the gallery shows it; the scan
                // runs on its own and no result is waited for.
                MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
            }
            listener.onFinish(path);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * MediaStore 记录对应的文件路径；查不到时按 Pictures 目录下的文件名给出
     */
    @SuppressWarnings("deprecation")
    private static String queryPath(ContentResolver resolver, Uri uri, String fileName) {
        // The DATA column is deprecated and may be null; try-with-resources closes the cursor on
        // every path.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        // The fallback path is built from the same folder and name given to MediaStore, so it
        // names the expected file even when the query returns nothing.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName).getAbsolutePath();
    }

    /**
     * Exactly one of the two methods is called per save, on the thread that called
     * saveImageToGallery.
     */
    public interface OnFinishListener {
        void onFinish(String path);

        void onError();
    }
}
