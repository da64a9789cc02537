/*
 * Shows one row per word list on the review screen, giving each list's search count, study state,
 * progress through five reviews and how many of its found words are chosen. Rows are filled from
 * the shared al_items list. The browse and select-all buttons of every row report to this
 * adapter's single onClick, which finds the row through the position stored as the view's tag and
 * passes an action string, the list number and that position to the registered listener. Callers
 * can update only the chosen count and select-all label by notifying with a payload string, which
 * avoids a full rebind.
 */
package com.talnovex.tljs.module.main.review;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;

import java.util.ArrayList;
import java.util.List;

public class NewAdapter extends RecyclerView.Adapter<NewAdapter.Holder> implements View.OnClickListener
{
    private Context context;
    /**
     * Held by reference and indexed by adapter position, so the caller's changes to chosen_num
     * show up on the next bind or payload notify.
     */
    private ArrayList<CustomizedPracticeItem> al_items;
    /**
     * Set through setPracticeItemClickListener; onClick uses it for every tap.
     */
    private PracticeItemBrowseListener listener;
    public NewAdapter(ArrayList<CustomizedPracticeItem> al_items, Context context)
    {
        this.al_items = al_items;
        this.context = context;
    }

    /**
     * Looks up each row view once. Its two buttons share the adapter as click listener, so they
     * rely on the position tag that onBindViewHolder writes.
     */
    class Holder extends RecyclerView.ViewHolder
    {

        TextView title;
        TextView intro;
        TextView learn;
        TextView review_1;
        TextView review_2;
        TextView review_3;
        TextView review_4;
        TextView review_5;
        TextView chosen;
        TextView browse;
        TextView all;

        public Holder(View itemView)
        {
            super(itemView);
            title = itemView.findViewById(R.id.customized_practice_item_title);
            intro = itemView.findViewById(R.id.customized_practice_item_intro);
            learn = itemView.findViewById(R.id.customized_practice_item_learn);
            review_1 = itemView.findViewById(R.id.customized_practice_item_review_1);
            review_2 = itemView.findViewById(R.id.customized_practice_item_review_2);
            review_3 = itemView.findViewById(R.id.customized_practice_item_review_3);
            review_4 = itemView.findViewById(R.id.customized_practice_item_review_4);
            review_5 = itemView.findViewById(R.id.customized_practice_item_review_5);
            chosen = itemView.findViewById(R.id.customized_practice_item_chosen);
            browse = itemView.findViewById(R.id.customized_practice_item_browse);
            all = itemView.findViewById(R.id.customized_practice_item_select_all);

            // Both buttons route to NewAdapter.onClick, which tells them apart by view id.
            browse.setOnClickListener(NewAdapter.this);
            all.setOnClickListener(NewAdapter.this);
        }
    }
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_review_new_list, parent, false);
        return new Holder(view);
    }

    /**
     * Full bind: sets the title, then the chosen count and select-all label, then the study and
     * review badges, and last the position tags.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position)
    {
        CustomizedPracticeItem item = al_items.get(position);
        // Title combines the list number with the number of words found, e.g. list 3 with 12 found
        // gives "List-3：找到12个".
        holder.title.setText("List-" + item.getList_num() + ("：找到" + item.getFinding_result() + "个"));

        // Zero is tested first, so a list with 0 found and 0 chosen gets the select-all label and
        // a hidden count rather than the cancel label. With 12 found, 12 chosen shows "已选12个" and
        // cancel-select-all; 5 chosen shows "已选5个" and select-all.
        if(item.getChosen_num() == 0)
        {
            holder.chosen.setVisibility(View.INVISIBLE);
            holder.all.setText("全部选择");
        }

        else if(item.getChosen_num() == item.getFinding_result())
        {
            holder.chosen.setVisibility(View.VISIBLE);
            holder.chosen.setText("已选" + item.getChosen_num() + "个");
            holder.all.setText("取消全选");
        }
        else
        {
            holder.chosen.setVisibility(View.VISIBLE);
            holder.chosen.setText("已选" + item.getChosen_num() + "个");
            holder.all.setText("全部选择");
        }

        // A non-null learn date marks the list as studied: the intro gives the word total and
        // date, and the learn badge is drawn in the filled (white on gray) style.
        if(item.getLearn_date() != null)
        {
            holder.intro.setText("该list共 "+ item.getTotal_num() + " 个单词，第一次学习日期是 " + item.getLearn_date());
            holder.learn.setText("学习√");
            holder.learn.setTextColor(context.getColor(R.color.white));
            holder.learn.setBackgroundColor(context.getColor(R.color.middle_gray));

        }
        else
        {
            holder.intro.setText("该list尚未开始学习，预计将学习 "+ item.getTotal_num() + " 个单词");
            holder.learn.setText("学习");
            holder.learn.setTextColor(context.getColor(R.color.gray));
            holder.learn.setBackgroundColor(context.getColor(R.color.super_light));
        }

        // The five review badges sit in order, so index i stands for review i+1.
        ArrayList<TextView> textviews = new ArrayList<>();
        textviews.add(holder.review_1);
        textviews.add(holder.review_2);
        textviews.add(holder.review_3);
        textviews.add(holder.review_4);
        textviews.add(holder.review_5);
        // The first review_times badges get a check mark and the filled style. The rest keep the
        // plain style, so review_times must stay within 0 to 5 for the indexes to stay inside the
        // five badges. With 2, reviews 1 and 2 are checked and 3 to 5 are plain.
        for(int i = 0; i < item.getReview_times(); i++)
        {
            textviews.get(i).setText("复" + (i+1) + "√");
            textviews.get(i).setTextColor(context.getColor(R.color.white));
            textviews.get(i).setBackgroundColor(context.getColor(R.color.middle_gray));
        }
        // Resets the remaining badges explicitly, because a recycled row may still carry the
        // checked style from another list.
        for(int i = item.getReview_times(); i < 5; i++)
        {
            textviews.get(i).setText("复" + (i+1));
            textviews.get(i).setTextColor(context.getColor(R.color.gray));
            textviews.get(i).setBackgroundColor(context.getColor(R.color.super_light));
        }

        // onClick reads these tags back as int to find the row. A payload-only rebind does not
        // change them.
        holder.browse.setTag(position);
        holder.all.setTag(position);
    }

    /**
     * Partial bind: touches only the chosen count and select-all label, leaving title, intro and
     * badges as they are.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads)
    {
        if (payloads.isEmpty())
        {
            // With no payloads, the base class falls through to the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        }
        else
        {
            CustomizedPracticeItem item = al_items.get(position);
            // Each payload string is applied in turn, so if several arrive in one pass the last
            // matching one decides the final label.
            for(Object tag : payloads)
            {
                // "show_chosen_num" always sets the cancel label, so it fits the case where every
                // found word has been chosen.
                if(tag.toString().equals("show_chosen_num"))
                {
                    holder.chosen.setVisibility(View.VISIBLE);
                    holder.chosen.setText("已选" + item.getChosen_num() + "个");
                    holder.all.setText("取消全选");
                }
                if(tag.toString().equals("hide_chosen_num"))
                {
                    holder.chosen.setVisibility(View.INVISIBLE);
                    holder.all.setText("全部选择");
                }
                if(tag.toString().equals("refresh_chosen_num"))
                {
                    holder.chosen.setVisibility(View.VISIBLE);
                    holder.chosen.setText("已选" + item.getChosen_num() + "个");
                    // Labelled by the same test as onClick, so the label names what a tap does.
                    holder.all.setText(item.getChosen_num() == item.getFinding_result() ? "取消全选" : "全部选择");
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return al_items.size();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v)
    {
        // The tag was boxed as an Integer by setTag(position) in the full bind.
        int position = (int)v.getTag();

        if(v.getId() == R.id.customized_practice_item_browse)
        {
            // Browse passes the browse label as the action along with the list number.
            listener.onItemClicked("浏览列表", al_items.get(position).getList_num(), position);
        }
        if(v.getId() == R.id.customized_practice_item_select_all)
        {
            // This uses the same tests as the bind, zero first. When every found word is chosen the
            // action is to cancel, otherwise it is to select all, and the label is passed as the
            // status string.
            if(al_items.get(position).getChosen_num() != 0
                    && al_items.get(position).getChosen_num() == al_items.get(position).getFinding_result())
            {
                listener.onItemClicked("取消全选", al_items.get(position).getList_num(), position);
            }
            else
            {
                listener.onItemClicked("全部选择", al_items.get(position).getList_num(), position);
            }
        }

    }

    /**
     * Must be called before any tap, since onClick calls the listener without a check.
     */
    public void setPracticeItemClickListener(PracticeItemBrowseListener listener)
    {
        this.listener = listener;
    }

    /**
     * The action argument is one of the label strings: browse, select all, or cancel select all.
     */
    public interface PracticeItemBrowseListener
    {
        void onItemClicked(String action, int list_num, int position);
    }

    /**
     * Plain holder for one row; the adapter only reads it. learn_date stays null until set, which
     * the bind treats as not yet studied.
     */
    public static class CustomizedPracticeItem
    {
        int list_num;
        int finding_result;
        int total_num;
        /**
         * Number of found words currently chosen; when it equals finding_result, the row offers
         * cancel instead of select all.
         */
        int chosen_num;
        String learn_date;
        int review_times;


        public int getList_num() {
            return list_num;
        }

        public void setList_num(int list_num) {
            this.list_num = list_num;
        }

        public int getFinding_result() {
            return finding_result;
        }

        public void setFinding_result(int finding_result) {
            this.finding_result = finding_result;
        }

        public int getTotal_num() {
            return total_num;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }

        public int getChosen_num() {
            return chosen_num;
        }

        public void setChosen_num(int chosen_num) {
            this.chosen_num = chosen_num;
        }

        public String getLearn_date() {
            return learn_date;
        }

        public void setLearn_date(String learn_date) {
            this.learn_date = learn_date;
        }

        public int getReview_times() {
            return review_times;
        }

        public void setReview_times(int review_times) {
            this.review_times = review_times;
        }
    }


}
