package com.talnovex.tljs;

import android.app.Activity;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.module.main.treeview.TreeViewFragment;
import com.talnovex.tljs.view.TreeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.talnovex.tljs.TabFiguresTest.field;
import static com.talnovex.tljs.TabFiguresTest.started;
import static com.talnovex.tljs.TabFiguresTest.swipe;
import static com.talnovex.tljs.TabFiguresTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TreeTabTest {

    private MainActivity activity;
    private TreeView tree;

    private void openTreeTab(MainActivity main) {
        activity = main;
        TabFiguresTest.openTab(activity, R.id.BottomNav_Treeview);
        tree = activity.findViewById(R.id.tree_view);
        until(() -> tree.getWidth() > 0);
    }

    /** The columns of the tree as drawn: each level's node texts. */
    private List<?> levels() {
        return field(tree, "levels");
    }

    /** Taps the node with this text in the given column, where the tree draws it. */
    private void tapNode(int level, String text) {
        Object column = levels().get(level);
        List<?> nodes = field(column, "nodes_content");
        int n = nodes.size(), j = nodes.indexOf(text);
        assertTrue(text + " not drawn", j >= 0);
        int width = field(tree, "NODE_WIDTH"), height = field(tree, "NODE_HEIGHT");
        int gapX = field(tree, "HORIZONTAL_INTERVAL"), gapY = field(tree, "VERTICAL_INTERVAL");
        int top = (int) field(column, "parent_Y") - (n * height + (n - 1) * gapY) / 2 + (height + gapY) * j;
        float x = (int) field(tree, "Original_X") + (width + gapX) * level + width / 2f;
        swipe(tree, x, top + height / 2f, x, top + height / 2f);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int sheetState() {
        return BottomSheetBehavior.from(activity.findViewById(R.id.node_info_layout)).getState();
    }

    private View wordRow(String word) {
        RecyclerView rows = activity.findViewById(R.id.node_info_recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.data_dialog_recyclerview_tv_word)).getText().toString().equals(word)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + word);
    }

    @Test
    public void treePansExpandsToALeafAndShowsItsWords() throws Exception {
        openTreeTab(TestApp.launchAndAgree());
        tapNode(1, "词根");
        until(() -> levels().size() == 3);
        tapNode(2, "动作");
        until(() -> levels().size() == 4);
        // Dragged left, the deeper columns come on screen where they can be tapped.
        int x = field(tree, "Original_X");
        swipe(tree, 300, 300, 0, 280);
        assertEquals(x - 300, (int) field(tree, "Original_X"));
        tapNode(3, "说");
        until(() -> levels().size() == 5);
        assertEquals(Collections.singletonList("dict"), field(levels().get(4), "nodes_content"));
        tapNode(4, "dict");

        // A leaf fills the sheet: its root, meaning and words, all and the target's.
        until(() -> text(R.id.node_info_show_all).equals("全部单词:5个") && sheetState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals("dict", text(R.id.node_info_root_title));
        assertTrue(text(R.id.node_info_root_explain).startsWith("说，言。"));
        assertEquals("高考词汇:3个", text(R.id.node_info_show_target));
        RecyclerView words = activity.findViewById(R.id.node_info_recyclerview);
        assertEquals(5, words.getAdapter().getItemCount());
        activity.findViewById(R.id.node_info_show_target).performClick();
        assertEquals(3, words.getAdapter().getItemCount());
        activity.findViewById(R.id.node_info_show_all).performClick();
        assertEquals(5, words.getAdapter().getItemCount());

        // The button expands and collapses the list; a word opens its details; fold hides the sheet.
        activity.findViewById(R.id.node_info_btn).performClick();
        assertEquals("隐藏单词列表", text(R.id.node_info_btn));
        until(() -> sheetState() == BottomSheetBehavior.STATE_EXPANDED && words.getChildCount() == 5);
        assertEquals("高考词汇", ((TextView) wordRow("predict").findViewById(R.id.data_dialog_recyclerview_tv_1)).getText().toString());
        assertEquals(View.INVISIBLE, wordRow("verdict").findViewById(R.id.data_dialog_recyclerview_tv_1).getVisibility());
        activity.findViewById(R.id.node_info_btn).performClick();
        assertEquals("展开单词列表", text(R.id.node_info_btn));
        until(() -> sheetState() == BottomSheetBehavior.STATE_COLLAPSED);
        wordRow("predict").performClick();
        Intent detail = started(activity);
        assertEquals(LearningActivityFragmentType.DETAIL, detail.getSerializableExtra("fragmentType"));
        assertEquals(LearningActivityLaunchType.TREEVIEW, detail.getSerializableExtra("launchType"));
        assertEquals("predict", ((WordTable) detail.getSerializableExtra("singleWordInfoItem")).getWord());
        activity.findViewById(R.id.node_info_fold).performClick();
        until(() -> sheetState() == BottomSheetBehavior.STATE_HIDDEN);

        // A first-level leaf.
        tapNode(1, "合成");
        until(() -> text(R.id.node_info_root_title).equals("合成") && text(R.id.node_info_show_all).equals("全部单词:5个"));
        assertEquals(2, levels().size());
    }

    @Test
    public void searchListsRootsAndAMatchExpandsTheTreeOncePerKeyAfterReturning() throws Exception {
        ActivityController<? extends Activity> controller = TestApp.launch();
        openTreeTab(TestApp.agree((MainActivity) controller.get()));
        EditText box = activity.findViewById(R.id.search_root_et);
        View clear = activity.findViewById(R.id.search_root_clear_all);
        RecyclerView results = activity.findViewById(R.id.search_root_recyclerview);
        assertEquals(View.GONE, clear.getVisibility());

        box.setText("sp");
        until(() -> results.getAdapter() != null && results.getChildCount() == 2);
        List<String> shown = TestApp.texts(results);
        assertEquals(Arrays.asList("spect、spec", "spic"), Arrays.asList(shown.get(0), shown.get(2)));
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        until(() -> results.getChildCount() == 0);

        // Coming back to the screen starts the tab again; its watcher and sheet callback stay single.
        controller.pause().stop().restart().start().resume();
        List<TextWatcher> watchers = field(box, "mListeners");
        Fragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TreeViewFragment) tab = f;
        }
        assertEquals(1, Collections.frequency(watchers, tab));
        List<?> callbacks = field(BottomSheetBehavior.from(activity.findViewById(R.id.node_info_layout)), "callbacks");
        assertEquals(1, callbacks.size());

        // A match expands the tree down to that root and fills the sheet with it.
        box.setText("dict");
        until(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        until(() -> text(R.id.node_info_root_title).equals("dict") && levels().size() == 5);
        assertEquals("", box.getText().toString());
        assertEquals(Arrays.asList("看", "说"), field(levels().get(3), "nodes_content"));
        assertEquals(Collections.singletonList("dict"), field(levels().get(4), "nodes_content"));
        assertTrue(text(R.id.node_info_root_explain).startsWith("说，言。"));
    }
}
