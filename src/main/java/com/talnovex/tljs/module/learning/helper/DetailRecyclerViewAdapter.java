/*
 * Shows example sentences for one word as a list, with the word or one of its inflected forms
 * highlighted in each sentence. The constructor stores the word and the list, and setLevel sets a
 * flag that each bind reads. Each bind fills three text views, chooses which form of the word to
 * highlight, and styles it with a span. A long press on a row copies its sentence to the
 * clipboard.
 */
package com.talnovex.tljs.module.learning.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.utils.ClipBoardUtils;
import com.talnovex.tljs.utils.NightModeUtils;
import com.talnovex.tljs.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class DetailRecyclerViewAdapter extends RecyclerView.Adapter<DetailRecyclerViewAdapter.SentenceViewHolder> {


    private Context context;
    private ArrayList<DetailRecyclerViewItem> al_items;
    private String word;
    private String color;
    /**
     * Set only by setLevel. While true, each row's location line is prefixed with the item's
     * level.
     */
    private boolean isAllLevel = false;
    public DetailRecyclerViewAdapter(Context context, ArrayList<DetailRecyclerViewItem> al_items, String word) {
        this.context = context;
        this.al_items = al_items;
        this.word = word;
    }
    /**
     * Immutable record for one row. It is Serializable, so a list of these can go into a Bundle or
     * Intent.
     */
    public static class DetailRecyclerViewItem implements Serializable {
        private final String location;
        private final String sentence;
        private final String translation;
        private final String level;
        public DetailRecyclerViewItem(String location, String sentence, String translation,String level){
            this.location = location;
            this.sentence = sentence;
            this.translation = translation;
            this.level = level;
        }
        public String getLocation(){
            return location;
        }
        public String getSentence(){return sentence;}
        public String getTranslation(){return translation;}
        public String getLevel(){return level;}
    }
    /**
     * Matches "全部" exactly, or "all" in any letter case. Any other value turns the prefix off. The
     * adapter does not refresh itself, so rebind or notify after calling this.
     */
    public void setLevel(String level){
        isAllLevel = level.equals("全部") || level.toLowerCase(Locale.ROOT).equals("all");
    }
    @NonNull
    @Override
    public DetailRecyclerViewAdapter.SentenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.learning_module_fragment_detail_recyclerview, parent, false);
        DetailRecyclerViewAdapter.SentenceViewHolder holder = new DetailRecyclerViewAdapter.SentenceViewHolder(view);
        if (NightModeUtils.isNightMode()) {
            color = "\"#ffffff\"";
        } else {
            color = "\"#36458f\"";
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DetailRecyclerViewAdapter.SentenceViewHolder holder, int position) {
        DetailRecyclerViewItem detailRecyclerViewItem = al_items.get(position);
        if (isAllLevel){
            holder.detail_recyclerview_item_location.setText(String.format("%s %s", detailRecyclerViewItem.getLevel(), detailRecyclerViewItem.getLocation()));
        }else {
            holder.detail_recyclerview_item_location.setText(detailRecyclerViewItem.getLocation());
        }

        holder.detail_recyclerview_item_translation.setText(detailRecyclerViewItem.getTranslation());
        //若包含“word - 词形变化”是比较理想的，否则直接匹配word或从此开始切片。
        String wordForm = word;
        String sentence = detailRecyclerViewItem.getSentence();
        if (sentence.contains(word + "ing")) {
            wordForm = word + "ing";
        } else if (sentence.contains(word.substring(0, word.length() - 1) + "ing")) {
            wordForm = word.substring(0, word.length() - 1) + "ing";
        } else if (sentence.contains(word + "ed")) {
            wordForm = word + "ed";
        } else if (sentence.contains(word + "d")) {
            wordForm = word+"d";
        }else if (sentence.contains(word + "s")) {
            wordForm = word+"s";
        } else if (sentence.contains(word + "es")) {
            wordForm = word+"es";
        }
        // The position is searched in lower case, so a capitalised match at the start of a
        // sentence is still found. If the form is absent, index is -1.
        int index = sentence.toLowerCase().indexOf(wordForm.toLowerCase());
        Log.d("TAG", "onBindViewHolder: "+index);
        SpannableStringBuilder ssb = new SpannableStringBuilder(sentence);
        // This span sets the text to 16 dip, and its draw-state override also colours the text and
        // fakes bold. A single span therefore gives the size, colour and weight.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true){
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //设置画笔颜色
                ds.setColor(Color.parseColor("#36458f"));
                //为画笔设置字符样式
                ds.setFakeBoldText(true);
            }
        };
        // If nothing matched, no span is set and the sentence shows plain.
        if (index > -1){
            ssb.setSpan(sizeSpan, index, index + wordForm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.detail_recyclerview_item_sentence.setText(ssb);
        //设置长按
        holder.itemView.setOnLongClickListener(v -> {
            ClipBoardUtils.copy("",sentence);
            ToastUtils.showImageToast(v.getContext(), R.drawable.toast_ok,"已复制到剪切板");
            return true;
        });
    }
    @Override
    public int getItemCount() {
        return al_items.size();
    }

    public static class SentenceViewHolder extends RecyclerView.ViewHolder{
        TextView detail_recyclerview_item_location;
        TextView detail_recyclerview_item_sentence;
        TextView detail_recyclerview_item_translation;
        public SentenceViewHolder(@NonNull View itemView) {
            super(itemView);
            detail_recyclerview_item_location = itemView.findViewById(R.id.detail_recyclerview_item_location);
            detail_recyclerview_item_sentence = itemView.findViewById(R.id.detail_recyclerview_item_sentence);
            detail_recyclerview_item_translation = itemView.findViewById(R.id.detail_recyclerview_item_translation);
        }
    }
}
