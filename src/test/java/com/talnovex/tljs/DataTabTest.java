/*
 * Checks the data tab's Ebbinghaus grid. The test opens the tab once with nothing learned, learns
 * a known set of words through TabFiguresTest, and cycles the activity so the grid rebuilds. It
 * reads the grid's private fields through TabFiguresTest.field to find the cell size and origin.
 * It then taps and drags the grid to open each list's word dialog. Finally it marks every word
 * learned and checks the span of dates.
 */
package com.talnovex.tljs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.view.EbbinghausView;

import org.junit.Test;
import org.litepal.LitePal;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.talnovex.tljs.TabFiguresTest.field;
import static com.talnovex.tljs.TabFiguresTest.row;
import static com.talnovex.tljs.TabFiguresTest.started;
import static com.talnovex.tljs.TabFiguresTest.swipe;
import static com.talnovex.tljs.TabFiguresTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataTabTest {

    /** Taps the grid; the rows (number, word, the six stages' misses, sum) of the list dialog it opens. */
    private static RecyclerView tapList(EbbinghausView grid, float x, float y, String title) {
        // A swipe that starts and ends on one point acts as a tap on that cell.
        swipe(grid, x, y, x, y);
        // The wait ends only when the dialog's title names the tapped list, so a dialog left from
        // an earlier tap cannot end it.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.data_dialog_recyclerview);
        // Rows arrive after the dialog shows; ten rows means the whole list is loaded.
        until(() -> rows.getAdapter().getItemCount() == 10);
        return rows;
    }

    @Test
    public void gridFollowsLearningAndOpensEachListsWordsWithTheirMissesAndDrags() throws Exception {
        ActivityController<? extends Activity> main = TestApp.launch();
        MainActivity activity = TestApp.agree((MainActivity) main.get());
        TabFiguresTest.openTab(activity, R.id.BottomNav_Data);
        // A nonzero height proves the grid was laid out once while nothing was learned.
        until(() -> ((EbbinghausView) activity.findViewById(R.id.data_ebbinghaus_view)).getHeight() > 0);
        // Shown once before anything is learned, then again after a session in another screen:
        // two lists learned at 10 a day, four planned for the 36 words left.
        TabFiguresTest.openTab(activity, R.id.BottomNav_Home);
        TabFiguresTest.learnKnownSet();
        // Going through pause, stop, restart, start and resume is how the activity is brought
        // back, and it makes the data tab rebuild from the database.
        main.pause().stop().restart().start().resume();
        TabFiguresTest.openTab(activity, R.id.BottomNav_Data);
        until(() -> ((String[][]) field(activity.findViewById(R.id.data_ebbinghaus_view), "date")).length == 2);
        EbbinghausView grid = activity.findViewById(R.id.data_ebbinghaus_view);
        // Six lists: the two learned, plus ceil(36 / 10) = 4 planned.
        until(() -> (int) field(grid, "TotalListNum") == 6);
        int unit = field(grid, "grid_unit_width");
        // Half a unit past the origin is the centre of the first cell, which is list 1.
        float x = (int) field(grid, "original_X") + unit / 2f;
        float y = (int) field(grid, "original_Y") + unit / 2f;

        // The first column is list 1: each word's misses at learning and at review 1, and their sum.
        View unusual = row(tapList(grid, x, y, "List-1 单词错误次数"), "unusual");
        // Row 4 of the list: unusual was missed 5 times at learning and 4 at review 1, so the sum
        // is 9, and the four later reviews show a dash.
        assertEquals(Arrays.asList("4", "unusual", "5", "4", "-", "-", "-", "-", "9"), TestApp.texts(unusual));
        // the word whole at phone width
        assertEquals(0, ((TextView) unusual.findViewById(R.id.data_dialog_recyclerview_tv_word)).getLayout().getEllipsisCount(0));
        unusual.performClick();
        // A word row opens the learning screen with the data-word-list launch type and the word's
        // WordTable row as an extra.
        Intent detail = started(activity);
        assertEquals(LearningActivityLaunchType.DATA_WORDLIST, detail.getSerializableExtra("launchType"));
        assertEquals("unusual", ((WordTable) detail.getSerializableExtra("singleWordInfoItem")).getWord());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.data_dialog_close).performClick();
        assertFalse(dialog.isShowing());

        // Dragged one column to the left, the same spot shows list 2, learned today.
        swipe(grid, x, y, x - unit, y);
        View postwar = row(tapList(grid, x, y, "List-2 单词错误次数"), "postwar");
        // postwar was missed 4 times at learning and has no review yet, so its sum is also 4.
        assertEquals(Arrays.asList("2", "postwar", "4", "-", "-", "-", "-", "-", "4"), TestApp.texts(postwar));
        ShadowDialog.getLatestDialog().dismiss();

        // Every word learned, list 2 not reviewed yet: the dates still run on to its reviews.
        ContentValues learned = new ContentValues();
        learned.put("islearned", "1");
        // Sets islearned on every WordTable row, which leaves no new words to plan.
        LitePal.updateAll(WordTable.class, learned);
        main.pause().stop().restart().start().resume();
        // The tab must show a new view, not the old grid, and that view must count only the two
        // learned lists.
        until(() -> activity.findViewById(R.id.data_ebbinghaus_view) != grid
                && (int) field(activity.findViewById(R.id.data_ebbinghaus_view), "TotalListNum") == 2);
        EbbinghausView done = activity.findViewById(R.id.data_ebbinghaus_view);
        // Having more dates than study days means the columns run past the last study day to cover
        // list 2's reviews.
        assertTrue((int) field(done, "TotalDateNum") > (int) field(done, "studyDuration"));
    }
}
