/*
 * Robolectric tests for the review tab of the main screen. They choose words per list with a
 * card's select-all, with the word browser dialog and with the popup filter, then pick a practice
 * mode, start a review, and check that choices survive a pause and resume. Before each test, the
 * learned set is stored and the tab is opened, and setup waits until at least three rows of cards
 * are laid out. The helpers find cards by their label text and fold a card's state into one
 * string, which until() polls against the expected value. ReviewFragmentNew.chosenWordInfoList is
 * static and shared by every test in the process, so it is cleared after each one.
 */
package com.talnovex.tljs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.module.main.review.PracticeDialog;
import com.talnovex.tljs.module.main.review.ReviewFragmentNew;
import com.talnovex.tljs.utils.DialogLoading;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.talnovex.tljs.TabFiguresTest.LEARNED_1;
import static com.talnovex.tljs.TabFiguresTest.row;
import static com.talnovex.tljs.TabFiguresTest.started;
import static com.talnovex.tljs.TabFiguresTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewTabTest {

    /**
     * The activity whose bottom navigation opened the review tab; every view lookup goes through
     * it.
     */
    private MainActivity activity;
    /**
     * The recycler holding one card per list; card() and row() search its laid-out children.
     */
    private RecyclerView lists;
    /**
     * The start button, whose label carries the total number of chosen words across all lists.
     */
    private TextView start;

    @Before
    public void openReviewTab() throws Exception {
        activity = TestApp.launchAndAgree();
        // Stored before the tab is opened, so the cards the tab builds include the learned lists
        // that card(1) and card(2) rely on.
        TabFiguresTest.learnKnownSet();
        TabFiguresTest.openTab(activity, R.id.BottomNav_Review);
        lists = activity.findViewById(R.id.customized_practice_recyclerView);
        start = activity.findViewById(R.id.customized_practice_start);
        // The adapter is set and filled asynchronously; waiting for three children means the cards
        // used below are on screen before card() looks for them.
        until(() -> lists.getAdapter() != null && lists.getChildCount() >= 3);
    }

    @After
    public void clearChosenWords() {
        // The list is static, so without this a later test would start with the words chosen here
        // already counted on the start button.
        ReviewFragmentNew.chosenWordInfoList.clear();
    }

    private View card(int n) {
        // Matches the card label "List-n：", which uses a full-width colon; row() fails the test
        // when no row shows that text.
        return row(lists, "List-" + n + "：");
    }

    private int id(String name) {
        // Resolves a view id from its resource name, so the mode views can be addressed by names
        // built from keys in the test.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** List n's chosen count ("" when hidden), its select-all label, and the start button. */
    private String choice(int n) {
        // When the chosen count is hidden it contributes "", so a deselected card reads
        // "/全部选择/选好了（共0个）" and a fully chosen one reads "已选10个/取消全选/选好了（共10个）".
        TextView chosen = card(n).findViewById(R.id.customized_practice_item_chosen);
        return (chosen.getVisibility() == View.VISIBLE ? chosen.getText() : "") + "/"
                + text(card(n), R.id.customized_practice_item_select_all) + "/" + start.getText();
    }

    private PracticeDialog browse(int n) {
        card(n).findViewById(R.id.customized_practice_item_browse).performClick();
        // The dialog is not returned by the click, so it is taken as the latest dialog Robolectric
        // saw; the cast fails if the browse button opened anything else.
        PracticeDialog dialog = (PracticeDialog) ShadowDialog.getLatestDialog();
        RecyclerView words = dialog.findViewById(R.id.practice_dialog_recyclerview);
        // Every list in the fixture has ten words, so a count of 10 means the dialog's list has
        // finished loading.
        until(() -> words.getAdapter() != null && words.getAdapter().getItemCount() == 10);
        return dialog;
    }

    private static View wordRow(Dialog dialog, String word) {
        return row(dialog.findViewById(R.id.practice_dialog_recyclerview), word);
    }

    @Test
    public void choosingWordsByListBrowserAndFilterThenStartingAReview() {
        // A card per learned and planned list (row() fails when none shows the text).
        row(lists, "该list共 10 个单词，第一次学习日期是 " + LEARNED_1);
        row(lists, "该list尚未开始学习，预计将学习 10 个单词");
        // With nothing chosen, start only shows a toast and launches nothing.
        start.performClick();
        assertEquals("请先选择要复习的单词", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

        // Tags by misses at the list's stage and by flags.
        PracticeDialog dialog = browse(2);
        View prehistoric = wordRow(dialog, "prehistoric");
        assertEquals("危险", text(prehistoric, R.id.practice_dialog_item_tag_level));
        assertEquals(View.VISIBLE, prehistoric.findViewById(R.id.practice_dialog_item_tag_collect).getVisibility());
        assertEquals("高危", text(wordRow(dialog, "postwar"), R.id.practice_dialog_item_tag_level));
        assertEquals("零错", text(wordRow(dialog, "postpone"), R.id.practice_dialog_item_tag_level));
        assertEquals(View.VISIBLE, wordRow(dialog, "helpful").findViewById(R.id.practice_dialog_item_tag_simple).getVisibility());
        // Select-all inside the dialog, then OK, closes it and pushes all ten words onto card 2;
        // until() waits for the card and the start label to catch up.
        dialog.findViewById(R.id.practice_dialog_select_all).performClick();
        dialog.findViewById(R.id.practice_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        until(() -> choice(2).equals("已选10个/取消全选/选好了（共10个）"));
        // The card's own toggle now reads "取消全选", so clicking it clears all ten and hides the
        // count again.
        card(2).findViewById(R.id.customized_practice_item_select_all).performClick();
        until(() -> choice(2).equals("/全部选择/选好了（共0个）"));

        dialog = browse(1);
        CheckBox box = wordRow(dialog, "unable").findViewById(R.id.practice_dialog_check_box);
        // The box is marked pressed before the click, as a real touch would leave it.
        box.setPressed(true);
        box.performClick();
        // Tapping a word's text opens its detail screen instead of toggling the box, so only
        // "unable" stays chosen.
        wordRow(dialog, "unusual").findViewById(R.id.practice_dialog_item_tv_2).performClick();
        Intent detail = started(activity);
        assertEquals(LearningActivityFragmentType.DETAIL, detail.getSerializableExtra("fragmentType"));
        assertEquals("unusual", ((WordTable) detail.getSerializableExtra("singleWordInfoItem")).getWord());
        dialog.findViewById(R.id.practice_dialog_ok).performClick();
        until(() -> choice(1).equals("已选1个/全部选择/选好了（共1个）"));

        // The risky filter keeps words missed 1 to 3 times.
        activity.findViewById(R.id.customized_practice_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(Arrays.asList("所有词", "收藏词", "零错词", "危险词", "高危词", "已删词", "未学词"), TestApp.texts(popup.getContentView()));
        popup.getContentView().findViewById(R.id.filter_popup_window_tv4).performClick();
        assertFalse(popup.isShowing());
        // Two cards remain, and the adapter count is checked as well as the children, so a stale
        // list of cards cannot pass.
        until(() -> lists.getAdapter().getItemCount() == 2 && lists.getChildCount() == 2);
        // Filtering shows a loading dialog, and it must be dismissed by the time the cards are
        // rebuilt.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLoading && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("筛选：危险词", text(activity.getWindow().getDecorView(), R.id.customized_practice_filter_content));
        // List-1 finds 2 risky words and List-2 finds 1.
        row(lists, "List-1：找到2个");
        row(lists, "List-2：找到1个");

        // The mode selector marks the one chosen of six modes.
        TextView mode = activity.findViewById(R.id.customized_practice_mode);
        View selector = activity.findViewById(R.id.customized_practice_mode_selector);
        mode.performClick();
        // The selector expands with a height change; more than 300 means it is open far enough for
        // its mode views to be clicked.
        until(() -> selector.getHeight() > 300);
        String[] keys = {"word_recall", "select_chinese", "select_word", "spell", "select_by_voice", "review_mp3"};
        String[] names = {"单词回忆", "英文选意", "中文选词", "单词拼写", "听音辨义", "单词速听"};
        // The visiting order ends on index 3, so the mode left selected is spell, which the
        // launched review must carry.
        for (int i : new int[]{0, 1, 2, 4, 5, 3}) {
            activity.findViewById(id("customized_practice_" + keys[i])).performClick();
            assertEquals("练习模式：" + names[i] + "（点击收起）", mode.getText().toString());
            // Exactly one "_chosen" marker may be shown, the one for the mode just clicked.
            for (int j = 0; j < 6; j++) assertEquals(i == j, activity.findViewById(id("customized_practice_" + keys[j] + "_chosen")).isShown());
        }
        mode.performClick();
        until(() -> selector.getHeight() == 0);
        assertEquals("练习模式：单词拼写（点击更改）", mode.getText().toString());

        // Select-all adds the filtered words to the one chosen before; start reviews them in that mode.
        card(1).findViewById(R.id.customized_practice_item_select_all).performClick();
        // The card counts the 2 filtered words it holds, while the start button counts 3, because
        // "unable", chosen earlier in the browser, is kept.
        until(() -> choice(1).equals("已选2个/取消全选/选好了（共3个）"));
        start.performClick();
        Intent intent = started(activity);
        assertEquals(LearningActivityLaunchType.REVIEW, intent.getSerializableExtra("launchType"));
        assertEquals(LearningActivityFragmentType.SPELL, intent.getSerializableExtra("fragmentType"));
        Set<String> chosen = new HashSet<>();
        // The fragment leaves the chosen words in its static list before launching, so the set of
        // words is read from there rather than from the intent.
        for (WordTable word : ReviewFragmentNew.chosenWordInfoList) chosen.add(word.getWord());
        assertEquals(new HashSet<>(Arrays.asList("unable", "unknown", "dislike")), chosen);
    }

    @Test
    public void leavingAndComingBackKeepsTheChosenWordsAndEndsARunningFilter() {
        // Start from card 2 fully chosen so there is state to lose across the pause.
        card(2).findViewById(R.id.customized_practice_item_select_all).performClick();
        until(() -> choice(2).equals("已选10个/取消全选/选好了（共10个）"));
        leaveAndComeBack();
        until(() -> choice(2).equals("已选10个/取消全选/选好了（共10个）"));
        // Opening the browser and confirming without changes must not alter the ten chosen words.
        browse(2).findViewById(R.id.practice_dialog_ok).performClick();
        until(() -> choice(2).equals("已选10个/取消全选/选好了（共10个）"));

        // Left once its loading dialog shows, the filter gives the dialog and controls back.
        View filter = activity.findViewById(R.id.customized_practice_filter);
        filter.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.filter_popup_window_tv4).performClick();
        // Main-looper tasks are run one at a time so the loop stops as soon as the loading dialog
        // appears, before the filter can finish; after 15 seconds the test fails instead of
        // hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!(ShadowDialog.getLatestDialog() instanceof DialogLoading && ShadowDialog.getLatestDialog().isShowing())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        leaveAndComeBack();
        // Leaving mid-filter must dismiss the loading dialog and make the filter button clickable
        // again.
        assertFalse(loading.isShowing());
        assertTrue(filter.isClickable());
    }

    /** Pauses and resumes the tab, as going to another screen and back does, and waits for its reload. */
    private void leaveAndComeBack() {
        // The tab builds a new adapter when it reloads, so the old instance is kept to detect that
        // reload.
        RecyclerView.Adapter<?> before = lists.getAdapter();
        FragmentManager fm = activity.getSupportFragmentManager();
        for (Fragment tab : fm.getFragments()) {
            if (tab instanceof ReviewFragmentNew) {
                // Capping the fragment at STARTED pauses it and raising the cap to RESUMED resumes
                // it; commitNow applies each step at once, so both lifecycle callbacks run before
                // the wait.
                fm.beginTransaction().setMaxLifecycle(tab, Lifecycle.State.STARTED).commitNow();
                fm.beginTransaction().setMaxLifecycle(tab, Lifecycle.State.RESUMED).commitNow();
            }
        }
        until(() -> lists.getAdapter() != before && lists.getChildCount() >= 3);
    }
}
