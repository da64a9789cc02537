/*
 * Shows one word's detail page inside the learning screen: its root and split analysis, its
 * translation, and example sentences filtered by level, with a button that moves on to the next
 * word's quiz fragment. On attach the host activity becomes the click listener, onViewCreated
 * builds the view model, and onActivityCreated reads the "item" argument, binds views, builds both
 * lists, asks for pronunciation, starts observing and fills the text. Sentence counts and sentence
 * pages flow from DetailsViewModel's LiveData into the two backing lists, which are changed in
 * place before the adapters are notified. The next button polls three readiness flags on the host
 * activity with a Timer and returns to the handler's thread through a Handler before swapping in
 * the next fragment.
 */
package com.talnovex.tljs.module.learning.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.activity.LearningActivityManager;
import com.talnovex.tljs.module.learning.adapter.SentencesCountAdapter;
import com.talnovex.tljs.module.learning.bean.SentencesCountBean;
import com.talnovex.tljs.module.learning.helper.DetailRecyclerViewAdapter;
import com.talnovex.tljs.module.learning.helper.DialogEtymologyDetail;
import com.talnovex.tljs.module.learning.helper.FragmentClickedListener;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Pair;

/**
 * 用来显示详细信息，图片下面的那些布局
 * A simple {@link Fragment} subclass.
 */
public class FragmentDetail extends Fragment implements View.OnClickListener {

    private boolean ALL;
    private boolean CET_4;
    private boolean CET_6;
    private boolean KAOYAN;
    private boolean TEM_4;
    private boolean TEM_8;
    /**
     * The array copies the six fields' values when the object is built, all false at that point,
     * so writes to status never change the fields and the fields never change status; index 0 is
     * the one set to selected in setData.
     */
    boolean[] status = new boolean[]{ALL, CET_4, CET_6, KAOYAN, TEM_4, TEM_8};

    private DetailsViewModel viewModel;
    private LearningActivityManager manager;
    private LearningActivity activity;
    /**
     * One timer per fragment; nextClicked schedules polling tasks on it, and onDestroy cancels it,
     * which also drops any task still polling.
     */
    private final Timer timer = new Timer();

    private RecyclerView detailRecyclerview;
    private RecyclerView sentencesCountRecyclerview;
    private ImageView detail_analysis_title_image;
    private ImageView detail_trans_title_image;
    private ImageView detail_sentence_title_image;
    private LinearLayout detail_analysis_text;
    private LinearLayout detail_trans_text;
    private LinearLayout detail_sentence_text;
    private CardView detail_analysis_title;
    private CardView detail_trans_title;
    private CardView detail_sentence_title;
    private TextView detail_analysis_text_1;
    private TextView detail_analysis_text_2;
    private TextView detail_analysis_text_3;
    private TextView detail_trans_text_0;
    private TextView detail_trans_text_1;
    private TextView detail_next_tv;
    private ProgressBar detail_next_progressbar;
    private FrameLayout detail_next_layout;

    private WordTable item;
    private LearningActivityFragmentType fragmentType;

    private DetailRecyclerViewAdapter detailRecyclerViewAdapter;
    /**
     * The data LiveData observer fills and clears this list in place; the detail adapter was
     * constructed with it, and each change is followed by a notify call.
     */
    private ArrayList<DetailRecyclerViewAdapter.DetailRecyclerViewItem> detailRecyclerViewItems = new ArrayList<>();
    private SentencesCountAdapter sentencesCountAdapter;
    private List<SentencesCountBean> sentencesCountBeans = new ArrayList<>();

    private FragmentClickedListener listener;

    /**
     * No arguments are set here, so the caller must attach a Bundle whose "item" entry is a
     * WordTable before onActivityCreated reads it.
     */
    public static FragmentDetail newInstance() {
        FragmentDetail fragment = new FragmentDetail();
        return fragment;
    }

    public FragmentDetail() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.learning_module_fragment_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run at this point, so viewModel exists. item must be read
        // before initRecyclerView, which passes item.getWord() to the adapter, and
        // initRecyclerView must run before initData, whose observers and first load use both
        // adapters.
        item = (WordTable) getArguments().get("item");
        initViewAndClickListener(getView());
        initTextviewStatus();   //初始化status为false
        initRecyclerView();     //初始化RecyclerView
        // listener was set in onAttach from the host context.
        listener.onPronounce(item.getWord());   //发音
        initData();
        setData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, so a new fragment instance gets its own
        // paging state.
        viewModel = new ViewModelProvider(this, getDefaultViewModelProviderFactory()).get(DetailsViewModel.class);
    }

    private void initData() {
        // The first load asks for the "all" level with reset true, so its page replaces whatever
        // the list held.
        getSentenceData("all");
        viewModel.getCountListLiveData().observe(getViewLifecycleOwner(), new Observer<List<SentencesCountBean>>() {
            @Override
            public void onChanged(List<SentencesCountBean> sentencesCountBeans) {
                FragmentDetail.this.sentencesCountBeans.clear();
                FragmentDetail.this.sentencesCountBeans.addAll(sentencesCountBeans);
                sentencesCountAdapter.notifyDataSetChanged();
            }
        });
        viewModel.getDataLiveData().observe(getViewLifecycleOwner(), new Observer<Pair<Boolean, List<DetailRecyclerViewAdapter.DetailRecyclerViewItem>>>() {
            @Override
            public void onChanged(Pair<Boolean, List<DetailRecyclerViewAdapter.DetailRecyclerViewItem>> pair) {
                // The first value of the pair says whether to replace or append. Example: 10 rows
                // shown and a page of 5 arrives with false, so originSize is 10 and rows 10 to 14
                // are reported inserted; with true the list is cleared first and a full refresh is
                // issued instead.
                boolean reset = pair.getFirst();
                if (reset) {
                    detailRecyclerViewItems.clear();
                }
                int originSize = detailRecyclerViewAdapter.getItemCount();
                List<DetailRecyclerViewAdapter.DetailRecyclerViewItem> list = pair.getSecond();
                detailRecyclerViewItems.addAll(list);
                if (reset) {
                    detailRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    detailRecyclerViewAdapter.notifyItemRangeInserted(originSize, list.size());
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity has to implement FragmentClickedListener, otherwise this cast throws
        // ClassCastException.
        listener = (FragmentClickedListener) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any polling started by nextClicked so no task keeps running after the fragment is
        // gone.
        timer.cancel();
    }

    // 初始化控件，添加clickListener
    private void initViewAndClickListener(View view) {

        // Find and assign the activity to a variable.
        activity = (LearningActivity) requireActivity();

        // We find the views.
        detail_analysis_title = view.findViewById(R.id.detail_analysis_title);
        detail_trans_title = view.findViewById(R.id.detail_trans_title);
        detail_sentence_title = view.findViewById(R.id.detail_sentence_title);
        detail_analysis_text = view.findViewById(R.id.detail_analysis_text);
        detail_trans_text = view.findViewById(R.id.detail_trans_text);
        detail_sentence_text = view.findViewById(R.id.detail_sentence_text);
        detail_analysis_title_image = view.findViewById(R.id.detail_analysis_title_image);
        detail_trans_title_image = view.findViewById(R.id.detail_trans_title_image);
        detail_sentence_title_image = view.findViewById(R.id.detail_sentence_title_image);
        detail_analysis_text_1 = view.findViewById(R.id.detail_analysis_text_1);
        detail_analysis_text_2 = view.findViewById(R.id.detail_analysis_text_2);  //学习（分析）内容
        detail_analysis_text_3 = view.findViewById(R.id.detail_analysis_text_3); //学习（分析）内容
        detail_trans_text_0 = view.findViewById(R.id.detail_trans_text_0);
        detail_trans_text_1 = view.findViewById(R.id.detail_trans_text_1);
        detailRecyclerview = view.findViewById(R.id.detail_recyclerview);
        detail_next_layout = view.findViewById(R.id.detail_next_layout);
        detail_next_tv = view.findViewById(R.id.detail_next_tv); //下一个按钮
        detail_next_progressbar = view.findViewById(R.id.detail_next_progressbar);

        // Only the first analysis line is clickable; onClick opens the full etymology dialog for
        // it.
        detail_analysis_text_1.setOnClickListener(this);

        detail_analysis_title.setOnClickListener(this);
        detail_trans_title.setOnClickListener(this);
        detail_sentence_title.setOnClickListener(this);

        detail_next_tv.setOnClickListener(this);

        // Load the next page of sentences when scrolled to the bottom
        NestedScrollView nestedScrollView = view.findViewById(R.id.nsv_scrollview);
        nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The page is at the bottom when the child's height is no more than scrollY plus
                // the viewport height minus vertical padding. Example: a 2000 px child in an 800
                // px view with no padding triggers once scrollY reaches 1200. next() is called on
                // every scroll event that passes this test.
                View contentView = ((ViewGroup) v).getChildAt(0);
                if (contentView.getMeasuredHeight() <= scrollY + v.getMeasuredHeight() - (v.getPaddingTop() + v.getPaddingBottom())) {
                    viewModel.next();
                }
            }
        });

        // Here we handle visibility
        if (activity.getIntent().getExtras().get("launchType") == LearningActivityLaunchType.SEARCH
                | activity.getIntent().getExtras().get("launchType") == LearningActivityLaunchType.DATA_WORDLIST
                | activity.getIntent().getExtras().get("launchType") == LearningActivityLaunchType.TREEVIEW) {
            // Search, word-list and tree-view launches hide the next button and its layout; the
            // launch type is compared by enum identity, and the intent must carry extras or
            // getExtras() returns null.
            detail_next_tv.setVisibility(View.GONE);
            detail_next_layout.setVisibility(View.GONE);
        }

    }

    // 把单词的详细信息填入各文本框
    private void setData() {
        // startLogic relies on this manager, so the next flow only works after setData has run.
        manager = new LearningActivityManager();

        // Add the etymology to the first line of the analysis textview
        String etymology = item.getEtymology();
        // With a full stop in the etymology only the text before the first one is shown, plus a
        // hint to tap. Example: "A。B" becomes "词根：A（点击查看更多）". Without an etymology the root line
        // is hidden and the structure is labelled as a memory aid instead of a split.
        if (etymology != null) {
            if (etymology.contains("。"))
                detail_analysis_text_1.setText("词根：" + etymology.substring(0, etymology.indexOf("。")) + "（点击查看更多）");
            else
                detail_analysis_text_1.setText("词根：" + etymology);
            detail_analysis_text_2.setText("拆分：" + item.getStructure());
        } else {
            detail_analysis_text_1.setVisibility(View.GONE);
            detail_analysis_text_2.setText("记忆：" + item.getStructure());
        }
        detail_analysis_text_3.setText(item.getExplain());

        //Add the translation details to the layout
        detail_trans_text_0.setText("释义：" + item.getTranslation());
        detail_trans_text_1.setText(item.getMeaning());

        //将All分类按钮置为默认选中状态
        status[0] = true;
        // The per-level sentence counts arrive later through the count LiveData observer set up in
        // initData.
        viewModel.getCount(item.getWord());
    }

    //初始化例句
    private void initRecyclerView() {
        sentencesCountRecyclerview = getView().findViewById(R.id.count_recyclerview);
        // The level chips scroll horizontally and never vertically.
        sentencesCountRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        sentencesCountAdapter = new SentencesCountAdapter(sentencesCountBeans);
        sentencesCountAdapter.setSelectedListener(bean -> {
            // A level with no sentences shows an empty list without asking the server. The empty
            // page also keeps next() from paging on the previous level.
            if (bean.getCount() <= 0) {
                viewModel.getDataLiveData().setValue(new Pair<>(true, new ArrayList<>()));
            } else {
                getSentenceData(bean.getLevel());
            }
        });
        sentencesCountRecyclerview.setAdapter(sentencesCountAdapter);

        // Vertical scrolling is turned off on the sentence list, leaving it to the enclosing
        // NestedScrollView, whose scroll listener drives paging.
        detailRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        detailRecyclerViewAdapter = new DetailRecyclerViewAdapter(getActivity(), detailRecyclerViewItems, item.getWord());
        detailRecyclerview.setAdapter(detailRecyclerViewAdapter);
    }

    //点击各分类后加载相应的列表项目
    private void getSentenceData(String level) {
        //传入当前分类到适配器
        detailRecyclerViewAdapter.setLevel(level);
        // The level is handed to the adapter before loading, and reset true makes the first page
        // for this level replace the old rows.
        viewModel.loadData(level, item.getWord(), true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each section title folds or unfolds its own content and re-anchors the title that
        // follows it; the sentence section passes null because no title follows it.
        if (id == R.id.detail_analysis_title) {
            detailItemFoldUnfold(detail_analysis_text, detail_trans_title, detail_analysis_title, detail_analysis_title_image);
        } else if (id == R.id.detail_trans_title) {
            detailItemFoldUnfold(detail_trans_text, detail_sentence_title, detail_trans_title, detail_trans_title_image);
        } else if (id == R.id.detail_sentence_title) {
            detailItemFoldUnfold(detail_sentence_text, null, detail_sentence_title, detail_sentence_title_image);
        } else if (id == R.id.detail_analysis_text_1) {
            // The dialog receives the root variant and the full etymology, not the shortened text
            // shown on the line.
            new DialogEtymologyDetail(getContext(), item.getRootvariant(), item.getEtymology()).show();
        } else if (id == R.id.detail_next_tv) {
            nextClicked();
        }
    }

    private void nextClicked() {
        // The listener is told to refresh simple and collect state first, and the correctness flag
        // is cleared for the coming word.
        listener.onRefreshSimpleAndCollect();
        activity.isCorrectnessRecorded = false;
        // The session ends when a review has no words left or learning has no next word.
        // Otherwise, if any of the three readiness flags is false, the button is blanked and
        // disabled and a task polls every 20 ms from time 0. Disabling the button keeps a second
        // task from being scheduled while waiting.
        if ((getActivity().getIntent().getExtras().get("launchType") == LearningActivityLaunchType.REVIEW && activity.remainingReviewNum == 0)
                | (getActivity().getIntent().getExtras().get("launchType") == LearningActivityLaunchType.LEARNING && activity.singleWordInfoItem == null)) {
            activity.finish();
        } else {
            if (!activity.isNextWordPrepared | !activity.isProgressRefreshed | !activity.isSimpleCollectRefreshed) {
                detail_next_tv.setText("");
                detail_next_tv.setClickable(false);
                detail_next_progressbar.setVisibility(View.VISIBLE);
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // run executes on the Timer's thread, so the UI update and fragment swap
                        // go through the handler; the end check is repeated because the flags may
                        // have changed meanwhile, and cancel() stops only this task.
                        if (activity.isNextWordPrepared && activity.isProgressRefreshed && activity.isSimpleCollectRefreshed) {
                            if ((getActivity().getIntent().getExtras().get("launchType") == LearningActivityLaunchType.REVIEW && activity.remainingReviewNum == 0)
                                    | (getActivity().getIntent().getExtras().get("launchType") == LearningActivityLaunchType.LEARNING && activity.singleWordInfoItem == null)) {
                                activity.finish();
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                            cancel();
                        }
                    }
                }, 0, 20);
            } else {
                startLogic();
            }
        }
    }

    private void startLogic() {
        // Clearing isNextWordPrepared makes the next click wait until the activity prepares
        // another word.
        activity.isNextWordPrepared = false;
        if (getActivity().getIntent().getExtras().get("launchType") == LearningActivityLaunchType.REVIEW) {
            // In review the word is the first entry of wordInfoList and the quiz type comes from
            // the intent extras; the header is refreshed before the fragment is replaced.
            item = activity.wordInfoList.get(0);
            fragmentType = (LearningActivityFragmentType) getActivity().getIntent().getExtras().get("fragmentType");
            listener.onRefreshWordAndSoundMark(fragmentType, 0, item);
            if (fragmentType == LearningActivityFragmentType.RECOLLECT)
                listener.onReplaceFragmentType(manager.bindDataToFragment(FragmentRecollector.newInstance(), item, "item"), 0);
            if (fragmentType == LearningActivityFragmentType.SPELL)
                listener.onReplaceFragmentType(manager.bindDataToFragment(FragmentSpeller.newInstance(), item, "item"), 0);
            // Choice-based types get the word plus distractors, while recollect and spell
            // fragments only get the word under "item"; every replacement targets slot 0.
            if (fragmentType == LearningActivityFragmentType.SELECT_CHINESE | fragmentType == LearningActivityFragmentType.VOICE)
                listener.onReplaceFragmentType(manager.bindDataToSelectFragment(item, activity.distractorInfoListProcessed, fragmentType), 0);
            if (fragmentType == LearningActivityFragmentType.SELECT_WORD)
                listener.onReplaceFragmentType(manager.bindDataToSelectFragment(item, activity.distractorInfoListProcessed, fragmentType), 0);
        }
        if (getActivity().getIntent().getExtras().get("launchType") == LearningActivityLaunchType.LEARNING) {
            // In learning, a null progress stage ends the activity; otherwise the activity's
            // prepared word and type are used, built with this class's own select-fragment
            // binding, and the header is refreshed after the swap.
            if (InternalDBHelper.getLearningProgressStage() == null) {
                activity.finish();
            } else {
                item = activity.singleWordInfoItem;
                fragmentType = activity.fragmentType;
                if (fragmentType == LearningActivityFragmentType.RECOLLECT)
                    listener.onReplaceFragmentType(manager.bindDataToFragment(FragmentRecollector.newInstance(), item, "item"), 0);
                if (fragmentType == LearningActivityFragmentType.SPELL)
                    listener.onReplaceFragmentType(manager.bindDataToFragment(FragmentSpeller.newInstance(), item, "item"), 0);
                if (fragmentType == LearningActivityFragmentType.SELECT_CHINESE | fragmentType == LearningActivityFragmentType.VOICE)
                    listener.onReplaceFragmentType(bindDataToSelectFragment(item, activity.distractorInfoListProcessed, fragmentType), 0);
                if (fragmentType == LearningActivityFragmentType.SELECT_WORD)
                    listener.onReplaceFragmentType(bindDataToSelectFragment(item, activity.distractorInfoListProcessed, fragmentType), 0);
                listener.onRefreshWordAndSoundMark(fragmentType, 0, item);
            }
        }
    }

    // The handler is used to process the message sent from timer.
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                detail_next_tv.setText(R.string.go_on);
                detail_next_tv.setClickable(true);
                detail_next_progressbar.setVisibility(View.INVISIBLE);
                startLogic();
            }
        }
    };

    private void detailItemFoldUnfold(LinearLayout detailTextView, CardView nextTitle, CardView currentTitle, ImageView arrowImage) {
        //如果当前文本框可见，则收起，否则展开
        if (detailTextView.getVisibility() == View.VISIBLE) {
            detailTextView.setVisibility(View.INVISIBLE);
            if (nextTitle != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextTitle.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, currentTitle.getId());
                nextTitle.setLayoutParams(params);
            }
            //更换指向上的箭头
            arrowImage.setRotation(180);
        } else {
            detailTextView.setVisibility(View.VISIBLE);
            if (nextTitle != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextTitle.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, detailTextView.getId());
                nextTitle.setLayoutParams(params);
            }
            //更换指向下的箭头
            arrowImage.setRotation(0);
        }
    }

    /*
     * This is the method to bind extra data to selectFragment.
     * The data includes 3 wrong(distractors) + 1 correct answer(by item)
     * SELECT_CHINESE, VOICE and SELECT_WORD will pass distractor + correct
     * Because SpellFragment doesn't need distractor, we use the other method.
     */
    public Fragment bindDataToSelectFragment(WordTable item, ArrayList<WordTable> distractorInfoList, LearningActivityFragmentType fragmentType) {
        // distractorInfoList must hold at least three entries, or get(1) or get(2) throws
        // IndexOutOfBoundsException; they are stored under extraItem_1 to extraItem_3 next to the
        // word and the quiz type.
        FragmentSelector fragment = FragmentSelector.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putSerializable("extraItem_1", distractorInfoList.get(0));
        bundle.putSerializable("extraItem_2", distractorInfoList.get(1));
        bundle.putSerializable("extraItem_3", distractorInfoList.get(2));
        bundle.putSerializable("fragmentType", fragmentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    //初始化分类的状态
    private void initTextviewStatus() {
        // The loop bound of 6 matches the length of status, so every level starts unselected
        // before setData selects index 0.
        for (int i = 0; i < 6; i++) {
            status[i] = false;
        }
    }
}
