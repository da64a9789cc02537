package com.talnovex.tljs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.share.ActivityShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void tearDown() {
        TestApp.SERVER.setDown(false);
        Glide.tearDown();
    }

    private static ActivityShare openShare(MainActivity main) {
        main.findViewById(R.id.share).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class, intent).setup().get();
        return share;
    }

    private static String describe(Drawable d) {
        if (d == null) return "null";
        String s = d.getClass().getSimpleName() + " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
        if (d instanceof BitmapDrawable) s += " bmp " + ((BitmapDrawable) d).getBitmap().getWidth();
        s += " res " + shadowOf(d).getCreatedFromResId();
        return s;
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity main = TestApp.launchAndAgree();
        ActivityShare share = openShare(main);
        ImageView poster = share.findViewById(R.id.share_card_background_picture);
        ImageView qr = share.findViewById(R.id.share_card_qrcode);
        TestApp.waitFor(() -> poster.getDrawable() != null && qr.getDrawable() != null);
        System.out.println("XX texts " + TestApp.texts(share.getWindow().getDecorView()));
        System.out.println("XX poster " + describe(poster.getDrawable()) + " bg " + describe(poster.getBackground()));
        System.out.println("XX qr " + describe(qr.getDrawable()));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("XX dialog " + d + " " + (d == null ? "" : d.isShowing() + " " + TestApp.texts(d.getWindow().getDecorView())));
        share.findViewById(R.id.share_card_moments).performClick();
        TestApp.idle(300);
        System.out.println("XX after moments " + shadowOf(share).getNextStartedActivity() + " finishing " + share.isFinishing());
        share.findViewById(R.id.share_card_micro_msg).performClick();
        TestApp.idle(300);
        share.findViewById(R.id.share_card_qq).performClick();
        TestApp.idle(300);
        share.findViewById(R.id.share_card_qq_zone).performClick();
        TestApp.idle(300);
        System.out.println("XX inserts " + shadowOf(share.getContentResolver()).getInsertStatements().size());
        share.findViewById(R.id.share_card_download).performClick();
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        System.out.println("XX toast " + t.getText());
        share.finish();

        TestApp.SERVER.setDown(true);
        ActivityShare share2 = openShare(main);
        ImageView poster2 = share2.findViewById(R.id.share_card_background_picture);
        ImageView qr2 = share2.findViewById(R.id.share_card_qrcode);
        TestApp.waitFor(() -> poster2.getBackground() != null && qr2.getDrawable() != null);
        System.out.println("XX poster2 " + describe(poster2.getDrawable()) + " bg " + describe(poster2.getBackground()));
        System.out.println("XX qr2 " + describe(qr2.getDrawable()));
    }
}
