/*
 * Lists the words for the tree view's bottom sheet, one row per Item. Each row shows a 1-based
 * number, the word and, when the item's level contains the target code, a tag with the user's
 * target name. The constructor resolves the target's display name once from the user config table,
 * while each bind reads the target code again to decide whether to show the tag. Tapping a row
 * looks the word up by its id and opens LearningActivity on the word's detail page.
 */
package com.talnovex.tljs.module.main.treeview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.utils.DensityUtils;

import java.util.ArrayList;

import org.litepal.LitePal;

public class TreeViewRecyclerViewAdapter extends RecyclerView.Adapter<TreeViewRecyclerViewAdapter.TreeViewHolder> {
    /**
     * Holds the list object passed to the constructor itself, so later changes to that list appear
     * after a notify or a rebind.
     */
    private ArrayList<Item> al_items = new ArrayList<>();
    private Context context;
    private String target;
    private String targetChineseName;
    /**
     * The same name-to-code pairs as in the fragment; the constructor picks the name whose code
     * equals the user's target.
     */
    String[][] target_item_name = {
            {"高考词汇", "K"}, {"专升本词汇", "B"}, {"考研大纲词汇", "Y"}, {"考研高频词汇", "YH"},
            {"四级词汇", "C4"}, {"四级高频词汇", "C4H"}, {"六级词汇", "C6"}, {"六级高频词汇", "C6H"},
            {"专四词汇", "Z4"}, {"专四高级词汇", "Z4H"}, {"专八词汇", "Z8"}, {"专八高级词汇", "Z8H"},
            {"雅思词汇", "I"}, {"雅思高级词汇", "IH"},
            {"托福词汇", "T"}, {"托福高级词汇", "TH"},
            {"GRE词汇", "G"}, {"GRE高级词汇", "GH"},};

    /**
     * One row's data: the word text, the word id used for the detail lookup, and a level string
     * that is searched for the target code.
     */
    public static class Item {
        String word;
        String wordid;
        String level;

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getWordid() {
            return wordid;
        }

        public void setWordid(String wordid) {
            this.wordid = wordid;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }

    /**
     * Finds each row's views once per inflated row, so binding does no view lookups.
     */
    static class TreeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout data_dialog_recyclerview_layout;
        TextView data_dialog_recyclerview_tv_num;
        TextView data_dialog_recyclerview_tv_word;
        TextView data_dialog_recyclerview_tv_0;
        TextView data_dialog_recyclerview_tv_1;
        TextView data_dialog_recyclerview_tv_2;
        TextView data_dialog_recyclerview_tv_3;
        TextView data_dialog_recyclerview_tv_4;
        TextView data_dialog_recyclerview_tv_5;
        TextView data_dialog_recyclerview_tv_6;

        public TreeViewHolder(@NonNull View itemView) {
            super(itemView);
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

    public TreeViewRecyclerViewAdapter(ArrayList<Item> treeViewRecyclerViewAdapterItems, Context context) {
        this.al_items = treeViewRecyclerViewAdapterItems;
        this.context = context;
        // If no code in target_item_name matches, targetChineseName stays null.
        UserConfigTable userConfig = LitePal.findFirst(UserConfigTable.class);
        target = userConfig.getTarget();
        for (String[] i : target_item_name) {
            if (target.equals(i[1])) {
                targetChineseName = i[0];
            }
        }
    }

    @NonNull
    @Override
    public TreeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data_dialog, parent, false);
        TreeViewHolder holder = new TreeViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TreeViewHolder holder, int position) {
        // Rows are recycled, so each bind sets everything it uses, including background and
        // visibility, instead of relying on the layout's defaults.
        TreeViewRecyclerViewAdapter.Item item = this.al_items.get(position);
        holder.data_dialog_recyclerview_layout.setBackgroundColor(context.getColor(R.color.white));
        // Shows a 1-based index, so position 0 shows "1".
        holder.data_dialog_recyclerview_tv_num.setText(position + 1 + "");
        holder.data_dialog_recyclerview_tv_word.setText(item.getWord());
        holder.data_dialog_recyclerview_tv_0.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = holder.data_dialog_recyclerview_tv_1.getLayoutParams();
        // Column 1 is set to 150 dp on every bind. Column 1 uses INVISIBLE rather than GONE when
        // unmarked, and so does column 2, so both keep their space; columns 0 and 3 to 6 are
        // removed with GONE.
        layoutParams.width = DensityUtils.dip2px(context, 150);
        holder.data_dialog_recyclerview_tv_1.setLayoutParams(layoutParams);
        // The target is read from the database again on every bind, so rows follow the current
        // setting at the cost of one query per bind.
        UserConfigTable userConfig = LitePal.findFirst(UserConfigTable.class);
        String target = userConfig.getTarget();
        // This is a substring test: a row is tagged when its level string contains the target code
        // anywhere.
        if (item.getLevel().contains(target)) {
            holder.data_dialog_recyclerview_tv_1.setVisibility(View.VISIBLE);
            holder.data_dialog_recyclerview_tv_1.setText(targetChineseName);
        } else {
            holder.data_dialog_recyclerview_tv_1.setVisibility(View.INVISIBLE);
        }
        holder.data_dialog_recyclerview_tv_2.setVisibility(View.INVISIBLE);
        holder.data_dialog_recyclerview_tv_3.setVisibility(View.GONE);
        holder.data_dialog_recyclerview_tv_4.setVisibility(View.GONE);
        holder.data_dialog_recyclerview_tv_5.setVisibility(View.GONE);
        holder.data_dialog_recyclerview_tv_6.setVisibility(View.GONE);
        holder.data_dialog_recyclerview_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word is looked up only when the row is tapped. The resulting WordTable is
                // passed as an extra, together with the detail fragment type and the tree-view
                // launch type.
                WordTable singleWordInfoItem = InternalDBHelper.getWordInfoById(item.getWordid());
                Intent intent = new Intent(context, LearningActivity.class);
                intent.putExtra("singleWordInfoItem", singleWordInfoItem);
                intent.putExtra("fragmentType", LearningActivityFragmentType.DETAIL);
                intent.putExtra("launchType", LearningActivityLaunchType.TREEVIEW);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the size of the list held in al_items.
        return this.al_items.size();
    }
}
