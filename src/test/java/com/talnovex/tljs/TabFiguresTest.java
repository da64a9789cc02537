/*
 * Checks the figures that the review, data and tree tabs are built from by calling
 * DataVisualizationHelper and InternalDBHelper directly, with no screen involved. Before each
 * test, setUp rebuilds the database from the bundled data and then runs learnKnownSet, so every
 * test starts from the same lists, misses, simple words and collected words. The numbers asserted
 * below are traced from that history. The static helpers until, openTab, field, swipe, row and
 * started are reused by TreeTabTest, which drives the real views.
 */
package com.talnovex.tljs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.tljs.database.helpers.DataVisualizationHelper;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.main.review.NewAdapter;
import com.talnovex.tljs.module.main.review.ReviewFragmentNew;
import com.talnovex.tljs.module.main.treeview.TreeViewSearchRecyclerViewAdapter;
import com.talnovex.tljs.utils.DataPrepareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.talnovex.tljs.module.learning.helper.LearningProgressStageType.EBBINGHAUS_REVIEW;
import static com.talnovex.tljs.module.learning.helper.LearningProgressStageType.STUDY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The figures the review, data and tree tabs are drawn from, on a known set of learned words. */
@RunWith(RobolectricTestRunner.class)
public class TabFiguresTest {

    /**
     * Computed once when the class loads, in LocalDate's ISO yyyy-MM-dd form; the grid rows
     * compare dates as these exact strings.
     */
    static final String TODAY = LocalDate.now().toString();
    /**
     * Written as list 1's learndate, so its grid row shows a learning date that differs from the
     * review made today.
     */
    static final String LEARNED_1 = LocalDate.now().minusDays(3).toString();

    /**
     * Target K (56 words), 10 a day, recorded as sessions record it: list 1 (words 1-10) learned 3
     * days ago and reviewed once today, list 2 (11-20) learned today, 20 then made simple; 1, 11 and
     * 29 (unlearned) collected. Misses at the list's stage: words 3, 4, 5 miss 2, 4, 1 at review 1;
     * 11 and 12 miss 1 and 4 at learning.
     */
    static void learnKnownSet() {
        // With 10 words a day, the 56 words split into lists 1-5 of ten and list 6 of six, as the
        // 所有词 row asserts.
        ContentValues plan = new ContentValues();
        plan.put("dailynum", "10");
        LitePal.updateAll(UserConfigTable.class, plan);
        // Each updateStage must come before the answers that belong to that stage.
        InternalDBHelper.updateStage(TODAY, STUDY.toString());
        // Learning-stage misses for list 1: word 2 once, word 3 twice, word 4 five times. Once the
        // list moves on, they must not count, which is why 零错词 finds 7 in list 1 rather than 6.
        answer(1, 0, 1, 2, 5, 0, 0, 0, 0, 0, 0);
        ContentValues back = new ContentValues();
        // The learndate is moved back only after list 1's answers are recorded, and only for rows
        // with list 1.
        back.put("learndate", LEARNED_1);
        LitePal.updateAll(LearningDataTable.class, back, "list = ?", "1");
        InternalDBHelper.updateStage(TODAY, EBBINGHAUS_REVIEW.toString());
        // Words 1-10 are put in the review batch that the review answers below belong to.
        InternalDBHelper.writeEbbinghausToBatchTable(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"));
        // Review-stage misses, which are the ones counted for list 1: word 3 twice, word 4 four
        // times, word 5 once.
        answer(1, 0, 0, 2, 4, 1, 0, 0, 0, 0, 0);
        InternalDBHelper.updateStage(TODAY, STUDY.toString());
        // List 2 is learned today, so its learning misses count: word 11 once, word 12 four times.
        answer(11, 1, 4, 0, 0, 0, 0, 0, 0, 0, 0);
        // Word 20 leaves list 2's zero-miss count (10 minus words 11, 12 and 20 gives 7) and is
        // the single 已删词 hit.
        InternalDBHelper.classifiedAsSimple("20");
        // Collected by spelling, not id; the doc's ids 1, 11 and 29 fall in lists 1, 2 and 3, one
        // per list in 收藏词.
        for (String word : new String[]{"unhappy", "prehistoric", "respect"}) InternalDBHelper.collect(word);
    }

    /** Words firstId.. answered: wrong[i] misses in recall, then right in recall and in choice. */
    private static void answer(int firstId, int... wrong) {
        // wrong[i] belongs to id firstId + i, so answer(11, 1, 4, 0, ...) gives "11" one miss,
        // "12" four, and "13" to "20" none.
        for (int i = 0; i < wrong.length; i++) {
            String id = "" + (firstId + i);
            // All misses are recorded before the closing right answers; a zero entry means right
            // on the first try.
            for (int w = 0; w < wrong[i]; w++) InternalDBHelper.learningCorrectnessRecord(false, id, "RECOLLECT");
            InternalDBHelper.learningCorrectnessRecord(true, id, "RECOLLECT");
            InternalDBHelper.learningCorrectnessRecord(true, id, "SELECT_CHINESE");
        }
    }

    /** TestApp.waitFor, with the looper clock running on for frames and animations. */
    static void until(BooleanSupplier condition) {
        TestApp.waitFor(() -> {
            // Advancing the looper clock by 20 ms on each poll lets delayed posts and animation
            // frames come due, which idling alone would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static void openTab(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        // The condition is already true, so this only runs one idle pass plus 20 ms of looper
        // time, enough for the selection's fragment change to settle.
        until(() -> true);
    }

    /** Where a drawn view drew what. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        // getDeclaredField sees only the class's own fields, so the loop climbs to superclasses.
        // After Object has been tried without a match, it fails the test.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked: a wrong T at the call site fails later as a
                // ClassCastException. Primitive fields come back boxed.
                return (T) field.get(owner);
            } catch (ReflectiveOperationException e) {
                if (c.getSuperclass() == null) throw new AssertionError(e);
            }
        }
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) and lifted; a tap when both are the same. */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        // All three events share one down time; the move jumps straight to (x1, y1) 20 ms later,
        // and the lift follows at 40 ms.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The row of the list that shows a text starting so, scrolled into view. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            // RecyclerView binds only rows on screen, so each position is scrolled to and laid out
            // before its holder can be read.
            list.scrollToPosition(position);
            until(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            // A prefix match on any shown text: the first row that has one is returned.
            for (String shown : TestApp.texts(row)) if (shown.startsWith(text)) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    static Intent started(Activity activity) {
        // A one-slot array lets the lambda store the intent, since captured locals must be
        // effectively final.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so a second call waits for the
        // next start.
        until(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    @Before
    public void setUp() {
        // Order matters: learnKnownSet updates and reads the rows that these two calls create.
        DataPrepareUtils.initDatabase(RuntimeEnvironment.getApplication());
        DataPrepareUtils.importExternalDatabase(RuntimeEnvironment.getApplication());
        learnKnownSet();
    }

    /** "list:found" per row of one filter; the filtered words as "list:word" go to words. */
    private static String practice(String filter, List<String> words) {
        // proto gives one row per list, info holds the words the filter picks, and the two
        // together give the per-list counts.
        ArrayList<NewAdapter.CustomizedPracticeItem> proto = DataVisualizationHelper.getPracticeRecyclerViewProtoData();
        ArrayList<ReviewFragmentNew.wordInfoItem> info = InternalDBHelper.getCustomizedPracticeWordInfo(proto, filter);
        StringBuilder rows = new StringBuilder();
        for (NewAdapter.CustomizedPracticeItem item : InternalDBHelper.getCustomizedPracticeRecyclerViewData(proto, info, filter)) {
            // Only lists with a match appear, as the 未学词 case shows by leaving out lists 1 and 2.
            rows.append(item.getList_num()).append(':').append(item.getFinding_result()).append(' ');
        }
        // The caller's list is cleared, so after each call it holds only that filter's words.
        words.clear();
        for (ReviewFragmentNew.wordInfoItem item : info) words.add(item.getList() + ":" + item.getWord());
        return rows.toString().trim();
    }

    @Test
    public void reviewFiltersSortWordsByMissesAndFlags() {
        List<String> words = new ArrayList<>();
        // All 56 words, including simple word 20 in list 2, in lists of ten with six in the last.
        assertEquals("1:10 2:10 3:10 4:10 5:10 6:6", practice("所有词", words));
        assertEquals(56, words.size());
        assertEquals("1:7 2:7", practice("零错词", words));
        // One or two misses: words 3 and 5 in list 1 and word 11 in list 2. Learning misses of
        // list 1 take no part.
        assertEquals("1:2 2:1", practice("危险词", words));
        assertEquals(Arrays.asList("1:unknown", "1:dislike", "2:prehistoric"), words);
        // Four misses: word 4 from list 1's review and word 12 from list 2's learning.
        assertEquals("1:1 2:1", practice("高危词", words));
        assertEquals(Arrays.asList("1:unusual", "2:postwar"), words);
        // Collecting does not need learning: word 29 in unlearned list 3 is found too.
        assertEquals("1:1 2:1 3:1", practice("收藏词", words));
        assertEquals(Arrays.asList("1:unhappy", "2:prehistoric", "3:respect"), words);
        assertEquals("2:1", practice("已删词", words));
        // Lists 3-6 have no answers at all; lists 1 and 2 have none left unlearned.
        assertEquals("3:10 4:10 5:10 6:6", practice("未学词", words));
    }

    @Test
    public void ebbinghausGridAndListWordFigures() {
        String[][] grid = DataVisualizationHelper.getEbbinghausViewData();
        // Only the two learned lists get rows; planned lists 3-6 do not.
        assertEquals(2, grid.length);
        // List 1 holds its learning date and today's review date in the next field. Its ninth
        // field is 10, against 9 for list 2, which lost simple word 20. Its last field is 1,
        // against 0 for the unreviewed list 2.
        assertArrayEquals(new String[]{"1", "10", LEARNED_1, TODAY, "", "", "", "", "10", "1"}, grid[0]);
        assertArrayEquals(new String[]{"2", "10", TODAY, "", "", "", "", "", "9", "0"}, grid[1]);

        // Planned lists take the next unlearned words.
        assertEquals("careful", DataVisualizationHelper.getDialogRecyclerViewItems(3).get(0).getWord());
        // List 6 holds words 51-56. List 7 does not exist and gives an empty list rather than an
        // error.
        assertEquals(6, DataVisualizationHelper.getDialogRecyclerViewItems(6).size());
        assertEquals(0, DataVisualizationHelper.getDialogRecyclerViewItems(7).size());
    }

    @Test
    public void rootTreeLeavesAndSearch() {
        // The fixed 合成 leaf, and a first-level leaf, which has no parent pair.
        assertEquals("合成", DataVisualizationHelper.getRootVariant(null, null, "type", "合成"));
        // With no parent pair, the leaf is looked up by its own type and name.
        assertEquals("sn-", DataVisualizationHelper.getRootVariant(null, null, "type", "发音"));
        // Only the first seven characters are compared.
        assertEquals("与鼻子和嘴有关", DataVisualizationHelper.getRootExplain(null, null, "type", "发音").substring(0, 7));

        // Each matching root once, its meaning cut to 30 characters and "...".
        List<TreeViewSearchRecyclerViewAdapter.Item> found = DataVisualizationHelper.getTreeViewSearchRecyclerViewItems("sp");
        // A root's variants come joined by 、 in one item. The 33 is 30 characters plus "...".
        assertEquals(Arrays.asList("spect、spec", "spic", 33), Arrays.asList(found.get(0).getRootVariant(),
                found.get(1).getRootVariant(), found.get(0).getEtymology().length()));
        // spect and spec both match "sp" but share one item, so only two come back.
        assertEquals(2, found.size());
    }
}
