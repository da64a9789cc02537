package com.talnovex.tljs.module.learning.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.tljs.R;
import com.talnovex.tljs.TestApp;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.BatchTable;
import com.talnovex.tljs.database.tables.CleanUpRecordTable;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.SummaryTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.fragment.FragmentDetail;
import com.talnovex.tljs.module.learning.fragment.FragmentPlayer;
import com.talnovex.tljs.module.learning.fragment.FragmentRecollector;
import com.talnovex.tljs.module.learning.fragment.FragmentSelector;
import com.talnovex.tljs.module.learning.fragment.FragmentSpeller;
import com.talnovex.tljs.module.learning.helper.DialogEtymologyDetail;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.utils.DataPrepareUtils;
import com.talnovex.tljs.utils.DialogLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learning screen as the app opens it: a day's learning from the home start button, custom
 * review and the player from the review tab, and the detail page of the browse launches.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    // ---------------- jobs ----------------

    @Test
    public void aDayRunsTheDueReviewThenNewWordsThenTheSummaryToFinish() throws Exception {
        config("dailynum", 2, "isrecollectinlearn", true, "isspellinlearn", true, "isselectbyvoiceinlearn", true);
        MainActivity main = TestApp.launchAndAgree();
        learnedYesterday("inspect");
        LearningActivity a = startFromHome(main);
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);

        List<String> seen = new ArrayList<>();
        String wrongWord = null, collected = null;
        while (!a.isFinishing()) {
            Fragment f = current(a);
            WordTable w = (WordTable) f.getArguments().get("item");
            String stage = InternalDBHelper.getLearningProgressStage();
            seen.add(stage + " " + w.getWord() + " " + type(f) + " " + progress(a));
            if (stage.equals("SUMMARY") && LitePal.count(BatchTable.class) == 1) {
                // the last exercise of the day, marked simple: the screen saves and closes
                a.findViewById(R.id.learning_delete).performClick();
                waitFor(a::isFinishing);
                assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLoading);
                break;
            }
            if (collected == null && type(f) == LearningActivityFragmentType.SELECT_WORD) {
                collected = w.getWord();
                a.findViewById(R.id.learning_collect).performClick();
            }
            boolean right = !(wrongWord == null && stage.equals("STUDY") && f instanceof FragmentSelector);
            answer(a, right);
            if (!right) {
                wrongWord = w.getWord();
                assertEquals(70, shadowOf(vibrator).getMilliseconds());
            }
            waitFor(() -> current(a) instanceof FragmentDetail);
            assertEquals(w.getWord(), ((TextView) a.findViewById(R.id.word_itself)).getText().toString());
            next(a);
        }
        String review = "EBBINGHAUS_REVIEW inspect";
        assertTrue(seen.toString(), seen.get(0).startsWith(review) && seen.get(1).startsWith(review) && seen.get(2).startsWith("STUDY"));
        assertEquals(2 + 2 * 5 + 2, seen.size());
        assertTrue(seen.get(2).endsWith("需复习0个 需学习2个 需小结0个"));
        assertTrue(seen.toString(), seen.get(seen.size() - 1).startsWith("SUMMARY " + wrongWord) && seen.get(seen.size() - 1).endsWith("需学习0个 需小结1个"));
        for (LearningActivityFragmentType t : LearningActivityFragmentType.values()) {
            if (t.ordinal() <= LearningActivityFragmentType.VOICE.ordinal()) {
                assertTrue(t + " " + seen, seen.toString().contains(" " + t + " "));
            }
        }
        assertEquals("FINISH", InternalDBHelper.getLearningProgressStage());
        LearningDataTable reviewed = row("inspect");
        assertEquals(1, reviewed.getReviewTimes());
        assertEquals(LocalDate.now().toString(), reviewed.getReviewDate1());
        assertEquals(1, row(wrongWord).getLearnWrong());
        assertEquals(2, LitePal.where("learndate = ?", LocalDate.now().toString()).count(LearningDataTable.class));
        assertEquals(1, word(collected).getIsCollect());
        assertEquals(0, LitePal.count(SummaryTable.class) + LitePal.count(BatchTable.class));
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.correct) && shadowOf(a.soundPool).wasResourcePlayed(R.raw.wrong));
        assertTrue(new File(a.getExternalFilesDir("voice"), "inspect.wav").length() > 0);
    }

    @Test
    public void markingSimpleWhileChoosingBySoundShowsTheNextPrompt() throws Exception {
        config("isrecollectinreview", false, "isselectchineseinreview", false, "isselectbyvoiceinreview", true, "isselectchineseinlearn", false);
        MainActivity main = TestApp.launchAndAgree();
        learnedYesterday("inspect");
        LearningActivity a = startFromHome(main);
        TextView prompt = a.findViewById(R.id.word_itself);
        assertEquals(LearningActivityFragmentType.VOICE, type(current(a)));
        assertFalse(prompt.isShown());

        a.findViewById(R.id.learning_delete).performClick();
        waitFor(() -> type(current(a)) == LearningActivityFragmentType.SELECT_WORD);
        WordTable next = (WordTable) current(a).getArguments().get("item");
        assertTrue(prompt.isShown());
        assertEquals(next.getTranslation(), prompt.getText().toString());
        assertEquals(1, word("inspect").getIsSimple());
        assertEquals(1, row("inspect").getSimple());
        assertEquals("STUDY", InternalDBHelper.getLearningProgressStage());
    }

    @Test
    public void customReviewFromTheReviewTabRunsEachModeAndRecordsNothing() throws Exception {
        config("dailynum", 3);
        MainActivity main = TestApp.launchAndAgree();
        learnedYesterday("unhappy", "unable", "unknown");
        View tab = openReviewTab(main, 0);
        LearningActivityFragmentType[] modes = {LearningActivityFragmentType.RECOLLECT, LearningActivityFragmentType.SELECT_CHINESE,
                LearningActivityFragmentType.SELECT_WORD, LearningActivityFragmentType.SPELL, LearningActivityFragmentType.VOICE};
        for (LearningActivityFragmentType mode : modes) {
            LearningActivity a = startReview(main, tab, mode);
            if (mode == modes[0]) {
                // sound off in the settings panel: answers stay silent from here on
                a.findViewById(R.id.learning_setting).performClick();
                a.findViewById(R.id.learning_setting_sound).performClick();
                assertFalse(LitePal.findFirst(UserConfigTable.class).getAutoSound());
            }
            Set<String> words = new LinkedHashSet<>();
            while (!a.isFinishing()) {
                Fragment f = current(a);
                assertEquals(mode, type(f));
                words.add(((WordTable) f.getArguments().get("item")).getWord());
                assertEquals("剩余需复习" + (4 - words.size()) + "个单词", text(a, R.id.remaining_study));
                answer(a, true);
                waitFor(() -> current(a) instanceof FragmentDetail);
                if (mode == LearningActivityFragmentType.VOICE && words.size() == 1) {
                    // simple on the detail page goes on to the next word without counting it twice
                    a.findViewById(R.id.learning_delete).performClick();
                    waitFor(() -> !(current(a) instanceof FragmentDetail));
                } else {
                    next(a);
                }
            }
            assertEquals(mode + " " + words, 3, words.size());
            assertFalse(shadowOf(a.soundPool).wasResourcePlayed(R.raw.correct));
        }
        for (String w : new String[]{"unhappy", "unable", "unknown"}) {
            LearningDataTable r = row(w);
            assertEquals(0, r.getReviewTimes() + r.getLearnWrong() + r.getReviewWrong1());
            assertNull(r.getReviewDate1());
        }
        assertEquals(0, LitePal.count(SummaryTable.class) + LitePal.count(BatchTable.class) + LitePal.count(CleanUpRecordTable.class));
    }

    @Test
    public void thePlayerPlaysTheChosenWordsInTurn() throws Exception {
        config("dailynum", 3);
        MainActivity main = TestApp.launchAndAgree();
        // the row of three that holds inspect
        List<String> target = new ArrayList<>();
        for (WordTable w : LitePal.where("level like ?", "%K%").find(WordTable.class)) target.add(w.getWord());
        int row = target.indexOf("inspect") / 3;
        List<String> chosen = target.subList(3 * row, 3 * row + 3);
        LearningActivity a = startReview(main, openReviewTab(main, row), LearningActivityFragmentType.MP3);
        FragmentPlayer player = (FragmentPlayer) current(a);
        assertFalse(a.findViewById(R.id.word_itself).isShown());
        // once each
        player.getView().findViewById(R.id.mp3_repeat).performClick();
        ((View) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mp3_popup_window_tv1)).performClick();
        List<String> played = new ArrayList<>();
        TextView done = player.getView().findViewById(R.id.mp3_progress_amount);
        waitFor(() -> {
            String w = ((TextView) a.findViewById(R.id.word_itself)).getText().toString();
            if (!w.isEmpty() && (played.isEmpty() || !played.get(played.size() - 1).equals(w))) played.add(w);
            return a.isFinishing();
        }, 30000);
        assertEquals("已进行3个", done.getText().toString());
        assertEquals(played.toString(), 3, played.size());
        assertTrue(played.containsAll(chosen));
        assertTrue(new File(a.getExternalFilesDir("voice"), "inspect.wav").length() > 0);
    }

    @Test
    public void theDetailPageShowsSentencesByLevelAndActsOnTheWord() throws Exception {
        TestApp.launchAndAgree();
        LearningActivity a = browse(LearningActivityLaunchType.SEARCH, "inspect");
        View page = current(a).getView();
        RecyclerView tabs = page.findViewById(R.id.count_recyclerview);
        RecyclerView.Adapter<?> sentences = ((RecyclerView) page.findViewById(R.id.detail_recyclerview)).getAdapter();
        NestedScrollView scroll = page.findViewById(R.id.nsv_scrollview);
        waitFor(() -> tabs.getChildCount() >= 3 && sentences.getItemCount() == 10);
        assertEquals("[全部 12, 高考 0, 四级 4]", TestApp.texts(tabs).subList(0, 3).toString());
        // a level with none, then a scroll: stays empty
        tabs.getChildAt(1).performClick();
        waitFor(() -> sentences.getItemCount() == 0);
        scroll.scrollTo(0, 100000);
        pass(1000);
        assertEquals(0, sentences.getItemCount());
        // all levels page on at the bottom; one level shows its own
        tabs.getChildAt(0).performClick();
        waitFor(() -> sentences.getItemCount() == 10);
        scroll.scrollTo(0, 100000);
        waitFor(() -> sentences.getItemCount() == 12);
        tabs.getChildAt(2).performClick();
        waitFor(() -> sentences.getItemCount() == 4 && ((RecyclerView) page.findViewById(R.id.detail_recyclerview)).getChildCount() == 4);
        View first = ((RecyclerView) page.findViewById(R.id.detail_recyclerview)).getChildAt(0);
        String sentence = ((TextView) first.findViewById(R.id.detail_recyclerview_item_sentence)).getText().toString();
        assertTrue(sentence, sentence.contains("inspect"));
        first.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(sentence, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.showedCustomToast("已复制到剪切板", R.id.toast_text));

        TextView root = page.findViewById(R.id.detail_analysis_text_1);
        assertTrue(root.getText().toString(), root.getText().toString().matches("词根：看（点击查看更多）"));
        root.performClick();
        Dialog etymology = ShadowDialog.getLatestDialog();
        assertTrue(etymology instanceof DialogEtymologyDetail);
        assertEquals(word("inspect").getRootvariant(), ((TextView) etymology.findViewById(R.id.dialog_etymology_detail_title)).getText().toString());
        assertEquals(word("inspect").getEtymology(), ((TextView) etymology.findViewById(R.id.dialog_etymology_detail_content)).getText().toString());
        etymology.findViewById(R.id.dialog_etymology_detail_back).performClick();
        assertFalse(etymology.isShowing());

        a.findViewById(R.id.learning_collect).performClick();
        a.findViewById(R.id.learning_delete).performClick();
        waitFor(() -> word("inspect").getIsCollect() == 1 && word("inspect").getIsSimple() == 1);
        // pronounced from the server's voice file on opening, and again from the button
        File voice = new File(a.getExternalFilesDir("voice"), "inspect.wav");
        waitFor(() -> voice.length() > 0);
        assertTrue(voice.delete());
        a.findViewById(R.id.pronounce).performClick();
        waitFor(() -> voice.length() > 0);
    }

    @Test
    public void theBrowseLaunchesShowTheDetailPageAndTheServersBanner() throws Exception {
        com.talnovex.tljs.module.welcome.bean.ADBean.BANNER = false;
        TestApp.launchAndAgree();
        waitFor(() -> com.talnovex.tljs.module.welcome.bean.ADBean.BANNER);
        for (LearningActivityLaunchType type : new LearningActivityLaunchType[]{LearningActivityLaunchType.SEARCH,
                LearningActivityLaunchType.DATA_WORDLIST, LearningActivityLaunchType.TREEVIEW}) {
            LearningActivity a = browse(type, "predict");
            assertTrue(current(a) instanceof FragmentDetail);
            assertEquals("predict", text(a, R.id.word_itself));
            assertFalse(a.findViewById(R.id.detail_next_layout).isShown());
            assertFalse(a.findViewById(R.id.remaining_study).isShown());
            ViewGroup banner = a.findViewById(R.id.base_ad_banner_container);
            waitFor(() -> banner.getChildCount() == 1 && banner.getChildAt(0) instanceof ImageView);
        }
    }

    @Test
    public void aPaidUserSeesNoBanner() throws Exception {
        String phone = "139" + (10000000 + new java.util.Random().nextInt(89999999));
        post("/app/login/sendSms", "loginName=" + phone);
        post("/app/user/register", "type=1&password=pw1234&userphone=" + phone + "&smsCode=" + TestApp.SERVER.lastSmsCode(phone));
        org.json.JSONObject user = new org.json.JSONObject(post("/app/login/login", "password=pw1234&userphone=" + phone)).getJSONObject("data");
        // signed in as the login screen leaves it, unpaid; then paid on the server
        DataPrepareUtils.initDatabase(RuntimeEnvironment.getApplication());
        UserManager.saveUserName(phone, 0, user.getString("id"), user.getString("token"));
        TestApp.SERVER.setPaid(phone, true);
        TestApp.launchAndAgree();
        waitFor(UserManager::adIsRemove);
        LearningActivity a = browse(LearningActivityLaunchType.SEARCH, "predict");
        RecyclerView list = current(a).getView().findViewById(R.id.detail_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        pass(500);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.base_ad_banner_container)).getChildCount());
    }

    // ---------------- helpers ----------------

    /** Like TestApp.waitFor, but lets the main looper's clock run on too, so delayed posts arrive. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 15000);
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Sets columns of the user config before the app starts, which keeps a config it finds. */
    static void config(Object... pairs) {
        DataPrepareUtils.initDatabase(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Boolean) {
                values.put((String) pairs[i], (Boolean) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (Integer) pairs[i + 1]);
            }
        }
        LitePal.updateAll(UserConfigTable.class, values);
    }

    /** Words first learned yesterday in list 1, so due for their first review today. */
    static void learnedYesterday(String... words) {
        for (String w : words) {
            LearningDataTable row = new LearningDataTable();
            row.setWordId(word(w).getWordId());
            row.setList(1);
            row.setLearnDate(LocalDate.now().minusDays(1).toString());
            row.save();
            ContentValues learned = new ContentValues();
            learned.put("islearned", 1);
            LitePal.updateAll(WordTable.class, learned, "word = ?", w);
        }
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
        if (f instanceof FragmentSelector) return (LearningActivityFragmentType) f.getArguments().get("fragmentType");
        if (f instanceof FragmentRecollector) return LearningActivityFragmentType.RECOLLECT;
        if (f instanceof FragmentSpeller) return LearningActivityFragmentType.SPELL;
        if (f instanceof FragmentPlayer) return LearningActivityFragmentType.MP3;
        return f instanceof FragmentDetail ? LearningActivityFragmentType.DETAIL : null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String progress(LearningActivity a) {
        return text(a, R.id.remaining_review) + " " + text(a, R.id.remaining_study) + " " + text(a, R.id.remaining_summary);
    }

    /** Answers the exercise on screen through its own views; a wrong answer then asks for the answer. */
    static void answer(LearningActivity a, boolean right) {
        Fragment f = current(a);
        View v = f.getView();
        WordTable w = (WordTable) f.getArguments().get("item");
        if (f instanceof FragmentRecollector) {
            v.findViewById(right ? R.id.recollector_remember : R.id.recollector_vague).performClick();
        } else if (f instanceof FragmentSelector) {
            LearningActivityFragmentType t = type(f);
            String want = t == LearningActivityFragmentType.SELECT_CHINESE || t == LearningActivityFragmentType.VOICE ? w.getTranslation() : w.getWord();
            int[] texts = {R.id.selector_option_text_1, R.id.selector_option_text_2, R.id.selector_option_text_3, R.id.selector_option_text_4};
            int[] cards = {R.id.selector_item_1, R.id.selector_item_2, R.id.selector_item_3, R.id.selector_item_4};
            for (int i = 0; i < 4; i++) {
                if (want.replace("\n", "  ").equals(((TextView) v.findViewById(texts[i])).getText().toString()) == right) {
                    v.findViewById(cards[i]).performClick();
                    break;
                }
            }
            if (!right) {
                pass(500);
                v.findViewById(R.id.selector_bottom_textview).performClick();
            }
        } else if (f instanceof FragmentSpeller) {
            String typed = right ? w.getWord().toLowerCase() : w.getWord().replaceAll(".", "z");
            String[] rows = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
            for (char c : typed.toCharArray()) {
                for (int r = 0; r < 3; r++) {
                    int k = rows[r].indexOf(c);
                    if (k >= 0) {
                        v.findViewById(a.getResources().getIdentifier("speller_textview_" + (r + 1) + (k + 1), "id", a.getPackageName())).performClick();
                    }
                }
            }
            if (!right) {
                pass(600);
                v.findViewById(R.id.speller_view_answer).performClick();
            }
        }
    }

    /** "Continue" on the detail page, then waits for the next exercise or the end. */
    static void next(LearningActivity a) {
        Fragment detail = current(a);
        detail.getView().findViewById(R.id.detail_next_tv).performClick();
        waitFor(() -> a.isFinishing() || current(a) != detail);
    }

    /** The next LearningActivity the screen started, as the system would start it. */
    static LearningActivity started(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(LearningActivity.class.getName())) {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        LearningActivity a = Robolectric.buildActivity(LearningActivity.class, intent[0]).setup().get();
        waitFor(() -> current(a) != null);
        return a;
    }

    static LearningActivity startFromHome(MainActivity main) {
        View start = main.findViewById(R.id.start_task);
        waitFor(start::isClickable);
        start.performClick();
        return started(main);
    }

    /** The review tab with the words of one row chosen; returns its start button. */
    static View openReviewTab(MainActivity main, int row) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.BottomNav_Review);
        waitFor(() -> {
            RecyclerView lists = main.findViewById(R.id.customized_practice_recyclerView);
            return lists != null && lists.isShown() && lists.getChildCount() > 0;
        });
        RecyclerView lists = main.findViewById(R.id.customized_practice_recyclerView);
        lists.scrollToPosition(row);
        waitFor(() -> lists.findViewHolderForAdapterPosition(row) != null);
        lists.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.customized_practice_item_select_all).performClick();
        TextView start = main.findViewById(R.id.customized_practice_start);
        assertEquals("选好了（共3个）", start.getText().toString());
        return start;
    }

    static LearningActivity startReview(MainActivity main, View start, LearningActivityFragmentType mode) {
        int[] rows = {R.id.customized_practice_word_recall, R.id.customized_practice_select_chinese, R.id.customized_practice_select_word,
                R.id.customized_practice_spell, R.id.customized_practice_select_by_voice, R.id.customized_practice_review_mp3};
        main.findViewById(R.id.customized_practice_mode).performClick();
        main.findViewById(rows[mode.ordinal()]).performClick();
        start.performClick();
        return started(main);
    }

    /** The detail page as the search, word list and tree screens open it. */
    static LearningActivity browse(LearningActivityLaunchType type, String w) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningActivity.class);
        intent.putExtra("fragmentType", LearningActivityFragmentType.DETAIL);
        intent.putExtra("launchType", type);
        intent.putExtra("singleWordInfoItem", InternalDBHelper.getWordInfoById(word(w).getWordId()));
        LearningActivity a = Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
        waitFor(() -> current(a) != null);
        return a;
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestApp.SERVER.port() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
