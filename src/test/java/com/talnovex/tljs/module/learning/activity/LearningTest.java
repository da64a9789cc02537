/*
 * Drives LearningActivity through its real views under Robolectric, opened three ways: the home
 * start button for a daily session, the review tab's custom practice for each exercise mode and
 * the player, and direct detail-page intents as search, word lists and the tree send them. The
 * helpers set config before the app starts, seed learning records, build the activity from the
 * intent the app started, and answer each exercise by clicking the views a user would. The session
 * runs on worker threads and delayed posts, so every wait goes through this file's waitFor, which
 * advances the main looper's clock while real time passes. lastStarted keeps the last built
 * controller so a test can destroy that activity as the system would.
 */
package com.talnovex.tljs.module.learning.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.*;
import android.widget.*;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.tljs.R;
import com.talnovex.tljs.TestApp;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.*;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.fragment.*;
import com.talnovex.tljs.module.learning.helper.*;
import com.talnovex.tljs.module.welcome.bean.ADBean;
import com.talnovex.tljs.utils.DataPrepareUtils;
import com.talnovex.tljs.utils.DialogLoading;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** LearningActivity as the home start button, the review tab and the browsing screens open it. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    // the session's worker threads poll in tight loops that log on every pass
    @Before
    public void keepNoLogs() {
        ShadowLog.setCaptureLogsEnabled(false);
    }

    @After
    public void keepLogsAgain() {
        // Restores capture so later tests, and anything reading ShadowLog, see logs again.
        ShadowLog.setCaptureLogsEnabled(true);
    }

    /**
     * With a daily count of 2 and three extra forms turned on, the day serves one due review of
     * inspect, two new words in five forms each, and a summary of the one missed word. The last
     * summary item is marked simple, which saves the day and closes the screen.
     */
    @Test
    public void aDayRunsTheDueReviewThenNewWordsThenTheSummaryToFinish() throws Exception {
        config("dailynum", 2, "isrecollectinlearn", true, "isspellinlearn", true, "isselectbyvoiceinlearn", true);
        MainActivity main = TestApp.launchAndAgree();
        // inspect was learned a day ago at list 1 with no reviews, so today it is due for its
        // first review.
        learned("inspect", 1, 1, 0);
        LearningActivity a = startFromHome(main);
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        List<String> seen = new ArrayList<>();
        Set<LearningActivityFragmentType> types = new HashSet<>();
        String wrong = null, collected = null;
        while (!a.isFinishing()) {
            // Each pass records the stage, word, exercise form and the three remaining counters
            // before answering.
            Fragment f = current(a);
            WordTable w = (WordTable) f.getArguments().get("item");
            String stage = InternalDBHelper.getLearningProgressStage();
            types.add(type(f));
            seen.add(stage + " " + w.getWord() + " " + type(f) + " " + text(a, R.id.remaining_review) + " "
                    + text(a, R.id.remaining_study) + " " + text(a, R.id.remaining_summary));
            if (stage.equals("SUMMARY") && LitePal.count(BatchTable.class) == 1) {
                // the day's last exercise, marked simple: the screen saves and closes
                a.findViewById(R.id.learning_delete).performClick();
                waitFor(a::isFinishing);
                assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLoading);
                break;
            }
            // The first select-word exercise's word is collected, which is checked at the end.
            if (collected == null && type(f) == LearningActivityFragmentType.SELECT_WORD) {
                collected = w.getWord();
                a.findViewById(R.id.learning_collect).performClick();
            }
            // Only the first selector exercise of the study stage is answered wrong; every later
            // answer, reviews and summary included, is right.
            boolean right = wrong != null || !stage.equals("STUDY") || !(f instanceof FragmentSelector);
            answer(a, right);
            if (!right) {
                wrong = w.getWord();
                // A wrong answer vibrates for 70 ms.
                assertEquals(70, shadowOf(vibrator).getMilliseconds());
            }
            // Every answer leads to the detail page of the same word before the session goes on.
            waitFor(() -> current(a) instanceof FragmentDetail);
            assertEquals(w.getWord(), text(a, R.id.word_itself));
            next(a);
        }
        // 2 review items for inspect, plus 2 words by 5 forms, plus 2 summary items, make 14
        // entries; index 13 is the last summary item, recorded before the loop breaks.
        assertEquals(2 + 2 * 5 + 2, seen.size());
        assertTrue(seen.toString(), seen.get(0).startsWith("EBBINGHAUS_REVIEW inspect") && seen.get(1).startsWith("EBBINGHAUS_REVIEW inspect"));
        assertTrue(seen.get(2), seen.get(2).startsWith("STUDY") && seen.get(2).endsWith("需复习0个 需学习2个 需小结0个"));
        assertTrue(seen.get(13), seen.get(13).startsWith("SUMMARY " + wrong) && seen.get(13).endsWith("需学习0个 需小结1个"));
        assertEquals(seen.toString(), 5, types.size());         // every form the config turns on
        assertEquals("FINISH", InternalDBHelper.getLearningProgressStage());
        // inspect was reviewed today for the first time, and the wrong word was missed in one form
        // only.
        assertEquals(LocalDate.now() + " 1 1", row("inspect").getReviewDate1() + " " + row("inspect").getReviewTimes() + " " + row(wrong).getLearnWrong());
        assertEquals(1, word(collected).getIsCollect());
        assertEquals(0, LitePal.count(SummaryTable.class) + LitePal.count(BatchTable.class));
        // The sound pool played both the right and the wrong answer sounds.
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.correct) && shadowOf(a.soundPool).wasResourcePlayed(R.raw.wrong));
        // The voice file for inspect was downloaded and written.
        assertTrue(new File(a.getExternalFilesDir("voice"), "inspect.wav").length() > 0);
    }

    /**
     * With voice selection in both review and learning, marking inspect simple during its
     * listening exercise moves on to a select-word exercise whose prompt shows the translation. In
     * the reverse case, marking a select-word exercise simple brings a listening exercise with its
     * audio button shown.
     */
    @Test
    public void markingSimpleWhileChoosingBySoundShowsTheNextPrompt() throws Exception {
        config("isrecollectinreview", false, "isselectchineseinreview", false, "isselectbyvoiceinreview", true, "isselectchineseinlearn", false,
                "isselectbyvoiceinlearn", true, "dailynum", 2);
        MainActivity main = TestApp.launchAndAgree();
        learned("inspect", 1, 1, 0);
        LearningActivity a = startFromHome(main);
        TextView prompt = a.findViewById(R.id.word_itself);
        assertEquals(LearningActivityFragmentType.VOICE, type(current(a)));
        assertFalse(prompt.isShown());

        a.findViewById(R.id.learning_delete).performClick();
        waitFor(() -> type(current(a)) == LearningActivityFragmentType.SELECT_WORD);
        assertTrue(prompt.isShown());
        assertEquals(((WordTable) current(a).getArguments().get("item")).getTranslation(), prompt.getText().toString());
        // The product is 1 only if both the word table and the learning record mark inspect
        // simple.
        assertEquals(1, word("inspect").getIsSimple() * row("inspect").getSimple());

        // and back: the second new word marked while choosing it, the first one's listening comes with its audio button
        answer(a, true);
        waitFor(() -> current(a) instanceof FragmentDetail);
        next(a);
        // The second new word's select-word exercise hides the audio button.
        assertFalse(a.findViewById(R.id.pronounce).isShown());
        a.findViewById(R.id.learning_delete).performClick();
        waitFor(() -> type(current(a)) == LearningActivityFragmentType.VOICE);
        assertTrue(a.findViewById(R.id.pronounce).isShown());
    }

    /**
     * Chooses the review tab row that holds inspect and runs every mode before MP3 over its three
     * words, checking the served words and the remaining counter. It then runs the player once and
     * checks that nothing is written to the learning tables.
     */
    @Test
    public void customReviewRunsEachModeThenThePlayerAndRecordsNothing() throws Exception {
        config("dailynum", 3);
        MainActivity main = TestApp.launchAndAgree();
        // the review tab's row of three words that holds inspect
        List<String> target = new ArrayList<>();
        // The review tab lists level-K words in table order, three per row, so inspect's index
        // divided by 3 gives its row; for example, index 7 is row 2, covering indices 6 to 8.
        for (WordTable w : LitePal.where("level like ?", "%K%").find(WordTable.class)) target.add(w.getWord());
        int row = target.indexOf("inspect") / 3;
        TreeSet<String> chosen = new TreeSet<>(target.subList(3 * row, 3 * row + 3));
        View start = openReviewTab(main, row);
        // Relies on the enum's order: every constant before MP3 is an exercise mode, and
        // startReview maps ordinals to rows the same way.
        for (LearningActivityFragmentType mode : LearningActivityFragmentType.values()) {
            if (mode == LearningActivityFragmentType.MP3) break;
            LearningActivity a = startReview(main, start, mode);
            // RECOLLECT maps to the first row, so the sound is turned off before any answer in
            // this test.
            if (mode == LearningActivityFragmentType.RECOLLECT) {
                // sound off in the settings panel: answers stay silent from here on
                a.findViewById(R.id.learning_setting).performClick();
                a.findViewById(R.id.learning_setting_sound).performClick();
                // The sound switch writes straight to the stored config.
                assertFalse(LitePal.findFirst(UserConfigTable.class).getAutoSound());
            }
            TreeSet<String> words = new TreeSet<>();
            while (!a.isFinishing()) {
                Fragment f = current(a);
                assertEquals(mode, type(f));
                words.add(((WordTable) f.getArguments().get("item")).getWord());
                // The counter shows 4 minus the words seen so far; for example, the first word
                // shows 3 left.
                assertEquals("剩余需复习" + (4 - words.size()) + "个单词", text(a, R.id.remaining_study));
                answer(a, true);
                waitFor(() -> current(a) instanceof FragmentDetail);
                if (mode == LearningActivityFragmentType.VOICE && words.size() == 1) {
                    // simple on the detail page goes on to the next word, counted once
                    a.findViewById(R.id.learning_delete).performClick();
                    waitFor(() -> !(current(a) instanceof FragmentDetail));
                } else {
                    next(a);
                }
            }
            // Each mode serves exactly the three chosen words.
            assertEquals(mode.toString(), chosen, words);
            assertFalse(shadowOf(a.soundPool).wasResourcePlayed(R.raw.correct));
        }

        // the player, once each: every word is shown and pronounced in turn, then it closes
        LearningActivity a = startReview(main, start, LearningActivityFragmentType.MP3);
        View player = current(a).getView();
        // Waits until word_itself is hidden before opening the repeat popup.
        waitFor(() -> !a.findViewById(R.id.word_itself).isShown());
        player.findViewById(R.id.mp3_repeat).performClick();
        // Picks the first repeat entry from the popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mp3_popup_window_tv1).performClick();
        List<String> played = new ArrayList<>();
        // Records each word once when it appears on screen, until the player closes.
        waitFor(() -> {
            String w = text(a, R.id.word_itself);
            if (played.isEmpty() || !played.get(played.size() - 1).equals(w)) played.add(w);
            return a.isFinishing();
        });
        assertEquals("已进行3个", ((TextView) player.findViewById(R.id.mp3_progress_amount)).getText().toString());
        assertEquals(3, played.size());
        assertEquals(chosen, new TreeSet<>(played));
        assertTrue(new File(a.getExternalFilesDir("voice"), "inspect.wav").length() > 0);
        // Custom review and the player leave every learning and summary table empty.
        assertEquals(0, LitePal.count(LearningDataTable.class) + LitePal.count(SummaryTable.class)
                + LitePal.count(BatchTable.class) + LitePal.count(CleanUpRecordTable.class));
    }

    @Test
    public void thePlayerSaysEachWordItsRepeatsOnlyWhilePlayingThroughNewSettingsAPauseAndClosing() throws Exception {
        // said() reads the player's log, so capture is turned back on for this test.
        ShadowLog.setCaptureLogsEnabled(true);
        // voice files that play, so the player's pause can pause them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        config("dailynum", 3);
        MainActivity main = TestApp.launchAndAgree();
        View start = openReviewTab(main, 0);
        LearningActivity a = startReview(main, start, LearningActivityFragmentType.MP3);
        View player = current(a).getView();
        // a new interval between a word's two sayings: the rest is said once
        waitFor(() -> said().size() == 1);
        // Half a second into the first word, the interval is changed while it is still playing.
        pass(500);
        pick(player, R.id.mp3_interval, R.id.mp3_popup_window_tv1);
        waitFor(() -> new HashSet<>(said()).size() == 2);
        List<String> words = new ArrayList<>(new LinkedHashSet<>(said()));
        // Only the first word is said twice; the rest are said once until the repeat count
        // changes.
        assertEquals(2, Collections.frequency(said(), words.get(0)));
        // three sayings from the second word on; a pause and play within the third's first second leaves it three
        pick(player, R.id.mp3_repeat, R.id.mp3_popup_window_tv3);
        waitFor(() -> new HashSet<>(said()).size() == 3);
        words = new ArrayList<>(new LinkedHashSet<>(said()));
        // A pause and a resume 300 ms apart, within the third word's first second.
        player.findViewById(R.id.mp3_stop).performClick();
        pass(300);
        player.findViewById(R.id.mp3_stop).performClick();
        waitFor(a::isFinishing);
        pass(200);
        // Both later words are still said exactly three times: the pause neither drops nor adds a
        // saying.
        assertEquals(3, Collections.frequency(said(), words.get(1)));
        assertEquals(3, Collections.frequency(said(), words.get(2)));

        // paused, "next" plays nothing; closed while the word waits to go on, nothing more is said
        ShadowLog.clear();
        LearningActivity b = startReview(main, start, LearningActivityFragmentType.MP3);
        // Kept so this activity can be destroyed as the system would after back.
        ActivityController<LearningActivity> closing = lastStarted;
        View paused = current(b).getView();
        waitFor(() -> said().size() == 1);
        paused.findViewById(R.id.mp3_stop).performClick();
        paused.findViewById(R.id.mp3_next_one).performClick();
        // After 2.5 s paused, "next" has said nothing new and the progress still shows one word.
        pass(2500);
        assertEquals(1, said().size());
        assertEquals("已进行1个", ((TextView) paused.findViewById(R.id.mp3_progress_amount)).getText().toString());
        // Playing again, then back and destroy: nothing more may be said while the word waits to
        // go on.
        paused.findViewById(R.id.mp3_stop).performClick();
        b.findViewById(R.id.learning_backward).performClick();
        closing.pause().stop().destroy();
        pass(2500);
        assertEquals(1, said().size());
    }

    /**
     * Leaves the exercise within the worker threads' polling window after a wrong answer, once by
     * showing the answer and once by going back, and checks that the destroyed activity survives
     * the late work.
     */
    @Test
    public void leavingAnExerciseJustAfterAWrongAnswerIsSafe() throws Exception {
        config("dailynum", 3);
        MainActivity main = TestApp.launchAndAgree();
        View start = openReviewTab(main, 0);
        // a wrong spelling, then the answer at once
        LearningActivity a = startReview(main, start, LearningActivityFragmentType.SPELL);
        View keys = current(a).getView();
        // Taps one key as many times as the word has letters, filling the spelling with one
        // repeated letter that is taken to be wrong.
        for (int i = ((WordTable) current(a).getArguments().get("item")).getWord().length(); i > 0; i--) {
            keys.findViewById(R.id.speller_textview_11).performClick();
        }
        keys.findViewById(R.id.speller_view_answer).performClick();
        waitFor(() -> current(a) instanceof FragmentDetail);
        // Waits past the worker threads' polling so any late step after the answer runs.
        pass(600);
        // a wrong choice, then back at once
        LearningActivity b = startReview(main, start, LearningActivityFragmentType.SELECT_CHINESE);
        ActivityController<LearningActivity> closing = lastStarted;
        View v = current(b).getView();
        String want = ((WordTable) current(b).getArguments().get("item")).getTranslation().replace("\n", "  ");
        // Clicks the first of the first two cards that lacks the translation; with one translation
        // on screen, at least one of them does.
        for (int card : new int[]{R.id.selector_item_1, R.id.selector_item_2}) {
            if (TestApp.findText(v.findViewById(card), want) == null) {
                v.findViewById(card).performClick();
                break;
            }
        }
        b.findViewById(R.id.learning_backward).performClick();
        closing.pause().stop().destroy();
        pass(600);
        // Late work from the wrong answer must not stop the activity reaching destroyed.
        assertTrue(b.isDestroyed());
    }

    @Test
    public void theBrowseLaunchesShowTheDetailPageWithTheBannerAndItsSentencesAndActions() throws Exception {
        // Reset so the wait below sees this launch's own banner flag.
        ADBean.BANNER = false;
        TestApp.launchAndAgree();
        waitFor(() -> ADBean.BANNER);
        LearningActivity a = null;
        for (LearningActivityLaunchType type : new LearningActivityLaunchType[]{LearningActivityLaunchType.TREEVIEW,
                LearningActivityLaunchType.DATA_WORDLIST, LearningActivityLaunchType.SEARCH}) {
            a = browse(type, "inspect");
            assertTrue(current(a) instanceof FragmentDetail);
            // In browse mode the detail page shows neither the continue row nor the remaining
            // counter.
            assertFalse(a.findViewById(R.id.detail_next_layout).isShown() || a.findViewById(R.id.remaining_study).isShown());
            ViewGroup banner = a.findViewById(R.id.base_ad_banner_container);
            // the server's banner image
            waitFor(() -> banner.getChildCount() == 1 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        }
        View page = current(a).getView();
        RecyclerView tabs = page.findViewById(R.id.count_recyclerview);
        RecyclerView list = page.findViewById(R.id.detail_recyclerview);
        NestedScrollView scroll = page.findViewById(R.id.nsv_scrollview);
        // The first page holds 10 sentences and the level tabs need at least three entries.
        waitFor(() -> tabs.getChildCount() >= 3 && list.getAdapter().getItemCount() == 10);
        // The first three tabs are all levels, one level with no sentences and one with 4, each
        // labelled with its count.
        assertEquals("[全部 12, 高考 0, 四级 4]", TestApp.texts(tabs).subList(0, 3).toString());
        // a level with none, then a scroll: stays empty
        tabs.getChildAt(1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        scroll.scrollTo(0, 100000);
        pass(1000);
        assertEquals(0, list.getAdapter().getItemCount());
        // all levels page on at the bottom (once the first page is laid out); one level shows its own
        tabs.getChildAt(0).performClick();
        waitFor(() -> list.getChildCount() == 10);
        // reached twice before the page comes: it comes once
        scroll.scrollTo(0, 100000);
        scroll.scrollBy(0, -1);
        scroll.scrollBy(0, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        pass(500);
        // Still 12 after half a second, so the doubled bottom reach loaded the next page only
        // once.
        assertEquals(12, list.getAdapter().getItemCount());
        tabs.getChildAt(2).performClick();
        // The third tab lists only its 4 sentences.
        waitFor(() -> list.getChildCount() == 4);
        View first = list.getChildAt(0);
        String sentence = ((TextView) first.findViewById(R.id.detail_recyclerview_item_sentence)).getText().toString();
        // A long click on a sentence copies it and shows the custom copy toast.
        first.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(sentence, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.showedCustomToast("已复制到剪切板", R.id.toast_text));

        TextView root = page.findViewById(R.id.detail_analysis_text_1);
        assertEquals("词根：看（点击查看更多）", root.getText().toString());
        // The root line opens an etymology dialog that shows the word's root variant and
        // etymology.
        root.performClick();
        Dialog etymology = ShadowDialog.getLatestDialog();
        assertTrue(etymology instanceof DialogEtymologyDetail);
        List<String> shown = TestApp.texts(etymology.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(word("inspect").getRootvariant(), word("inspect").getEtymology())));

        a.findViewById(R.id.learning_collect).performClick();
        a.findViewById(R.id.learning_delete).performClick();
        // Collect and simple are saved asynchronously to the word table.
        waitFor(() -> word("inspect").getIsCollect() == 1 && word("inspect").getIsSimple() == 1);
        // pronounced from the server's voice file on opening, and again from the button
        File voice = new File(a.getExternalFilesDir("voice"), "inspect.wav");
        waitFor(() -> voice.length() > 0);
        assertTrue(voice.delete());
        a.findViewById(R.id.pronounce).performClick();
        waitFor(() -> voice.length() > 0);
    }

    @Test
    public void aPaidUserSeesNoBanner() throws Exception {
        // A random number between 13910000000 and 13999999998, so the shared server holds no
        // earlier account for it.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        // signed in, unpaid, as the login screen leaves it; then paid on the server
        DataPrepareUtils.initDatabase(RuntimeEnvironment.getApplication());
        // Signed in locally but unpaid, with the server already marking the number paid.
        TestApp.logIn(phone);
        TestApp.SERVER.setPaid(phone, true);
        TestApp.launchAndAgree();
        // The launch must pick up the paid state before the page opens.
        waitFor(UserManager::adIsRemove);
        LearningActivity a = browse(LearningActivityLaunchType.SEARCH, "inspect");
        RecyclerView list = current(a).getView().findViewById(R.id.detail_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        pass(500);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.base_ad_banner_container)).getChildCount());
    }

    // ---------------- helpers ----------------

    /** Like TestApp.waitFor, but the main looper's clock runs on too, so delayed posts arrive. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 s of real time. Each pass advances the main looper 20 ms and sleeps 20
        // ms, so worker threads make progress while posts that fall due on the looper run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            SystemClock.sleep(20);
        }
    }

    /** The words the player has said, in order, from its log. */
    static List<String> said() {
        // Relies on the player logging each saying under the FragmentPlayer tag with the
        // onPronounce： prefix, which uses a full-width colon.
        List<String> words = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FragmentPlayer")) {
            if (item.msg.startsWith("onPronounce：")) words.add(item.msg.substring("onPronounce：".length()));
        }
        return words;
    }

    /** Opens one of the player's popups and picks an entry. */
    static void pick(View player, int button, int entry) {
        // The popup opens on the button's click; the entry is taken from the latest popup window.
        player.findViewById(button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /**
     * Lets real time pass while the main looper keeps running, so delayed posts and worker threads
     * both move on.
     */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Sets user config columns before the app starts; the app keeps a config it finds. */
    static void config(Object... pairs) {
        // initDatabase runs first so the config table exists. Values go in as Boolean or Integer
        // by type; any other type throws on the Integer cast.
        DataPrepareUtils.initDatabase(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Boolean) values.put((String) pairs[i], (Boolean) pairs[i + 1]);
            else values.put((String) pairs[i], (Integer) pairs[i + 1]);
        }
        // Updates every config row.
        LitePal.updateAll(UserConfigTable.class, values);
    }

    /** A word's learning record, as a session days ago left it. */
    static LearningDataTable learned(String w, int list, int daysAgo, int reviewTimes) {
        // Saves a new record with the given list, learn date and review count. Its word is then
        // marked learned, so the study stage does not pick it as a new word.
        LearningDataTable r = new LearningDataTable();
        r.setWordId(word(w).getWordId());
        r.setList(list);
        r.setLearnDate(LocalDate.now().minusDays(daysAgo).toString());
        r.setReviewTimes(reviewTimes);
        r.save();
        ContentValues learned = new ContentValues();
        learned.put("islearned", 1);
        LitePal.updateAll(WordTable.class, learned, "word = ?", w);
        return r;
    }

    static WordTable word(String w) {
        return LitePal.where("word = ?", w).findFirst(WordTable.class);
    }

    static LearningDataTable row(String w) {
        return LitePal.where("wordid = ?", word(w).getWordId()).findFirst(LearningDataTable.class);
    }

    static Fragment current(LearningActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.learning_fragment_middle);
    }

    static LearningActivityFragmentType type(Fragment f) {
        // A selector carries its own form in its arguments; anything that is not a selector,
        // recollector, speller or detail page counts as the player.
        if (f instanceof FragmentSelector) return (LearningActivityFragmentType) f.getArguments().get("fragmentType");
        if (f instanceof FragmentRecollector) return LearningActivityFragmentType.RECOLLECT;
        if (f instanceof FragmentSpeller) return LearningActivityFragmentType.SPELL;
        return f instanceof FragmentDetail ? LearningActivityFragmentType.DETAIL : LearningActivityFragmentType.MP3;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers through the exercise's own views (a wrong choice, then "don't know", in the selector). */
    static void answer(LearningActivity a, boolean right) {
        // Clicks through the exercise the way a user would: recollector buttons, selector cards,
        // or speller keys typed letter by letter.
        Fragment f = current(a);
        View v = f.getView();
        WordTable w = (WordTable) f.getArguments().get("item");
        if (f instanceof FragmentRecollector) {
            v.findViewById(right ? R.id.recollector_remember : R.id.recollector_vague).performClick();
        } else if (f instanceof FragmentSelector) {
            // The voice and select-chinese forms offer meanings on their cards; select-word offers
            // words.
            boolean meaning = type(f) == LearningActivityFragmentType.SELECT_CHINESE || type(f) == LearningActivityFragmentType.VOICE;
            // Newlines in a translation appear as two spaces on the cards.
            String want = (meaning ? w.getTranslation() : w.getWord()).replace("\n", "  ");
            int[] cards = {R.id.selector_item_1, R.id.selector_item_2, R.id.selector_item_3, R.id.selector_item_4};
            for (int card : cards) {
                // Clicks the first card that holds the answer when right, or the first card that
                // lacks it when wrong.
                if (TestApp.findText(v.findViewById(card), want) != null == right) {
                    v.findViewById(card).performClick();
                    break;
                }
            }
            // After a wrong card, waits 500 ms, then taps "don't know" to reach the detail page.
            if (!right) {
                pass(500);
                v.findViewById(R.id.selector_bottom_textview).performClick();
            }
        } else {
            // Three rows of 11 keys, with dots as gaps. A letter's index k gives row k/11+1 and
            // column k%11+1; for example, 'a' at 11 gives speller_textview_21 and 'z' at 22 gives
            // speller_textview_31.
            String keys = "qwertyuiop.asdfghjkl..zxcvbnm";
            for (char c : w.getWord().toLowerCase().toCharArray()) {
                int k = keys.indexOf(c);
                String id = "speller_textview_" + (k / 11 + 1) + (k % 11 + 1);
                v.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
            }
        }
    }

    /** "Continue" on the detail page once read, then waits for the next exercise or the end. */
    static void next(LearningActivity a) {
        // The detail page is captured first so the wait below can tell when it has been replaced.
        Fragment detail = current(a);
        // a tap within the 100 ms the answer's worker threads poll at would leave them waiting
        waitFor(() -> Boolean.TRUE.equals(a.isNextWordPrepared));
        // The extra half second lets the workers' polling see the prepared word before the tap.
        pass(500);
        detail.getView().findViewById(R.id.detail_next_tv).performClick();
        // Returns once the screen shows a different fragment or has finished after the last item.
        waitFor(() -> a.isFinishing() || current(a) != detail);
    }

    /** The last LearningActivity that started() built, to close it as the system would after back. */
    static ActivityController<LearningActivity> lastStarted;

    /** Builds the LearningActivity that the screen started, as the system would. */
    static LearningActivity started(Activity from) {
        // getNextStartedActivity removes each intent it returns, so every start other than
        // LearningActivity is consumed and skipped.
        Intent[] next = new Intent[1];
        // other screens the start-up may open are skipped
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(LearningActivity.class.getName()));
        lastStarted = Robolectric.buildActivity(LearningActivity.class, next[0]).setup();
        LearningActivity a = lastStarted.get();
        // The first fragment is added after setup, so callers get an activity that already shows
        // an exercise.
        waitFor(() -> current(a) != null);
        return a;
    }

    static LearningActivity startFromHome(MainActivity main) {
        View start = main.findViewById(R.id.start_task);
        // Waits until the start button accepts clicks.
        waitFor(start::isClickable);
        start.performClick();
        return started(main);
    }

    /** Opens the review tab and chooses all words of one row; returns its start button. */
    static View openReviewTab(MainActivity main, int row) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.BottomNav_Review);
        // The review tab's fragment and its list appear after the tab change, hence both waits.
        waitFor(() -> main.findViewById(R.id.customized_practice_recyclerView) != null);
        RecyclerView lists = main.findViewById(R.id.customized_practice_recyclerView);
        waitFor(() -> lists.getChildCount() > 0);
        lists.scrollToPosition(row);
        // Scrolling binds the row, after which its select-all button can be clicked.
        waitFor(() -> lists.findViewHolderForAdapterPosition(row) != null);
        lists.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.customized_practice_item_select_all).performClick();
        TextView start = main.findViewById(R.id.customized_practice_start);
        // A row holds three words, so selecting all of it counts three.
        assertEquals("选好了（共3个）", start.getText().toString());
        return start;
    }

    static LearningActivity startReview(MainActivity main, View start, LearningActivityFragmentType mode) {
        // Indexed by the mode's ordinal, so the array must follow the enum's order, ending with
        // MP3.
        int[] rows = {R.id.customized_practice_word_recall, R.id.customized_practice_select_chinese, R.id.customized_practice_select_word,
                R.id.customized_practice_spell, R.id.customized_practice_select_by_voice, R.id.customized_practice_review_mp3};
        main.findViewById(R.id.customized_practice_mode).performClick();
        // Opens the mode chooser and picks the row for the mode.
        main.findViewById(rows[mode.ordinal()]).performClick();
        start.performClick();
        return started(main);
    }

    /** The detail page as the search, word list and tree screens open it. */
    static LearningActivity browse(LearningActivityLaunchType type, String w) {
        // Builds the same intent the search, word list and tree screens send: a detail page with
        // its launch type and the word's full record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningActivity.class);
        intent.putExtra("fragmentType", LearningActivityFragmentType.DETAIL);
        intent.putExtra("launchType", type);
        intent.putExtra("singleWordInfoItem", InternalDBHelper.getWordInfoById(word(w).getWordId()));
        LearningActivity a = Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
        waitFor(() -> current(a) != null);
        return a;
    }
}
