/*
 * Drives the three pages of MainActivity's home tab under Robolectric. Each test launches and
 * agrees through TestApp, then waits for today's task to load. It taps views and checks texts,
 * dialogs, toasts and the intents the app starts. Started intents are taken from the shadow
 * application one at a time, so each check consumes the intent it reads, and a stray intent would
 * shift the checks after it. Member-only content is tried logged out, logged in, and with the
 * account marked paid on TestApp's server. Playback is checked through ShadowMediaPlayer instances
 * captured as they are created, and one test downloads from a local socket server.
 */
package com.talnovex.tljs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenex.http.constant.HttpConstant;
import com.google.android.material.tabs.TabLayout;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.BatchTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;
import com.talnovex.tljs.module.login.activity.ActivityLogin;
import com.talnovex.tljs.module.main.home.ActivityWordDetail;
import com.talnovex.tljs.module.main.home.ActivityWordList;
import com.talnovex.tljs.module.main.home.FinishDialog;
import com.talnovex.tljs.module.setting.ActivityWebView;
import com.talnovex.tljs.module.setting.activity.ActivityTargetMaking;
import com.talnovex.tljs.module.vip.ActivityVip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's three pages: today's task, the books, the articles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Used with shadowOf to pull the intents the app starts and to build activities from them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in capturePlayers; playing() scans it, so it holds every
     * player made during the current test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void capturePlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void reset() {
        // The create listener is static on ShadowMediaPlayer, so clearing it stops later tests
        // from adding to a list that belongs to a finished test.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void todaysTaskShowsTargetChartsAndListAndStartWalksToStudy() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        Button start = loaded(activity);
        assertEquals("当前目标：高考词汇 >", text(activity, R.id.target));
        assertEquals("总量56词", text(activity, R.id.total_num));
        assertEquals("每日新学50词", text(activity, R.id.daily_num));
        // ceil(56 / 50) days of new words, then the four review intervals 1 + 2 + 3 + 4.
        assertEquals("剩余12天完成", text(activity, R.id.remainder_days));
        assertEquals("总体：0/56", text(activity, R.id.total_progress_tv));
        assertEquals("今日：0/50", text(activity, R.id.today_progress_tv));
        List<String> tasks = TestApp.texts(activity.findViewById(R.id.home_recyclerview));
        assertTrue(tasks.toString(), tasks.containsAll(List.of("学习List-1", "按计划学习新词汇", "今日小结纠错", "未开始")));
        assertEquals("开始今日任务", start.getText().toString());
        activity.findViewById(R.id.cardView_1).performClick();
        // started() consumes the target screen's intent here, so the next intent read after the
        // start tap is the learning screen's.
        assertEquals(ActivityTargetMaking.class.getName(), started());

        start.performClick();
        // No words are due for review, so the tap walks on to the study stage.
        assertEquals(LearningProgressStageType.STUDY.toString(), InternalDBHelper.getLearningProgressStage());
        Intent learning = shadowOf(app).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), learning.getComponent().getClassName());
        assertEquals(LearningActivityLaunchType.LEARNING, learning.getSerializableExtra("launchType"));
        // The fragment type must equal the type of the first BatchTable row. It is compared as a
        // string because the extra comes back as a Serializable.
        assertEquals(LitePal.findFirst(BatchTable.class).getType(), String.valueOf(learning.getSerializableExtra("fragmentType")));
        // Building the learning screen from that same intent, and finding it not finishing, shows
        // the extras are enough for it to set itself up.
        assertFalse(Robolectric.buildActivity(LearningActivity.class, learning).setup().get().isFinishing());
    }

    @Test
    public void memberTargetIsClosedToUnpaidUsersAndAFinishedDayShowsTheFinishDialog() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        Button start = loaded(activity);
        ContentValues values = new ContentValues();
        // Every UserConfigTable row gets target C4H, which the start tap below treats as
        // member-only.
        values.put("target", "C4H");
        LitePal.updateAll(UserConfigTable.class, values);

        start.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前目标为会员专享，请您开通会员或切换目标\n", shadowOf(offer).getMessage().toString());
        // While the user is logged out, agreeing to the offer only raises the login toast and
        // starts nothing.
        press(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请先登录再进行该操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once logged in, agreeing to the same offer opens the VIP screen.
        TestApp.logIn("13800000201");
        start.performClick();
        press(((AlertDialog) ShadowDialog.getLatestDialog()), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ActivityVip.class.getName(), started());

        values.put("target", "K");
        LitePal.updateAll(UserConfigTable.class, values);
        // With the target back on K and today's stage set to FINISH, the start tap shows
        // FinishDialog instead of opening a screen.
        InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.FINISH.toString());
        start.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FinishDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void freeBookOpensItsWordsAndTheDetailPlaysTheServedVoice() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        // Index 1 of the home tab layout is the books page.
        page(activity, 1);
        clickRow(activity, R.id.second_recyclerview, "四级熟词僻意");
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWordList.class.getName(), listIntent.getComponent().getClassName());
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, listIntent).setup().get();
        List<String> rows = TestApp.texts(list.findViewById(R.id.word_list_recyclerview));
        assertTrue(rows.toString(), rows.containsAll(List.of("buy", "exercise", "fall")));

        for (String word : new String[]{"exercise", "fall"}) {
            // Gives each voice file a 500 ms duration with no preparation delay. ShadowMediaPlayer
            // can only play sources it has media info for, so without this no player would reach
            // the started state.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceFile(word).getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        clickRow(list, R.id.word_list_recyclerview, "exercise");
        ActivityWordDetail detail = Robolectric.buildActivity(ActivityWordDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // exercise is the second of the book's three words, so the counter shows 2 of 3.
        assertEquals("第2个 共3个", text(detail, R.id.word_detail_progress));
        assertEquals("熟意：n. 锻炼；练习", text(detail, R.id.word_detail_meaning_1));
        // A logged-out user sees the join prompt in the member-only sentence slot, while the third
        // card stays visible.
        assertEquals("本内容会员可见，点击开通", text(detail, R.id.word_detail_22));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.word_detail_cardView_3).getVisibility());
        // Opening the word plays its file from the voice folder; waitFor keeps checking until a
        // captured player has started on that path.
        TestApp.waitFor(() -> playing(voiceFile("exercise")));

        detail.findViewById(R.id.word_detail_btn_next).performClick();
        assertEquals("第3个 共3个", text(detail, R.id.word_detail_progress));
        assertEquals("fall", text(detail, R.id.word_detail_word_itself));
        TestApp.waitFor(() -> playing(voiceFile("fall")));
        detail.findViewById(R.id.word_detail_btn_last).performClick();
        assertEquals("exercise", text(detail, R.id.word_detail_word_itself));
        // Opened with no list, or a list of one word, there is no next word.
        Intent alone = new Intent(app, ActivityWordDetail.class).putExtra("word", "buy").putExtra("level", "四级熟词僻意");
        ActivityWordDetail single = Robolectric.buildActivity(ActivityWordDetail.class, alone).setup().get();
        assertEquals("第1个 共1个", text(single, R.id.word_detail_progress));
        // The next button stays in the layout but is not clickable, and the one-word list gives
        // the same state as no list.
        assertFalse(single.findViewById(R.id.word_detail_btn_next).isClickable());
        alone.putStringArrayListExtra("wordList", new ArrayList<>(List.of("buy")));
        single = Robolectric.buildActivity(ActivityWordDetail.class, alone).setup().get();
        assertFalse(single.findViewById(R.id.word_detail_btn_next).isClickable());

        // The member-only sentence leads a logged-out user to login.
        detail.findViewById(R.id.word_detail_22).performClick();
        assertEquals(ActivityLogin.class.getName(), started());

        // Books past index 3 are for members.
        clickRow(activity, R.id.second_recyclerview, "考研熟词僻意");
        // This book is still free, so its screen starts at once with the level extra.
        assertEquals("考研熟词僻意", shadowOf(app).getNextStartedActivity().getStringExtra("level"));
        clickRow(activity, R.id.second_recyclerview, "考研精选介词短语（一）");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前目标为会员专享，是否开通会员？\n", shadowOf(offer).getMessage().toString());
        press(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请先登录再进行该操作", ShadowToast.getTextOfLatestToast());
        // The login toast and the empty intent queue show that a logged-out user gets no further
        // than the member offer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aVoiceCutOffMidDownloadIsNotKeptAsDownloaded() throws Exception {
        // A server that announces 100 bytes, sends 10 and hangs up, as a dropped connection does.
        ServerSocket server = new ServerSocket(0);
        // Serves a single connection. It reads the request headers up to the blank line, writes
        // the short reply, and try-with-resources closes the socket, which ends the body early.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) {
                }
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes());
            } catch (IOException ignored) {
            }
        }).start();
        // The port comes from the ServerSocket bound to port 0, so the system picks a free one.
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/voice/cut.wav";
        // Callbacks are recorded in the order they arrive; progress is ignored.
        List<String> results = new ArrayList<>();
        HttpUtils.DownloadListener listener = new HttpUtils.DownloadListener() {
            @Override
            public void onDone(File file) {
                results.add("done");
            }

            @Override
            public void onFailure(Exception e) {
                results.add("failed");
            }

            @Override
            public void onProgress(int progress) {
            }
        };
        // Both calls save to voice/cut.wav, so the second result shows what the first call left
        // behind.
        HttpUtils.download(app, url, voiceFile("cut").getPath(), false, listener);
        // The server is closed only after the first callback, so the cut-off reply is the one
        // judged.
        TestApp.waitFor(() -> results.size() == 1);
        server.close();
        // The next try, with the server gone, has no whole file to fall back on.
        HttpUtils.download(app, url, voiceFile("cut").getPath(), false, listener);
        TestApp.waitFor(() -> results.size() == 2);
        // A done from either call would mean the 10 bytes had been kept as a whole file.
        assertEquals(List.of("failed", "failed"), results);
    }

    @Test
    public void freeArticleOpensItsPageAndLaterOnesAreForMembers() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        // Index 2 is the articles page.
        page(activity, 2);
        clickRow(activity, R.id.third_recyclerview, "欧洲历史与词根之：希腊城邦");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HttpConstant.XI_LA_CHENG_BANG, intent.getStringExtra("url"));
        ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
        assertEquals("词源故事", text(page, R.id.web_view_title));
        // The WebView's last loaded URL equals the extra, so the page loads exactly what the row
        // passed it.
        assertEquals(HttpConstant.XI_LA_CHENG_BANG, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        clickRow(activity, R.id.third_recyclerview, "欧洲历史与词根之：亚历山大");
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前目标为会员专享，是否开通会员？\n", shadowOf(offer).getMessage().toString());
        // Logging in while the offer is still open is enough, because the positive button checks
        // the login when it is tapped and opens the VIP screen instead of raising the toast.
        TestApp.logIn("13800000202");
        press(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ActivityVip.class.getName(), started());
    }

    @Test
    public void paidMemberOpensTheMemberTargetPhraseBooksSentencesAndArticles() throws Exception {
        TestApp.launchAndAgree();
        TestApp.logIn("13800000203");
        TestApp.SERVER.setPaid("13800000203", true);
        // The next launch refreshes the user from the server.
        MainActivity activity = (MainActivity) TestApp.launch().get();
        // adIsRemove turning true shows that the refreshed, paid user has reached UserManager.
        TestApp.waitFor(UserManager::adIsRemove);
        Button start = loaded(activity);
        // Drains every intent started so far, including those from both launches, so started()
        // after the start tap sees only that tap's intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        ContentValues values = new ContentValues();
        values.put("target", "C4H");
        LitePal.updateAll(UserConfigTable.class, values);
        // The same C4H target that showed the offer before now goes straight to learning.
        start.performClick();
        assertEquals(LearningActivity.class.getName(), started());

        page(activity, 1);
        clickRow(activity, R.id.second_recyclerview, "考研精选介词短语（一）");
        ActivityWordList list = Robolectric.buildActivity(ActivityWordList.class, shadowOf(app).getNextStartedActivity()).setup().get();
        clickRow(list, R.id.word_list_recyclerview, "beef up");
        ActivityWordDetail phrase = Robolectric.buildActivity(ActivityWordDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // For a phrase, the meaning sits in the sound-mark view and the second card is hidden.
        assertEquals("加强，充实", text(phrase, R.id.word_detail_sound_mark));
        assertEquals(View.GONE, phrase.findViewById(R.id.word_detail_cardView_2).getVisibility());

        // Built by hand from a free book and its three-word list, to show that a paid user gets
        // the member sentence instead of the join prompt.
        Intent obscure = new Intent(app, ActivityWordDetail.class).putExtra("word", "buy").putExtra("level", "四级熟词僻意")
                .putStringArrayListExtra("wordList", new ArrayList<>(List.of("buy", "exercise", "fall")));
        ActivityWordDetail detail = Robolectric.buildActivity(ActivityWordDetail.class, obscure).setup().get();
        assertTrue(text(detail, R.id.word_detail_22).startsWith("He said he was ill"));

        page(activity, 2);
        clickRow(activity, R.id.third_recyclerview, "欧洲历史与词根之：亚历山大");
        // The member article now starts a screen with its own URL rather than showing the offer.
        assertEquals(HttpConstant.YA_LI_SHAN_DA, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    /** Waits until today's task page has loaded, and returns its start button. */
    private static Button loaded(Activity activity) {
        Button start = activity.findViewById(R.id.start_task);
        // The button keeps the loading text until today's task is ready; any other text ends the
        // wait.
        TestApp.waitFor(() -> !"数据加载中".equals(start.getText().toString()));
        return start;
    }

    /**
     * Taps the tab at this index, then idles and runs a frame, so the page's list is laid out
     * before its rows are searched.
     */
    private static void page(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.home_tab_layout)).getTabAt(index).view.performClick();
        TestApp.idle(300);
        frame();
    }

    /** Lets the next frame lay the views out. */
    private static void frame() {
        // Advances the main looper by 50 ms and runs whatever was posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps a dialog button; the dialog hands the tap to its listener through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Without this step, checks made right after press would run before the button's listener.
        ShadowLooper.idleMainLooper();
    }

    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, so a check on the class name fails with a plain
        // mismatch instead of a null pointer.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to the row that shows this text and clicks it (the text's nearest clickable parent). */
    private static void clickRow(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        View view = TestApp.findText(list, text);
        // A row that is off screen has no view yet. The loop scrolls one position at a time, up to
        // the adapter's count, and runs a frame after each scroll so new rows get bound.
        for (int i = 0; view == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            frame();
            view = TestApp.findText(list, text);
        }
        assertTrue("no row shows " + text, view != null);
        // The text view itself may have no click listener, so the loop climbs to the first
        // ancestor that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private File voiceFile(String word) {
        // Downloads are saved here and the detail screen plays from here. One path therefore
        // serves the media info, the download target and the playing check.
        return new File(app.getExternalFilesDir("voice"), word + ".wav");
    }

    private boolean playing(File file) {
        for (ShadowMediaPlayer player : players) {
            // Only a player in the started state on this exact file counts; a player that is
            // prepared or paused, or one on another word, does not.
            if (player.getState() == ShadowMediaPlayer.State.STARTED && player.getDataSource().equals(DataSource.toDataSource(file.getPath()))) {
                return true;
            }
        }
        return false;
    }
}
