/*
 * Robolectric tests for the search screen, opened from the main screen's search card. As text is
 * typed, the screen switches between search history and matches; clicking a match opens its detail
 * screen and records it in SearchTable. The history keeps one row per word and stays below a
 * hundred rows. type() sets the text and idles the looper so the list can rebind, and rows() reads
 * only the rows currently laid out. SearchTable rows are inserted and counted directly through
 * LitePal to set up and check the history.
 */
package com.talnovex.tljs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.database.tables.SearchTable;
import com.talnovex.tljs.module.MainActivity;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.module.search.activity.ActivitySearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Opens the search screen from the main screen's search card. */
    private static ActivitySearch openSearch() throws Exception {
        MainActivity main = TestApp.launchAndAgree();
        main.findViewById(R.id.search).performClick();
        // The click only queues an intent in Robolectric; the search activity is built from it by
        // hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() drives create, start and resume; the short idle lets the screen's first list
        // load.
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
        TestApp.idle(100);
        return search;
    }

    private static void type(ActivitySearch search, String text) {
        ((EditText) search.findViewById(R.id.searching_edittext)).setText(text);
        // Idling lets the text-change handling finish and bind the new rows before the caller
        // reads them.
        TestApp.idle(100);
    }

    /** The rows on screen as "word | line under it". */
    private static List<String> rows(ActivitySearch search) {
        RecyclerView list = search.findViewById(R.id.searching_recyclerView);
        List<String> out = new ArrayList<>();
        // Only children laid out on screen are read, so the total count of matches is checked on
        // the adapter separately.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.searching_recyclerView_word)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.searching_recyclerView_trans)).getText());
        }
        return out;
    }

    private static Intent clickRow(ActivitySearch search, int index) {
        ((RecyclerView) search.findViewById(R.id.searching_recyclerView)).getChildAt(index).performClick();
        // Returns the intent the row click queued, without starting it.
        return shadowOf(search).getNextStartedActivity();
    }

    private static String title(ActivitySearch search) {
        return ((TextView) search.findViewById(R.id.searching_recyclerView_title)).getText().toString();
    }

    @Test
    public void typingListsMatchesAndAMatchOpensItsDetailAndJoinsTheHistory() throws Exception {
        ActivitySearch search = openSearch();
        assertEquals("历史搜索记录", title(search));
        // On a first run the history is empty, so no rows are shown under the history title.
        assertEquals(0, rows(search).size());

        type(search, "pre");
        assertEquals("搜索结果", title(search));
        // "pre" matches five words, and the first two rows come in the order the screen gives
        // them.
        assertEquals(5, ((RecyclerView) search.findViewById(R.id.searching_recyclerView)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("preview | n. 预览；预告片；预展 v. 预习；预览；试映", "prepare | v. 准备；预备；（为某事）做好准备；调制（饭菜）"),
                rows(search).subList(0, 2));

        // The third row is "prefix", which the detail screen must then show.
        Intent intent = clickRow(search, 2);
        assertEquals(LearningActivityLaunchType.SEARCH, intent.getSerializableExtra("launchType"));
        assertEquals(LearningActivityFragmentType.DETAIL, intent.getSerializableExtra("fragmentType"));
        LearningActivity learning = Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
        TestApp.idle(300);
        assertTrue(TestApp.texts(learning.getWindow().getDecorView()).contains("prefix"));

        // Clearing the text goes back to history, where the line under each word is its search
        // date instead of its translation.
        type(search, "");
        assertEquals("历史搜索记录", title(search));
        assertEquals(Arrays.asList("prefix | 搜索日期：" + LocalDate.now()), rows(search));
    }

    @Test
    public void historyKeepsOneRowAWordAndDropsTheOldestAtAHundred() throws Exception {
        ActivitySearch search = openSearch();
        // With 99 rows stored, the click on "predict" would make 100.
        for (int i = 0; i < 99; i++) {
            SearchTable row = new SearchTable();
            row.setWordId("old" + i);
            row.setWord("old" + i);
            row.setTrans("");
            row.setDate("2020-01-01");
            row.save();
        }
        type(search, "predict");
        clickRow(search, 0);
        // the 100th row drops the first stored one
        assertEquals(99, LitePal.count(SearchTable.class));
        assertFalse(LitePal.isExist(SearchTable.class, "wordid = ?", "old0"));

        // from the history, the same word only gets its date refreshed
        type(search, "");
        // The newest search comes first in the history.
        assertEquals("predict | 搜索日期：" + LocalDate.now(), rows(search).get(0));
        clickRow(search, 0);
        assertEquals(99, LitePal.count(SearchTable.class));
        // Clicking the history row leaves one "predict" row and the count at 99.
        assertEquals(1, LitePal.where("word = ?", "predict").count(SearchTable.class));
    }
}
