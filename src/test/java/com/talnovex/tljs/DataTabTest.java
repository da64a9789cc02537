package com.talnovex.tljs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.view.EbbinghausView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.talnovex.tljs.TabFiguresTest.field;
import static com.talnovex.tljs.TabFiguresTest.started;
import static com.talnovex.tljs.TabFiguresTest.swipe;
import static com.talnovex.tljs.TabFiguresTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DataTabTest {

    /** Taps the grid and returns the list dialog it opens once its rows are shown. */
    private static Dialog tapList(EbbinghausView grid, float x, float y, String title) {
        swipe(grid, x, y, x, y);
        until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && title.equals(((TextView) dialog.findViewById(R.id.data_dialog_title)).getText().toString())
                    && ((RecyclerView) dialog.findViewById(R.id.data_dialog_recyclerview)).getChildCount() == 10;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Number, word, the six stage counts and the sum, as the row of this word shows them. */
    private static View row(Dialog dialog, String word, List<String> cells) {
        RecyclerView rows = dialog.findViewById(R.id.data_dialog_recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (TestApp.texts(row).get(1).equals(word)) {
                cells.addAll(TestApp.texts(row));
                return row;
            }
        }
        throw new AssertionError("no row for " + word);
    }

    @Test
    public void gridOpensEachListsWordsWithTheirMissesAndDrags() throws Exception {
        MainActivity activity = TestApp.launchAndAgree();
        TabFiguresTest.learnKnownSet();
        TabFiguresTest.openTab(activity, R.id.BottomNav_Data);
        EbbinghausView grid = activity.findViewById(R.id.data_ebbinghaus_view);
        until(() -> ((String[][]) field(grid, "date")).length == 2);
        int unit = field(grid, "grid_unit_width");
        float x = (int) field(grid, "original_X") + unit / 2f;
        float y = (int) field(grid, "original_Y") + unit / 2f;

        // The first column is list 1: each word's misses at learning and at review 1, and their sum.
        Dialog dialog = tapList(grid, x, y, "List-1 单词错误次数");
        List<String> cells = new java.util.ArrayList<>();
        View unusual = row(dialog, "unusual", cells);
        assertEquals(Arrays.asList("4", "unusual", "5", "4", "-", "-", "-", "-", "9"), cells);
        unusual.performClick();
        Intent detail = started(activity);
        assertEquals(LearningActivityFragmentType.DETAIL, detail.getSerializableExtra("fragmentType"));
        assertEquals(LearningActivityLaunchType.DATA_WORDLIST, detail.getSerializableExtra("launchType"));
        assertEquals("unusual", ((WordTable) detail.getSerializableExtra("singleWordInfoItem")).getWord());
        dialog.findViewById(R.id.data_dialog_close).performClick();
        assertFalse(dialog.isShowing());

        // Dragged one column to the left, the same spot shows list 2, learned today.
        swipe(grid, x, y, x - unit, y);
        dialog = tapList(grid, x, y, "List-2 单词错误次数");
        cells.clear();
        row(dialog, "postwar", cells);
        assertEquals(Arrays.asList("2", "postwar", "4", "-", "-", "-", "-", "-", "4"), cells);
    }
}
