/*
 * Shows the practice word lists in a RecyclerView and lets the user choose words in each list,
 * filter the lists by word category and pick a practice mode, then starts LearningActivity in
 * review mode. onResume loads data on a worker thread, which reports back to the main thread
 * through a Handler: message 0 shows loading and message 1 binds the adapter. filterData and the
 * start button follow the same two-message pattern. The chosen word ids live in chosenWordIdSet,
 * and setChosenStatus copies that set into every word's flag and every list's chosen count after
 * each load, filter or selection change. onPause interrupts the load and filter workers and drops
 * their queued messages.
 */
package com.talnovex.tljs.module.main.review;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.DataVisualizationHelper;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.utils.DensityUtils;
import com.talnovex.tljs.utils.DialogLoading;
import com.talnovex.tljs.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Acts as its own click listener for every control, as the adapter's item listener and as the
 * dialog's OK listener, so all user actions funnel into onClick, onItemClicked and
 * onDialogOkClicked.
 */
public class ReviewFragmentNew extends Fragment implements View.OnClickListener, NewAdapter.PracticeItemBrowseListener, PracticeDialog.onDialogOkClickedListener {
    private final String TAG = "ReviewFragmentNew";
    private RecyclerView recyclerView;
    private NewAdapter adapter;
    private Button start;
    private LinearLayout filter;
    private TextView filter_content;
    private TextView filter_triangle;
    private LinearLayout customized_practice_loading;
    private LinearLayout mode_selector;
    private LinearLayout word_recall;
    private LinearLayout select_chinese;
    private LinearLayout select_word;
    private LinearLayout spell;
    private LinearLayout select_by_voice;
    private LinearLayout mp3;
    private TextView mode;

    private PopupWindow mPopupWindow;
    private Thread initDataThread;
    private Thread filterDataThread;
    private Handler initHandler;
    private Handler filterHandler;
    private DialogLoading filterLoading;

    /**
     * The current filter label, passed unchanged to InternalDBHelper as the category key; it
     * starts as the same "所有词" string that initData uses, so the label and the loaded data agree
     * before any filter is picked.
     */
    private String filter_type = "所有词";

    /**
     * Written by the load and filter worker threads and read on the main thread by the item and
     * dialog callbacks; each reload replaces the list object rather than editing it.
     */
    private ArrayList<wordInfoItem> wordInfoList;
    private ArrayList<NewAdapter.CustomizedPracticeItem> protoDataList;
    private ArrayList<NewAdapter.CustomizedPracticeItem> recyclerViewDataList;
    /**
     * The chosen words' records are added here by the start button's worker and are not put into
     * the intent, so they reach the launched activity only through this static field.
     */
    public static ArrayList<WordTable> chosenWordInfoList = new ArrayList<>();
    /**
     * Replaced by the start button's worker; the same list is also put into the intent as an
     * extra.
     */
    public static ArrayList<WordTable> distractorsInfoList = new ArrayList<>();


    /**
     * Starts as RECOLLECT to match the title text that initView sets ("单词回忆").
     */
    private LearningActivityFragmentType mode_type = LearningActivityFragmentType.RECOLLECT;
    /**
     * One list object reused for every list browse: it is cleared and refilled on each "浏览列表"
     * click, then handed to PracticeDialog.
     */
    private ArrayList<wordInfoItem> single_list_word_info=new ArrayList<>();

    public ReviewFragmentNew() {
    }


    /**
     * Creates the fragment without an arguments Bundle; everything it shows is loaded in onResume.
     */
    public static ReviewFragmentNew newInstance() {
        ReviewFragmentNew fragment = new ReviewFragmentNew();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_bottom_review_new, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the views here, which runs before onResume, so the fields initData's handler
        // touches are set by the time its messages arrive.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The handler in initData posts to this main-thread looper, so message 1 runs only after
        // onResume returns; by then initRecyclerView has given the RecyclerView its layout
        // manager, ahead of the adapter.
        initData();
        initRecyclerView();
    }

    /**
     * interrupt() only sets a flag that the workers check after their database calls. Removing
     * queued messages drops results that were already posted, so nothing touches the views while
     * the fragment is paused. A filter cut off here never sends message 1, so its loading dialog
     * is closed and the filter and mode controls are enabled again here.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        if (filterDataThread != null) {
            filterDataThread.interrupt();
            filterDataThread = null;
        }
        if (initDataThread != null) {
            initDataThread.interrupt();
            initDataThread = null;
        }
        if (initHandler != null) {
            initHandler.removeCallbacksAndMessages(null);
        }
        if (filterHandler != null) {
            filterHandler.removeCallbacksAndMessages(null);
            filterLoading.cancel();
            filter.setClickable(true);
            mode.setClickable(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A PopupWindow is a separate window, so hiding the fragment does not remove it; it is
        // dismissed here so the filter list does not stay over another screen.
        if (hidden && mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Binds every control to this fragment as click listener; the mode_selector container is bound
     * too, and since its id matches none of the onClick branches it only triggers a highlight
     * refresh.
     */
    private void initView() {
        recyclerView = getView().findViewById(R.id.customized_practice_recyclerView);
        start = getView().findViewById(R.id.customized_practice_start);
        start.setOnClickListener(this);
        filter = getView().findViewById(R.id.customized_practice_filter);
        filter.setOnClickListener(this);
        filter_content = getView().findViewById(R.id.customized_practice_filter_content);
        filter_triangle = getView().findViewById(R.id.customized_practice_filter_triangle);
        customized_practice_loading = getView().findViewById(R.id.customized_practice_loading);
        mode_selector = getView().findViewById(R.id.customized_practice_mode_selector);
        mode_selector.setOnClickListener(this);
        word_recall = getView().findViewById(R.id.customized_practice_word_recall);
        word_recall.setOnClickListener(this);
        select_chinese = getView().findViewById(R.id.customized_practice_select_chinese);
        select_chinese.setOnClickListener(this);
        select_word = getView().findViewById(R.id.customized_practice_select_word);
        select_word.setOnClickListener(this);
        spell = getView().findViewById(R.id.customized_practice_spell);
        spell.setOnClickListener(this);
        select_by_voice = getView().findViewById(R.id.customized_practice_select_by_voice);
        select_by_voice.setOnClickListener(this);
        mp3 = getView().findViewById(R.id.customized_practice_review_mp3);
        mp3.setOnClickListener(this);

        mode = getView().findViewById(R.id.customized_practice_mode);
        mode.setOnClickListener(this);
        // Matches the default mode_type; refreshSlideTitle later rewrites this text whenever the
        // mode or the selector state changes.
        mode.setText("练习模式：单词回忆（点击更改）");


        word_recall_chosen = getView().findViewById(R.id.customized_practice_word_recall_chosen);
        select_chinese_chosen = getView().findViewById(R.id.customized_practice_select_chinese_chosen);
        select_word_chosen = getView().findViewById(R.id.customized_practice_select_word_chosen);
        spell_chosen = getView().findViewById(R.id.customized_practice_spell_chosen);
        select_by_voice_chosen = getView().findViewById(R.id.customized_practice_select_by_voice_chosen);
        mp3_chosen = getView().findViewById(R.id.customized_practice_review_mp3_chosen);

    }

    /**
     * Builds a fresh Handler and worker each time it is called, so every onResume reloads all data
     * from the database with the "所有词" category.
     */
    private void initData() {
        initHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // Message 0 hides the list behind the loading layout; the layout stays up
                    // until message 1 swaps them back.
                    customized_practice_loading.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                if (msg.what == 1) {
                    Log.d(TAG, "handleMessage((msg.what == 1))");
                    customized_practice_loading.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is built over protoDataList, the first list the worker loaded;
                    // the filter path builds it over recyclerViewDataList instead.
                    adapter = new NewAdapter(protoDataList, getContext());
                    recyclerView.setAdapter(adapter);
                    adapter.setPracticeItemClickListener(ReviewFragmentNew.this);
                    Log.d(TAG, "handleMessage: 延迟处理");
                }


            }
        };
        initDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent before any database work so the loading layout shows for the whole load; if
                // onPause runs first, removing the handler's messages drops it.
                initHandler.sendEmptyMessage(0);
                protoDataList = DataVisualizationHelper.getPracticeRecyclerViewProtoData();
                wordInfoList = InternalDBHelper.getCustomizedPracticeWordInfo(protoDataList, "所有词");
                recyclerViewDataList = InternalDBHelper.getCustomizedPracticeRecyclerViewData(protoDataList, wordInfoList, "所有词");
                // Chosen flags and counts are reapplied from chosenWordIdSet, as filterData does,
                // so the choices made before leaving the screen still show.
                setChosenStatus(recyclerViewDataList, wordInfoList, chosenWordIdSet);
                // onPause both sets the interrupt flag and clears initDataThread, so either check
                // stops a paused load from binding an adapter to the views.
                if (!Thread.currentThread().isInterrupted() && ReviewFragmentNew.this.initDataThread != null) {
                    initHandler.sendEmptyMessage(1);
                }
            }
        });
        initDataThread.start();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * The only record of which words are chosen; word flags and list counts are rebuilt from it.
     * Filters never touch it, so words hidden by the current filter stay chosen and stay in the
     * button's count. It lives as long as the fragment instance, across onPause and onResume.
     */
    public HashSet<String> chosenWordIdSet = new HashSet<>();

    @Override
    public void onClick(View view) {
        // The filter control toggles the popup; showPopWindow dismisses it when it is already
        // showing.
        if (view.getId() == R.id.customized_practice_filter) {
            showPopWindow(view);
        } else if (view.getId() == R.id.customized_practice_mode) {
            // A height of exactly 0 is read as collapsed; any other height, including one in the
            // middle of an animation, is read as open and starts the close animation.
            refreshModeSelector(mode_type);
            if (mode_selector.getLayoutParams().height == 0) {
                modeSelectorSlide(true);
                // Passing false writes the "点击收起" (collapse) wording now that the selector opens;
                // true writes the "点击更改" wording after it closes.
                refreshSlideTitle(false);
            } else {
                modeSelectorSlide(false);
                refreshSlideTitle(true);
            }
        } else if (view.getId() == R.id.customized_practice_start) {
            // With an empty set tmp would have no element 0 below, so starting is refused here
            // with a toast.
            if (chosenWordIdSet.size() == 0) {
                ToastUtils.showImageToast(getContext(), R.drawable.toast_ok, "请先选择要复习的单词");
            } else {
                DialogLoading loading = new DialogLoading(getContext(), "正在获取单词数据...");
                // Created on the main looper because onClick runs there, so the dialog and
                // startActivity calls in handleMessage run on the main thread.
                @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0) {
                            loading.show();
                        }
                        if (msg.what == 1) {
                            Intent intent = new Intent(getContext(), LearningActivity.class);
                            intent.putExtra("launchType", LearningActivityLaunchType.REVIEW);
                            intent.putExtra("fragmentType", mode_type);
                            // An ArrayList matches the Serializable overload of putExtra.
                            intent.putExtra("distractorsInfoList", distractorsInfoList);
                            startActivity(intent);
                            loading.cancel();
                        }
                    }
                };

                // This thread is not kept in a field, so onPause does not interrupt it, and
                // message 1 can still start the activity after a pause.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);                //show loading dialog

                        ArrayList<String> tmp = new ArrayList<>();
                        tmp.addAll(chosenWordIdSet);
                        // Takes the first and last ids in the set's iteration order, which HashSet
                        // does not tie to insertion order or value order; with one chosen word
                        // both arguments are the same id.
                        distractorsInfoList = InternalDBHelper.getDistractorsInfoList(tmp.get(0), tmp.get(tmp.size() - 1));
                        // Looks up each chosen id one by one and appends its record to the static
                        // list.
                        for (String word_id : chosenWordIdSet) {
                            chosenWordInfoList.add(InternalDBHelper.getWordInfoById(word_id));
                        }

                        handler.sendEmptyMessage(1);                //start learning activity and cancel loading dialog
                    }
                }).start();
            }
        } else {                                                 //点的是模式选择
            // Each mode row sets mode_type; a click on any other view in this branch, such as the
            // selector container, leaves mode_type unchanged and only refreshes the highlight.
            if (view.getId() == R.id.customized_practice_word_recall) {
                mode_type = LearningActivityFragmentType.RECOLLECT;
            }
            if (view.getId() == R.id.customized_practice_select_chinese) {
                mode_type = LearningActivityFragmentType.SELECT_CHINESE;
            }
            if (view.getId() == R.id.customized_practice_select_word) {
                mode_type = LearningActivityFragmentType.SELECT_WORD;
            }
            if (view.getId() == R.id.customized_practice_spell) {
                mode_type = LearningActivityFragmentType.SPELL;
            }
            if (view.getId() == R.id.customized_practice_select_by_voice) {
                mode_type = LearningActivityFragmentType.VOICE;
            }
            if (view.getId() == R.id.customized_practice_review_mp3) {
                mode_type = LearningActivityFragmentType.MP3;
            }
            refreshModeSelector(mode_type);
        }
    }

    /**
     * The adapter identifies the action by its label: op is the action text, list is the list
     * number that words carry in wordInfoItem.list, and pos is the row index used for the learned
     * check and the item refresh.
     */
    @Override
    public void onItemClicked(String op, int list, int pos) {
        if (op.equals("浏览列表")) {
            // Collects every word whose list number equals the clicked list, from the list the
            // current filter produced, so the dialog shows only words that pass the filter.
            single_list_word_info.clear();
            for (int i = 0; i < wordInfoList.size(); i++) {
                if (wordInfoList.get(i).getList() == list) {
                    single_list_word_info.add(wordInfoList.get(i));
                    Log.d("20230224",wordInfoList.get(i).getWord()+": "+wordInfoList.get(i).isChosen_status());
                }
            }
            Boolean is_learned = false;
            // A list counts as learned when its row has a learn date; rows with a null date open
            // the dialog with is_learned false.
            if (recyclerViewDataList.get(pos).getLearn_date() != null) is_learned = true;
            PracticeDialog dialog = new PracticeDialog(getContext(), pos, list,filter_type,is_learned, single_list_word_info);
            dialog.setListener(this);
            dialog.show();
        }


        if (op.equals("全部选择")) {
            for (wordInfoItem tmp : wordInfoList) {
                if (tmp.getList() == list) {
                    // Adding an id that is already in the set changes nothing, so selecting all
                    // twice does not double the count.
                    chosenWordIdSet.add(tmp.getWord_id());

                }
            }
            // Recomputes every flag and count from the set; only the row at pos is then redrawn,
            // with the payload string telling the adapter which partial update to apply.
            setChosenStatus(recyclerViewDataList, wordInfoList,chosenWordIdSet);
            adapter.notifyItemChanged(pos, "show_chosen_num");
            // For example, with 12 words chosen across all lists the button reads "选好了（共12个）".
            start.setText("选好了（共" + chosenWordIdSet.size() + "个）");
        }

        if (op.equals("取消全选")) {
            for (wordInfoItem tmp : wordInfoList) {
                if (tmp.getList() == list) {
                    // Only words in the current filtered list are removed; chosen words of the
                    // same list that the filter hides stay in the set.
                    chosenWordIdSet.remove(tmp.getWord_id());

                }
            }
            setChosenStatus(recyclerViewDataList, wordInfoList,chosenWordIdSet);
            adapter.notifyItemChanged(pos, "hide_chosen_num");
            start.setText("选好了（共" + chosenWordIdSet.size() + "个）");
        }
    }

    @Override
    public void onDialogOkClicked(int recyclerViewPos, ArrayList<PracticeDialog.PracticeDialogItem> dialogDataList) {
        for (PracticeDialog.PracticeDialogItem tmp : dialogDataList) {
            if (tmp.getChosen_status()) {
                chosenWordIdSet.add(tmp.getWord_id());

            } else {
                chosenWordIdSet.remove(tmp.getWord_id());

            }
        }
        setChosenStatus(recyclerViewDataList, wordInfoList,chosenWordIdSet);
        adapter.notifyItemChanged(recyclerViewPos, "refresh_chosen_num");
        start.setText("选好了（共" + chosenWordIdSet.size() + "个）");
    }


    /**
     * Animates the selector's height between 0 and 350dp over 300 ms. Closing always ends at
     * exactly 0, which is the value onClick tests to tell open from closed.
     */
    private void modeSelectorSlide(Boolean isShow) {
        ViewGroup.LayoutParams params = mode_selector.getLayoutParams();
        ValueAnimator valueAnimator;
        if (isShow) {
            valueAnimator = ValueAnimator.ofInt(0, DensityUtils.dip2px(getContext(), 350));
        } else {
            valueAnimator = ValueAnimator.ofInt(DensityUtils.dip2px(getContext(), 350), 0);
        }
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes the animated height into the same params object each frame;
                // setLayoutParams is what makes the view lay out again at the new height.
                params.height = (int) animation.getAnimatedValue();
                mode_selector.setLayoutParams(params);
            }
        });
        valueAnimator.start();
    }

    /**
     * 方法：筛选词语的方法
     * 输入：词语种类
     * 输出：符合该种类的词语，wordInfoList,recyclerViewDataList都被修改
     */
    private void filterData(String status) {
        // A new dialog and handler are made on every call. Message 0 disables the filter and mode
        // clicks so a second filter cannot start while this one runs; message 1 (or onPause, when
        // it cuts the run off) re-enables them.
        DialogLoading loading = new DialogLoading(getContext(), "正在筛选单词...");
        // Kept in a field so onPause can close the dialog if it cuts the filter off; it is set
        // before filterHandler, so a non-null filterHandler always comes with a dialog.
        filterLoading = loading;
        filterHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                if (msg.what == 0) {                                   //开始筛选，显示加载框
                    loading.show();
                    filter.setClickable(false);
                    mode.setClickable(false);
                }

                if (msg.what == 1) {
                    // The adapter is rebuilt over the filtered list, replacing the one from
                    // initData or from the previous filter.
                    adapter = new NewAdapter(recyclerViewDataList, getContext());
                    recyclerView.setAdapter(adapter);
                    adapter.setPracticeItemClickListener(ReviewFragmentNew.this);

                    loading.cancel();

                    filter.setClickable(true);
                    mode.setClickable(true);
                }
            }
        };


        filterDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                filterHandler.sendEmptyMessage(0);       //开始筛选，显示加载框

                // Both lists are recomputed from protoDataList, which only initData loads, so
                // filtering never reloads the list headers.
                wordInfoList = InternalDBHelper.getCustomizedPracticeWordInfo(protoDataList, status);
                recyclerViewDataList = InternalDBHelper.getCustomizedPracticeRecyclerViewData(protoDataList, wordInfoList, status);
                Log.d(TAG, "run: 艾宾浩斯");
                // Reapplies chosen flags and counts to the freshly built lists, so choices made
                // under another filter still show.
                setChosenStatus(recyclerViewDataList, wordInfoList,chosenWordIdSet);
                if (!Thread.currentThread().isInterrupted() && filterHandler != null) {
                    filterHandler.sendEmptyMessage(1);           //筛选完毕，数据更新，显示更新后的界面
                }
            }
        });
        filterDataThread.start();
    }


    /**
     * Runs in two passes. First every word's flag is set from membership in the given set,
     * overwriting any earlier value. Then each row's count is the number of flagged words whose
     * list number equals the row's list number. For example, if list 3 holds words a, b and c and
     * the set holds a and c, the row for list 3 gets 2. The parameter named chosenWordIdSet hides
     * the field of the same name.
     */
    private void setChosenStatus(ArrayList<NewAdapter.CustomizedPracticeItem> item_data_list, ArrayList<wordInfoItem> word_info_list,HashSet<String> chosenWordIdSet) {
        for (wordInfoItem tmp : word_info_list) {
            if (chosenWordIdSet.contains(tmp.getWord_id())) {
                tmp.setChosen_status(true);
            } else {
                tmp.setChosen_status(false);
            }
        }

        for (NewAdapter.CustomizedPracticeItem item : item_data_list) {
            int i = 0;
            for (wordInfoItem tmp : word_info_list) {
                // The non-short-circuit & evaluates both sides, but on booleans it gives the same
                // result as &&.
                if (tmp.getList() == item.getList_num() & tmp.isChosen_status()) i++;
            }
            item.setChosen_num(i);
        }
    }


    private ImageView word_recall_chosen;
    private ImageView select_chinese_chosen;
    private ImageView select_word_chosen;
    private ImageView spell_chosen;
    private ImageView select_by_voice_chosen;
    private ImageView mp3_chosen;

    /**
     * Highlights the row that matches mode_type and shows its tick, and resets the other five rows
     * to a white background with hidden ticks. A mode_type outside these six would leave all rows
     * plain.
     */
    public void refreshModeSelector(LearningActivityFragmentType mode_type) {
        if (mode_type == LearningActivityFragmentType.RECOLLECT) {
            word_recall.setBackgroundResource(R.drawable.review_layout_selected);
            word_recall_chosen.setVisibility(View.VISIBLE);
        } else {
            word_recall.setBackgroundColor(getContext().getColor(R.color.white));
            word_recall_chosen.setVisibility(View.GONE);
        }
        if (mode_type == LearningActivityFragmentType.SELECT_CHINESE) {
            select_chinese.setBackgroundResource(R.drawable.review_layout_selected);
            select_chinese_chosen.setVisibility(View.VISIBLE);
        } else {
            select_chinese.setBackgroundColor(getContext().getColor(R.color.white));
            select_chinese_chosen.setVisibility(View.GONE);
        }
        if (mode_type == LearningActivityFragmentType.SELECT_WORD) {
            select_word.setBackgroundResource(R.drawable.review_layout_selected);
            select_word_chosen.setVisibility(View.VISIBLE);
        } else {
            select_word.setBackgroundColor(getContext().getColor(R.color.white));
            select_word_chosen.setVisibility(View.GONE);
        }
        if (mode_type == LearningActivityFragmentType.SPELL) {
            spell.setBackgroundResource(R.drawable.review_layout_selected);
            spell_chosen.setVisibility(View.VISIBLE);
        } else {
            spell.setBackgroundColor(getContext().getColor(R.color.white));
            spell_chosen.setVisibility(View.GONE);

        }
        if (mode_type == LearningActivityFragmentType.VOICE) {
            select_by_voice.setBackgroundResource(R.drawable.review_layout_selected);
            select_by_voice_chosen.setVisibility(View.VISIBLE);
        } else {
            select_by_voice.setBackgroundColor(getContext().getColor(R.color.white));
            select_by_voice_chosen.setVisibility(View.GONE);
        }
        if (mode_type == LearningActivityFragmentType.MP3) {
            mp3.setBackgroundResource(R.drawable.review_layout_selected);
            mp3_chosen.setVisibility(View.VISIBLE);
        } else {
            mp3.setBackgroundColor(getContext().getColor(R.color.white));
            mp3_chosen.setVisibility(View.GONE);
        }

        // While the selector is open, the title is rewritten with the collapse wording so it names
        // the newly picked mode.
        if (mode_selector.getLayoutParams().height != 0) refreshSlideTitle(false);
    }


    /**
     * Assumes the popup exists; it is called only from showPopWindow paths where mPopupWindow has
     * been created.
     */
    private void resetFilter() {
        mPopupWindow.dismiss();
        filter_triangle.setRotation(0f);
        filter_content.setText("筛选：" + filter_type);
    }

    /**
     * The two branches differ only in suffix: true gives "点击更改" and false gives "点击收起", each
     * paired with the label for the current mode_type.
     */
    private void refreshSlideTitle(Boolean isOpen) {
        if (isOpen) {
            if (mode_type == LearningActivityFragmentType.RECOLLECT) {
                mode.setText("练习模式：单词回忆（点击更改）");
            } else if (mode_type == LearningActivityFragmentType.SELECT_CHINESE) {
                mode.setText("练习模式：英文选意（点击更改）");
            } else if (mode_type == LearningActivityFragmentType.SELECT_WORD) {
                mode.setText("练习模式：中文选词（点击更改）");
            } else if (mode_type == LearningActivityFragmentType.SPELL) {
                mode.setText("练习模式：单词拼写（点击更改）");
            } else if (mode_type == LearningActivityFragmentType.VOICE) {
                mode.setText("练习模式：听音辨义（点击更改）");
            } else if (mode_type == LearningActivityFragmentType.MP3) {
                mode.setText("练习模式：单词速听（点击更改）");
            }
        } else {
            if (mode_type == LearningActivityFragmentType.RECOLLECT) {
                mode.setText("练习模式：单词回忆（点击收起）");
            } else if (mode_type == LearningActivityFragmentType.SELECT_CHINESE) {
                mode.setText("练习模式：英文选意（点击收起）");
            } else if (mode_type == LearningActivityFragmentType.SELECT_WORD) {
                mode.setText("练习模式：中文选词（点击收起）");
            } else if (mode_type == LearningActivityFragmentType.SPELL) {
                mode.setText("练习模式：单词拼写（点击收起）");
            } else if (mode_type == LearningActivityFragmentType.VOICE) {
                mode.setText("练习模式：听音辨义（点击收起）");
            } else if (mode_type == LearningActivityFragmentType.MP3) {
                mode.setText("练习模式：单词速听（点击收起）");
            }
        }
    }


    /**
     * 显示筛选弹窗，已显示时则收起
     */
    private void showPopWindow(View view) {
        // A second click on the filter while the popup shows closes it and restores the arrow and
        // label instead of opening a new popup.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            resetFilter();
            return;
        }


        //1.获取PopupWindow的View对象
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_review_filter_popupwindow, null);
        TextView filterTv1 = contentView.findViewById(R.id.filter_popup_window_tv1);
        TextView filterTv2 = contentView.findViewById(R.id.filter_popup_window_tv2);
        TextView filterTv3 = contentView.findViewById(R.id.filter_popup_window_tv3);
        TextView filterTv4 = contentView.findViewById(R.id.filter_popup_window_tv4);
        TextView filterTv5 = contentView.findViewById(R.id.filter_popup_window_tv5);
        TextView filterTv6 = contentView.findViewById(R.id.filter_popup_window_tv6);
        TextView filterTv7 = contentView.findViewById(R.id.filter_popup_window_tv7);


        //2.创建PopupWindow并设置参数
        mPopupWindow = new PopupWindow(contentView, view.getWidth() + DensityUtils.dip2px(getContext(), 60), DensityUtils.dip2px(getContext(), 400));
        mPopupWindow.setTouchable(true);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        mPopupWindow.showAsDropDown(view, DensityUtils.dip2px(getContext(), -30), DensityUtils.dip2px(getContext(), 5));


        //3.设置popupwindow中各tv的文字
        if (view.getId() == R.id.customized_practice_filter) {
            filter_triangle.setRotation(180f);

            filterTv1.setText(getResources().getString(R.string.customized_practice_filter_all));
            filterTv2.setText(getResources().getString(R.string.customized_practice_filter_collect));
            filterTv3.setText(getResources().getString(R.string.customized_practice_filter_learned));


            filterTv4.setText(getResources().getString(R.string.customized_practice_filter_dangerous));
            filterTv5.setText(getResources().getString(R.string.customized_practice_filter_high_risk));
            filterTv6.setText(getResources().getString(R.string.customized_practice_filter_simple));
            filterTv7.setText(getResources().getString(R.string.customized_practice_filter_new));


        } else {
            filterTv1.setText(getResources().getString(R.string.customized_practice_mode_recollect));
            filterTv2.setText(getResources().getString(R.string.customized_practice_mode_select_en));
            filterTv3.setText(getResources().getString(R.string.customized_practice_mode_select_cn));
            filterTv4.setText(getResources().getString(R.string.customized_practice_mode_speller));
            filterTv5.setText(getResources().getString(R.string.customized_practice_mode_voice));
            filterTv6.setText(getResources().getString(R.string.customized_practice_mode_MP3));
            filterTv7.setVisibility(View.GONE);
        }

        View.OnClickListener filterOptionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //4.执行popupWindow对应的操作
                if (view.getId() == R.id.customized_practice_filter) {
                    if (v.getId() == R.id.filter_popup_window_tv1) {
                        filter_type = "所有词";
                    }

                    if (v.getId() == R.id.filter_popup_window_tv2) {
                        filter_type = "收藏词";
                    }

                    if (v.getId() == R.id.filter_popup_window_tv3) {
                        filter_type = "零错词";
                    }


                    if (v.getId() == R.id.filter_popup_window_tv4) {
                        filter_type = "危险词";
                    }

                    if (v.getId() == R.id.filter_popup_window_tv5) {
                        filter_type = "高危词";
                    }

                    if (v.getId() == R.id.filter_popup_window_tv6) {
                        filter_type = "已删词";
                    }

                    if (v.getId() == R.id.filter_popup_window_tv7) {
                        filter_type = "未学词";
                    }

                    // resetFilter runs first so the popup closes and the label shows the new
                    // category before the worker starts.
                    resetFilter();
                    filterData(filter_type);
                }
            }
        };
        filterTv1.setOnClickListener(filterOptionClickListener);
        filterTv2.setOnClickListener(filterOptionClickListener);
        filterTv3.setOnClickListener(filterOptionClickListener);
        filterTv4.setOnClickListener(filterOptionClickListener);
        filterTv5.setOnClickListener(filterOptionClickListener);
        filterTv6.setOnClickListener(filterOptionClickListener);
        filterTv7.setOnClickListener(filterOptionClickListener);
    }


    /**
     * One entry per word in the loaded data, giving its list number and a chosen flag. The flag is
     * a derived copy: setChosenStatus overwrites it from chosenWordIdSet after every change, so
     * the set, not this field, decides what is chosen.
     */
    public static class wordInfoItem {
        int list;                   //list是单词属于哪一个ListNum
        String word;                //该词本身
        String word_id;             //id
        boolean chosen_status;      //是否被选，初始false。被选中后为true；如果点击取消全选，全部为false。

        public boolean isChosen_status() {
            return chosen_status;
        }

        public void setChosen_status(boolean chosen_status) {
            this.chosen_status = chosen_status;
        }

        public int getList() {
            return list;
        }

        public void setList(int list) {
            this.list = list;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getWord_id() {
            return word_id;
        }

        public void setWord_id(String word_id) {
            this.word_id = word_id;
        }

    }

}
