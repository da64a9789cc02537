/*
 * Shows a row of level tabs from a list the caller owns and tracks one selected index. Binding
 * paints the selected tab with the highlight background and white text, and the rest dark gray. A
 * tap moves selectedPosition, rebinds only the old and new tabs, and then reports the tapped bean
 * to the listener.
 */
package com.talnovex.tljs.module.learning.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.module.learning.bean.SentencesCountBean;

import java.util.List;

/**
 * One tab per sentence level with its count, e.g. "四级 3". The first tab starts as the chosen
 * one, matching the all-levels page FragmentDetail loads first. The list is kept by reference,
 * so the caller refills it and notifies.
 */
public class SentencesCountAdapter extends RecyclerView.Adapter<SentencesCountAdapter.ViewHolder> {

    private List<SentencesCountBean> beans;
    private OnSelectedListener selectedListener;
    /**
     * An index into beans that changes only on a tap, so refilling the list keeps the same index
     * highlighted.
     */
    private int selectedPosition = 0;

    public SentencesCountAdapter(List<SentencesCountBean> beans) {
        this.beans = beans;
    }

    /**
     * Must be set before the first tap, because the click handler calls it directly.
     */
    public void setSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.learning_module_sentences_count_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SentencesCountBean bean = beans.get(position);
        holder.countTv.setText(bean.getLevel() + " " + bean.getCount());
        // Both branches set the background and text colour because holders are reused.
        if (position == selectedPosition) {
            holder.countTv.setBackgroundResource(R.drawable.dialog_textview_selected);
            holder.countTv.setTextColor(holder.itemView.getContext().getColor(android.R.color.white));
        } else {
            holder.countTv.setBackgroundResource(R.drawable.target_textview_selected);
            holder.countTv.setTextColor(holder.itemView.getContext().getColor(R.color.dark_gray));
        }
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time instead of using position, which can be stale if items moved after
            // this bind.
            int clicked = holder.getBindingAdapterPosition();
            int last = selectedPosition;
            selectedPosition = clicked;
            // Example: tab 0 is selected and tab 2 is tapped; last is 0 and clicked is 2, so only
            // rows 0 and 2 are rebound, 0 in gray and 2 highlighted.
            notifyItemChanged(last);
            notifyItemChanged(clicked);
            // Also called when the tapped tab was already selected; then last equals clicked and
            // the listener receives the same level again.
            selectedListener.onSelected(beans.get(clicked));
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public interface OnSelectedListener {
        void onSelected(SentencesCountBean bean);
    }

    /**
     * Holds the tab's text view. Other adapters extend it with their own row layout, where
     * countTv is simply null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView countTv;

        public ViewHolder(View itemView) {
            super(itemView);
            countTv = itemView.findViewById(R.id.sentences_count_tv);
        }
    }
}
