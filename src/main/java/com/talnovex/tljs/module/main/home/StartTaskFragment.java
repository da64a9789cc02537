/*
 * Home screen for the daily vocabulary task. It shows a summary of the learning target, a
 * total-progress chart, a today-progress chart, today's task list and a start button. On every
 * resume it first draws placeholders and disables the button. A worker thread then reads the
 * database into fields and posts messages 0 to 3, and the main-thread handler applies each stage
 * to the views. Pausing interrupts the worker and drops queued messages. The start button moves
 * the stored learning stage forward until a batch item is found, then opens LearningActivity with
 * it.
 */
package com.talnovex.tljs.module.main.home;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.DataVisualizationHelper;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.BatchTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.activity.LearningActivityManager;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;
import com.talnovex.tljs.module.setting.activity.ActivityTargetMaking;
import com.talnovex.tljs.module.vip.ActivityVip;
import com.talnovex.tljs.utils.DensityUtils;
import com.talnovex.tljs.utils.ToastUtils;
import com.talnovex.tljs.view.BarChartView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * Fields below are written by the worker thread and read on the main thread. The only handoff
 * between them is the handler message sent after each group of writes.
 */
public class StartTaskFragment extends Fragment implements View.OnClickListener {
    /**
     * First UserConfigTable row, reloaded by the worker on every resume; its review settings and
     * target feed the counts below.
     */
    private UserConfigTable userConfigTableItem;
    private Button startTask;
    private TextView remaining_dates_tv;
    private TextView total_num_tv;
    private TextView daily_num_tv;
    private TextView target_tv;
    private TextView total_progress_tv;
    private BarChartView totalProgress;
    private TextView today_progress_tv;
    private BarChartView todayProgress;
    private RecyclerView home_recyclerview;
    private LinearLayout start_task_loading;
    private CardView cardView_1, cardView_2, cardView_3, cardView_4;

    /**
     * stage is read by the worker and used only by setButton. target is the level code from the
     * config. targetChineseName is the display name found for that code in target_item_name.
     */
    private String stage, target, targetChineseName;
    private int reviewTimes;
    private int totalNum, dailyNum, totalCompletedNum, remainingDate;
    private int remainingReviewNum, remainingStudyNum, remainingSummaryNum;
    private int todayTotalNum, todayCompletedNum;
    /**
     * Review intervals from the config, five slots. Only the first reviewTimes entries are summed,
     * but all five are passed to the helpers, the manager and LearningActivity.
     */
    private int[] intervalArray = new int[5];
    private ArrayList<HomeFragmentRecyclerViewAdapter.TaskItem> todayTaskListData;

    /**
     * Replaced by initHandler on every resume, so the worker always posts to a handler bound to
     * the current main looper.
     */
    private Handler handler = new Handler();
    /**
     * Cleared to null in onPause. The worker checks both this field and its own interrupt flag
     * before each message, so a stopped load stops updating the views.
     */
    private Thread dataThread;
    private LearningActivityManager manager;
    private final String TAG = StartTaskFragment.class.getSimpleName();
    /**
     * Labels for the three columns of the today chart, in the same order as the three entries of
     * todayValueArray and todayCompletedValueArray.
     */
    private final String[] chart_clm_name = {"复习","学习","小结"};
    /**
     * Index 0 is the learn-date column and index i is the i-th review-date column. The whole array
     * is passed to the helpers and to the batch manager.
     */
    private final String[] columnName = {"learndate","reviewdate1","reviewdate2",
                                        "reviewdate3","reviewdate4","reviewdate5"};
    /**
     * Pairs of display name and level code. The code is matched against the configured target. In
     * startTask, any code containing "H" (for example "C4H", but not "C4") counts as a member-only
     * target.
     */
    private final String[][] target_item_name = {{"高考词汇","K"},{"专升本词汇","B"},{"考研大纲词汇","Y"},
                                                {"考研高频词汇","YH"},{"四级词汇","C4"},{"四级高频词汇","C4H"},
                                                {"六级词汇","C6"},{"六级高频词汇","C6H"},{"专四词汇","Z4"},
                                                {"专四高级词汇","Z4H"},{"专八词汇","Z8"},{"专八高级词汇","Z8H"},
                                                {"雅思词汇","I"},{"雅思高级词汇","IH"},{"托福词汇","T"},
                                                {"托福高级词汇","TH"},{"GRE词汇","G"},{"GRE高级词汇","GH"}};
    /**
     * Zero-filled so the charts can be drawn before the first load. The worker later replaces each
     * whole array rather than filling it in place. The total arrays hold six columns and the today
     * arrays hold three.
     */
    private Integer[] totalValueArray = {0,0,0,0,0,0};
    private Integer[] totalCompletedValueArray = {0,0,0,0,0,0};
    private Integer[] todayValueArray = {0,0,0};
    private Integer[] todayCompletedValueArray = {0,0,0};

    private Boolean isSettingCollect;
    /**
     * Two placeholder rows shown while loading. The list is cleared and refilled on each resume,
     * so it does not grow.
     */
    private ArrayList<HomeFragmentRecyclerViewAdapter.TaskItem> todayTaskListEmptyData = new ArrayList<>();

    public StartTaskFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment StartTaskFragment.
     */
    public static StartTaskFragment newInstance() {
        StartTaskFragment fragment = new StartTaskFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bottom_home_start_task, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null only after onCreateView has returned, so view lookup waits until
        // this callback.
        findView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The handler must exist before initData starts the worker, because the worker posts to
        // whatever handler the field holds.
        initHandler();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onResume: ");
        // Interrupting only sets a flag. The worker checks it between stages, so a query already
        // running still finishes, but no later message is sent.
        if (dataThread != null){
            dataThread.interrupt();
            dataThread = null;
        }
        // Drops messages the worker already queued, so none reach the views after the pause.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onResume: ");

    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onResume: ");
        super.onDetach();
    }

    private void initHandler() {
        // Message 0 fills the target summary, 1 the total chart, 2 the today chart. Message 3
        // reveals the cards, sets the real task list and enables the button. They are handled in
        // the order the worker sends them.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 0){
                    target_tv.setText(String.format(Locale.getDefault(), "当前目标：%s >", targetChineseName));
                    total_num_tv.setText(String.format(Locale.getDefault(), "总量%d词", totalNum));
                    daily_num_tv.setText(String.format(Locale.getDefault(), "每日新学%d词", dailyNum));
                    remaining_dates_tv.setText(String.format(Locale.getDefault(), "剩余%d天完成", remainingDate));
                }

                if (msg.what == 1){
                    total_progress_tv.setText(String.format(Locale.getDefault(), "总体：%d/%d", totalCompletedNum, totalNum));

                    // The chart needs new arrays each time because the worker replaced the fields
                    // with new objects.
                    totalProgress.setColumnTotalValue(totalValueArray);
                    totalProgress.setColumnAccomplishedValue(totalCompletedValueArray);
                    totalProgress.invalidate();
                }

                if (msg.what == 2){
                    today_progress_tv.setText("今日：" + todayCompletedNum + "/" + todayTotalNum);
                    todayProgress.setClm_name(chart_clm_name);
                    todayProgress.setColumnTotalValue(todayValueArray);
                    todayProgress.setColumnAccomplishedValue(todayCompletedValueArray);
                    todayProgress.invalidate();
                }

                if (msg.what == 3){
                    // Collapses the loading strip that setEmptyData expanded.
                    slideLoadingBar(false);
                    cardView_1.setVisibility(View.VISIBLE);
                    cardView_2.setVisibility(View.VISIBLE);
                    cardView_3.setVisibility(View.VISIBLE);
                    cardView_4.setVisibility(View.VISIBLE);

                    // Swaps the placeholder rows for the loaded list by building a new adapter.
                    initRecyclerView(todayTaskListData);
                    // Re-enables the button that setEmptyData disabled. From here on startTask can
                    // rely on dailyNum, intervalArray and reviewTimes being loaded.
                    startTask.setClickable(true);
                    setButton();
                }
            }
        };
    }

    private void initData(){
        // Runs on the main thread before the worker starts, so placeholders and the disabled
        // button appear immediately.
        setEmptyData();
        dataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                //查询DB的信息
                stage = InternalDBHelper.getLearningProgressStage();
                // Assumes at least one config row exists; every value read below depends on it.
                userConfigTableItem = LitePal.findFirst(UserConfigTable.class);
                reviewTimes = userConfigTableItem.getReviewTimes();
                intervalArray[0] = userConfigTableItem.getIntervalBeforeReview_1();
                intervalArray[1] = userConfigTableItem.getIntervalBeforeReview_2();
                intervalArray[2] = userConfigTableItem.getIntervalBeforeReview_3();
                intervalArray[3] = userConfigTableItem.getIntervalBeforeReview_4();
                intervalArray[4] = userConfigTableItem.getIntervalBeforeReview_5();

                target = userConfigTableItem.getTarget();
                // There is no break, so the last pair whose code equals the target wins. If none
                // matches, targetChineseName keeps its earlier value.
                for(String[] strings : target_item_name){
                    if (target.equals(strings[1])){
                        targetChineseName = strings[0];
                    }
                }
                //总数
                totalNum = LitePal.select("level").where("level like ?","%" + target + "%").count(WordTable.class);
                //每天新学单词数
                dailyNum = userConfigTableItem.getDailyNum();
                //完成数量
                totalCompletedNum = LitePal.where("islearned = ? and level like ?","1","%" + target + "%").count(WordTable.class);
                //拿到复习间隔天数的和
                int intervalDateSum = 0;
                // reviewTimes must not exceed 5, the length of intervalArray.
                for(int i = 0;i < reviewTimes;i++){
                    intervalDateSum += intervalArray[i];
                }
                //还剩多少天完成
                remainingDate = (int) Math.ceil((float)(totalNum - totalCompletedNum) / dailyNum) + intervalDateSum;

                // The same guard precedes each send: no message after onPause has interrupted or
                // cleared this thread.
                if (!Thread.currentThread().isInterrupted() && dataThread != null) {
                    handler.sendEmptyMessage(0);
                }

                //--------------------------------------------------------------------------

                //获取totalProgress的值
                totalValueArray = DataVisualizationHelper.getTotalValueOfTotalChart();
                totalCompletedValueArray = DataVisualizationHelper.getAccomplishedValueOfTotalChart();

                if (!Thread.currentThread().isInterrupted() && dataThread != null) {
                    handler.sendEmptyMessage(1);
                }

                //--------------------------------------------------------------------------

                //获取todayProgress的值
                remainingReviewNum = DataVisualizationHelper.getRemainingReviewNum(columnName,intervalArray,reviewTimes);
                todayValueArray = DataVisualizationHelper.getTotalValueOfTodayChart(remainingReviewNum);
                todayCompletedValueArray = DataVisualizationHelper.getAccomplishedValueOfTodayChart();
                // Sums the three today columns for the text label, e.g. 20 review + 30 study + 10
                // summary gives 60.
                todayTotalNum = todayValueArray[0] + todayValueArray[1] + todayValueArray[2];
                todayCompletedNum = todayCompletedValueArray[0] + todayCompletedValueArray[1] + todayCompletedValueArray[2];

                if (!Thread.currentThread().isInterrupted() && dataThread != null) {
                    handler.sendEmptyMessage(2);
                }

                //--------------------------------------------------------------------------

                //获取todayTaskList的值
                remainingStudyNum = DataVisualizationHelper.getRemainingStudyNum(dailyNum);
                remainingSummaryNum = DataVisualizationHelper.getRemainingSummaryNum();
                Log.d(TAG, "StartTaskFragment: 任务列表卡片加载中");
                todayTaskListData = DataVisualizationHelper.getTodayTaskListData(columnName,intervalArray,reviewTimes);
                Log.d(TAG, "StartTaskFragment: 加载完成");

                if (!Thread.currentThread().isInterrupted() && dataThread != null) {
                    handler.sendEmptyMessage(3);
                }

                long end = System.currentTimeMillis();
                Log.d(TAG, "getData耗时: " + (end - start));
            }
        });
        dataThread.start();
    }

    private void setEmptyData() {
        // Uses whatever arrays the fields hold. On the first resume these are zeros; on later
        // resumes they are the last loaded values until the new load arrives.
        totalProgress.setColumnTotalValue(totalValueArray);
        totalProgress.setColumnAccomplishedValue(totalCompletedValueArray);
        totalProgress.invalidate();
        todayProgress.setClm_name(chart_clm_name);
        todayProgress.setColumnTotalValue(todayValueArray);
        todayProgress.setColumnAccomplishedValue(todayCompletedValueArray);
        todayProgress.invalidate();

        todayTaskListEmptyData.clear();
        HomeFragmentRecyclerViewAdapter.TaskItem taskItem_1 = new HomeFragmentRecyclerViewAdapter.TaskItem();
        taskItem_1.listNum = 0;
        taskItem_1.reviewTime = 0;
        taskItem_1.wordNum = 0;
        // Placeholder rows carry today's date and zero counts.
        taskItem_1.lastReviewDate = LocalDate.now().toString();
        taskItem_1.stage = "未开始";
        HomeFragmentRecyclerViewAdapter.TaskItem taskItem_2 = new HomeFragmentRecyclerViewAdapter.TaskItem();
        taskItem_2.listNum = 0;
        taskItem_2.reviewTime = 0;
        taskItem_2.wordNum = 0;
        taskItem_2.lastReviewDate = LocalDate.now().toString();
        taskItem_2.stage = "未开始";
        todayTaskListEmptyData.add(taskItem_1);
        todayTaskListEmptyData.add(taskItem_2);
        initRecyclerView(todayTaskListEmptyData);

        slideLoadingBar(true);
        // The button stays unclickable until message 3 arrives.
        startTask.setClickable(false);
        startTask.setText("数据加载中");
    }

    private void findView() {
        // Created once per view. startTask uses it to fetch the next batch item for each stage.
        manager = new LearningActivityManager();

        cardView_1 = getView().findViewById(R.id.cardView_1);
        // Only cardView_1 and the start button get this fragment as a click listener, matching the
        // two ids handled in onClick.
        cardView_1.setOnClickListener(this);
        cardView_2 = getView().findViewById(R.id.cardView_2);
        cardView_3 = getView().findViewById(R.id.cardView_3);
        cardView_4 = getView().findViewById(R.id.cardView_4);
        target_tv = getView().findViewById(R.id.target);
        total_num_tv = getView().findViewById(R.id.total_num);
        daily_num_tv = getView().findViewById(R.id.daily_num);
        remaining_dates_tv = getView().findViewById(R.id.remainder_days);

        total_progress_tv = getView().findViewById(R.id.total_progress_tv);
        totalProgress = getView().findViewById(R.id.total_progress_chart);
        // Sets the initial arrays before the charts are first drawn.
        totalProgress.setColumnTotalValue(totalValueArray);
        totalProgress.setColumnAccomplishedValue(totalCompletedValueArray);

        today_progress_tv = getView().findViewById(R.id.today_progress_tv);
        todayProgress = getView().findViewById(R.id.today_progress_chart);
        todayProgress.setClm_name(chart_clm_name);
        todayProgress.setColumnTotalValue(todayValueArray);
        todayProgress.setColumnAccomplishedValue(todayCompletedValueArray);

        home_recyclerview = getView().findViewById(R.id.home_recyclerview);
        start_task_loading = getView().findViewById(R.id.start_task_loading);
        startTask = getView().findViewById(R.id.start_task);
        startTask.setOnClickListener(this);
    }

    private void initRecyclerView(ArrayList<HomeFragmentRecyclerViewAdapter.TaskItem> todayTaskListData) {

        // Vertical scrolling is turned off in this layout manager, so the list does not scroll by
        // itself.
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        home_recyclerview.setLayoutManager(linearLayoutManager);
        // A new adapter is built on every call and replaces the previous one.
        HomeFragmentRecyclerViewAdapter adapter_home = new HomeFragmentRecyclerViewAdapter(getActivity(),todayTaskListData);
        home_recyclerview.setAdapter(adapter_home);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cardView_1){
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActivityTargetMaking.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.start_task){
            startTask();
        }
    }

    private void  startTask() {
        // Re-reads the config here instead of using userConfigTableItem, so a target change made
        // after the last load is still seen.
        UserConfigTable configTableItem = LitePal.findFirst(UserConfigTable.class);
        // A member-only target (code containing "H") shows a choice dialog instead of starting,
        // unless UserManager.adIsRemove() returns true.
        if (configTableItem.getTarget().contains("H") && !UserManager.adIsRemove()){

            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
            builder.setMessage("当前目标为会员专享，请您开通会员或切换目标\n");
            builder.setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //判断用户是否登录，未登录则提示先登录
                    if (UserManager.isLogin()) {
                        Intent intent = new Intent(getContext(), ActivityVip.class);
                        getContext().startActivity(intent);
                    } else {
                        ToastUtils.showToast(getContext(), "请先登录再进行该操作");
                    }
                }
            });
            builder.setNegativeButton("切换目标", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getContext(), ActivityTargetMaking.class);
                    getContext().startActivity(intent);
                }
            });
            builder.create().show();

        }else {
            BatchTable table = new BatchTable();
            Log.d("TAG", "startTask: DataPrepareUtil.STAGE = " + InternalDBHelper.getLearningProgressStage());
            // A missing stage is treated like INITIALIZATION: the day's tables are set up and the
            // stage moves to EBBINGHAUS_REVIEW with today's date.
            if (InternalDBHelper.getLearningProgressStage() == null) {
                InternalDBHelper.initTableInNewDate();
                InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.EBBINGHAUS_REVIEW.toString());
            }

            //判断今天是否为首次开启APP
            if (InternalDBHelper.getLearningProgressStage().equals(LearningProgressStageType.INITIALIZATION.toString())) {
                InternalDBHelper.initTableInNewDate();
                InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.EBBINGHAUS_REVIEW.toString());
            }

            // Each stage check re-reads the stored stage. When a stage yields no batch item, it is
            // advanced and the next check runs in the same call. Example: review returns null, the
            // stage becomes STUDY, and if study returns an item, that item is launched.
            if (InternalDBHelper.getLearningProgressStage().equals(LearningProgressStageType.EBBINGHAUS_REVIEW.toString())) {
                table = manager.getBatchTableItemInEbbinghausStage(columnName, intervalArray, reviewTimes);
                if (table == null) {
                    InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.STUDY.toString());
                }
            }

            if (InternalDBHelper.getLearningProgressStage().equals(LearningProgressStageType.STUDY.toString())) {
                table = manager.getBatchTableItemInStudyStage(dailyNum);
                if (table == null) {
                    InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.SUMMARY.toString());
                }
            }

            if (InternalDBHelper.getLearningProgressStage().equals(LearningProgressStageType.SUMMARY.toString())) {
                table = manager.getBatchTableItemInSummaryStage();
                if (table == null) {
                    InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.FINISH.toString());
                }
            }

            if (InternalDBHelper.getLearningProgressStage().equals(LearningProgressStageType.FINISH.toString())) {
                // When every stage is exhausted, the finish dialog is shown and nothing is
                // launched.
                table = null;
                FinishDialog dialog = new FinishDialog(getContext());
                dialog.show();
            }

            if (table != null) {
                changeActivityWithIntent(table);
            }
        }
    }

    /**
     * Labels the button from the stage read by the worker. Null or INITIALIZATION gives the start
     * label, FINISH gives the completed label, and any other stage gives the continue label.
     */
    private void setButton() {
        if (stage == null){
            startTask.setText("开始今日任务");
        }else {
            if (stage.equals(LearningProgressStageType.INITIALIZATION.toString())){
                startTask.setText("开始今日任务");
            }else if(stage.equals(LearningProgressStageType.FINISH.toString())){
                startTask.setText("今日任务已完成");
            }else {
                startTask.setText("继续今日任务");
            }
        }
    }

    private void changeActivityWithIntent(BatchTable singleTableItem) {
        // Looks up the word and its distractors by the batch item's word id. The type string
        // chooses the quiz fragment.
        String singleWordID = singleTableItem.getWordId();
        String fragmentType = singleTableItem.getType();
        WordTable singleWordInfoItem = InternalDBHelper.getWordInfoById(singleWordID);
        ArrayList<WordTable> distractorsInfoList = InternalDBHelper.getDistractorsInfoList(singleWordID, singleWordID);

        Log.d("TAG", "（HomeFragment）该随机数对应的单词为：" + singleWordInfoItem.getWord());
        Log.d("TAG", "（HomeFragment）该随机数对应的复习方式为：" + fragmentType);

        Intent intent = new Intent(getActivity(), LearningActivity.class);

        // The type string is compared with each enum name. If none matches, no fragmentType extra
        // is added.
        if (fragmentType.equals(LearningActivityFragmentType.RECOLLECT.toString())) {
            intent.putExtra("fragmentType", LearningActivityFragmentType.RECOLLECT);
        }
        if (fragmentType.equals(LearningActivityFragmentType.SELECT_WORD.toString())) {
            intent.putExtra("fragmentType", LearningActivityFragmentType.SELECT_WORD);
        }
        if (fragmentType.equals(LearningActivityFragmentType.SELECT_CHINESE.toString())) {
            intent.putExtra("fragmentType", LearningActivityFragmentType.SELECT_CHINESE);
        }
        if (fragmentType.equals(LearningActivityFragmentType.SPELL.toString())) {
            intent.putExtra("fragmentType", LearningActivityFragmentType.SPELL);
        }
        if (fragmentType.equals(LearningActivityFragmentType.VOICE.toString())) {
            intent.putExtra("fragmentType", LearningActivityFragmentType.VOICE);
        }

        // Passes the loaded review settings and remaining counts, so LearningActivity receives the
        // values from this fragment's last load.
        intent.putExtra("launchType", LearningActivityLaunchType.LEARNING);
        intent.putExtra("singleWordInfoItem", singleWordInfoItem);
        intent.putExtra("distractorsInfoList", distractorsInfoList);
        intent.putExtra("interval", intervalArray);
        intent.putExtra("ReviewTimes", reviewTimes);
        intent.putExtra("dailyNum", dailyNum);
        intent.putExtra("remainingReviewNum", remainingReviewNum);
        intent.putExtra("remainingStudyNum", remainingStudyNum);
        intent.putExtra("remainingSummaryNum", remainingSummaryNum);
        // The collected flag is read from the database for this word at launch time.
        intent.putExtra("isSettingCollect", InternalDBHelper.queryCollectById(singleWordID));

        startActivity(intent);

    }

    public void slideLoadingBar(boolean show){
        // The same LayoutParams object is changed and set again on each animation frame, so the
        // strip is re-laid out as its height changes.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) start_task_loading.getLayoutParams();
        // 50 dp converted to pixels is the strip's full height. Showing animates from 0 to this
        // height; hiding animates from this height back to 0, over 300 ms.
        int height = DensityUtils.dip2px(getContext(),50);
        ValueAnimator animator;
        if (!show){
            animator = ValueAnimator.ofInt(height,0);
        }else {
            animator = ValueAnimator.ofInt(0,height);
        }
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            layoutParams.height = (Integer) animation.getAnimatedValue();
            start_task_loading.setLayoutParams(layoutParams);
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }


}
