/*
 * Shows search matches as rows of a root variant and its etymology, and reports which row was
 * tapped. onBindViewHolder fills each row and stores the row's adapter position in the row
 * layout's tag. Every holder registers this adapter as that layout's click listener. onClick reads
 * the tag back, finds the Item and passes its rootVariant to the registered ItemClickedListener.
 * setOnItemClickedListener has to be called before a row can be tapped, because onClick calls the
 * listener directly.
 */
package com.talnovex.tljs.module.main.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;

import java.util.ArrayList;

public class TreeViewSearchRecyclerViewAdapter extends RecyclerView.Adapter<TreeViewSearchRecyclerViewAdapter.TreeViewSearchHolder> implements View.OnClickListener {
    private ArrayList<Item> al_items = new ArrayList<>();
    private Context context;

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it are what
     * getItemCount and binding see.
     */
    public TreeViewSearchRecyclerViewAdapter(ArrayList<Item> recyclerViewItems, Context context) {
        this.al_items = recyclerViewItems;
        this.context = context;
    }

    public static class Item {
        String rootVariant;
        String etymology;

        public String getRootVariant() {
            return rootVariant;
        }

        public void setRootVariant(String rootVariant) {
            this.rootVariant = rootVariant;
        }

        public String getEtymology() {
            return etymology;
        }

        public void setEtymology(String etymology) {
            this.etymology = etymology;
        }
    }

    @NonNull
    @Override
    public TreeViewSearchRecyclerViewAdapter.TreeViewSearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.searching_module_recyclerview_item, parent, false);

        return new TreeViewSearchHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TreeViewSearchRecyclerViewAdapter.TreeViewSearchHolder holder, int position) {
        Item item = al_items.get(position);
        // The position tag is read by onClick, and rebinding a recycled row overwrites it, so a
        // tap maps to the item the row currently shows.
        holder.linearLayout.setTag(position);
        holder.searching_recyclerView_word.setText(item.getRootVariant());
        holder.searching_recyclerView_trans.setText(item.getEtymology());
    }

    @Override
    public int getItemCount() {
        return al_items.size();
    }

    public class TreeViewSearchHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView searching_recyclerView_word, searching_recyclerView_trans;

        public TreeViewSearchHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.searching_recyclerView_linearLayout);
            // One listener, the enclosing adapter, serves every row; rows are told apart only by
            // the tag set when binding.
            linearLayout.setOnClickListener(TreeViewSearchRecyclerViewAdapter.this);
            searching_recyclerView_word = itemView.findViewById(R.id.searching_recyclerView_word);
            searching_recyclerView_trans = itemView.findViewById(R.id.searching_recyclerView_trans);
        }
    }

    public interface ItemClickedListener {
        void onItemClicked(String variantName);
    }

    private ItemClickedListener listener;

    public void setOnItemClickedListener(ItemClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searching_recyclerView_linearLayout:
                // The tag was stored as an Integer in onBindViewHolder, so the cast unboxes it;
                // for example, a tap on the third row reads 2 and sends
                // al_items.get(2).getRootVariant().
                int position = (int) v.getTag();
                listener.onItemClicked(al_items.get(position).getRootVariant());
                break;
        }
    }
}
