/*
 * Builds a two-level table of contents: chapter header rows, each followed by the story rows under
 * it, with tapping a story row opening a web page for it or prompting for membership. The
 * constructor turns the hard-coded rows in data into a single flat list, interleaving ParentItem
 * headers with ChildItem entries in display order. RecyclerView learns each row's kind from
 * getItemViewType, which asks the item's getType. That kind then picks the layout and holder class
 * in onCreateViewHolder and the cast in onBindViewHolder. Each ChildHolder routes taps to this
 * adapter's onClick, which finds the tapped row again through the position stored as the view's
 * tag.
 */
package com.talnovex.tljs.module.main.home;

import com.elnenex.http.constant.HttpConstant;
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
import com.talnovex.tljs.module.setting.ActivityWebView;
import com.talnovex.tljs.module.vip.ActivityVip;
import com.talnovex.tljs.utils.ToastUtils;

import java.util.ArrayList;

public class ThirdFragmentRecyclerViewAdapter extends RecyclerView.Adapter<ThirdFragmentRecyclerViewAdapter.AbstractViewHolder>
        implements View.OnClickListener {

    /**
     * View-type codes. Each item and holder class returns one of these from getType, so the item
     * at a position and the holder bound to it always agree.
     */
    private final int PARENT_ITEM = 0;
    private final int CHILD_ITEM  = 1;
    /**
     * Used to inflate row layouts, build the membership dialog, show toasts and start the VIP and
     * web-view screens.
     */
    private Context  context;

    /**
     * Each row holds {short label, full title, introduction}. The introduction joins its three
     * section titles with newlines, so it shows as three lines in one TextView. The full title
     * also selects the page opened in onClick.
     */
    private String[][] data = {
            {"绪论", "绪论：词源学基础知识", "0.1.1英语单词也有规律\n0.1.2英语词根的来源\n0.1.3原始印欧语和格林定律"},
            {"城邦", "欧洲历史与词根之：希腊城邦", "1.1.1米利都曙光初现，萨摩斯学霸降生\n1.1.2改制度平民参政，占黄金雅典称雄\n1.1.3群愚狂欢斩大将，民主势力害先贤"},
            {"大帝", "欧洲历史与词根之：亚历山大", "1.2.1柏拉图传道授业，马其顿威震希腊\n1.2.2大帝兵锋无可挡，亚欧开启希腊化\n1.2.3分地盘军力衰落，建学宫科技发达"},
            {"罗马", "欧洲历史与词根之：罗马崛起", "1.3.1抢民女光棍成家，占七丘罗马建城\n1.3.2历时百年方一统，地中海里称霸王\n1.3.3各势力你来我往，罗马城血雨腥风"},
            {"帝国", "欧洲历史与词根之：帝国时代", "1.4.1凯撒大帝文物少，奥古斯都遗产多\n1.4.2五贤帝太平盛世，三世纪深陷危机\n1.4.3君士坦丁立国教，迪奥多西分江山"},
            {"蛮族", "欧洲历史与词根之：蛮族割据", "1.5.1日耳曼宰割天下，拜占庭光复故国\n1.5.2查理曼一统欧陆，不列颠七国争雄\n1.5.3维京长船破风浪，北欧海盗占地盘"},
            {"教会", "欧洲历史与词根之：王教之争", "1.6.1德意志奥托加冕，卡诺莎亨利求饶\n1.6.2十字军东征圣地，法国人西迁教廷\n1.6.3意大利文艺复兴，拜占庭终告陷落"},
            {"起源", "佛教音译与词根之：佛教起源", "2.1.1雅利安人占印度，吠陀文化打基础\n2.1.2释迦摩尼练瑜伽，冥想苦修获升华\n2.1.3摩诃迦叶大弟子，拈花一笑得真传"},
            {"追求", "佛教音译与词根之：佛教追求", "2.2.1般若大概是智慧，先知先觉是为最\n2.2.2不是水果波罗蜜，达到彼岸是含义\n2.2.3佛教修行为涅槃，寂灭超脱不留恋"},
            {"诸神", "佛教音译与词根之：佛教诸神", "2.3.1阿弥陀佛无量光，广泛流行在隋唐\n2.3.2观音菩萨也是人，看透世事觉悟深\n2.3.3阎王是个外来户，人家原籍在印度"},
            {"人物", "佛教音译与词根之：佛教人物", "2.4.1佛图澄投奔石勒，大和尚权倾朝野\n2.4.2达摩祖师道不同，来华面壁创禅宗\n2.4.3梁武帝造字成魔，信佛教饿死台城"},
            {"诞生", "希腊神话与词根之：诸神诞生", "3.1.1混沌之神创世界，十二泰坦坐江山\n3.1.2天空神惨遭剁屌，子弑父报应连连\n3.1.3先知反水扭局势，谋士倒戈成霸业"},
            {"主神", "希腊神话与词根之：十二主神", "3.2.1朱庇特沾花惹草，神二代人才济济\n3.2.2普罗米修斯盗火，宙斯潘多拉害人\n3.2.3波塞冬蓄意谋反，哈迪斯闷声发财"},
            {"二代", "希腊神话与词根之：天庭二代", "3.3.1九女神执掌文艺，三姐妹共管人生\n3.3.2大力神人丁兴旺，私生子怒斩妖头\n3.3.3乐神鬼门救所爱，医圣执杖救世人"},
            {"人间", "希腊神话与词根之：人间逸事", "3.4.1闯迷宫大战牛怪，下地府强抢人妻\n3.4.2西西弗斯最狡诈，俄狄浦斯命多舛\n3.4.3王子轻判金苹果，希腊大战特洛伊"}
    };

    /**
     * Flat display list mixing headers and entries. A list index equals the adapter position, so
     * it also serves as the view tag read back in onClick.
     */
    private ArrayList<AbstractItem> al_items;

    /**
     * Fills al_items once. The content is fixed and there is no method that changes it, so the
     * adapter never needs change notifications.
     */
    public ThirdFragmentRecyclerViewAdapter(Context context){
        al_items = new ArrayList<>();
        this.context = context;

        ParentItem parentItem0 = new ParentItem("绪论");
        ParentItem parentItem1 = new ParentItem("第一章：欧洲历史与词根");
        ParentItem parentItem2 = new ParentItem("第二章：佛教音译与词根");
        ParentItem parentItem3 = new ParentItem("第三章：希腊神话与词根");
        ParentItem parentItem4 = new ParentItem("更多内容正在制作~");

        ChildItem childItem0 = new ChildItem(data[0][0], data[0][1], data[0][2]);
        ChildItem childItem1 = new ChildItem(data[1][0], data[1][1], data[1][2]);
        ChildItem childItem2 = new ChildItem(data[2][0], data[2][1], data[2][2]);
        ChildItem childItem3 = new ChildItem(data[3][0], data[3][1], data[3][2]);
        ChildItem childItem4 = new ChildItem(data[4][0], data[4][1], data[4][2]);
        ChildItem childItem5 = new ChildItem(data[5][0], data[5][1], data[5][2]);
        ChildItem childItem6 = new ChildItem(data[6][0], data[6][1], data[6][2]);
        ChildItem childItem7 = new ChildItem(data[7][0], data[7][1], data[7][2]);
        ChildItem childItem8 = new ChildItem(data[8][0], data[8][1], data[8][2]);
        ChildItem childItem9 = new ChildItem(data[9][0], data[9][1], data[9][2]);
        ChildItem childItem10 = new ChildItem(data[10][0], data[10][1], data[10][2]);
        ChildItem childItem11 = new ChildItem(data[11][0], data[11][1], data[11][2]);
        ChildItem childItem12 = new ChildItem(data[12][0], data[12][1], data[12][2]);
        ChildItem childItem13 = new ChildItem(data[13][0], data[13][1], data[13][2]);
        ChildItem childItem14 = new ChildItem(data[14][0], data[14][1], data[14][2]);

        // Insertion order fixes positions: 0 header, 1 and 3 stories, 2 header, 4–8 stories, 9
        // header, 10–13, 14 header, 15–18, and 19 a trailing header with no stories, giving 20
        // rows. For example, the 亚历山大 entry lands at position 4.
        al_items.add(parentItem0);
        al_items.add(childItem0);
        al_items.add(parentItem1);
        al_items.add(childItem1);
        al_items.add(childItem2);
        al_items.add(childItem3);
        al_items.add(childItem4);
        al_items.add(childItem5);
        al_items.add(childItem6);
        al_items.add(parentItem2);
        al_items.add(childItem7);
        al_items.add(childItem8);
        al_items.add(childItem9);
        al_items.add(childItem10);
        al_items.add(parentItem3);
        al_items.add(childItem11);
        al_items.add(childItem12);
        al_items.add(childItem13);
        al_items.add(childItem14);
        al_items.add(parentItem4);
    }

    /**
     * viewType is whatever getItemViewType returned. Any value other than PARENT_ITEM gets the
     * child layout and a ChildHolder.
     */
    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractViewHolder absviewholder = null;
        View view;
        if (viewType == PARENT_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.setting_module_target_recyclerview_groupitem, parent, false);
            absviewholder = new ParentHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_home_second_recyclerview, parent, false);
            absviewholder = new ChildHolder(view);
        }
        return absviewholder;
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        // Both casts are valid because RecyclerView bound this holder for the same view type. That
        // type comes from this position's item.
        if (getItemViewType(position)==PARENT_ITEM) {
            ParentItem parentItem = (ParentItem) al_items.get(position);
            ParentHolder parentHolder = (ParentHolder) holder;
            parentHolder.parentName.setText(parentItem.getParentName());
        }
        if (getItemViewType(position)==CHILD_ITEM) {
            ChildItem childItem = (ChildItem) al_items.get(position);
            ChildHolder childHolder = (ChildHolder) holder;
            childHolder.book_short_name.setText(childItem.getShortName());
            childHolder.book_full_name.setText(childItem.getFullName());
            childHolder.book_introduction.setText(childItem.getIntroduction());
            // Rewritten on every bind, so a recycled holder's layout always carries the position
            // it currently shows. onClick depends on this, since the listener is attached only
            // once per holder.
            childHolder.book_item_layout.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at 20, since al_items is built only in the constructor.
        return al_items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the item, so adding a new item subclass only needs it to return a matching
        // code here and a branch in onCreateViewHolder.
        return al_items.get(position).getType();
    }

    @Override
    public void onClick(View v) {
        // The tag is an Integer set in onBindViewHolder and unboxed here. Only story rows register
        // this listener, so the tag always names a ChildItem position. Positions 1 and 3 are the
        // only stories that pass the gate below without ads removed. Position 4 onward, such as
        // 亚历山大, shows the dialog instead.
        int position = (int) v.getTag();
        // Entries beyond the first few are members only unless ads have been removed
        if (position>3 && !UserManager.adIsRemove()) {
            // Asks whether to open a membership. Nothing is opened here; the story only opens on a
            // later tap once UserManager reports ads removed.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("当前目标为会员专享，是否开通会员？\n");
            builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opening the VIP screen needs a logged-in user. Otherwise a toast asks the
                    // user to log in, and the dialog still closes.
                    if (UserManager.isLogin()) {
                        Intent intent = new Intent(context, ActivityVip.class);
                        context.startActivity(intent);
                    } else {
                        ToastUtils.showToast(context,"请先登录再进行该操作");
                    }
                }
            });
            // The empty handler is enough. AlertDialog dismisses itself when any of its buttons is
            // pressed.
            builder.setNeutralButton("不了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // Only the story layout has this listener, so book_item_layout is the only id handled.
            // Any other id falls through and nothing happens.
            switch (v.getId()){
                case R.id.book_item_layout:
                    // The page is chosen by substring match on the full title, checked top to
                    // bottom, so the first key found wins. A title matching none of the keys opens
                    // nothing. For example, "欧洲历史与词根之：罗马崛起" skips the first three keys and matches
                    // 罗马崛起. All pages open under the same screen title, 词源故事.
                    String name = ((ChildItem)al_items.get(position)).getFullName();
                    if (name.contains("绪论")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.XU_LUN);
                    } else if (name.contains("希腊城邦")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.XI_LA_CHENG_BANG);
                    } else if (name.contains("亚历山大")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.YA_LI_SHAN_DA);
                    } else if (name.contains("罗马崛起")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.LUO_MA_JUE_QI);
                    } else if (name.contains("帝国时代")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.DI_GUO_SHI_DAI);
                    } else if (name.contains("蛮族割据")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.MAN_ZU_GE_JU);
                    } else if (name.contains("王教之争")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.WANG_JIAO_ZHI_ZHENG);
                    } else if (name.contains("佛教起源")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.FO_JIAO_QI_YUAN);
                    } else if (name.contains("佛教追求")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.FO_JIAO_ZHUI_QIU);
                    } else if (name.contains("佛教诸神")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.FO_JIAO_ZHU_SHEN);
                    } else if (name.contains("佛教人物")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.FO_JIAO_REN_WU);
                    } else if (name.contains("诸神诞生")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.ZHU_SHEN_DAN_SHENG);
                    } else if (name.contains("十二主神")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.SHI_ER_ZHU_SHEN);
                    } else if (name.contains("天庭二代")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.TIAN_TING_ER_DAI);
                    } else if (name.contains("人间逸事")) {
                        ActivityWebView.startActivity(
                                context,"词源故事",
                                HttpConstant.REN_JIAN_YI_SHI);
                    }
                    break;
            }
        }
    }

    /**
     * Header row carrying only its display text. getType ties it to the group layout.
     */
    class ParentItem extends AbstractItem{
        String parentName;
        public ParentItem(String parentName) {
            this.parentName = parentName;
        }
        public String getParentName() {
            return parentName;
        }
        @Override
        public int getType() {
            return PARENT_ITEM;
        }
    }

    /**
     * Story row holding the three strings from one data row. getFullName drives both the displayed
     * title and the page selection in onClick.
     */
    class ChildItem extends AbstractItem{

        String shortName;
        String fullName;
        String introduction;

        public String getShortName() {
            return shortName;
        }
        public void setShortName(String shortName) {
            this.shortName = shortName;
        }
        public String getFullName() {
            return fullName;
        }
        public void setFullName(String fullName) {
            this.fullName = fullName;
        }
        public String getIntroduction() {
            return introduction;
        }
        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
        public ChildItem(String shortName, String fullName, String introduction) {
            this.shortName = shortName;
            this.fullName = fullName;
            this.introduction = introduction;
        }
        @Override
        public int getType() {
            return CHILD_ITEM;
        }
    }

    /**
     * Common base that lets al_items hold headers and stories together. getType is the only thing
     * the adapter asks of an item without casting.
     */
    abstract class AbstractItem {
        public abstract int getType();
    }

    /**
     * Base holder so onCreateViewHolder can return either concrete holder through one type.
     * getType mirrors the item codes.
     */
    abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
        public AbstractViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract int getType();
    }

    /**
     * Binds the header text to the target_item_group TextView in the group layout.
     */
    class ParentHolder extends AbstractViewHolder{
        TextView parentName;
        public ParentHolder(@NonNull View itemView) {
            super(itemView);
            parentName = itemView.findViewById(R.id.target_item_group);
        }

        @Override
        public int getType() {
            return PARENT_ITEM;
        }
    }

    /**
     * Caches the story row's views once per inflation so onBindViewHolder only sets text and the
     * tag.
     */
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
            // Registered once when the holder is created, not per bind. The same adapter instance
            // handles every story row, and the per-bind tag says which one was tapped.
            book_item_layout.setOnClickListener(ThirdFragmentRecyclerViewAdapter.this);
        }
        @Override
        public int getType() {
            return CHILD_ITEM;
        }
    }

}
