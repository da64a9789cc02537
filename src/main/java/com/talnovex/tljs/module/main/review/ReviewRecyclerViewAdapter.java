/*
 * Shows a list of rows, each with a label, a date and four tappable text cells, and keeps a
 * per-row, per-cell selected flag in a boolean matrix sized from the item count at construction.
 * Taps on all four cells of every row go to the adapter's single onClick, which reads the row from
 * the view's tag set during binding and flips that cell's flag. It then reports a signed code to
 * the registered listener and rebinds all rows. Binding reads the matrix to pick the selected
 * drawable or a white background. The listener must be registered before the first tap.
 */
package com.talnovex.tljs.module.main.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;

import java.util.ArrayList;

/**
 * Review Adapter: 回顾-RecyclerView的Adapter
 *
 * @Description: 回顾-RecyclerView的Adapter
 *
 * 根据时间、列表内容进行展示，并绑定点击回调函数
 */
public class ReviewRecyclerViewAdapter extends RecyclerView.Adapter<ReviewRecyclerViewAdapter.Holder> implements View.OnClickListener{
    /**
     * Rows shown by the list; its size when the adapter is built fixes how many rows isSelect has.
     */
    private ArrayList<ReviewRecyclerViewItem> items;
    private Context context;

    // 点击回调的监听器
    private ReviewListListener listener;

    // 记录每个列表里四个按钮的选中情况
    private Boolean[][] isSelect;
    /**
     * Code last sent to the listener: cells 1 to 4 map to 2 to 5, positive when the cell becomes
     * selected and negative when it is cleared.
     */
    private int selectNum = 0;

    /**
     * 点击后会调用的函数
     * 或不选中，或选中某个分期
     * @param view 被点击的按钮，tag为列表位置
     */
    @Override
    public void onClick(View view)
    {
        // The tag is the adapter position stored by onBindViewHolder, unboxed here from an
        // Integer.
        int listPosition = (int) view.getTag();
        if(view.getId()==R.id.review_recyclerview_tv_1)
        {
            if (!isSelect[listPosition][0]) // 选中
                selectNum = 2;
            else // 取消选中
                selectNum = -2;
            // The flag is flipped only after the code is chosen, because the sign depends on the
            // state before the tap.
            isSelect[listPosition][0] = !isSelect[listPosition][0];
        }
        if(view.getId()==R.id.review_recyclerview_tv_2)
        {
            if (!isSelect[listPosition][1]) // 选中
                selectNum = 3;
            else // 取消选中
                selectNum = -3;
            isSelect[listPosition][1] = !isSelect[listPosition][1];
        }
        if(view.getId()==R.id.review_recyclerview_tv_3)
        {
            // Example: the first tap on the third cell of row 0 finds isSelect[0][2] false, so it
            // sends 4 and sets the flag; a second tap sends -4 and clears it.
            if (!isSelect[listPosition][2]) // 选中
                selectNum = 4;
            else // 取消选中
                selectNum = -4;
            isSelect[listPosition][2] = !isSelect[listPosition][2];
        }
        if(view.getId()==R.id.review_recyclerview_tv_4)
        {
            if (!isSelect[listPosition][3]) // 选中
                selectNum = 5;
            else // 取消选中
                selectNum = -5;
            isSelect[listPosition][3] = !isSelect[listPosition][3];
        }
        // Fails if setReviewListListener was never called; the listener gets the row position and
        // the signed code.
        listener.onItemClicked(view, listPosition, selectNum);
        // Rebinds every row so the tapped cell's background follows its new flag, which
        // onBindViewHolder reads.
        notifyDataSetChanged();
    }

    /**
     * 自定义监听器，接收按钮点击回调
     */
    public interface ReviewListListener{
        void onItemClicked(View view, int listPosition, int selectNum);
    }

    /**
     * 注册listener
     * @param rll 点击回调的监听器
     */
    public void setReviewListListener(ReviewListListener rll){
        this.listener = rll;
    }


    public ReviewRecyclerViewAdapter(ArrayList<ReviewRecyclerViewItem> items, Context context)
    {
        this.items = items;
        this.context = context;

        // 每个列表对应4个按钮
        isSelect = new Boolean[items.size()][4];
        // The Boolean wrapper array starts filled with nulls, so every entry is set to false here;
        // unboxing a null in onClick or in binding would throw.
        for (int i=0;i< items.size();i++)
            for (int j=0;j<4;j++)
                isSelect[i][j] = false;
    }


    /**
     * Looks up the six text views once per holder and makes the adapter the click handler for the
     * four cells, so all rows share one handler.
     */
    class Holder extends RecyclerView.ViewHolder
    {
        TextView tv_list;
        TextView tv_date;
        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        TextView tv_4;

        public Holder(View itemView)
        {
            super(itemView);
            tv_list = itemView.findViewById(R.id.review_recyclerview_tv_list);
            tv_date = itemView.findViewById(R.id.review_recyclerview_tv_date);
            tv_1 = itemView.findViewById(R.id.review_recyclerview_tv_1);
            tv_2 = itemView.findViewById(R.id.review_recyclerview_tv_2);
            tv_3 = itemView.findViewById(R.id.review_recyclerview_tv_3);
            tv_4 = itemView.findViewById(R.id.review_recyclerview_tv_4);

            tv_1.setOnClickListener(ReviewRecyclerViewAdapter.this);
            tv_2.setOnClickListener(ReviewRecyclerViewAdapter.this);
            tv_3.setOnClickListener(ReviewRecyclerViewAdapter.this);
            tv_4.setOnClickListener(ReviewRecyclerViewAdapter.this);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_review_list, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        ReviewRecyclerViewItem item = items.get(position);

        holder.tv_list.setText(item.getTv0());

        // 设置“今天”、“昨天”
        String testDate = item.getTv1();
        // Day counts of 0 and 1 are shown as 今天 and 昨天; any other text, such as "3天前", is shown
        // unchanged.
        if(testDate.equals("0天前"))
            holder.tv_date.setText("今天");
        else if(testDate.equals("1天前"))
            holder.tv_date.setText("昨天");
        else
            holder.tv_date.setText(testDate);

        holder.tv_1.setText(item.getTv2());
        // Both branches set a background because a recycled holder keeps whatever background its
        // previous row had.
        if (isSelect[position][0])
            holder.tv_1.setBackgroundResource(R.drawable.review_list_textview_selected);
        else
            holder.tv_1.setBackgroundColor(context.getColor(R.color.white));    // white
        holder.tv_2.setText(item.getTv3());
        if (isSelect[position][1])
            holder.tv_2.setBackgroundResource(R.drawable.review_list_textview_selected);
        else
            holder.tv_2.setBackgroundColor(context.getColor(R.color.white));
        holder.tv_3.setText(item.getTv4());
        if (isSelect[position][2])
            holder.tv_3.setBackgroundResource(R.drawable.review_list_textview_selected);
        else
            holder.tv_3.setBackgroundColor(context.getColor(R.color.white));
        holder.tv_4.setText(item.getTv5());
        if (isSelect[position][3])
            holder.tv_4.setBackgroundResource(R.drawable.review_list_textview_selected);
        else
            holder.tv_4.setBackgroundColor(context.getColor(R.color.white));

        // Tags are rewritten on every bind so that a recycled cell reports the row it now shows,
        // not its old one.
        holder.tv_1.setTag(position);
        holder.tv_2.setTag(position);
        holder.tv_3.setTag(position);
        holder.tv_4.setTag(position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
