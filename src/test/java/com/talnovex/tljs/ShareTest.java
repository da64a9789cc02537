/*
 * Robolectric tests for the share screen. NATIVE graphics mode is used so bitmaps decode to real
 * pixels. The tests cover the card's root, today's count and days learned, the poster and QR image
 * coming from the stub server or falling back to bundled images, saving the card to the gallery,
 * the four share buttons handing off to SDKs whose apps are absent, and the storage-permission
 * prompt. Images are compared by their centre pixel only. TestApp.SERVER is shared by all tests
 * and one test takes it down, so it is brought back up after every test.
 */
package com.talnovex.tljs;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.share.ActivityShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @After
    public void tearDown() {
        // Runs even when an assertion failed, so a test that took the server down cannot leave it
        // down for the next one.
        TestApp.SERVER.setDown(false);
    }

    /** Opens the share screen from the main screen's share icon. */
    private static ActivityShare openShare(MainActivity main) {
        main.findViewById(R.id.share).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The share icon only queues an intent; building from it creates, starts and resumes the
        // screen.
        return Robolectric.buildActivity(ActivityShare.class, intent).setup().get();
    }

    /** Opens the share screen and waits for the poster and the QR image from the server. */
    private static ActivityShare openShareLoaded() throws Exception {
        ActivityShare share = openShare(TestApp.launchAndAgree());
        ImageView poster = share.findViewById(R.id.share_card_background_picture);
        ImageView qr = share.findViewById(R.id.share_card_qrcode);
        // Both images arrive asynchronously from the server, so tests that need a loaded card wait
        // for both.
        TestApp.waitFor(() -> poster.getDrawable() != null && qr.getDrawable() != null);
        return share;
    }

    private static String text(ActivityShare share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    private static int centre(Drawable drawable) {
        // The cast holds only for bitmap drawables; a different drawable type throws and fails the
        // test.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void cardShowsALearnedRootTodaysCountAndTheDaysLearned() throws Exception {
        MainActivity main = TestApp.launchAndAgree();
        // nothing learned: the first word, no words today, day 1
        ActivityShare share = openShare(main);
        assertEquals(Arrays.asList("un-", "不，非，相反", "0", "1"), Arrays.asList(text(share, R.id.share_card_title),
                text(share, R.id.share_card_subtitle), text(share, R.id.share_card_word_num), text(share, R.id.share_card_root_num)));

        ContentValues learned = new ContentValues();
        // Marks "inspect" learned with a direct table update, bypassing the app's learning flow.
        learned.put("islearned", 1);
        LitePal.updateAll(WordTable.class, learned, "word = ?", "inspect");
        // Two rows dated today and one three days back give 2 words today and 4 days learned, from
        // three days ago through today.
        String[] dates = {LocalDate.now().minusDays(3).toString(), LocalDate.now().toString(), LocalDate.now().toString()};
        for (String date : dates) {
            LearningDataTable row = new LearningDataTable();
            row.setWordId("28");
            row.setLearnDate(date);
            row.save();
        }
        // The screen reads the data when it opens, so it is opened again to see the new rows.
        share = openShare(main);
        // "spect、spec" shows its first form, the etymology up to its first "。"
        assertEquals(Arrays.asList("spect", "看", "2", "4"), Arrays.asList(text(share, R.id.share_card_title),
                text(share, R.id.share_card_subtitle), text(share, R.id.share_card_word_num), text(share, R.id.share_card_root_num)));
    }

    @Test
    public void posterAndQrComeFromTheServerOrArePlaceholdersWhenItFails() throws Exception {
        TestApp.SERVER.setDown(true);
        MainActivity main = TestApp.launchAndAgree();
        ActivityShare share = openShare(main);
        ImageView poster = share.findViewById(R.id.share_card_background_picture);
        ImageView qr = share.findViewById(R.id.share_card_qrcode);
        // With the server down the poster is shown as a background with no drawable, so the wait
        // is on the background.
        TestApp.waitFor(() -> poster.getBackground() != null && qr.getDrawable() != null);
        assertNull(poster.getDrawable());
        // The fallbacks are the bundled placeholder mipmap for the poster and the bundled qrcode
        // mipmap.
        assertEquals(centre(BitmapFactory.decodeResource(share.getResources(), R.mipmap.placeholder)), centre(poster.getBackground()));
        assertEquals(centre(BitmapFactory.decodeResource(share.getResources(), R.mipmap.qrcode)), centre(qr.getDrawable()));

        TestApp.SERVER.setDown(false);
        share = openShare(main);
        ImageView poster2 = share.findViewById(R.id.share_card_background_picture);
        ImageView qr2 = share.findViewById(R.id.share_card_qrcode);
        TestApp.waitFor(() -> poster2.getDrawable() != null && qr2.getDrawable() != null);
        // These paths are relative to the working directory and point at the files the stub server
        // serves.
        assertEquals(centre(BitmapFactory.decodeFile("stubs/server/static/img/haibao.png")), centre(poster2.getDrawable()));
        assertEquals(centre(BitmapFactory.decodeFile("stubs/server/static/qrcode/qrcode.png")), centre(qr2.getDrawable()));
    }

    @Test
    public void saveWritesTheCardToTheGalleryAndShowsTheImageToast() throws Exception {
        ActivityShare share = openShareLoaded();
        share.findViewById(R.id.share_card_download).performClick();
        // Saving runs asynchronously, so the wait is on the toast that ends it.
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("保存成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // Exactly one MediaStore insert, into external images as JPEG, proves the card was written
        // once.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(share.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("image/jpeg", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void weChatMomentsAndFriendsGoToTheSdkWhichFindsNoWeChat() throws Exception {
        ActivityShare share = openShareLoaded();
        share.findViewById(R.id.share_card_moments).performClick();
        share.findViewById(R.id.share_card_micro_msg).performClick();
        TestApp.idle(200);
        // Each of the two buttons should yield one "sendReq failed" line from the SDK's log tag,
        // with no activity started and the screen left open.
        long refused = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(log -> log.msg.startsWith("sendReq failed")).count();
        assertEquals(2, refused);
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(share.isFinishing());
    }

    @Test
    public void qqAndQzoneSaveTheCardAndHearFromTheSdkThatQqIsMissing() throws Exception {
        ActivityShare share = openShareLoaded();
        share.findViewById(R.id.share_card_qq).performClick();
        share.findViewById(R.id.share_card_qq_zone).performClick();
        // Each QQ button first saves the card, giving two inserts, and the listener logs "onError:
        // " under the tag "TAG" when the SDK finds no app.
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().filter(log -> log.msg.equals("onError: ")).count() == 2);
        assertEquals(2, shadowOf(share.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void storagePermissionIsAskedForAndItsRefusalClosesTheScreen() throws Exception {
        MainActivity main = TestApp.launchAndAgree();
        ActivityShare share = openShare(main);
        // Without the storage permission the screen opens with this dialog, which cannot be
        // dismissed by cancelling.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(shadowOf(ask).isCancelable());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(share).getLastRequestedPermission();
        // The request uses code 0, and the same code is fed back below.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Robolectric shows no system prompt, so the denial is delivered straight to the screen's
        // callback.
        share.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestApp.texts(alert.getWindow().getDecorView()).contains("告警！！"));
        // The negative button of the warning dialog closes the share screen.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(100);
        assertTrue(share.isFinishing());

        // once granted, the screen asks nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityShare again = openShare(main);
        // An identity check shows that no dialog newer than the one before was created.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertFalse(again.isFinishing());
    }
}
