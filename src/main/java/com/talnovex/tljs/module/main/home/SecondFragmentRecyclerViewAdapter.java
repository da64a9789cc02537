/*
 * Supplies a RecyclerView with a fixed, flattened two-level catalogue, built once in the
 * constructor as one list of section headers and the entries under them. RecyclerView asks
 * getItemViewType, which takes the type from the list element itself. onCreateViewHolder then
 * picks a header or entry layout for that type, and onBindViewHolder fills it by casting the
 * element and holder to the matching classes. Entry rows all share this adapter as their click
 * listener, and the bound position travels in the row layout's tag. onClick either shows a gated
 * prompt dialog or opens the word list for that entry's full name.
 */
package com.talnovex.tljs.module.main.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.vip.ActivityVip;
import com.talnovex.tljs.utils.ToastUtils;

import java.util.ArrayList;

public class SecondFragmentRecyclerViewAdapter extends RecyclerView.Adapter<SecondFragmentRecyclerViewAdapter.AbstractViewHolder> implements View.OnClickListener  {
    /**
     * These type codes are shared by items and holders. onCreateViewHolder tests only for
     * PARENT_ITEM, so any other value gets the entry layout.
     */
    private final int PARENT_ITEM = 0;
    private final int CHILD_ITEM = 1;
    /**
     * Used for inflating, starting activities, toasts and AlertDialog.Builder, which needs a
     * context able to host a window, such as an Activity.
     */
    private Context context;
    /**
     * Display order, where list index equals adapter position. Headers and entries interleave, so
     * each header sits directly before its own entries.
     */
    private ArrayList<AbstractItem> al_items;

    // 要显示的一级标题和二级标题内容都以二维数组列出，在这创建目录下的一些title和item
    private String[][] data = {
            {"四级",
             "四级熟词僻意",
             "2016.6-2022.12四级常见熟词僻意，如address表示“地址”，还表示“演讲”。并且标注了考察僻意的真题例句及其年份、定位。"},

            {"六级",
             "六级熟词僻意",
             "2016.6-2022.12六级常见熟词僻意，如sound表示“声音”，还表示“健全的”。并且标注了考察僻意的真题例句及其年份、定位。"},

            {"考研",
             "考研熟词僻意",
             "2001-2023考研常见熟词僻意，如doctor表示“医生、博士”，还表示“篡改”。并且标注了考察僻意的真题例句及其年份、定位。"},

            {"考研",
             "考研精选介词短语（一）",
             "2015-2023考研真题中具有一定难度的介词短语（如chalk up to、beef up），共计218个，并标注真题例句及其年份、定位"},

            {"考研",
             "考研精选介词短语（二）",
             "2001-2014考研真题中具有一定难度的介词短语（如read out、crop up），共计186个，并标注真题例句及其年份、定位"},

            {"考研",
             "考研常见词组及固定搭配（一）",
             "2015-2023考研真题中具有一定难度的词组、俚语（如think-tank、hit home），共215个，并标注真题例句及其在真题中的位置"},

            {"考研",
             "考研常见词组及固定搭配（二）",
             "2001-2014考研真题中具有一定难度的词组、俚语（如blue-ribbon），共237个，并标注真题例句及其在真题中的位置"},

            {"六级",
             "六级精选介词短语（一）",
             "2020.7-2022.12六级真题中具有一定难度的介词语（如tap into、dumb down），共计231个，并标注真题例句及其年份、定位"},

            {"六级",
             "六级精选介词短语（二）",
             "2016.6-2020.7六级真题中具有一定难度的介词语（如soar up、slave away），共计175个，并标注真题例句及其年份、定位"},

            {"六级",
             "六级常见词组及固定搭配（一）",
             "2020.7-2022.12六级真题中具有一定难度的词组、俚语（如flip side、old school），共215个，并标注真题例句及其在真题中的位置"},

            {"六级",
             "六级常见词组及固定搭配（二）",
             "2016.6-2020.7六级真题中具有一定难度的词组、俚语（如small wonder、rat race），共298个，并标注真题例句及其在真题中的位置"}
    };


    /**
     * Nothing later adds or removes elements, so the list stays at the 15 elements added here:
     * four headers and eleven entries.
     */
    public SecondFragmentRecyclerViewAdapter(Context context) {
        al_items = new ArrayList<>();
        this.context = context;

        // 创建父子项类
        ParentItem parentItem00 = new ParentItem("熟词僻意");        // 父标题
        ParentItem parentItem01 = new ParentItem("考研短语词组");     // 父标题
        ParentItem parentItem02 = new ParentItem("六级短语词组");     // 父标题
        ParentItem parentItem03 = new ParentItem("更多内容正在制作~");
        // Each data row is read as short label, full name and introduction. The full name later
        // becomes the "level" extra sent to the word list screen.
        ChildItem childItem00 = new ChildItem(data[0][0], data[0][1], data[0][2]);
        ChildItem childItem01 = new ChildItem(data[1][0], data[1][1], data[1][2]);
        ChildItem childItem02 = new ChildItem(data[2][0], data[2][1], data[2][2]);
        ChildItem childItem03 = new ChildItem(data[3][0], data[3][1], data[3][2]);
        ChildItem childItem04 = new ChildItem(data[4][0], data[4][1], data[4][2]);
        ChildItem childItem05 = new ChildItem(data[5][0], data[5][1], data[5][2]);
        ChildItem childItem06 = new ChildItem(data[6][0], data[6][1], data[6][2]);
        ChildItem childItem07 = new ChildItem(data[7][0], data[7][1], data[7][2]);
        ChildItem childItem08 = new ChildItem(data[8][0], data[8][1], data[8][2]);
        ChildItem childItem09 = new ChildItem(data[9][0], data[9][1], data[9][2]);
        ChildItem childItem10 = new ChildItem(data[10][0], data[10][1], data[10][2]);


        // 主界面的布局排列，这是设置主界面目录的内容排列格式
        // 如果一级标题下还有二级标题，则先放一级标题，再放二级标题
        al_items.add(parentItem00);        // 一级大标题
        al_items.add(childItem00);         // 父子结构二级标题
        al_items.add(childItem01);         // 父子结构二级标题
        al_items.add(childItem02);         // 父子结构二级标题
        // With this order the headers land at positions 0, 4, 9 and 14, and the entries at 1–3,
        // 5–8 and 10–13. onClick's position threshold is measured against these positions.
        al_items.add(parentItem01);        // 一级大标题
        al_items.add(childItem03);         // 父子结构二级标题
        al_items.add(childItem04);         // 父子结构二级标题
        al_items.add(childItem05);         // 父子结构二级标题
        al_items.add(childItem06);         // 父子结构二级标题
        al_items.add(parentItem02);        // 一级大标题
        al_items.add(childItem07);         // 父子结构二级标题
        al_items.add(childItem08);         // 父子结构二级标题
        al_items.add(childItem09);         // 父子结构二级标题
        al_items.add(childItem10);         // 父子结构二级标题
        // 而一级标题下就没有二级标题的，则全部按直接标题放在后面
        al_items.add(parentItem03);        // 一级大标题

    }

    @Override
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AbstractViewHolder holder = null;
        View view = null;
        // Passing parent with attachToRoot false takes layout params from the parent but leaves
        // attaching to RecyclerView, which adds the view itself.
        if(viewType == PARENT_ITEM) {
            //不能直接使用LayoutInflater.inflate的方法，因为这样会忽略外层定义的layout_width
            view = LayoutInflater.from(context).inflate(R.layout.setting_module_target_recyclerview_groupitem,parent,false);
            holder = new ParentHolder(view);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_home_second_recyclerview,parent,false);
            // Entry holders register the click listener in their constructor, so it is set once
            // per created view rather than on every bind.
            holder = new ChildHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position) {
        // 实现主界面标题和层级同步
        if(getItemViewType(position) == PARENT_ITEM) {
            // These casts hold because the element's getType decided which holder class was
            // created for this position's view type.
            ParentItem parentItem = (ParentItem) al_items.get(position);
            ParentHolder parentHolder = (ParentHolder) holder;
            parentHolder.parentName.setText(parentItem.getParentName());
        }
        // 在此绑定点击事件
        if(getItemViewType(position) == CHILD_ITEM) {
            ChildItem childItem = (ChildItem) al_items.get(position);
            ChildHolder childHolder = (ChildHolder) holder;
            childHolder.book_short_name.setText(childItem.getShortName());
            childHolder.book_full_name.setText(childItem.getFullName());
            // After the text, the row layout's tag is set to this position. Holders are reused
            // across positions, so the tag is rewritten on every bind; otherwise a reused row
            // would report the position it was first bound to.
            childHolder.book_introduction.setText(childItem.getIntroduction());

            // 二级标题点击事件
            childHolder.book_item_layout.setTag(position);
        }

    }

    @Override
    public int getItemCount() {
        // Fixed at the size built in the constructor.
        return al_items.size();
    }

    // 这里我封装了一个抽象类，该抽象类只要实现getType()就可以了
    abstract class AbstractItem{
        /**
         * Lets getItemViewType read the type from the element instead of working it out from the
         * position.
         */
        public abstract int getType();
    }

    // 根据条目类型区分父子标题
    @Override
    public int getItemViewType(int position) {
        // For example, position 4 holds a header and returns PARENT_ITEM (0), while position 5
        // returns CHILD_ITEM (1).
        return al_items.get(position).getType();
    }

    // 二级标题点击事件，弹出对话框⚠️此处代码用于二级标题点击事件-刷题功能
    @Override
    public void onClick(View view) {
        Intent intent;
        // Unboxes the Integer stored by onBindViewHolder; only entry rows carry this tag.
        final int position = (int) view.getTag();
        // 非会员点击第一组之后的条目时，提示开通会员
        if(position > 3 && !UserManager.adIsRemove()) {

            // Positions 1–3, the first header's entries, skip the check. From position 5 on, the
            // dialog appears whenever UserManager.adIsRemove() returns false. For example, tapping
            // position 7 with that call false shows the dialog and never reaches the switch.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("当前目标为会员专享，是否开通会员？\n");

            // Login is checked when the button is pressed, not when the dialog opens. Without
            // login, only a toast is shown.
            builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(UserManager.isLogin()) {
                        Intent intent_to_buy = new Intent(context, ActivityVip.class);
                        context.startActivity(intent_to_buy);
                    }else {
                        ToastUtils.showToast(context, "请先登录再进行该操作");
                    }

                }
            });

            // Needs no action, because pressing an AlertDialog button already dismisses the
            // dialog.
            builder.setNeutralButton("不了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //不操作
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            // Returning here keeps a gated tap from also opening the word list.
            return;
        }
        // Only entry row layouts are registered with this listener, so in practice the
        // book_item_layout case is the one reached.
        switch(view.getId()) {
            case R.id.book_item_layout:
                // The tagged position indexes al_items directly and was set only on entry rows, so
                // the element here is a ChildItem.
                ChildItem childItem = (ChildItem) al_items.get(position);

                // The word list screen receives the entry's full name as "level", not its short
                // label or position.
                intent = new Intent(context, ActivityWordList.class);
                intent.putExtra("level", childItem.getFullName());
                context.startActivity(intent);
                break;
            default: break;
        }
    }

    abstract class AbstractViewHolder extends RecyclerView.ViewHolder{
        public AbstractViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        /**
         * Each concrete holder returns the same code as the item type it displays.
         */
        public abstract int getType();
    }

    // 一级标题
    class ParentHolder extends AbstractViewHolder{
        TextView parentName;
        public ParentHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the header text view once per created view, so binding only has to set
            // text.
            parentName = itemView.findViewById(R.id.target_item_group);
        }
        @Override
        public int getType() {return PARENT_ITEM;}
    }
    // 二级标题（点击跳转刷题）
    class ChildHolder extends AbstractViewHolder{
        TextView book_short_name;
        TextView book_full_name;
        TextView book_introduction;
        LinearLayout book_item_layout;

        public ChildHolder(@NonNull View itemView) {
            super(itemView);
            book_short_name = itemView.findViewById(R.id.book_short_name);
            book_full_name = itemView.findViewById(R.id.book_full_name);
            book_introduction = itemView.findViewById(R.id.book_introduction);
            book_item_layout = itemView.findViewById(R.id.book_item_layout);
            // Passes the enclosing adapter instance, so a single onClick serves every entry row
            // and tells rows apart only by their tag.
            book_item_layout.setOnClickListener(SecondFragmentRecyclerViewAdapter.this);
        }
        @Override
        public int getType() {return CHILD_ITEM;}
    }

    // 一级标题item项
    class ParentItem extends AbstractItem {
        String parentName;
        public ParentItem(String parentName) {
            // The header keeps only its display name, and it has no click handling.
            this.parentName = parentName;
        }
        public String getParentName() {
            return parentName;
        }
        @Override
        public int getType() {return PARENT_ITEM;}
    }

    // 二级标题item项
    class ChildItem extends AbstractItem {
        String shortName;
        String fullName;
        String introduction;
        /**
         * The setters change only the element; a row shows the change only after its position is
         * rebound.
         */
        public String getShortName() {return shortName;}
        public void setShortName(String shortName) {this.shortName = shortName;}
        public String getFullName() {return fullName;}
        public void setFullName(String fullName) {this.fullName = fullName;}
        public String getIntroduction() {return introduction;}
        public void setIntroduction(String introduction) {this.introduction = introduction;}

        /**
         * The argument order matches a data row: short label, full name, introduction.
         */
        public ChildItem(String shortName, String fullName, String introduction) {
            this.shortName = shortName;
            this.fullName = fullName;
            this.introduction = introduction;
        }
        @Override
        public int getType() {return CHILD_ITEM;}
    }


}
