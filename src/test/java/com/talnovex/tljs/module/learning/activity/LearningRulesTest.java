package com.talnovex.tljs.module.learning.activity;

import android.content.ContentValues;

import com.talnovex.tljs.database.helpers.DataVisualizationHelper;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.BatchTable;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.SummaryTable;
import com.talnovex.tljs.database.tables.TodayTaskTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.utils.DataPrepareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import static com.talnovex.tljs.module.learning.activity.LearningTest.row;
import static com.talnovex.tljs.module.learning.activity.LearningTest.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules a day's session rests on, as LearningActivity calls them: which words each stage
 * serves, what an answer writes, and how the wrong answers make the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningRulesTest {

    private static final String TODAY = LocalDate.now().toString();
    private final String[] columns = {"learndate", "reviewdate1", "reviewdate2", "reviewdate3", "reviewdate4"};
    private final int[] interval = {1, 2, 3, 4, 5};
    private final LearningActivityManager manager = new LearningActivityManager();

    @Before
    public void importWords() {
        // as the privacy dialog does on the first start
        DataPrepareUtils.initDatabase(RuntimeEnvironment.getApplication());
        DataPrepareUtils.importExternalDatabase(RuntimeEnvironment.getApplication());
        InternalDBHelper.initTableInNewDate();
    }

    @Test
    public void dueReviewsComeHighestRoundFirstOneListAtATime() {
        learned("unknown", 1, 4, 1).setReviewDate1(daysAgo(2));   // due for its second review
        learned("unusual", 1, 4, 1).setReviewDate1(daysAgo(1));   // second review not due yet
        learned("unhappy", 2, 2, 0);
        learned("unable", 2, 2, 0);
        learned("dislike", 3, 1, 0);
        learned("homework", 4, 0, 0);                             // learned today
        saveAll();
        InternalDBHelper.updateStage(TODAY, "EBBINGHAUS_REVIEW");
        Supplier<BatchTable> review = () -> manager.getBatchTableItemInEbbinghausStage(columns, interval, 4);

        BatchTable first = review.get();
        assertEquals("unknown", InternalDBHelper.getWordInfoById(first.getWordId()).getWord());
        InternalDBHelper.learningCorrectnessRecord(true, first.getWordId(), first.getType());
        assertEquals(1, row("unknown").getReviewTimes());         // its other form is still to come

        List<String> served = answerAll(review, "unable");
        assertEquals(served.toString(), 7, served.size());
        assertTrue(served.get(0).startsWith("unknown "));
        assertEquals(set("unhappy RECOLLECT", "unhappy SELECT_CHINESE", "unable RECOLLECT", "unable SELECT_CHINESE"), new HashSet<>(served.subList(1, 5)));
        assertEquals(set("dislike RECOLLECT", "dislike SELECT_CHINESE"), new HashSet<>(served.subList(5, 7)));

        assertEquals(2, row("unknown").getReviewTimes());
        assertEquals(TODAY, row("unknown").getReviewDate2());
        assertEquals(1, row("unhappy").getReviewTimes());
        assertEquals(TODAY, row("unhappy").getReviewDate1());
        assertEquals(0, row("unhappy").getReviewWrong1());
        assertEquals(2, row("unable").getReviewWrong1());
        assertEquals(1, row("unusual").getReviewTimes());
        assertEquals(0, row("homework").getReviewTimes());
        assertEquals(1, LitePal.count(SummaryTable.class));
    }

    @Test
    public void newWordsComeInChunksOfTwoToEightFirstFormFirst() {
        ContentValues daily = new ContentValues();
        daily.put("dailynum", 20);
        LitePal.updateAll(UserConfigTable.class, daily);
        learned("homework", 4, 1, 0);
        saveAll();
        InternalDBHelper.updateStage(TODAY, "STUDY");
        Supplier<BatchTable> study = () -> manager.getBatchTableItemInStudyStage(20);

        study.get();
        List<BatchTable> batch = LitePal.findAll(BatchTable.class);
        int chunk = batch.size() / 2;
        assertTrue(batch.toString(), chunk >= 2 && chunk <= 8);
        assertEquals(20 - chunk, LitePal.count(TodayTaskTable.class));
        List<WordTable> unlearned = LitePal.where("islearned = ? and level like ?", "0", "%K%").limit(chunk).find(WordTable.class);
        for (int i = 0; i < 2 * chunk; i++) {
            assertEquals(i < chunk ? "SELECT_CHINESE" : "SELECT_WORD", batch.get(i).getType());
            if (i < chunk) {
                assertEquals(unlearned.get(i).getWordId(), batch.get(i).getWordId());
            }
        }

        String wrong = unlearned.get(0).getWord();
        assertEquals(40, answerAll(study, wrong).size());
        List<LearningDataTable> today = LitePal.where("learndate = ?", TODAY).find(LearningDataTable.class);
        assertEquals(20, today.size());
        for (LearningDataTable r : today) {
            assertEquals(5, r.getList());
            assertEquals(1, InternalDBHelper.getWordInfoById(r.getWordId()).getLearned());
        }
        assertEquals(2, row(wrong).getLearnWrong());
        assertEquals(0, DataVisualizationHelper.getRemainingStudyNum(20));
        assertEquals(1, DataVisualizationHelper.getRemainingSummaryNum());
        assertNull(study.get());
    }

    @Test
    public void theSummaryAsksEachWrongWordInEveryReviewFormOnce() {
        learned("unhappy", 5, 0, 0).setLearnWrong(1);
        learned("unable", 5, 0, 0);
        LearningDataTable reviewed = learned("unknown", 2, 5, 2);
        reviewed.setReviewDate2(TODAY);
        reviewed.setReviewWrong2(1);
        saveAll();
        for (String w : new String[]{"unhappy", "unknown"}) {
            SummaryTable s = new SummaryTable();
            s.setWordId(word(w).getWordId());
            s.save();
        }
        InternalDBHelper.updateStage(TODAY, "SUMMARY");

        BatchTable first = manager.getBatchTableItemInSummaryStage();
        assertEquals(4, LitePal.count(BatchTable.class));
        String firstWord = InternalDBHelper.getWordInfoById(first.getWordId()).getWord();
        InternalDBHelper.learningCorrectnessRecord(false, first.getWordId(), first.getType());
        assertEquals(2, LitePal.count(SummaryTable.class));       // its other form is still to come
        assertEquals(2, firstWord.equals("unhappy") ? row("unhappy").getLearnWrong() : row("unknown").getReviewWrong2());

        List<String> served = answerAll(manager::getBatchTableItemInSummaryStage, "unknown");
        assertEquals(3, served.size());
        assertEquals(0, LitePal.count(SummaryTable.class));
        assertEquals(firstWord.equals("unhappy") ? 2 : 1, row("unhappy").getLearnWrong());
        assertEquals(firstWord.equals("unknown") ? 3 : 2, row("unknown").getReviewWrong2());
        assertEquals(0, row("unable").getLearnWrong());
        assertNull(manager.getBatchTableItemInSummaryStage());
    }

    // ---------------- helpers ----------------

    private final List<LearningDataTable> rows = new ArrayList<>();

    private LearningDataTable learned(String w, int list, int daysAgo, int reviewTimes) {
        LearningDataTable r = new LearningDataTable();
        r.setWordId(word(w).getWordId());
        r.setList(list);
        r.setLearnDate(daysAgo(daysAgo));
        r.setReviewTimes(reviewTimes);
        rows.add(r);
        ContentValues learned = new ContentValues();
        learned.put("islearned", 1);
        LitePal.updateAll(WordTable.class, learned, "word = ?", w);
        return r;
    }

    private void saveAll() {
        for (LearningDataTable r : rows) {
            r.save();
        }
    }

    private static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).toString();
    }

    private static HashSet<String> set(String... items) {
        return new HashSet<>(java.util.Arrays.asList(items));
    }

    /** Answers what the stage serves until it has nothing left, as the session does; wrong only for one word. */
    private static List<String> answerAll(Supplier<BatchTable> source, String wrongWord) {
        List<String> served = new ArrayList<>();
        for (BatchTable b = source.get(); b != null; b = source.get()) {
            assertTrue(served.toString(), served.size() < 100);
            String w = InternalDBHelper.getWordInfoById(b.getWordId()).getWord();
            served.add(w + " " + b.getType());
            InternalDBHelper.learningCorrectnessRecord(!w.equals(wrongWord), b.getWordId(), b.getType());
        }
        return served;
    }
}
