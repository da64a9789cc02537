/*
 * Renders a vertical timeline of daily study tasks, with one row per TaskItem. onBindViewHolder
 * hides the connector line above the first row and below the last row, then colors the row by its
 * stage string. It then chooses one of three text forms from reviewTime and listNum: a review, a
 * new list to learn, or, when listNum is 100000, the day's summary row. TaskHolder caches each
 * row's views so binding only sets text, colors and visibility.
 */
package com.talnovex.tljs.module.main.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;

import java.util.ArrayList;

public class HomeFragmentRecyclerViewAdapter extends RecyclerView.Adapter<HomeFragmentRecyclerViewAdapter.TaskHolder> {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which may be null;
     * getItemCount guards that case.
     */
    private ArrayList<TaskItem>itemArrayList=new ArrayList<>();
    private TaskHolder taskHolder;

    public HomeFragmentRecyclerViewAdapter(Context context, ArrayList<TaskItem>taskList){
        this.context=context;
        itemArrayList=taskList;
    }

    @Override
    public HomeFragmentRecyclerViewAdapter.TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater =LayoutInflater.from(context);
        View itemView = mInflater.inflate(R.layout.fragment_bottom_home_recyclerview, parent, false);
        return new TaskHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HomeFragmentRecyclerViewAdapter.TaskHolder holder, int position) {

        // Visibility is set in both branches because a recycled holder keeps whatever state its
        // previous row left.
        TaskItem item=itemArrayList.get(position);

        // Recycled holders must get their connecting lines back
        if(position==0)holder.home_recyclerview_item_up_line.setVisibility(View.INVISIBLE);
        else holder.home_recyclerview_item_up_line.setVisibility(View.VISIBLE);
        // For a single-item list, position 0 is also the last, so both lines are hidden.
        if(position==(itemArrayList.size()-1))holder.home_recyclerview_item_down_line.setVisibility(View.INVISIBLE);
        else holder.home_recyclerview_item_down_line.setVisibility(View.VISIBLE);

        // The stage must be non-null, or equals throws. A completed row is all gray, an
        // in-progress row is theme blue, and a not-started row has a light gray bubble with gray
        // text.
        if(item.getStage().equals("已完成")){
            holder.home_recyclerview_item_id_bg.setCardBackgroundColor(context.getColor(R.color.gray));
            holder.home_recyclerview_tv1.setTextColor(context.getColor(R.color.gray));
            holder.home_recyclerview_tv2.setTextColor(context.getColor(R.color.gray));
            holder.home_recyclerview_tv3.setTextColor(context.getColor(R.color.gray));
        }

        if(item.getStage().equals("进行中")){
            holder.home_recyclerview_item_id_bg.setCardBackgroundColor(context.getColor(R.color.themeBlue));
            holder.home_recyclerview_tv1.setTextColor(context.getColor(R.color.themeBlue));
            holder.home_recyclerview_tv2.setTextColor(context.getColor(R.color.themeBlue));
            holder.home_recyclerview_tv3.setTextColor(context.getColor(R.color.themeBlue));

        }

        if(item.getStage().equals("未开始")){
            holder.home_recyclerview_item_id_bg.setCardBackgroundColor(context.getColor(R.color.light_gray));
            holder.home_recyclerview_tv1.setTextColor(context.getColor(R.color.gray));
            holder.home_recyclerview_tv2.setTextColor(context.getColor(R.color.gray));
            holder.home_recyclerview_tv3.setTextColor(context.getColor(R.color.gray));
        }

        // A non-zero reviewTime makes a review row. For example, reviewTime 2, listNum 5 and
        // dateSpacing 3 show that the second review of List-5 comes 3 days after the last one.
        if(item.getReviewTime()!=0){
            holder.home_recyclerview_item_id.setText(""+(position+1));
            holder.home_recyclerview_tv1.setText("第"+item.getReviewTime()+"次复习List-"+item.getListNum());
            holder.home_recyclerview_tv2.setText("距上次复习已"+item.getDateSpacing()+"天");
            holder.home_recyclerview_tv3.setText(item.getStage());
        }
        else if(item.getReviewTime()==0&&item.getListNum()!=100000){
            holder.home_recyclerview_item_id.setText(""+(position+1));
            holder.home_recyclerview_tv1.setText("学习List-"+item.getListNum());
            holder.home_recyclerview_tv2.setText("按计划学习新词汇");
            holder.home_recyclerview_tv3.setText(item.getStage());
        }
        else if(item.getReviewTime()==0&&item.getListNum()==100000){
            holder.home_recyclerview_item_id.setText(""+(position+1));
            holder.home_recyclerview_tv1.setText("今日小结纠错");
            // The count is the row's position, which equals the number of rows above it. A summary
            // row at position 3, for example, reports 3 lists and shows number 4 in its bubble.
            holder.home_recyclerview_tv2.setText("今日"+position+"个List纠错");
            holder.home_recyclerview_tv3.setText(item.getStage());
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never called on it.
        return itemArrayList==null?0:itemArrayList.size();
    }

    class TaskHolder extends RecyclerView.ViewHolder{
        TextView home_recyclerview_item_id;
        TextView home_recyclerview_item_stage;
        TextView home_recyclerview_tv1;
        TextView home_recyclerview_tv2;
        TextView home_recyclerview_tv3;
        ImageView home_recyclerview_item_up_line;
        ImageView home_recyclerview_item_down_line;
        CardView home_recyclerview_item_id_bg;

        public TaskHolder(View itemView) {
            super(itemView);

            home_recyclerview_item_id=itemView.findViewById(R.id.home_recyclerview_item_id);
            home_recyclerview_item_stage=itemView.findViewById(R.id.home_recyclerview_item_stage);
            home_recyclerview_tv1=itemView.findViewById(R.id.home_recyclerview_tv1);
            home_recyclerview_tv2=itemView.findViewById(R.id.home_recyclerview_tv2);
            home_recyclerview_tv3=itemView.findViewById(R.id.home_recyclerview_tv3);
            home_recyclerview_item_up_line=itemView.findViewById(R.id.home_recyclerview_item_up_line);
            home_recyclerview_item_down_line=itemView.findViewById(R.id.home_recyclerview_item_down_line);
            home_recyclerview_item_id_bg=itemView.findViewById(R.id.home_recyclerview_item_id_bg);
        }
    }

    /**
     * Holds the data for one task row. reviewTime 0 means the row is not a review, and listNum
     * 100000 marks the summary row.
     */
    public static class TaskItem{
        public int reviewTime;
        public int listNum;
        public int dateSpacing;
        public int wordNum;
        public String stage;
        public String lastReviewDate;

        public int getReviewTime() {return reviewTime;}
        public int getListNum() {return listNum;}
        public int getDateSpacing() {return dateSpacing;}
        public int getWordNum(){return wordNum;}
        public String getStage(){return stage;}

        /**
         * A changed stage only appears after the row is bound again, such as through a
         * notifyItemChanged call on the adapter.
         */
        public void setStage(String s){
            this.stage=s;

        }

        public String getLastReviewDate(){return lastReviewDate;}
    }
}
