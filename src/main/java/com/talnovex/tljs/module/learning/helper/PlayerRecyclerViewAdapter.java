/*
 * Lists word entries as rows of word, structure, explanation and translation. The row at
 * high_light_index is drawn in the theme blue and all other rows in middle gray. Callers change
 * the highlight by writing the public field and then notifying the adapter. Item is the mutable
 * data holder, and PlayerViewHolder caches the four text views of a row.
 */
package com.talnovex.tljs.module.learning.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;

import java.util.ArrayList;

public class PlayerRecyclerViewAdapter extends RecyclerView.Adapter<PlayerRecyclerViewAdapter.PlayerViewHolder> {
    private Context context;
    private ArrayList<Item> al_items;
    /**
     * Starts at 0, so the first row is highlighted until this is changed. A value outside the list
     * range highlights no row. Writing it does not redraw anything by itself.
     */
    public int high_light_index;
    public PlayerRecyclerViewAdapter(Context context, ArrayList<Item> al_items) {
        this.context = context;
        this.al_items = al_items;
    }

    @NonNull
    @Override
    public PlayerRecyclerViewAdapter.PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.learning_module_fragment_player_item, parent, false);
        return new PlayerViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull PlayerRecyclerViewAdapter.PlayerViewHolder holder, int position) {
        Item item = al_items.get(position);
        holder.word.setText(item.getWord());
        holder.structure.setText(item.getStructure());
        holder.explain.setText(item.getExplain());
        holder.translation.setText(item.getTranslation());
        // Both branches set all four colours. Holders are recycled, so a row that was highlighted
        // before must be set back to gray.
        if (position == high_light_index) {
            holder.word.setTextColor(context.getColor(R.color.themeBlue));
            holder.structure.setTextColor(context.getColor(R.color.themeBlue));
            holder.explain.setTextColor(context.getColor(R.color.themeBlue));
            holder.translation.setTextColor(context.getColor(R.color.themeBlue));
        }else {
            holder.word.setTextColor(context.getColor(R.color.middle_gray));
            holder.structure.setTextColor(context.getColor(R.color.middle_gray));
            holder.explain.setTextColor(context.getColor(R.color.middle_gray));
            holder.translation.setTextColor(context.getColor(R.color.middle_gray));
        }
    }
    @Override
    public int getItemCount() {
        return al_items.size();
    }

    /**
     * Plain mutable bean. Its fields are public and also exposed through getters and setters, and
     * the bind reads them through the getters.
     */
    public static class Item {
        public String word;
        public String structure;
        public String explain;
        public String translation;

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getStructure() {
            return structure;
        }

        public void setStructure(String structure) {
            this.structure = structure;
        }

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public String getTranslation() {
            return translation;
        }

        public void setTranslation(String translation) {
            this.translation = translation;
        }
    }
    /**
     * Declared as an inner, non-static class, so each holder carries a reference to its adapter.
     */
    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        public TextView word;
        public TextView structure;
        public TextView explain;
        public TextView translation;

        public PlayerViewHolder(@NonNull View itemView) {
            super(itemView);
            word = itemView.findViewById(R.id.mp3_word);
            structure = itemView.findViewById(R.id.mp3_structure);
            explain = itemView.findViewById(R.id.mp3_explain);
            translation = itemView.findViewById(R.id.mp3_trans);
        }
    }
}
