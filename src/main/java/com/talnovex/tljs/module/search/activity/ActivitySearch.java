/*
 * Search screen that lists words matching the typed prefix, or past searches when the box is
 * empty, and opens a tapped word in LearningActivity. Every text change runs afterTextChanged,
 * which refills the parallel lists wordidList, wordList and transList from the database and then
 * builds a new adapter over them. The three lists share indexes, so a row's position picks its id
 * in onItemClicked. onCreate loads the history before the first setAdapter, so the screen starts
 * on past searches.
 */
package com.talnovex.tljs.module.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.SearchTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.module.search.adapter.SearchingRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class ActivitySearch extends BaseActivity implements View.OnClickListener, TextWatcher, SearchingRecyclerViewAdapter.ItemClickListener {
    private EditText searching_edittext;
    private RecyclerView searching_recyclerView;
    private TextView searching_recyclerView_title;

    /**
     * wordList, transList and wordidList are filled together in the same order; each index
     * describes one row of the adapter.
     */
    ArrayList<String> wordList = new ArrayList<>();
    ArrayList<String> transList = new ArrayList<>();
    ArrayList<String> wordidList = new ArrayList<>();
    List<SearchTable> historyList;
    List<WordTable> itemList = new ArrayList<>();
    private ImageView searching_backward, searching_clear_all;
    private Boolean isSearchWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searching_module_activity_search);
        initView();
        initRecyclerView();
        querySearchHistory();
        setAdapter();
        isSearchWord = false;
    }

    private void initView() {
        searching_backward = findViewById(R.id.searching_backward);
        searching_backward.setOnClickListener(this);

        searching_clear_all = findViewById(R.id.searching_clear_all);
        searching_clear_all.setOnClickListener(this);
        // Hidden at start because the box starts empty; afterTextChanged shows it once text is
        // typed.
        searching_clear_all.setVisibility(View.INVISIBLE);

        searching_edittext = findViewById(R.id.searching_edittext);
        searching_edittext.addTextChangedListener(this);
        searching_edittext.requestFocus();

        searching_recyclerView_title = findViewById(R.id.searching_recyclerView_title);
        searching_recyclerView = findViewById(R.id.searching_recyclerView);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        searching_recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searching_backward) {
            this.finish();
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        if (v.getId() == R.id.searching_clear_all) {
            // Clearing the text fires afterTextChanged with an empty value, which swaps the list
            // back to the search history.
            searching_edittext.setText("");
        }
    }

    @Override
    public void onItemClicked(int position) {
        // The position comes from the adapter built in setAdapter, whose rows follow wordidList's
        // order.
        startLearningActivity(wordidList.get(position));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text counts as a search, so a single space also queries words.
        if (s.toString().length() != 0) {
            searching_recyclerView_title.setText("搜索结果");
            searching_clear_all.setVisibility(View.VISIBLE);
            queryWordInfo(s.toString());
        } else {
            searching_recyclerView_title.setText("历史搜索记录");
            searching_clear_all.setVisibility(View.INVISIBLE);
            querySearchHistory();
        }
        setAdapter();
    }

    /**
     * Clears the three lists before refilling them so results from the previous keystroke don't
     * remain; for example, typing "ab" uses the pattern "ab%" to match words beginning with ab, at
     * most 30 rows, with no order clause.
     */
    private void queryWordInfo(String word) {
        wordidList.clear();
        wordList.clear();
        transList.clear();
        itemList = LitePal.select("wordid", "word", "meaning")
                .where("word like ?", word + "%")
                .limit(30)
                .find(WordTable.class);

        for (WordTable item : itemList) {
            wordidList.add(item.getWordId());
            wordList.add(item.getWord());
            transList.add(item.getMeaning());
        }
    }

    private void querySearchHistory() {
        wordidList.clear();
        wordList.clear();
        transList.clear();
        // Newest searches come first, and the second line of each row shows the search date
        // instead of a meaning.
        historyList = LitePal.select("wordid", "word", "date")
                .order("date desc")
                .find(SearchTable.class);

        for (SearchTable item : historyList) {
            wordidList.add(item.getWordId());
            wordList.add(item.getWord());
            transList.add("搜索日期：" + item.getDate());
            itemList.add(LitePal.where("wordid = ?", item.getWordId()).findFirst(WordTable.class));
        }
    }

    private void setAdapter() {
        // A fresh adapter is attached on every call, so the RecyclerView redraws from the lists as
        // they are now.
        SearchingRecyclerViewAdapter adapter = new SearchingRecyclerViewAdapter(this, wordList, transList, wordidList);
        searching_recyclerView.setAdapter(adapter);
    }

    private void startLearningActivity(String wordId) {
        // Loads the full word row by id so the extra carries the whole word, sent with the DETAIL
        // fragment type and the SEARCH launch type.
        WordTable wordInfoWordTable = InternalDBHelper.getWordInfoById(wordId);
        Intent intent = new Intent(this, LearningActivity.class);
        intent.putExtra("fragmentType", LearningActivityFragmentType.DETAIL);
        intent.putExtra("launchType", LearningActivityLaunchType.SEARCH);
        intent.putExtra("singleWordInfoItem", wordInfoWordTable);
        startActivity(intent);
    }
}
