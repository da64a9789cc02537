/*
 * Shows a full-width dialog listing the words of one word list so the user can check or uncheck
 * each word, toggle all of them, and confirm. onCreate builds the handler first, then the views,
 * then starts a worker thread. The worker turns the given word infos into PracticeDialogItems,
 * adds collected, simple and error-level flags from the database, and posts messages through the
 * handler so the progress bar and adapter are set up on the dialog's own looper. The checkbox,
 * select-all and ok handlers all write to the one shared word_info_list_with_tag, and ok passes
 * that list with the caller's position to the listener before closing.
 */
package com.talnovex.tljs.module.main.review;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class PracticeDialog extends Dialog implements View.OnClickListener
{
    /**
     * Source rows supplied by the caller; the worker reads them only to copy them into
     * word_info_list_with_tag.
     */
    private ArrayList<ReviewFragmentNew.wordInfoItem> word_info_list = new ArrayList<>();
    /**
     * Written only by the worker thread until message 1 arrives, then shared by reference with the
     * adapter and the click handlers.
     */
    private ArrayList<PracticeDialogItem> word_info_list_with_tag = new ArrayList<>();
    private TextView titleTextview;
    private RecyclerView recyclerView;
    private PracticeDialogRecyclerViewAdapter adapter;
    private ProgressBar progressbar;
    private Handler handler;
    private int listNum;
    /**
     * Caller's own row position, returned unchanged to the ok listener so the caller knows which
     * row this dialog edited.
     */
    private int position;
    private String type;
    /**
     * Applied to every item; decides whether error levels are looked up and whether rows show the
     * not-learned label.
     */
    private Boolean isLearned;
    private TextView cancel;
    private TextView select_all;
    private TextView ok;
    public interface onDialogOkClickedListener {
        void onDialogOkClicked(int position, ArrayList<PracticeDialogItem> dialogDataList);
    }
    private onDialogOkClickedListener listener;


    public PracticeDialog(Context context, int position, int listNum, String type, Boolean isLearned, ArrayList<ReviewFragmentNew.wordInfoItem> word_info_list)
    {
        super(context);
        this.listNum = listNum;
        this.position = position;
        this.type = type;
        this.isLearned = isLearned;
        this.word_info_list = word_info_list;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_practice_word_list, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        // The dialog spans the screen width and is 400 px shorter than the screen height.
        getWindow().setLayout(ScreenUtils.screenWidth(getContext()), ScreenUtils.screenHeight(getContext()) - 400);

        // Order matters: the worker started in initRecyclerView posts to the handler at once, and
        // the handler's messages touch the progress bar and recycler view found in
        // initViewAndClickListener.
        initHandler();
        initViewAndClickListener();
        initRecyclerView();
    }

    private void initViewAndClickListener()
    {
        titleTextview = findViewById(R.id.practice_dialog_title_tv);
        // Title is the list number plus the type string from the caller.
        titleTextview.setText("List-" + listNum + "中的" + type);

        recyclerView = findViewById(R.id.practice_dialog_recyclerview);

        progressbar = findViewById(R.id.practice_dialog_progressbar);

        cancel = findViewById(R.id.practice_dialog_cancel);
        cancel.setOnClickListener(this);

        select_all = findViewById(R.id.practice_dialog_select_all);
        select_all.setOnClickListener(this);

        ok = findViewById(R.id.practice_dialog_ok);
        ok.setOnClickListener(this);
    }




    private void initRecyclerView()
    {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);


        // Database reads run off the looper thread. Messages 0 and 1 bracket the work, so the
        // progress bar shows while it runs and the adapter is attached only once the list is
        // complete.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                handler.sendEmptyMessage(0);


                // level 分层
                List<String> zero_wordid_list = InternalDBHelper.getWordIdFromWrongTimes(listNum + "", "-1", "1");
                // Each of the three id lists is fetched with its own pair of bound arguments. They
                // are matched against every item below, and a null list is skipped.
                List<String> four_wordid_list = InternalDBHelper.getWordIdFromWrongTimes(listNum + "", "0", "4");
                List<String> ten_wordid_list = InternalDBHelper.getWordIdFromWrongTimes(listNum + "", "3", "10000");

                // Copies list number, word, id and chosen status from each source row, so checkbox
                // changes land on the new items, not on the caller's rows.
                for(ReviewFragmentNew.wordInfoItem item : word_info_list)
                {
                    PracticeDialogItem practice_dialog_item = new PracticeDialogItem();
                    practice_dialog_item.setList(item.getList());
                    practice_dialog_item.setWord(item.getWord());
                    practice_dialog_item.setWord_id(item.getWord_id());
                    practice_dialog_item.setChosen_status(item.isChosen_status());

                    word_info_list_with_tag.add(practice_dialog_item);
                }
                // 初始化 PracticeDialogItem
                for(PracticeDialogItem item : word_info_list_with_tag)
                {
                    item.setIs_learned(isLearned);

                    // 初始化 is_simple, is_collected
                    WordTable wordTable = LitePal.select("wordid", "isSimple", "isCollect", "isLearned").where("wordid = ?", item.getWord_id()).findFirst(WordTable.class);
                    if(wordTable.getSimple() == 1)
                        item.setIs_simple(true);
                    else
                        item.setIs_simple(false);

                    if(wordTable.getIsCollect() == 1)
                        item.setIs_collected(true);
                    else
                        item.setIs_collected(false);

                    // 初始化level: 如果已经学习过，则尝试从 "level分层" 的 list中 找到相关的单词id来设置单词的level
                    if(isLearned)
                    {
                        if (zero_wordid_list != null)
                            for (String str : zero_wordid_list)
                                if (item.getWord_id().equals(str))
                                    item.setError_times(0);

                        if (four_wordid_list != null)
                            for (String str : four_wordid_list)
                                if (item.getWord_id().equals(str))
                                    item.setError_times(1);

                        if (ten_wordid_list != null)
                            for (String str : ten_wordid_list)
                                if (item.getWord_id().equals(str))
                                    item.setError_times(10);
                    }




                }
                // Hands the finished list to the looper thread, where message 1 creates and
                // attaches the adapter.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }


    private void initHandler()
    {
        // Bound to the looper of the thread running onCreate, so handleMessage runs there, not on
        // the worker.
        handler = new Handler(Looper.myLooper())
        {
            @Override
            public void handleMessage(@NonNull Message msg)
            {
                super.handleMessage(msg);
                if(msg.what == 0)
                {
                    progressbar.setVisibility(View.VISIBLE);
                }
                if(msg.what == 1)
                {
                    adapter = new PracticeDialogRecyclerViewAdapter(getContext(), word_info_list_with_tag);
                    recyclerView.setAdapter(adapter);

                    progressbar.setVisibility(View.GONE);
                }

            }
        };
    }

    /**
     * Cancel is checked before the adapter test, so the dialog can always be closed, even while
     * loading.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.practice_dialog_cancel)
        {
            this.cancel();
        }
        // Until message 1 has built the adapter the worker is still filling the list, so only
        // cancel acts.
        if (adapter == null)
            return;
        if (v.getId() == R.id.practice_dialog_select_all)
        {
            // Checks whether every item is chosen. An empty list counts as all chosen, so it takes
            // the clear branch and sets the plain select-all label.
            boolean isSelectAll = true;
            for (PracticeDialogItem item : word_info_list_with_tag) {
                if (!item.getChosen_status()) {
                    isSelectAll = false;
                    break;
                }
            }
            // Toggles as one unit: if any item is unchecked, all are checked and the button offers
            // cancel; if all are checked, all are cleared.
            if (!isSelectAll) {
                for (PracticeDialogItem item : word_info_list_with_tag)
                    item.setChosen_status(true);

                select_all.setText("取消全选");
            }
            else {

                for (PracticeDialogItem item : word_info_list_with_tag)
                    item.setChosen_status(false);

                select_all.setText("全选");
            }
            // Attaching a new adapter over the same list redraws every checkbox from the updated
            // chosen_status.
            adapter = new PracticeDialogRecyclerViewAdapter(getContext(), word_info_list_with_tag);
            recyclerView.setAdapter(adapter);
        }
        if(v.getId() == R.id.practice_dialog_ok)
        {
            // Passes the live list, chosen flags included, then closes the dialog.
            listener.onDialogOkClicked(position, word_info_list_with_tag);
            this.cancel();
        }
    }

    /**
     * Must be set before ok is tapped, since the ok branch calls it without a check.
     */
    public void setListener(onDialogOkClickedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Binds one row per PracticeDialogItem. It holds the same list object as the dialog, so its
     * own field and the outer list used in getItemCount are the same data.
     */
    public class PracticeDialogRecyclerViewAdapter extends RecyclerView.Adapter<PracticeDialogRecyclerViewAdapter.practiceViewHolder>
    {
        private Context context;
        private ArrayList<PracticeDialogItem> word_info_list_with_tag = new ArrayList<>();

        public PracticeDialogRecyclerViewAdapter(Context context, ArrayList<PracticeDialogItem> word_info_list_with_tag)
        {
            this.context = context;
            this.word_info_list_with_tag = word_info_list_with_tag;
        }

        class practiceViewHolder extends RecyclerView.ViewHolder
        {
            TextView num;
            TextView word;
            TextView level;
            TextView collect;
            TextView simple;
            CheckBox checkBox;

            public practiceViewHolder(View itemView)
            {
                super(itemView);
                num = itemView.findViewById(R.id.practice_dialog_item_tv_1);
                word = itemView.findViewById(R.id.practice_dialog_item_tv_2);
                // 跳转详情页
                word.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        PracticeDialogItem item = word_info_list_with_tag.get(position);
                        WordTable singleWordInfoItem = InternalDBHelper.getWordInfoById(item.getWord_id());
                        Intent intent = new Intent(getContext(), LearningActivity.class);
                        intent.putExtra("singleWordInfoItem", singleWordInfoItem);
                        intent.putExtra("fragmentType", LearningActivityFragmentType.DETAIL);
                        intent.putExtra("launchType", LearningActivityLaunchType.DATA_WORDLIST);
                        context.startActivity(intent);
                    }
                });
                level = itemView.findViewById(R.id.practice_dialog_item_tag_level);
                collect = itemView.findViewById(R.id.practice_dialog_item_tag_collect);
                simple = itemView.findViewById(R.id.practice_dialog_item_tag_simple);
                checkBox = itemView.findViewById(R.id.practice_dialog_check_box);


                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // isPressed limits writes to real user taps. setChecked during binding of
                        // a recycled row also fires this listener, and without the check it would
                        // copy the old row's state into the new item. The tag is null before the
                        // first bind.
                        if (buttonView.isPressed() && buttonView.getTag() != null) {
                            PracticeDialogItem currentRecyclerviewItem = word_info_list_with_tag.get((int) buttonView.getTag());
                            currentRecyclerviewItem.setChosen_status(isChecked);
                        }
                    }
                });
            }

        }

        @NonNull
        @Override
        public practiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_practice_dialog, parent, false);
            return new practiceViewHolder(view);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindViewHolder(@NonNull practiceViewHolder holder, int position)
        {

            PracticeDialogItem item = word_info_list_with_tag.get(position);
            holder.num.setText((position + 1) + "");
            holder.word.setText(item.getWord());

            if (item.getIs_collected())
                holder.collect.setVisibility(View.VISIBLE);
            else
                holder.collect.setVisibility(View.INVISIBLE);

            if (item.getIs_simple())
                holder.simple.setVisibility(View.VISIBLE);
            else
                holder.simple.setVisibility(View.INVISIBLE);

            // Not-learned rows show one label. Learned rows map error_times to three labels: 0
            // becomes 零错, 1 becomes 危险, and any other value, such as the 10 set for the third id
            // list, becomes 高危.
            if (!item.getIs_learned())
            {
                holder.level.setText("未学");
            }
            else if (item.getError_times() == 0)
            {
                holder.level.setText("零错");
                holder.level.setTextColor(context.getColor(R.color.gray));
            }
            else if (item.getError_times() == 1)
            {
                holder.level.setText("危险");
                holder.level.setTextColor(context.getColor(R.color.themeBlue));
            }
            else
            {
                holder.level.setText("高危");
                holder.level.setTextColor(context.getColor(R.color.black));
            }

            // Sets the check state before updating the tag; the isPressed test keeps this from
            // writing back into the items.
            holder.checkBox.setChecked(item.chosen_status);
            holder.checkBox.setTag(position);
            holder.word.setTag(position);

        }

        @Override
        public int getItemCount()
        {
            return PracticeDialog.this.word_info_list_with_tag.size();
        }
    }




    /**
     * Row data for the dialog. The Boolean fields are null until set, and the worker sets all of
     * them before message 1, so binding can unbox them.
     */
    public class PracticeDialogItem
    {
        int list;

        String word;
        String word_id;
        Boolean is_collected;
        Boolean is_simple;
        Boolean is_learned;
        Boolean chosen_status;
        /**
         * Only read when is_learned is true: 0, 1 or 10 as set from the three id lists.
         */
        int error_times;

        public int getList() {
            return list;
        }

        public void setList(int list) {
            this.list = list;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getWord_id() {
            return word_id;
        }

        public void setWord_id(String word_id) {
            this.word_id = word_id;
        }

        public Boolean getIs_collected() {
            return is_collected;
        }

        public void setIs_collected(Boolean is_collected) {
            this.is_collected = is_collected;
        }

        public Boolean getIs_simple() {
            return is_simple;
        }

        public void setIs_simple(Boolean is_simple) {
            this.is_simple = is_simple;
        }


        public Boolean getChosen_status() {
            return chosen_status;
        }

        public void setChosen_status(Boolean chosen_status) {
            this.chosen_status = chosen_status;
        }

        public int getError_times() {
            return error_times;
        }

        public void setError_times(int error_times) {
            this.error_times = error_times;
        }

        public Boolean getIs_learned() {
            return is_learned;
        }

        public void setIs_learned(Boolean is_learned) {
            this.is_learned = is_learned;
        }
    }
}
