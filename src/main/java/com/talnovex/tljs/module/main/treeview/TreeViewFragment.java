/*
 * Shows a tree of word roots with a search box above it and, below it, a bottom sheet that lists
 * the words under the branch picked in the tree. onStart binds the views and listeners each time
 * the fragment starts. Tapping an end node fills the sheet's title and explanation, collapses the
 * sheet to a peek height and queues a load of the word lists. Searches and word loads run on one
 * background thread and hand their results back through a main-thread Handler using message codes
 * 0, 1 and 2, and only the Handler touches the views. The flags isAllWordSelected,
 * isTargetWordSelected and isExpand are shared by the click handlers, the sheet callback and the
 * Handler, and they drive the tab backgrounds and the button text.
 */
package com.talnovex.tljs.module.main.treeview;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.DataVisualizationHelper;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.utils.DensityUtils;
import com.talnovex.tljs.view.TreeView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

/**
 * Serves as its own click listener, tree listener, search text watcher and search result listener,
 * so every one of these callbacks lands on this one instance.
 */
public class TreeViewFragment extends Fragment implements View.OnClickListener, TreeView.TreeViewListener, TextWatcher, TreeViewSearchRecyclerViewAdapter.ItemClickedListener {
    /*
    * 通用项
    * */
    private Vibrator vibrator;
    /**
     * Built in onCreate with the looper of the calling thread, which for a fragment is the main
     * thread, so handleMessage can change views for work sent from the executor thread.
     */
    private Handler handler;
    /* 标签切换 */
    private ValueAnimator valueAnimator;
    /**
     * Target code read from the user config table; targetChineseName is the display name that
     * target_item_name pairs with it.
     */
    private String target;
    private String targetChineseName;
    /**
     * These flags are boxed, and setTextViewBackground and changeButtonText unbox them, so each
     * must hold a value before those methods run; onStart sets all of them.
     */
    private Boolean isAllWordSelected;
    private Boolean isTargetWordSelected;
    private Boolean isExpand;
    private Boolean isShow;
    /*
    * 搜索区域
    * */
    private LinearLayout search_root_layout;
    private EditText search_root_et;
    private ImageView search_root_clear_all;
    private TreeViewSearchRecyclerViewAdapter search_adapter;
    private RecyclerView search_root_recyclerview;
    /*
    * TreeView
    * */
    private TreeView tree_view;
    /**
     * Kept in a field so initView can remove the previous callback before it adds a new one.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    /*
    *底部弹窗
    * */
    private CoordinatorLayout tree_view_background;
    private LinearLayout node_info_layout;
    private ImageView node_info_fold;
    private TextView node_info_root_title;
    private TextView node_info_root_explain;
    private TextView node_info_show_all;
    private TextView node_info_show_target;
    private Button node_info_btn;
    private RecyclerView node_info_recyclerview;
    /*
    * RecyclerView
    * */
    private TreeViewRecyclerViewAdapter allWordsAdapter, targetWordsAdapter;
    /*
    * 线程池
    * At most one thread, so searches and word loads run one at a time in the order they were
    * started and the last one started is the last one shown. The thread ends after 60 s idle.
    * */
    private ExecutorService serialExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final String TAG = "TreeViewFragment";
    /*
    * 数据区域
    * */
    private ArrayList<TreeViewRecyclerViewAdapter.Item> al_items = new ArrayList<>();
    /**
     * The word lists for the all tab and the target tab. Each load replaces them with new lists,
     * and message 1 reads their sizes.
     */
    private ArrayList<TreeViewRecyclerViewAdapter.Item> target_items = new ArrayList<>();
    /**
     * Replaced by each search; the search adapter receives a copy of it.
     */
    private ArrayList<TreeViewSearchRecyclerViewAdapter.Item> search_items = new ArrayList<>();
    /**
     * Pairs of a display name and the target code stored in the user config; initData picks the
     * name whose code equals the user's target.
     */
    private String[][] target_item_name = {
            {"高考词汇", "K"}, {"专升本词汇", "B"}, {"考研大纲词汇", "Y"}, {"考研高频词汇", "YH"},
            {"四级词汇", "C4"}, {"四级高频词汇", "C4H"}, {"六级词汇", "C6"}, {"六级高频词汇", "C6H"},
            {"专四词汇", "Z4"}, {"专四高级词汇", "Z4H"}, {"专八词汇", "Z8"}, {"专八高级词汇", "Z8H"},
            {"雅思词汇", "I"}, {"雅思高级词汇", "IH"},
            {"托福词汇", "T"}, {"托福高级词汇", "TH"},
            {"GRE词汇", "G"}, {"GRE高级词汇", "GH"},};

    public static TreeViewFragment newInstance() {
        return new TreeViewFragment();
    }

    //Fragment Override start
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created once per fragment instance here rather than in onStart, so it
        // survives view restarts.
        initHandler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bottom_treeview, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // initData must run before initView, because initView writes targetChineseName into the
        // target tab label.
        initData();
        initView();
        initRecyclerView();
        // Both tab flags are cleared and then only the all tab is marked, so the all-words tab is
        // highlighted after every start.
        resetTextviewState();
        isAllWordSelected = Boolean.TRUE;
        // isExpand gets a value here, before any sheet callback or click can call
        // changeButtonText.
        isExpand = isShow = Boolean.FALSE;
        setTextViewBackground();
    }

    /**
     * Clears the search box on detach. The empty text fires afterTextChanged, which hides the
     * clear icon and queues one more search with an empty keyword.
     */
    @Override
    public void onDetach() {
        /* 清空搜索内容 */
        search_root_et.setText("");
        super.onDetach();
    }
    //Fragment Override end

    private void initData() {
        // Reads the first config row. If no code in target_item_name equals the target,
        // targetChineseName keeps its earlier value.
        UserConfigTable userConfig = LitePal.findFirst(UserConfigTable.class);
        target = userConfig.getTarget();
        for (String[] i : target_item_name) {
            if (target.equals(i[1])) {
                targetChineseName = i[0];
            }
        }
    }

    private void initView() {
        vibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
        search_root_layout = getView().findViewById(R.id.search_root_layout);
        search_root_et = getView().findViewById(R.id.search_root_et);
        // initView runs at every onStart on the same views, so the watcher and the sheet callback
        // below are taken off before they are added, or each keystroke would search once per start.
        search_root_et.removeTextChangedListener(this);
        search_root_et.addTextChangedListener(this);
        search_root_clear_all = getView().findViewById(R.id.search_root_clear_all);
        search_root_clear_all.setOnClickListener(this);
        // The clear icon starts hidden; afterTextChanged shows it once the box has text.
        search_root_clear_all.setVisibility(View.GONE);
        search_root_recyclerview = getView().findViewById(R.id.search_root_recyclerview);
        tree_view = getView().findViewById(R.id.tree_view);
        tree_view.setTreeViewListener(this);
        tree_view_background = getView().findViewById(R.id.tree_view_background);
        node_info_layout = getView().findViewById(R.id.node_info_layout);
        node_info_fold = getView().findViewById(R.id.node_info_fold);
        node_info_fold.setOnClickListener(this);
        node_info_root_title = getView().findViewById(R.id.node_info_root_title);
        node_info_root_explain = getView().findViewById(R.id.node_info_root_explain);
        node_info_show_all = getView().findViewById(R.id.node_info_show_all);
        node_info_show_all.setOnClickListener(this);
        node_info_show_target = getView().findViewById(R.id.node_info_show_target);
        node_info_show_target.setOnClickListener(this);
        // The label is the display name plus a fixed suffix until message 1 replaces it with the
        // name and the size of the target list.
        node_info_show_target.setText(targetChineseName + "单词");
        node_info_btn = getView().findViewById(R.id.node_info_btn);
        node_info_btn.setOnClickListener(this);
        node_info_recyclerview = getView().findViewById(R.id.node_info_recyclerview);
        /* bottomSheet 监听事件 */
        BottomSheetBehavior<View> bottomBehavior = getBottomSheetBehavior();
        // The sheet starts hidden on each start; collapsedBottomBehavior reveals it at the peek
        // height when an end node is tapped.
        bottomBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);//设置弹窗的默认状态
        bottomBehavior.removeBottomSheetCallback(bottomSheetCallback);
        bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only the expanded and collapsed states change isExpand. Any other state, such as
                // hidden or dragging, keeps the flag as it is but still refreshes the button text.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        isExpand = Boolean.TRUE;
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        isExpand = Boolean.FALSE;
                        break;
                }
                changeButtonText();
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        };
        bottomBehavior.addBottomSheetCallback(bottomSheetCallback);//添加滑动监听事件
    }

    private void initRecyclerView() {
        /* 设置RecyclerView布局管理器 */
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        node_info_recyclerview.setLayoutManager(layoutManager);
        // Each list gets its own LinearLayoutManager, because a RecyclerView layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        search_root_recyclerview.setLayoutManager(layoutManager2);
    }

    private void initHandler() {
        /* 创建主线程handler */
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Message 0 is sent when a word load starts. The button shows a loading text and
                // ignores taps until message 1 arrives.
                if (msg.what == 0) {
                    node_info_btn.setText("加载中");
                    node_info_btn.setClickable(false);
                }
                // Message 1 is sent after both lists are built. It restores the button text and
                // taps, selects the all tab, shows both counts and shows allWordsAdapter. For
                // example, 120 words with 35 target matches put 120 in the all label and 35 after
                // the target name.
                if (msg.what == 1) {
                    changeButtonText();
                    node_info_btn.setClickable(true);
                    resetTextviewState();
                    isAllWordSelected = Boolean.TRUE;
                    setTextViewBackground();
                    node_info_show_all.setText("全部单词:" + al_items.size() + "个");
                    node_info_show_target.setText(targetChineseName + ":" + target_items.size() + "个");
                    node_info_recyclerview.setAdapter(allWordsAdapter);
                }
                // Message 2 is sent after a search. It shows the search adapter held in the field
                // when the message is handled and routes that adapter's clicks to onItemClicked.
                if (msg.what == 2) {
                    search_adapter.setOnItemClickedListener(TreeViewFragment.this);
                    search_root_recyclerview.setAdapter(search_adapter);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The fold icon hides the sheet completely rather than collapsing it to the peek height.
        if (v.getId() == R.id.node_info_fold) {
            hideBottomBehavior();
            isExpand = Boolean.FALSE;
        } else {
            // Every other click clears both tab flags first, so when a tab click then sets its own
            // flag, only that tab is marked.
            resetTextviewState();
            if (v.getId() == R.id.node_info_show_all) {
                isAllWordSelected = Boolean.TRUE;
                setTextViewBackground();
                node_info_recyclerview.setAdapter(allWordsAdapter);
            }
            if (v.getId() == R.id.node_info_show_target) {
                isTargetWordSelected = Boolean.TRUE;
                setTextViewBackground();
                node_info_recyclerview.setAdapter(targetWordsAdapter);
            }
            if (v.getId() == R.id.node_info_btn) {
                updateBottomBehaviorStatus();
            }
            if (v.getId() == R.id.search_root_clear_all) {
                search_root_et.setText("");
            }
        }
        // Runs after every click so the button text follows isExpand, including after the fold
        // branch sets it to false.
        changeButtonText();
    }

    @Override
    public void onNodeClicked() {
        // A 20 ms vibration as feedback on each node tap.
        vibrator.vibrate(20);
    }

    @Override
    public void onEndClicked(String ParentColumnName, String ParentContent, String ChildColumnName, String ChildContent) {
        //更新信息区域
        String root = DataVisualizationHelper.getRootExplain(ParentColumnName, ParentContent, ChildColumnName, ChildContent);
        // Both lookups run on the calling thread before anything is queued; only the view updates
        // are posted to the UI thread.
        String rootVar = DataVisualizationHelper.getRootVariant(ParentColumnName, ParentContent, ChildColumnName, ChildContent);
        requireActivity().runOnUiThread(() -> {
            node_info_root_title.setText(rootVar);
            node_info_root_explain.setText(root);
            collapsedBottomBehavior();
        });
        // The load is queued behind any earlier search or load. If the user taps a second node
        // quickly, its lists are built after the first node's, so message 1 shows them last.
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //更新单词列表
                handler.sendEmptyMessage(0);
                // A new list is built each time. The adapter on screen keeps its old list until
                // message 1 swaps in allWordsAdapter.
                al_items = DataVisualizationHelper.getTreeViewRecyclerViewItems(ParentColumnName, ParentContent, ChildColumnName, ChildContent);
                allWordsAdapter = new TreeViewRecyclerViewAdapter(al_items, getContext());
                // Also a new list, not the one targetWordsAdapter may be showing.
                target_items = new ArrayList<>();
                // Reads the target again from the config table on the executor thread, instead of
                // using the field that initData set.
                UserConfigTable userConfig = LitePal.findFirst(UserConfigTable.class);
                String target = userConfig.getTarget();
                // Keeps, in their original order, the items whose level string contains the target
                // code anywhere in it. target_items therefore shares its Item objects with
                // al_items.
                for (int i = 0; i < al_items.size(); i++) {
                    if (al_items.get(i).getLevel().contains(target)) {
                        target_items.add(al_items.get(i));
                    }
                }
                targetWordsAdapter = new TreeViewRecyclerViewAdapter(target_items, getContext());
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides the clear icon; any other text shows it.
        if (s.toString().equals("")) {
            search_root_clear_all.setVisibility(View.GONE);
        } else {
            search_root_clear_all.setVisibility(View.VISIBLE);
        }
        /* 搜索线程池 */
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The text is read when the task runs, not when the key was typed, so tasks queued
                // behind a slow search all search the latest text. An empty keyword is still
                // passed to the search.
                String keyword = s.toString();
                search_items.clear();
                search_items = DataVisualizationHelper.getTreeViewSearchRecyclerViewItems(keyword);
                // The adapter gets its own copy, so the next search's clear() leaves the rows on
                // screen alone.
                search_adapter = new TreeViewSearchRecyclerViewAdapter(new ArrayList<>(search_items), getContext());
                // The adapter is read from the field when message 2 is handled, so if a later
                // search has already replaced it, the newer adapter is the one shown.
                handler.sendEmptyMessage(2);
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onItemClicked(String content) {
        // Clearing the box fires afterTextChanged, which hides the clear icon and queues an
        // empty-keyword search.
        search_root_et.setText("");
        InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘
        // The tree is expanded to the chosen root 300 ms later, on the current thread's looper,
        // after the request to hide the keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tree_view.expandTreeViewByRoot(content);
            }
        }, 300);
    }

    /**
     * Marked tabs get the selected drawable and unmarked tabs a white background; the text color
     * is dark gray in both cases.
     */
    private void setTextViewBackground() {
        if (isAllWordSelected) {
            node_info_show_all.setBackgroundResource(R.drawable.review_list_textview_selected);
        } else {
            node_info_show_all.setBackgroundColor(getContext().getColor(R.color.white));
        }
        node_info_show_all.setTextColor(getContext().getColor(R.color.dark_gray));
        if (isTargetWordSelected) {
            node_info_show_target.setBackgroundResource(R.drawable.review_list_textview_selected);
        } else {
            node_info_show_target.setBackgroundColor(getContext().getColor(R.color.white));
        }
        node_info_show_target.setTextColor(getContext().getColor(R.color.dark_gray));
    }

    private void resetTextviewState() {
        isAllWordSelected = Boolean.FALSE;
        isTargetWordSelected = Boolean.FALSE;
    }

    //region 底部弹窗控制相关方法
    private BottomSheetBehavior<View> getBottomSheetBehavior() {
        // Reads the behavior from node_info_layout's CoordinatorLayout params, so that layout must
        // sit directly inside a CoordinatorLayout or this cast throws. The second cast is
        // unchecked, and the result is null when no behavior is set.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) node_info_layout.getLayoutParams();
        BottomSheetBehavior<View> bottomSheetBehavior =
                (BottomSheetBehavior<View>) layoutParams.getBehavior();
        return bottomSheetBehavior;
    }

    private void hideBottomBehavior() {
        BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void collapsedBottomBehavior() {
        BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
        // Posted so the button has been laid out and getBottom returns a current value. The peek
        // height is the button's bottom plus 30 dp converted to pixels; for example, a bottom of
        // 400 px and a conversion of 90 px give 490 px.
        node_info_btn.post(() -> {
            behavior.setPeekHeight(node_info_btn.getBottom() + DensityUtils.dip2px(requireContext(), 30));
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        // isShow flips on every call, whatever state the sheet is in.
        isShow = !isShow;
    }

    private void updateBottomBehaviorStatus() {
        BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
        // Returns without touching isExpand when node_info_layout has no behavior.
        if (behavior == null) {
            return;
        }
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // isExpand flips on every call that reaches this line; the sheet callback also writes it
        // when the state settles at expanded or collapsed.
        isExpand = !isExpand;
    }

    private void changeButtonText() {
        // isExpand must be non-null here, or unboxing it throws.
        if (isExpand) {
            node_info_btn.setText("隐藏单词列表");
        } else {
            node_info_btn.setText("展开单词列表");
        }
    }
//endregion
}
