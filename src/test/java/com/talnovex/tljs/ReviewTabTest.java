package com.talnovex.tljs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.talnovex.tljs.TabFiguresTest.LEARNED_1;
import static com.talnovex.tljs.TabFiguresTest.started;
import static com.talnovex.tljs.TabFiguresTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ReviewTabTest {

    private MainActivity activity;
    private RecyclerView lists;

    @Before
    public void openReviewTab() throws Exception {
        activity = TestApp.launchAndAgree();
        TabFiguresTest.learnKnownSet();
        TabFiguresTest.openTab(activity, R.id.BottomNav_Review);
        lists = activity.findViewById(R.id.customized_practice_recyclerView);
        until(() -> lists.getAdapter() != null && lists.getChildCount() >= 3);
    }

    @After
    public void clearChosenWords() {
        ReviewFragmentNew.chosenWordInfoList.clear();
    }

    /** The card of list n, as the list shows it now. */
    private View card(int n) {
        for (int i = 0; i < lists.getChildCount(); i++) {
            View card = lists.getChildAt(i);
            if (text(card, R.id.customized_practice_item_title).startsWith("List-" + n + "：")) {
                return card;
            }
        }
        throw new AssertionError("no card for list " + n);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Chosen count (or "" when hidden) and the select-all label of list n. */
    private String choice(int n) {
        View card = card(n);
        TextView chosen = card.findViewById(R.id.customized_practice_item_chosen);
        return (chosen.getVisibility() == View.VISIBLE ? chosen.getText() : "") + "/" + text(card, R.id.customized_practice_item_select_all);
    }

    private PracticeDialog browse(int n) {
        card(n).findViewById(R.id.customized_practice_item_browse).performClick();
        PracticeDialog dialog = (PracticeDialog) ShadowDialog.getLatestDialog();
        RecyclerView words = dialog.findViewById(R.id.practice_dialog_recyclerview);
        until(() -> words.getAdapter() != null && words.getChildCount() == 10);
        return dialog;
    }

    private static View wordRow(Dialog dialog, String word) {
        RecyclerView words = dialog.findViewById(R.id.practice_dialog_recyclerview);
        for (int i = 0; i < words.getChildCount(); i++) {
            if (text(words.getChildAt(i), R.id.practice_dialog_item_tv_2).equals(word)) {
                return words.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + word);
    }

    @Test
    public void filterPicksWordsAndStartReviewsThemInTheChosenMode() {
        View list1 = card(1);
        assertEquals("List-1：找到10个", text(list1, R.id.customized_practice_item_title));
        assertEquals("该list共 10 个单词，第一次学习日期是 " + LEARNED_1, text(list1, R.id.customized_practice_item_intro));
        assertEquals(Arrays.asList("学习√", "复1√", "复2"), Arrays.asList(text(list1, R.id.customized_practice_item_learn),
                text(list1, R.id.customized_practice_item_review_1), text(list1, R.id.customized_practice_item_review_2)));
        assertEquals("该list尚未开始学习，预计将学习 10 个单词", text(card(3), R.id.customized_practice_item_intro));

        // The filter popup offers seven filters; the risky one keeps words missed 1 to 3 times.
        activity.findViewById(R.id.customized_practice_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("所有词", "收藏词", "零错词", "危险词", "高危词", "已删词", "未学词"), TestApp.texts(popup.getContentView()));
        popup.getContentView().findViewById(R.id.filter_popup_window_tv4).performClick();
        assertFalse(popup.isShowing());
        until(() -> lists.getAdapter().getItemCount() == 2 && lists.getChildCount() == 2);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof DialogLoading);
        assertFalse(loading.isShowing());
        assertEquals("筛选：危险词", text(activity.findViewById(android.R.id.content), R.id.customized_practice_filter_content));
        assertEquals("List-1：找到2个", text(card(1), R.id.customized_practice_item_title));
        assertEquals("List-2：找到1个", text(card(2), R.id.customized_practice_item_title));

        // The mode selector opens, marks exactly the chosen one of the six modes, and closes.
        TextView mode = activity.findViewById(R.id.customized_practice_mode);
        View selector = activity.findViewById(R.id.customized_practice_mode_selector);
        mode.performClick();
        until(() -> selector.getHeight() > 300);
        int[] rows = {R.id.customized_practice_word_recall, R.id.customized_practice_select_chinese, R.id.customized_practice_select_word,
                R.id.customized_practice_spell, R.id.customized_practice_select_by_voice, R.id.customized_practice_review_mp3};
        int[] marks = {R.id.customized_practice_word_recall_chosen, R.id.customized_practice_select_chinese_chosen,
                R.id.customized_practice_select_word_chosen, R.id.customized_practice_spell_chosen,
                R.id.customized_practice_select_by_voice_chosen, R.id.customized_practice_review_mp3_chosen};
        String[] names = {"单词回忆", "英文选意", "中文选词", "单词拼写", "听音辨义", "单词速听"};
        for (int k = 0; k <= rows.length; k++) {
            int i = k < rows.length ? k : 3;
            activity.findViewById(rows[i]).performClick();
            assertEquals("练习模式：" + names[i] + "（点击收起）", mode.getText().toString());
            for (int j = 0; j < marks.length; j++) {
                assertEquals(i == j, activity.findViewById(marks[j]).getVisibility() == View.VISIBLE);
            }
        }
        mode.performClick();
        until(() -> selector.getHeight() == 0);
        assertEquals("练习模式：单词拼写（点击更改）", mode.getText().toString());

        // Select-all takes the list's filtered words; start hands them to a review in that mode.
        card(1).findViewById(R.id.customized_practice_item_select_all).performClick();
        until(() -> choice(1).equals("已选2个/取消全选"));
        assertEquals("选好了（共2个）", ((TextView) activity.findViewById(R.id.customized_practice_start)).getText().toString());
        activity.findViewById(R.id.customized_practice_start).performClick();
        Intent intent = started(activity);
        assertEquals(LearningActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LearningActivityLaunchType.REVIEW, intent.getSerializableExtra("launchType"));
        assertEquals(LearningActivityFragmentType.SPELL, intent.getSerializableExtra("fragmentType"));
        assertEquals(3, ((List<?>) intent.getSerializableExtra("distractorsInfoList")).size());
        List<String> chosen = new ArrayList<>();
        for (WordTable word : ReviewFragmentNew.chosenWordInfoList) chosen.add(word.getWord());
        assertEquals(new HashSet<>(Arrays.asList("unknown", "dislike")), new HashSet<>(chosen));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void choosingWordsByListAndInTheListBrowser() {
        TextView start = activity.findViewById(R.id.customized_practice_start);
        start.performClick();
        assertEquals("请先选择要复习的单词", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

        // Select all, then clear, per list.
        card(1).findViewById(R.id.customized_practice_item_select_all).performClick();
        until(() -> choice(1).equals("已选10个/取消全选"));
        assertEquals("选好了（共10个）", start.getText().toString());
        card(1).findViewById(R.id.customized_practice_item_select_all).performClick();
        until(() -> choice(1).equals("/全部选择"));
        assertEquals("选好了（共0个）", start.getText().toString());

        // The browser tags each word by its misses at the list's stage and by its flags.
        PracticeDialog dialog = browse(2);
        assertEquals("List-2中的所有词", text(dialog.findViewById(android.R.id.content), R.id.practice_dialog_title_tv));
        View prehistoric = wordRow(dialog, "prehistoric");
        assertEquals("危险", text(prehistoric, R.id.practice_dialog_item_tag_level));
        assertEquals(View.VISIBLE, prehistoric.findViewById(R.id.practice_dialog_item_tag_collect).getVisibility());
        assertEquals("高危", text(wordRow(dialog, "postwar"), R.id.practice_dialog_item_tag_level));
        assertEquals("零错", text(wordRow(dialog, "postpone"), R.id.practice_dialog_item_tag_level));
        assertEquals(View.INVISIBLE, wordRow(dialog, "postpone").findViewById(R.id.practice_dialog_item_tag_collect).getVisibility());
        assertEquals(View.VISIBLE, wordRow(dialog, "helpful").findViewById(R.id.practice_dialog_item_tag_simple).getVisibility());
        // All of them, OK: the card offers to clear them, and a tap does.
        dialog.findViewById(R.id.practice_dialog_select_all).performClick();
        dialog.findViewById(R.id.practice_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        until(() -> choice(2).equals("已选10个/取消全选"));
        card(2).findViewById(R.id.customized_practice_item_select_all).performClick();
        until(() -> choice(2).equals("/全部选择"));

        // One word ticked by hand; a word's text opens its details.
        dialog = browse(1);
        assertEquals("零错", text(wordRow(dialog, "unable"), R.id.practice_dialog_item_tag_level));
        CheckBox box = wordRow(dialog, "unable").findViewById(R.id.practice_dialog_check_box);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        wordRow(dialog, "unusual").findViewById(R.id.practice_dialog_item_tv_2).performClick();
        Intent detail = started(activity);
        assertEquals(LearningActivityFragmentType.DETAIL, detail.getSerializableExtra("fragmentType"));
        assertEquals("unusual", ((WordTable) detail.getSerializableExtra("singleWordInfoItem")).getWord());
        dialog.findViewById(R.id.practice_dialog_ok).performClick();
        until(() -> choice(1).equals("已选1个/全部选择"));
        assertEquals("选好了（共1个）", start.getText().toString());
    }
}
