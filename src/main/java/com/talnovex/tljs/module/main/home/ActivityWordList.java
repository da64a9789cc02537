/*
 * Lists every word or phrase of one level and opens the detail screen for the entry the user taps.
 * onCreate takes the level from the Intent and shows it as the title. initData loads the entries
 * from InternalDBHelper into a vertical RecyclerView: uncommon-meaning words or phrases, chosen by
 * the level name. The inner adapter binds each entry into a row layout, blanking or hiding the
 * columns it does not use. It then hands the word, the level and the whole list to
 * ActivityWordDetail, so that screen can step through the same list.
 */
package com.talnovex.tljs.module.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.module.learning.adapter.SentencesCountAdapter;

import java.util.ArrayList;

public class ActivityWordList extends BaseActivity {

    private WordListAdapter adapter;
    private String          level;
    private RecyclerView    recyclerView;
    private ImageView       back;
    private TextView        title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
        // The level extra must be present; it becomes the title and chooses which list initData
        // loads.
        level = (String) getIntent().getExtras().get("level");
    }

    private void initView() {
        recyclerView = findViewById(R.id.word_list_recyclerview);
        title = findViewById(R.id.word_list_title);
        title.setText(level);
        back = findViewById(R.id.word_list_exit);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // A level matching neither marker leaves this list empty, so the screen shows only its
        // title.
        ArrayList<String> wordList = new ArrayList<>();
        if (level.contains("熟词僻意")) {
            wordList.addAll(InternalDBHelper.getObscureWordList(level));
        } else if (level.contains("短语") || level.contains("词组")) {
            wordList.addAll(InternalDBHelper.getPhraseList(level));
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter gets this same list instance, and so does every Intent it builds.
        adapter = new WordListAdapter(this, wordList);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Inner, not static, so it can read the activity's level and call startActivity and getColor.
     */
    public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.ListItemHolder> {

        private Context context;
        private ArrayList<String> wordList;

        public WordListAdapter(Context context,ArrayList<String> wordList) {
            this.context = context;
            // Stores the given list as is; getItemCount and the detail Intents read it directly.
            this.wordList = wordList;
        }

        @Override
        public WordListAdapter.ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching (false), since RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_data_dialog, parent, false);
            WordListAdapter.ListItemHolder holder = new WordListAdapter.ListItemHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(WordListAdapter.ListItemHolder holder, int position) {

            // Held in a final local so the click listener can use it; each rebind replaces the
            // holder's previous listener.
            final String word = wordList.get(position);

            holder.data_dialog_recyclerview_layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityWordDetail.class);
                    intent.putExtra("word",word);
                    intent.putExtra("level",level);
                    // The whole list is sent so the detail screen can find the word's position and
                    // step to neighbours.
                    intent.putStringArrayListExtra("wordList",wordList);
                    startActivity(intent);
                }
            });

            // Set on every bind, because a recycled holder may still show another row's state.
            holder.data_dialog_recyclerview_layout.setBackgroundColor(getColor(R.color.super_light));

            // Evaluated left to right, so the numbers are added before the result becomes text:
            // position 0 shows "1", position 9 shows "10".
            holder.data_dialog_recyclerview_tv_num.setText(position+1+"");
            holder.data_dialog_recyclerview_tv_word.setText(wordList.get(position));

            // The two leading columns are emptied and columns 2 to 6 hidden, leaving only the
            // number and the word visible.
            holder.data_dialog_recyclerview_tv_0.setText("");
            holder.data_dialog_recyclerview_tv_1.setText("");

            holder.data_dialog_recyclerview_tv_2.setVisibility(View.GONE);
            holder.data_dialog_recyclerview_tv_3.setVisibility(View.GONE);
            holder.data_dialog_recyclerview_tv_4.setVisibility(View.GONE);
            holder.data_dialog_recyclerview_tv_5.setVisibility(View.GONE);
            holder.data_dialog_recyclerview_tv_6.setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            return wordList.size();
        }

        /**
         * Its base is another adapter's holder type, which must be a RecyclerView.ViewHolder to
         * satisfy this adapter's type bound.
         */
        class ListItemHolder extends SentencesCountAdapter.ViewHolder {

            LinearLayout data_dialog_recyclerview_layout;

            TextView data_dialog_recyclerview_tv_0;
            TextView data_dialog_recyclerview_tv_1;
            TextView data_dialog_recyclerview_tv_2;
            TextView data_dialog_recyclerview_tv_3;
            TextView data_dialog_recyclerview_tv_4;
            TextView data_dialog_recyclerview_tv_5;
            TextView data_dialog_recyclerview_tv_6;

            TextView data_dialog_recyclerview_tv_num;
            TextView data_dialog_recyclerview_tv_word;

            public ListItemHolder(View itemView) {
                super(itemView);
                // Each view is looked up once per holder, so onBindViewHolder can set text without
                // searching the row again.
                data_dialog_recyclerview_layout = itemView.findViewById(R.id.data_dialog_recyclerview_layout);
                data_dialog_recyclerview_tv_num = itemView.findViewById(R.id.data_dialog_recyclerview_tv_num);
                data_dialog_recyclerview_tv_word = itemView.findViewById(R.id.data_dialog_recyclerview_tv_word);
                data_dialog_recyclerview_tv_0 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_0);
                data_dialog_recyclerview_tv_1 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_1);
                data_dialog_recyclerview_tv_2 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_2);
                data_dialog_recyclerview_tv_3 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_3);
                data_dialog_recyclerview_tv_4 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_4);
                data_dialog_recyclerview_tv_5 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_5);
                data_dialog_recyclerview_tv_6 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_6);
            }
        }
    }
}
