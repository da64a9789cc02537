/*
 * Shows one row per entry in a list of word items: a number, the word, six "wrong" cells (filled
 * from getLearn_wrong through getReview_5_wrong) and a sum. onCreateViewHolder inflates
 * item_data_dialog into a Holder that looks up all nine text views once, and onBindViewHolder
 * fills them by position. Tapping a row loads that word's database record by id and opens
 * LearningActivity in detail mode, using the stored context.
 */
package com.talnovex.tljs.module.main.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;

import java.util.ArrayList;

/**
 * 该类用于处理错词详情页面的适配器
 */

public class DataDialogRecyclerViewAdapter extends RecyclerView.Adapter<DataDialogRecyclerViewAdapter.Holder> {

    /**
     * Used only by the row click listener to build the Intent and start LearningActivity.
     */
    private Context context;
    private ArrayList<DataDialogRecyclerViewItem> al_items = new ArrayList<>();

    public DataDialogRecyclerViewAdapter(ArrayList<DataDialogRecyclerViewItem> al_items, Context context) {
        // The caller's list is stored by reference rather than copied, so getItemCount and binding
        // read that same list.
        this.al_items = al_items;
        this.context = context;
    }

    @Override
    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data_dialog, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final DataDialogRecyclerViewItem item = al_items.get(position);
        holder.data_dialog_recyclerview_tv_num.setText(item.getNum() + "");
        holder.data_dialog_recyclerview_tv_word.setText(item.getWord());
        // The array order fixes the column mapping: index 0 goes to tv_0, and so on up to index 5
        // for tv_5.
        String[] items = {item.getLearn_wrong(),item.getReview_1_wrong(),item.getReview_2_wrong(),item.getReview_3_wrong(),item.getReview_4_wrong(),item.getReview_5_wrong()};
        for (int i = 0 ; i < items.length ; i++) {
            // Null or empty values become "-". For example, a word with no value from
            // getReview_3_wrong shows "-" in the tv_3 cell.
            if (items[i] == null || items[i].isEmpty())
                items[i] = "-";

        }
        holder.tv_0.setText(items[0]);
        holder.tv_1.setText(items[1]);
        holder.tv_2.setText(items[2]);
        holder.tv_3.setText(items[3]);
        holder.tv_4.setText(items[4]);
        holder.tv_5.setText(items[5]);
        holder.tv_sum.setText(item.getSum() + "");

        //设置item的点击事件，点击后启动LearningActivity，显示单词详情
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is fetched on each tap rather than at bind time, so the detail screen
                // gets whatever the database holds at that moment.
                WordTable row = InternalDBHelper.getWordInfoById(item.getWord_id());
                //启动LearningActivity
                Intent intent = new Intent(context, LearningActivity.class);
                // The extra keys are plain strings, so they must match the keys LearningActivity
                // reads.
                intent.putExtra("singleWordInfoItem", row);
                intent.putExtra("fragmentType", LearningActivityFragmentType.DETAIL);
                intent.putExtra("launchType", LearningActivityLaunchType.DATA_WORDLIST);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return al_items.size();
    }

    /**
     * Holds the nine looked-up views so that rebinding a recycled row does not repeat
     * findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {

        TextView data_dialog_recyclerview_tv_num;
        TextView data_dialog_recyclerview_tv_word;
        TextView tv_0;
        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        TextView tv_4;
        TextView tv_5;
        TextView tv_sum;

        public Holder(@NonNull View itemView) {
            super(itemView);
            this.data_dialog_recyclerview_tv_num = itemView.findViewById(R.id.data_dialog_recyclerview_tv_num);
            this.data_dialog_recyclerview_tv_word = itemView.findViewById(R.id.data_dialog_recyclerview_tv_word);
            this.tv_0 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_0);
            this.tv_1 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_1);
            this.tv_2 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_2);
            this.tv_3 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_3);
            this.tv_4 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_4);
            this.tv_5 = itemView.findViewById(R.id.data_dialog_recyclerview_tv_5);
            // The sum cell uses the _tv_6 id, which is the seventh cell after the six wrong-count
            // cells.
            this.tv_sum = itemView.findViewById(R.id.data_dialog_recyclerview_tv_6);
        }
    }
}
