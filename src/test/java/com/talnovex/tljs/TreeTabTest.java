/*
 * Drives the tree tab of the real app by touch. Nodes of the custom TreeView are tapped at
 * positions computed from its private layout fields, read through TabFiguresTest.field. The test
 * opens columns down to a leaf root and checks the bottom sheet's root, meaning and word lists. It
 * also opens a word's detail, restarts the activity to check listeners stay single, and exercises
 * the root search. activity and tree are set at the start of the test and read by the helpers, so
 * the helpers work only after that.
 */
package com.talnovex.tljs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.module.main.treeview.TreeViewFragment;
import com.talnovex.tljs.view.TreeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.talnovex.tljs.TabFiguresTest.field;
import static com.talnovex.tljs.TabFiguresTest.row;
import static com.talnovex.tljs.TabFiguresTest.started;
import static com.talnovex.tljs.TabFiguresTest.swipe;
import static com.talnovex.tljs.TabFiguresTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TreeTabTest {

    private MainActivity activity;
    private TreeView tree;

    private List<?> levels() {
        // The tree's columns, one per opened level; its size is how deep the tree is open.
        return field(tree, "levels");
    }

    private List<?> nodes(int level) {
        // A column's node texts, top to bottom, so indexOf gives a node's row.
        return field(levels().get(level), "nodes_content");
    }

    /** Taps the node with this text in the given column, where the tree draws it. */
    private void tapNode(int level, String text) {
        int n = nodes(level).size(), j = nodes(level).indexOf(text);
        assertTrue(text + " not drawn", j >= 0);
        int width = field(tree, "NODE_WIDTH"), height = field(tree, "NODE_HEIGHT");
        int gapX = field(tree, "HORIZONTAL_INTERVAL"), gapY = field(tree, "VERTICAL_INTERVAL");
        // A column's n nodes form a block centred on parent_Y. The top of node j is parent_Y -
        // (n*height + (n-1)*gapY)/2 + j*(height+gapY). For example, n=3, height 40, gapY 10 and
        // parent_Y 300 put node 2's top at 300 - 70 + 100 = 330.
        int top = (int) field(levels().get(level), "parent_Y") - (n * height + (n - 1) * gapY) / 2 + (height + gapY) * j;
        // Original_X moves when the tree is dragged and is read fresh on every tap, so taps after
        // the drag at 525 still land on the column centre.
        float x = (int) field(tree, "Original_X") + (width + gapX) * level + width / 2f;
        // Same start and end point, so this is a tap.
        swipe(tree, x, top + height / 2f, x, top + height / 2f);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int sheet() {
        // State of the sheet that shows a node's details.
        return BottomSheetBehavior.from(activity.findViewById(R.id.node_info_layout)).getState();
    }

    private View wordRow(String word) {
        return row(activity.findViewById(R.id.node_info_recyclerview), word);
    }

    @Test
    public void treeLeafWordsAndRootSearch() throws Exception {
        // The controller is kept so the activity can be taken through a restart later.
        ActivityController<? extends Activity> controller = TestApp.launch();
        activity = TestApp.agree((MainActivity) controller.get());
        TabFiguresTest.openTab(activity, R.id.BottomNav_Treeview);
        tree = activity.findViewById(R.id.tree_view);
        // Tap positions need a measured tree.
        until(() -> tree.getWidth() > 0);
        tapNode(1, "词根");
        // The levels change on the UI thread, which draws them: not while it is busy.
        Thread.sleep(300);
        // No looper has run since the tap, so the new column is not there yet; it appears once
        // until pumps the looper.
        assertEquals(2, levels().size());
        until(() -> levels().size() == 3);
        tapNode(2, "动作");
        until(() -> levels().size() == 4);
        // Dragged left, the deeper columns come on screen.
        swipe(tree, 300, 300, 0, 280);
        tapNode(3, "说");
        until(() -> levels().size() == 5);
        tapNode(4, "dict");

        // A leaf fills the sheet: root, meaning, all words and the target's.
        until(() -> text(R.id.node_info_show_all).equals("全部单词:5个") && sheet() == BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals("dict", text(R.id.node_info_root_title));
        assertTrue(text(R.id.node_info_root_explain).startsWith("说，言。"));
        assertEquals("高考词汇:3个", text(R.id.node_info_show_target));
        // The same RecyclerView shows both the all-words list and the target-words list.
        RecyclerView words = activity.findViewById(R.id.node_info_recyclerview);
        activity.findViewById(R.id.node_info_show_target).performClick();
        // The target adapter is kept and checked again after another leaf is opened.
        RecyclerView.Adapter<?> targets = words.getAdapter();
        assertEquals(3, targets.getItemCount());
        activity.findViewById(R.id.node_info_show_all).performClick();
        activity.findViewById(R.id.node_info_btn).performClick();
        assertEquals("隐藏单词列表", text(R.id.node_info_btn));
        // Expanding the sheet with the all-words list shows all five rows.
        until(() -> sheet() == BottomSheetBehavior.STATE_EXPANDED && words.getChildCount() == 5);
        // verdict is in the all-words list but not in the target set, so its row has no target
        // tag.
        assertFalse(TestApp.texts(wordRow("verdict")).contains("高考词汇"));
        activity.findViewById(R.id.node_info_btn).performClick();
        assertEquals("展开单词列表", text(R.id.node_info_btn));
        until(() -> sheet() == BottomSheetBehavior.STATE_COLLAPSED);
        wordRow("predict").performClick();
        Intent detail = started(activity);
        // The word row starts the detail screen with launch type TREEVIEW and the word's
        // WordTable.
        assertEquals(LearningActivityLaunchType.TREEVIEW, detail.getSerializableExtra("launchType"));
        assertEquals("predict", ((WordTable) detail.getSerializableExtra("singleWordInfoItem")).getWord());
        activity.findViewById(R.id.node_info_fold).performClick();
        until(() -> sheet() == BottomSheetBehavior.STATE_HIDDEN);

        // Back from the word, the tab starts again: its watcher and sheet callback stay single.
        controller.pause().stop().restart().start().resume();
        EditText box = activity.findViewById(R.id.search_root_et);
        Fragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TreeViewFragment) tab = f;
        }
        // mListeners is the EditText's watcher list; the tab fragment must be in it exactly once
        // after the restart.
        assertEquals(1, Collections.frequency(field(box, "mListeners"), tab));
        assertEquals(1, ((List<?>) field(BottomSheetBehavior.from(activity.findViewById(R.id.node_info_layout)), "callbacks")).size());

        // Search, clear, and a match expands the tree at its root.
        View clear = activity.findViewById(R.id.search_root_clear_all);
        RecyclerView results = activity.findViewById(R.id.search_root_recyclerview);
        box.setText("sp");
        until(() -> results.getAdapter() != null && results.getChildCount() == 2);
        // Each result row shows two texts, so index 2 is the second row's root, spic, matching the
        // figures test.
        assertEquals("spic", TestApp.texts(results).get(2));
        RecyclerView.Adapter<?> found = results.getAdapter();
        clear.performClick();
        // Clearing hides the clear button at once; the box and rows empty on the looper.
        assertEquals(View.GONE, clear.getVisibility());
        until(() -> box.getText().length() == 0 && results.getChildCount() == 0);
        // The next search leaves the rows on screen until its own replace them.
        assertEquals(2, found.getItemCount());
        box.setText("vid");
        // "vid" matches one root only.
        until(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        // Opening a result moves the tree to depth 5 at that root and fills the sheet with its
        // root title.
        until(() -> text(R.id.node_info_root_title).equals("vis、vid") && levels().size() == 5);
        // The leaf column for the search result holds the spec and vis roots.
        assertEquals(Arrays.asList("spec", "vis"), nodes(4));

        // A first-level leaf.
        tapNode(1, "合成");
        until(() -> text(R.id.node_info_root_title).equals("合成") && text(R.id.node_info_show_all).equals("全部单词:5个"));
        // The target adapter kept from the dict leaf still counts 3 after the 合成 leaf opens.
        assertEquals(3, targets.getItemCount());
    }
}
