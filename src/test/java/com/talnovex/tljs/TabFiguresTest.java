package com.talnovex.tljs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.talnovex.tljs.database.helpers.DataVisualizationHelper;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;
import com.talnovex.tljs.module.main.data.DataDialogRecyclerViewItem;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The figures the review, data and tree tabs are drawn from, on a known set of learned words.
 */
@RunWith(RobolectricTestRunner.class)
public class TabFiguresTest {

    static final String TODAY = LocalDate.now().toString();
    static final String LEARNED_1 = LocalDate.now().minusDays(3).toString();

    /**
     * The known set, recorded as learning sessions record it, with target K (56 words) and 10 words a
     * day. List 1 (words 1-10) was learned three days ago and reviewed once today, list 2 (words
     * 11-20) is learned today; word 20 is then marked simple, and unhappy (1), prehistoric (11) and
     * respect (29, not learned) are collected. Wrong answers at the list's current stage: list 1
     * (review 1) 0 for 1,2,6-10, 2 for 3, 1 for 5, 4 for 4; list 2 (learning) 1 for 11, 4 for 12.
     */
    static void learnKnownSet() {
        ContentValues plan = new ContentValues();
        plan.put("dailynum", "10");
        LitePal.updateAll(UserConfigTable.class, plan);

        InternalDBHelper.updateStage(TODAY, LearningProgressStageType.STUDY.toString());
        answer(1, 0, 1, 2, 5, 0, 0, 0, 0, 0, 0);
        ContentValues back = new ContentValues();
        back.put("learndate", LEARNED_1);
        LitePal.updateAll(LearningDataTable.class, back, "list = ?", "1");

        InternalDBHelper.updateStage(TODAY, LearningProgressStageType.EBBINGHAUS_REVIEW.toString());
        List<String> due = new ArrayList<>();
        for (int id = 1; id <= 10; id++) due.add("" + id);
        InternalDBHelper.writeEbbinghausToBatchTable(due);
        answer(1, 0, 0, 2, 4, 1, 0, 0, 0, 0, 0);

        InternalDBHelper.updateStage(TODAY, LearningProgressStageType.STUDY.toString());
        answer(11, 1, 4, 0, 0, 0, 0, 0, 0, 0, 0);
        InternalDBHelper.classifiedAsSimple("20");
        InternalDBHelper.collect("unhappy");
        InternalDBHelper.collect("prehistoric");
        InternalDBHelper.collect("respect");
    }

    /** Words firstId.. answered: wrong[i] misses in recall, then right in recall and in choice. */
    private static void answer(int firstId, int... wrong) {
        for (int i = 0; i < wrong.length; i++) {
            String id = "" + (firstId + i);
            for (int w = 0; w < wrong[i]; w++) {
                InternalDBHelper.learningCorrectnessRecord(false, id, "RECOLLECT");
            }
            InternalDBHelper.learningCorrectnessRecord(true, id, "RECOLLECT");
            InternalDBHelper.learningCorrectnessRecord(true, id, "SELECT_CHINESE");
        }
    }

    /** Waits as TestApp.waitFor does, letting the main looper's clock run on for frames and animations. */
    static void until(BooleanSupplier condition) {
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static void openTab(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        until(() -> true);
    }

    /** A drawn view's private state (where it drew what), read as a test reads the screen. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) and lifted; a tap when both are the same. */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The started activity's Intent, once the app has started one. */
    static Intent started(Activity activity) {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    @Before
    public void setUp() {
        DataPrepareUtils.initDatabase(RuntimeEnvironment.getApplication());
        DataPrepareUtils.importExternalDatabase(RuntimeEnvironment.getApplication());
        learnKnownSet();
    }

    /** "list:found" per row and "list:word" per word for one filter of the review tab. */
    private static String practice(String filter, List<String> words) {
        ArrayList<NewAdapter.CustomizedPracticeItem> proto = DataVisualizationHelper.getPracticeRecyclerViewProtoData();
        ArrayList<ReviewFragmentNew.wordInfoItem> info = InternalDBHelper.getCustomizedPracticeWordInfo(proto, filter);
        StringBuilder rows = new StringBuilder();
        for (NewAdapter.CustomizedPracticeItem item : InternalDBHelper.getCustomizedPracticeRecyclerViewData(proto, info, filter)) {
            rows.append(item.getList_num()).append(':').append(item.getFinding_result()).append(' ');
        }
        for (ReviewFragmentNew.wordInfoItem item : info) {
            words.add(item.getList() + ":" + item.getWord());
        }
        return rows.toString().trim();
    }

    @Test
    public void reviewFiltersSortLearnedWordsByTheirWrongCountsAndFlags() {
        ArrayList<NewAdapter.CustomizedPracticeItem> proto = DataVisualizationHelper.getPracticeRecyclerViewProtoData();
        assertEquals(6, proto.size());
        assertEquals(LEARNED_1, proto.get(0).getLearn_date());
        assertEquals(1, proto.get(0).getReview_times());
        assertEquals(TODAY, proto.get(1).getLearn_date());
        assertNull(proto.get(2).getLearn_date());

        List<String> words = new ArrayList<>();
        assertEquals("1:10 2:10 3:10 4:10 5:10 6:10", practice("所有词", words));
        assertEquals(56, words.size());
        assertEquals(Arrays.asList("1:unhappy", "2:prehistoric", "6:homework"),
                Arrays.asList(words.get(0), words.get(10), words.get(55)));

        words.clear();
        assertEquals("1:7 2:7", practice("零错词", words));
        assertEquals("1:2 2:1", practice("危险词", words = new ArrayList<>()));
        assertEquals(Arrays.asList("1:unknown", "1:dislike", "2:prehistoric"), words);
        assertEquals("1:1 2:1", practice("高危词", words = new ArrayList<>()));
        assertEquals(Arrays.asList("1:unusual", "2:postwar"), words);
        assertEquals("1:1 2:1 3:1", practice("收藏词", words = new ArrayList<>()));
        assertEquals(Arrays.asList("1:unhappy", "2:prehistoric", "3:respect"), words);
        assertEquals("2:1", practice("已删词", words = new ArrayList<>()));
        assertEquals(Arrays.asList("2:helpful"), words);
        assertEquals("3:10 4:10 5:10 6:6", practice("未学词", words = new ArrayList<>()));

        // The practice dialog's tags come from the same buckets at the list's current stage.
        assertEquals(Arrays.asList("3", "5"), InternalDBHelper.getWordIdFromWrongTimes("1", "0", "4"));
        assertEquals(Arrays.asList("12"), InternalDBHelper.getWordIdFromWrongTimes("2", "3", "10000"));
        assertNull(InternalDBHelper.getWordIdFromWrongTimes("3", "-1", "1"));
    }

    @Test
    public void ebbinghausGridAndListDialogFigures() {
        String[][] grid = DataVisualizationHelper.getEbbinghausViewData();
        assertEquals(2, grid.length);
        assertArrayEquals(new String[]{"1", "10", LEARNED_1, TODAY, "", "", "", "", "10", "1"}, grid[0]);
        assertArrayEquals(new String[]{"2", "10", TODAY, "", "", "", "", "", "9", "0"}, grid[1]);

        // List 1 is at review 1: learning and review-1 wrong counts, summed.
        List<DataDialogRecyclerViewItem> list1 = DataVisualizationHelper.getDialogRecyclerViewItems(1);
        assertEquals(10, list1.size());
        DataDialogRecyclerViewItem unusual = list1.get(3);
        assertEquals(Arrays.asList("unusual", "5", "4", null, 9), Arrays.asList(unusual.getWord(),
                unusual.getLearn_wrong(), unusual.getReview_1_wrong(), unusual.getReview_2_wrong(), unusual.getSum()));
        assertEquals(4, unusual.getNum());
        // List 2 is learned today; the simple word shows no count.
        List<DataDialogRecyclerViewItem> list2 = DataVisualizationHelper.getDialogRecyclerViewItems(2);
        assertEquals(Arrays.asList("postwar", "4"), Arrays.asList(list2.get(1).getWord(), list2.get(1).getLearn_wrong()));
        assertEquals(Arrays.asList("helpful", ""), Arrays.asList(list2.get(9).getWord(), list2.get(9).getLearn_wrong()));
        // A planned list takes the next unlearned words of the target, and list 6 the last six.
        List<DataDialogRecyclerViewItem> list3 = DataVisualizationHelper.getDialogRecyclerViewItems(3);
        assertEquals(Arrays.asList("careful", null, 0), Arrays.asList(list3.get(0).getWord(), list3.get(0).getLearn_wrong(), list3.get(0).getSum()));
        assertEquals(6, DataVisualizationHelper.getDialogRecyclerViewItems(6).size());
        assertEquals(0, DataVisualizationHelper.getDialogRecyclerViewItems(7).size());
    }

    @Test
    public void rootTreeLeavesAndSearch() {
        // A leaf below level 1, the fixed 合成 leaf, and a leaf at level 1 (no parent pair).
        assertEquals("-ful", DataVisualizationHelper.getRootVariant("type1", "形容词后缀", "type2", "-ful"));
        assertEquals("合成", DataVisualizationHelper.getRootVariant(null, null, "type", "合成"));
        assertEquals("sn-", DataVisualizationHelper.getRootVariant(null, null, "type", "发音"));
        assertEquals("与鼻子和嘴有关", DataVisualizationHelper.getRootExplain(null, null, "type", "发音").substring(0, 7));
        assertEquals("这部分单词由多个单词组合而成，多数为日耳曼语系固有词汇。", DataVisualizationHelper.getRootExplain(null, null, "type", "合成"));
        assertEquals(5, DataVisualizationHelper.getTreeViewRecyclerViewItems(null, null, "type", "合成").size());
        assertEquals(5, DataVisualizationHelper.getTreeViewRecyclerViewItems("type2", "说", "type3", "dict").size());

        // Search lists each matching root once, its meaning cut at 30 characters.
        List<TreeViewSearchRecyclerViewAdapter.Item> found = DataVisualizationHelper.getTreeViewSearchRecyclerViewItems("sp");
        assertEquals(2, found.size());
        assertEquals("spect、spec", found.get(0).getRootVariant());
        assertEquals("spic", found.get(1).getRootVariant());
        assertEquals(33, found.get(0).getEtymology().length());
        assertEquals(0, DataVisualizationHelper.getTreeViewSearchRecyclerViewItems("").size());
    }
}
