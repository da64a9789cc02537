/*
 * Builds the list for the study-target screen: section headers mixed with cards, one card per
 * vocabulary target, each showing exam, subtitle, target name, description and word count. Word
 * counts come from LitePal counts of WordTable rows, run each time the adapter is built. The
 * chosen card is found by turning the target code stored in UserConfigTable into its Chinese name
 * through target_item_name, then comparing that name with each card's name. Each card's clickable
 * layout carries its list position as a tag, so onClick can fetch the ChildItem and pass position,
 * name and count to the hosting ActivityTargetMaking through TargetMakingListener.
 */
package com.talnovex.tljs.module.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.setting.activity.ActivityTargetMaking;

import java.util.ArrayList;

import org.litepal.LitePal;

/**
 * The adapter is its own click listener for every card, so one handler serves all ChildHolders.
 * The Context passed in must be the ActivityTargetMaking that receives the callbacks.
 */
public class ActivityTargetMakingRecyclerViewAdapter extends RecyclerView.Adapter<ActivityTargetMakingRecyclerViewAdapter.AbstractViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * View type codes returned by getType of items and holders. onCreateViewHolder and
     * onBindViewHolder both switch on them, so a new row type needs a new code handled in both
     * places.
     */
    private final int GROUP_ITEM = 0;
    private final int CHILD_ITEM = 1;
    /**
     * Flat list in display order, filled once in the constructor, so a RecyclerView position is an
     * index here. With the current loops it holds 22 entries: headers at 0, 5, 14 and 21, with
     * cards between them.
     */
    private ArrayList<AbstractItem> al_items = new ArrayList<>();
    private TargetMakingListener listener;  //传参用的listener，对应接口TargetMakingListener里的方法
    /**
     * Code of the stored target, and the Chinese name found for it in target_item_name.
     * targetChineseName stays null when the code has no row there, and then no card is marked as
     * chosen.
     */
    private String target;
    private String targetChineseName;
    /**
     * Field initializers run in declaration order before the constructor body, so these counts are
     * queried on every construction and must be declared before data, which reads them. Each
     * pattern is a substring LIKE match on the level text, so for example a level text of C4H also
     * matches %C4%.
     */
    int[] num = {  //每个级别的单词量
            LitePal.select("level").where("level like ?", "%K%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%B%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%Y%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%YH%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%C4%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%C4H%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%C6%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%C6H%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%Z4%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%Z4H%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%Z8%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%Z8H%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%T%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%TH%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%I%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%IH%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%G%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%GH%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%S%").count(WordTable.class),
            LitePal.select("level").where("level like ?", "%SH%").count(WordTable.class)
    };
    //第0位是考试名称，第1位是副标题，第2位是目标名称，第3位是简单介绍，第4位是该目标的单词数量
    String[][] data = {
            {
                    "高考",
                    "",
                    "高考词汇",
                    "参照新课标考纲，因高考词汇量要求不高，故加入一些体现词根词缀构词法的典型词汇，以便更好地展现词根词缀体系",
                    num[0]+""
            },
            {
                    "专升本",
                    "",
                    "专升本词汇",
                    "收录各省市考纲词汇，并增加了一些体现词根词缀构词法的典型词汇，完整展现词根词缀体系",
                    num[1]+""
            },
            {
                    "考研",
                    "大纲词汇",
                    "考研大纲词汇",
                    "参照考纲，适当删减了简单词汇（如you、yourself），并增加2001-2023年考研真题中出现的超纲词汇912个，适合考研英语一英语二",
                    num[2]+""
            },
            {
                    "考研",
                    "高频词汇",
                    "考研高频词汇",
                    "以考研考纲、超纲单词为基础，选择2001-2023考研真题中出现次2次及以上的词汇，并删除因过于基础而频繁出现的词汇（如make、use）",
                    num[3]+""
            },
            {
                    "四级",
                    "大纲词汇",
                    "四级词汇",
                    "参照四级考纲，适当删减了简单词汇（如also），并增加2016-2021年四级真题中出现的超纲词汇711个，更能展现完整的词根词缀体系",
                    num[4]+""
            },
            {
                    "四级",
                    "高频词汇",
                    "四级高频词汇",
                    "以四级考纲、超纲单词为基础，选择2016-2022四级真题中出现次2次及以上的词汇，并删除因过于基础而频繁出现的词汇（如have、people）",
                    num[5]+""
            },
            {
                    "六级",
                    "大纲词汇",
                    "六级词汇",
                    "参照六级考纲，适当删减了简单词汇（如about），并增加2016-2021年六级真题中出现的超纲词汇1072个，更能展现词根词缀体系",
                    num[6]+""
            },
            {
                    "六级",
                    "高频词汇",
                    "六级高频词汇",
                    "以六级考纲、超纲单词为基础，选择2016-2022六级真题中出现次2次及以上的词汇，并删除因过于基础而频繁出现的词汇（如will、new）",
                    num[7]+""
            },
            {
                    "TEM-4",
                    "专四词汇",
                    "专四词汇",
                    "参照专四考纲，适当删减了简单词汇，并增加了一些体现词根词缀构词法的典型单词、衍生单词",
                    num[8]+""
            },
            {
                    "TEM-4",
                    "高级词汇",
                    "专四高级词汇",
                    "参照专四考纲，适当删减了简单词汇，并剔除了上一个计划“专四词汇”中属于四级难度的单词4626个，提升效率节约时间",
                    num[9]+""
            },
            {
                    "TEM-8",
                    "专八词汇",
                    "专八词汇",
                    "参照专八考纲，适当删减了简单词汇，并增加了一些体现词根词缀构词法的典型单词、衍生单词",
                    num[10]+""
            },
            {
                    "TEM-8",
                    "高级词汇",
                    "专八高级词汇",
                    "参照专八考纲，适当删减了简单词汇，并剔除了上一个计划“专八词汇”中四级难度的单词4694个，提升效率节约时间",
                    num[11]+""
            },
            {
                    "IELTS",
                    "",
                    "雅思词汇",
                    "以网上常见的雅思8000词汇为基础，适当删减简单词汇，并结合分析剑桥雅思4-12出现的所有单词，能够完整展现词根词缀体系",
                    num[14]+""
            },
            {
                    "IELTS",
                    "高级词汇",
                    "雅思高级词汇",
                    "以网上常见的雅思8000词汇为基础，适当删减简单词汇，并剔除了上一个计划“雅思词汇”中四级难度的单词4712个，提升效率节约时间",
                    num[15]+""
            },
            {
                    "TOEFL",
                    "",
                    "托福词汇",
                    "以网上常见的托福10000词汇为基础，适当删减简单词汇，并结合分析TPO1-TPO69出现的所有单词，能够完整展现词根词缀体系",
                    num[12]+""
            },
            {
                    "TOEFL",
                    "高级词汇",
                    "托福高级词汇",
                    "以网上常见的托福10000词汇为基础，适当删减简单词汇，并剔除了上一个计划“托福词汇”中四级难度的单词4665个，提升效率节约时间",
                    num[13]+""
            },
            {
                    "GRE",
                    "",
                    "GRE词汇",
                    "以网上常见的托福10000词汇为基础，加入网上常见的GRE核心词汇3000个，适当删减简单词汇，能够完整展现词根词缀体系",
                    num[16]+""
            },
            {
                    "GRE",
                    "高级词汇",
                    "GRE高级词汇",
                    "以网上常见的托福10000词汇为基础，加入网上常见的GRE核心词汇3000个，并剔除了上一个计划“GRE词汇”中四级难度的单词4654个，提升效率节约时间",
                    num[17]+""
            },
            {
                    "GRE",
                    "核心词汇",
                    "GRE核心词汇",
                    "精选GRE考试中出现的难度较大的高级词汇，适合英语基础较好的、突击备考的同学，提升效率节约时间",
                    "2872"
            },
    };
    //第一列是data里的目标名称，第二列是数据库中存储的目标代码
    String[][] target_item_name = {
            {"高考词汇","K"}, {"专升本词汇","B"}, {"考研大纲词汇","Y"}, {"考研高频词汇","YH"},
            {"四级词汇","C4"}, {"四级高频词汇","C4H"}, {"六级词汇","C6"}, {"六级高频词汇","C6H"},
            {"专四词汇","Z4"}, {"专四高级词汇","Z4H"}, {"专八词汇","Z8"}, {"专八高级词汇","Z8H"},
            {"雅思词汇","I"}, {"雅思高级词汇","IH"}, {"托福词汇","T"}, {"托福高级词汇","TH"},
            {"GRE词汇","G"}, {"GRE高级词汇","GH"}
    };

    /**
     * Reads the current target first, then builds al_items from data rows 0–3, 4–11 and 12–17
     * under three headers, plus a closing header. The index ranges must follow the order of rows
     * in data, since each ChildItem copies the five columns of one row.
     */
    public ActivityTargetMakingRecyclerViewAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the adapter is created with any other Context,
        // such as the application context.
        this.listener = (ActivityTargetMaking) context;
        readTarget();
        al_items.add(new GroupItem("升学考试"));
        for (int i = 0; i < 4; i++) {
            al_items.add(new ChildItem(data[i][0], data[i][1], data[i][2], data[i][3], data[i][4]));
        }
        al_items.add(new GroupItem("级别考试"));
        for (int i = 4; i < 12; i++) {
            al_items.add(new ChildItem(data[i][0], data[i][1], data[i][2], data[i][3], data[i][4]));
        }
        al_items.add(new GroupItem("出国留学"));
        for (int i = 12; i < 18; i++) {
            al_items.add(new ChildItem(data[i][0], data[i][1], data[i][2], data[i][3], data[i][4]));
        }
        al_items.add(new GroupItem("没有更多了"));

    }

    /**
     * 读取当前目标的中文名称。构造时调用；目标改变后再调用一次，刷新列表时标记随之移动。
     */
    public void readTarget() {
        //以下是获取当前目标的中文名称
        UserConfigTable userConfigTable = LitePal.findFirst(UserConfigTable.class);
        // findFirst takes the first UserConfigTable row, and its code is compared with the second
        // column of target_item_name.
        target = userConfigTable.getTarget();
        // Resetting to null before the search keeps an old name from surviving when the stored
        // code has no match.
        targetChineseName = null;
        // The loop does not stop at a match, so if a code appeared twice, the last Chinese name
        // would win.
        for(String[] x : target_item_name){
            if(target.equals(x[1])){
                targetChineseName = x[0];
            }
        }
    }

    //这是接口的回调方法，它会传参到ActivityTargetMaking里的onItemClicked方法里
    public interface TargetMakingListener {
        /**
         * position is the adapter index of the clicked card, targetName is its tv2 name and
         * wordCount is its tv4 count text. For example, position 1 gives 高考词汇 with the count taken
         * from num[0].
         */
        void onItemClicked(int position, String targetName, String wordCount);
    }

    //创建AbstractViewHolder对象来装载view，执行初始化
    @Override
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Stays null only for a viewType other than the two codes. getItemViewType does not
        // produce one, because every entry's getType returns one of them.
        AbstractViewHolder abstractViewHolder = null;
        switch (viewType) {
            case GROUP_ITEM:
                // attachToRoot is false because RecyclerView attaches the view itself. Passing the
                // parent still lets the layout's own layout params apply.
                View groupView = LayoutInflater.from(context).inflate(R.layout.setting_module_target_recyclerview_groupitem, viewGroup, false);
                abstractViewHolder = new GroupHolder(groupView);
                break;
            case CHILD_ITEM:
                View childView = LayoutInflater.from(context).inflate(R.layout.setting_module_target_recyclerview_childitem, viewGroup, false);
                abstractViewHolder = new ChildHolder(childView);
                break;
        }
        return abstractViewHolder;
    }

    //实际绑定每个ViewHolder中item的数据
    @Override
    public void onBindViewHolder(AbstractViewHolder abstractViewHolder, int i) {
        //获取绑定的数据类型
        int viewType = getItemViewType(i);
        switch (viewType) {
            case GROUP_ITEM:
                // The cast matches because getItemViewType took the type from this same al_items
                // entry.
                GroupItem groupItem = (GroupItem) al_items.get(i);
                GroupHolder groupHolder = (GroupHolder) abstractViewHolder;
                groupHolder.groupName.setText(groupItem.getGroupName());
                break;
            case CHILD_ITEM:
                ChildItem childItem = (ChildItem) al_items.get(i);
                ChildHolder childHolder = (ChildHolder) abstractViewHolder;
                childHolder.target_item_title.setText(childItem.getTv0());
                childHolder.target_item_subtitle.setText(childItem.getTv1());
                childHolder.target_item_name.setText(childItem.getTv2());
                childHolder.target_item_introduction.setText(childItem.getTv3());
                childHolder.target_item_num.setText(childItem.getTv4());
                // The tag is rewritten on every bind, so a recycled holder carries the position it
                // currently shows, and onClick reads that position back.
                childHolder.target_item_layout.setTag(i);
                // The match uses the Chinese name, not the code, so a card's tv2 must equal the
                // first column of target_item_name exactly to be marked. With targetChineseName
                // null, equals returns false and every card is unmarked.
                if(childItem.getTv2().equals(targetChineseName)){  //通过当前目标的中文名称来判断是否已选
                    childHolder.target_item_chosen.setVisibility(View.VISIBLE);  //chosen文字会显示
                    childHolder.target_item_chosen_icon.setVisibility(View.VISIBLE);  //chosen文字的图标会显示
                }else{
                    // Both branches set visibility because holders are recycled. Without this
                    // branch, a view that once showed the chosen mark would keep it at another
                    // position. INVISIBLE rather than GONE keeps the card's layout unchanged.
                    childHolder.target_item_chosen.setVisibility(View.INVISIBLE);
                    childHolder.target_item_chosen_icon.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    //item的数目
    @Override
    public int getItemCount() {
        // Counts headers and cards together, so it is always four more than the number of cards
        // added in the constructor.
        return al_items.size();
    }

    //返回当前item的type
    @Override
    public int getItemViewType(int position) {
        // Takes the type from the stored entry, so types stay in step with al_items positions.
        return al_items.get(position).getType();
    }

    //view的点击事件
    @Override
    public void onClick(View v) {
        // The tag was set in onBindViewHolder. Only card layouts register this listener, so the
        // tag is the Integer position of a ChildItem.
        int position = (int) v.getTag();
        switch (v.getId()) {
            // Any other view id falls through with no action.
            case R.id.target_item_layout: {
                ChildItem childItem = (ChildItem) al_items.get(position);
                // The third argument receives the word count text from tv4.
                listener.onItemClicked(position, childItem.getTv2(), childItem.getTv4());
                break;
            }
        }
    }

    //所有Item抽象类
    abstract class AbstractItem {
        /**
         * Each concrete item reports its view type here, which is how getItemViewType tells
         * headers from cards.
         */
        public abstract int getType();
    }

    //组Item
    class GroupItem extends AbstractItem {
        /**
         * Header text bound into the GroupHolder's TextView.
         */
        private String groupName;

        public GroupItem(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupName() {
            return groupName;
        }

        @Override
        public int getType() {
            return GROUP_ITEM;
        }
    }

    //子Item
    class ChildItem extends AbstractItem {
        /**
         * The count in tv4 is kept as text, so it is shown and passed to onItemClicked exactly as
         * it was built from num or written in data.
         */
        private String tv0;
        private String tv1;
        private String tv2;
        private String tv3;
        private String tv4;

        public String getTv0() {  //顶部的粗体标语，一般填写考级相关的信息
            return tv0;
        }

        public String getTv1() {  //顶部的细体标语，一般填写考纲或者真题相关信息
            return tv1;
        }

        public String getTv2() {  //中部的大型字体，一般不要改动，建议复制已有的考试中文名，保证逻辑一致
            return tv2;
        }

        public String getTv3() {  //底部的细体说明，大段文字
            return tv3;
        }

        public String getTv4() {  //右下角的数字，一般填写该目标单词数，保证准确即可
            return tv4;
        }

        public ChildItem(String tv0, String tv1, String tv2, String tv3, String tv4) {
            this.tv0 = tv0;
            this.tv1 = tv1;
            this.tv2 = tv2;
            this.tv3 = tv3;
            this.tv4 = tv4;
        }

        @Override
        public int getType() {
            return CHILD_ITEM;
        }
    }

    //抽象ViewHolder，用于获取当前Item的type类型
    abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
        public AbstractViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract int getType();
    }

    //组ViewHolder，用于装载setting_module_target_recyclerview_groupitem视图
    class GroupHolder extends AbstractViewHolder {
        TextView groupName;

        public GroupHolder(View view) {
            super(view);
            // The header TextView is looked up once per holder, so binding only has to set text.
            groupName = view.findViewById(R.id.target_item_group);
        }

        @Override
        public int getType() {
            return GROUP_ITEM;
        }
    }

    //子ViewHolder，用于装载setting_module_target_recyclerview_childitem视图
    class ChildHolder extends AbstractViewHolder {
        /**
         * The whole card is the click target, and its tag holds the card's adapter position.
         */
        LinearLayout target_item_layout;  //整个item都可以被点击
        TextView target_item_title;  //顶部的粗体
        TextView target_item_subtitle;  //顶部的细体（即旁边）
        TextView target_item_name;  //中部的大型字体
        TextView target_item_introduction;  //底部的细体
        TextView target_item_num;  //右下角的数字
        /**
         * Shown only on the card whose name equals targetChineseName.
         */
        TextView target_item_chosen;  //右上角已选
        ImageView target_item_chosen_icon;  //右上角已选前的图标

        public ChildHolder(View view) {
            super(view);
            target_item_layout = view.findViewById(R.id.target_item_layout);
            // The listener is registered once per holder instead of on each bind. The adapter then
            // finds the card through the tag.
            target_item_layout.setOnClickListener(ActivityTargetMakingRecyclerViewAdapter.this);
            target_item_title = view.findViewById(R.id.target_item_title);
            target_item_subtitle = view.findViewById(R.id.target_item_subtitle);
            target_item_name = view.findViewById(R.id.target_item_name);
            target_item_introduction = view.findViewById(R.id.target_item_introduction);
            target_item_num = view.findViewById(R.id.target_item_num);
            target_item_chosen = view.findViewById(R.id.target_item_chosen);
            target_item_chosen_icon = view.findViewById(R.id.target_item_chosen_icon);
        }

        @Override
        public int getType() {
            return CHILD_ITEM;
        }
    }
}
