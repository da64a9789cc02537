/*
 * Calls LearningActivityManager and InternalDBHelper directly, with no screen, to check what each
 * stage of a day hands out and what an answer writes. Each test seeds learning records with
 * LearningTest.learned, sets the day's stage, then pulls items through a Supplier until it returns
 * null, recording each answer with learningCorrectnessRecord. The summary helper then checks that
 * the missed word comes back in the summary stage and how a miss there is counted. The database is
 * prepared again before every test.
 */
package com.talnovex.tljs.module.learning.activity;

import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.*;
import com.talnovex.tljs.utils.DataPrepareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.*;
import java.util.function.Supplier;

import static com.talnovex.tljs.module.learning.activity.LearningTest.learned;
import static com.talnovex.tljs.module.learning.activity.LearningTest.row;
import static com.talnovex.tljs.module.learning.activity.LearningTest.word;
import static org.junit.Assert.*;

/** What each stage of a day serves, what an answer writes, and how wrong answers make the summary. */
@RunWith(RobolectricTestRunner.class)
public class LearningRulesTest {

    /**
     * Dates are compared as LocalDate strings, so TODAY matches the date column values the tests
     * read back for the current day.
     */
    private static final String TODAY = LocalDate.now().toString();
    private final LearningActivityManager manager = new LearningActivityManager();

    @Before
    public void importWords() {
        // Runs in this order: the database, then the imported word data, then the tables for the
        // current day.
        DataPrepareUtils.initDatabase(RuntimeEnvironment.getApplication());
        DataPrepareUtils.importExternalDatabase(RuntimeEnvironment.getApplication());
        InternalDBHelper.initTableInNewDate();
    }

    @Test
    public void dueReviewsComeHighestRoundFirstOneListAtATimeThenTheMissedOnes() {
        reviewed(learned("unknown", 1, 4, 1), 2);                  // due for its second review
        reviewed(learned("unusual", 1, 4, 1), 1);                  // not yet
        learned("unhappy", 2, 2, 0);
        learned("unable", 2, 2, 0);
        learned("dislike", 3, 1, 0);
        learned("homework", 4, 0, 0);                             // learned today
        InternalDBHelper.updateStage(TODAY, "EBBINGHAUS_REVIEW");
        Supplier<BatchTable> review = () -> manager.getBatchTableItemInEbbinghausStage(
                new String[]{"learndate", "reviewdate1", "reviewdate2", "reviewdate3", "reviewdate4"}, new int[]{1, 2, 3, 4, 5}, 4);

        // Only the first item, one of unknown's two forms, is answered here, so its review count
        // must not move yet.
        BatchTable first = review.get();
        InternalDBHelper.learningCorrectnessRecord(true, first.getWordId(), first.getType());
        assertEquals(1, row("unknown").getReviewTimes());         // its other form is still to come
        // answerAll answers everything that follows, wrongly only for unable, and returns what was
        // served in order.
        List<String> served = answerAll(review, "unable");
        assertEquals(served.toString(), 7, served.size());
        // words() sorts inside each slice, so only the grouping is checked: unknown's remaining
        // form first, then the list-2 words, then dislike. homework, learned today, and unusual,
        // not yet due, never appear, and a miss is not served again within the stage.
        assertEquals("[unknown][unable, unable, unhappy, unhappy][dislike, dislike]",
                words(served.subList(0, 1)) + words(served.subList(1, 5)) + words(served.subList(5, 7)));
        assertEquals(TODAY, row("unknown").getReviewDate2());
        assertEquals(2, row("unknown").getReviewTimes());
        assertEquals(TODAY, row("unhappy").getReviewDate1());
        assertEquals(2, row("unable").getReviewWrong1());         // each miss counts, the summary takes it once
        assertEquals(1, LitePal.count(SummaryTable.class));
        summary(row("unable"));
    }

    @Test
    public void newWordsComeInChunksOfTwoToEightFirstFormFirstThenTheMissedOnes() {
        LearningTest.config("dailynum", 20);
        learned("homework", 4, 1, 0);
        InternalDBHelper.updateStage(TODAY, "STUDY");
        Supplier<BatchTable> study = () -> manager.getBatchTableItemInStudyStage(20);

        // The first call moves one chunk of today's tasks into BatchTable as two rows per word and
        // leaves the rest in TodayTaskTable; for example, a chunk of 5 gives 10 batch rows and 15
        // remaining tasks.
        study.get();
        List<BatchTable> batch = LitePal.findAll(BatchTable.class);
        int chunk = batch.size() / 2;
        assertTrue(chunk >= 2 && chunk <= 8);
        assertEquals(20 - chunk, LitePal.count(TodayTaskTable.class));
        // The chunk must be the first unlearned level-K words in table order.
        List<WordTable> next = LitePal.where("islearned = ? and level like ?", "0", "%K%").limit(chunk).find(WordTable.class);
        for (int i = 0; i < chunk; i++) {
            // the first form in word order, then the others
            assertEquals(next.get(i).getWordId(), batch.get(i).getWordId());
            assertEquals("SELECT_CHINESE SELECT_WORD", batch.get(i).getType() + " " + batch.get(chunk + i).getType());
        }

        String wrong = next.get(0).getWord();
        // 20 words with 2 forms each make 40 items; the wrong word's misses are not served again
        // in this stage.
        assertEquals(40, answerAll(study, wrong).size());
        List<LearningDataTable> today = LitePal.where("learndate = ?", TODAY).find(LearningDataTable.class);
        assertEquals(20, today.size());
        for (LearningDataTable r : today) {
            // Every word learned today ends at list 5 and is marked learned in the word table.
            assertEquals(5, r.getList());
            assertEquals(1, InternalDBHelper.getWordInfoById(r.getWordId()).getLearned());
        }
        // Both forms of the wrong word were missed, so learnWrong is 2.
        assertEquals(2, row(wrong).getLearnWrong());
        // Once every chunk is done, the stage yields null.
        assertNull(study.get());
        summary(row(wrong));
    }

    /** The summary asks a missed word in each review form; a miss there adds to the round it was missed in. */
    private void summary(LearningDataTable missed) {
        InternalDBHelper.updateStage(TODAY, "SUMMARY");
        BatchTable first = manager.getBatchTableItemInSummaryStage();
        // The summary opens with the missed word and holds two batch rows, one per review form.
        assertEquals(missed.getWordId() + " 2", first.getWordId() + " " + LitePal.count(BatchTable.class));
        InternalDBHelper.learningCorrectnessRecord(false, first.getWordId(), first.getType());
        assertEquals(1, LitePal.count(SummaryTable.class));       // its other form is still to come
        LearningDataTable now = LitePal.where("wordid = ?", missed.getWordId()).findFirst(LearningDataTable.class);
        // In both callers one counter holds the 2 earlier misses and the other is 0, so the
        // summary miss makes their sum 3.
        assertEquals(3, now.getLearnWrong() + now.getReviewWrong1());
        first = manager.getBatchTableItemInSummaryStage();
        InternalDBHelper.learningCorrectnessRecord(true, first.getWordId(), first.getType());
        // A right answer on the second form empties the summary, and the stage then has nothing
        // left.
        assertEquals(0, LitePal.count(SummaryTable.class));
        assertNull(manager.getBatchTableItemInSummaryStage());
    }

    /**
     * Overwrites the first review date on an existing record, so the due check sees a review
     * daysAgo days back.
     */
    private static void reviewed(LearningDataTable r, int daysAgo) {
        r.setReviewDate1(LocalDate.now().minusDays(daysAgo).toString());
        r.save();
    }

    /**
     * Keeps the word before the space, where the exercise type follows, and sorts, so the
     * comparison ignores serve order within a group.
     */
    private static String words(List<String> served) {
        List<String> words = new ArrayList<>();
        for (String s : served) words.add(s.split(" ")[0]);
        Collections.sort(words);
        return words.toString();
    }

    /** Answers what the stage serves until it has nothing left, as the session does; wrong for one word only. */
    private static List<String> answerAll(Supplier<BatchTable> source, String wrongWord) {
        List<String> served = new ArrayList<>();
        for (BatchTable b = source.get(); b != null; b = source.get()) {
            // Guards against a stage that never returns null; 100 is far above any count these
            // tests expect.
            assertTrue(served.toString(), served.size() < 100);
            String w = InternalDBHelper.getWordInfoById(b.getWordId()).getWord();
            served.add(w + " " + b.getType());
            // Every item is answered right except those for the chosen word.
            InternalDBHelper.learningCorrectnessRecord(!w.equals(wrongWord), b.getWordId(), b.getType());
        }
        return served;
    }
}
