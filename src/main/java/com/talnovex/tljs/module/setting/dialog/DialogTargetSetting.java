/*
 * Lets the user pick a word-book target and a daily word count, shows the finish date and daily
 * minutes that choice implies, and on confirm writes it into the local LitePal database. onCreate
 * must run initView, initAnim, getData, bindData and then setWheelChangedListener in that order.
 * getData fills the option lists, the review spacing and the type counts that bindData and both
 * wheel listeners read. Confirm may first ask about membership or about keeping progress.
 * setTarget then does the database work on a background thread and reports back through a Handler,
 * which closes the dialog and calls the DoneListener.
 */
package com.talnovex.tljs.module.setting.dialog;

import com.elnenex.http.constant.HttpConstant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.BatchTable;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.SummaryTable;
import com.talnovex.tljs.database.tables.TodayTaskTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;
import com.talnovex.tljs.module.setting.activity.ActivityLogicSetting;
import com.talnovex.tljs.module.vip.ActivityVip;
import com.talnovex.tljs.utils.DialogLoading;
import com.talnovex.tljs.utils.ScreenUtils;
import com.talnovex.tljs.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zyyoona7.wheel.WheelView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Serves as its own click listener for the link, cancel and confirm views; a view carries one id,
 * so only one branch of onClick runs per click.
 */
public class DialogTargetSetting extends Dialog implements View.OnClickListener {
    private DoneListener doneListener;
    private Context context;
    private int EbbinghausTypes;            // 艾宾浩斯复习类型数量，依据用户配置统计
    private int LearningTypes;              // 学习阶段的类型数量，依据用户配置统计
    public TextView target_dialog_head;
    public TextView target_dialog_confirm;
    public TextView target_dialog_cancel;
    public TextView target_dialog_link;
    public TextView estimated_accomplish_date;
    public TextView estimated_time_consume;
    private String name;
    /**
     * Word count of the chosen book; every day estimate divides it by a daily count.
     */
    private int totalWordNum;
    /**
     * Daily count currently picked; setTarget stores it as dailynum and uses it to cap today's
     * task top-up.
     */
    private int selectDailyNum;
    /**
     * Read from the first config row when the dialog object is built; it sets how many interval
     * entries getData sums and multiplies the review types in the time estimate.
     */
    private final int reviewTimes = LitePal.findFirst(UserConfigTable.class).getReviewTimes();
    private final String our_ad_url = HttpConstant.SPLASH_AD;
    /**
     * Sum of the first reviewTimes intervals, added to every day count so the finish date also
     * covers the review cycle of the last new words.
     */
    private int lastReviewDateSpacing;
    /**
     * Fallback address opened by the link; a valid http(s) url from the server replaces it and
     * stays for later clicks.
     */
    private String splashImageClickUrl = HttpConstant.BOOK_PDF;
    private int[] interval = new int[5];
    public WheelView<String> dailyNumPicker;
    public WheelView<String> DateNumPicker;
    /**
     * dailyNumList and dailyStringList are parallel: index i holds 10*(i+1) and its label, so
     * position 3 is 40.
     */
    List<Integer> dailyNumList = new ArrayList<>();
    List<String> dailyStringList = new ArrayList<>();
    /**
     * dayList holds the distinct day counts in ascending order and dayDataList their labels in the
     * same order; daily counts that give the same day count collapse to one entry, so the two
     * wheels can differ in length.
     */
    List<Integer> dayList = new ArrayList<>();
    List<String> dayDataList = new ArrayList<>();
    Set<Integer> daySet = new TreeSet<>();


    // 词库名称和词库代号对应关系
    String[][] target_item_name =
            {
                    {"高考词汇", "K"}, {"专升本词汇", "B"}, {"考研大纲词汇", "Y"}, {"考研高频词汇", "YH"},
                    {"四级词汇", "C4"}, {"四级高频词汇", "C4H"}, {"六级词汇", "C6"}, {"六级高频词汇", "C6H"},
                    {"专四词汇", "Z4"}, {"专四高级词汇", "Z4H"}, {"专八词汇", "Z8"}, {"专八高级词汇", "Z8H"},
                    {"雅思词汇", "I"}, {"雅思高级词汇", "IH"}, {"托福词汇", "T"}, {"托福高级词汇", "TH"},
                    {"GRE词汇", "G"}, {"GRE高级词汇", "GH"},
            };

    protected DialogTargetSetting(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DialogTargetSetting(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * This is the constructor that fills context, name and totalWordNum, which the link, the
     * estimates and setTarget all read; the owner activity is set only when the context is an
     * ActivityLogicSetting.
     */
    public DialogTargetSetting(Context context, String name, int totalWordNum) {
        super(context);
        if (context instanceof ActivityLogicSetting)
            setOwnerActivity((ActivityLogicSetting) context);
        this.context = context;
        this.name = name;
        this.totalWordNum = totalWordNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(getContext(), R.layout.setting_module_target_dialog, null));
        setCanceledOnTouchOutside(false);
        // Sizes the window to 95% of the screen width and 75% of its height.
        getWindow().setLayout(ScreenUtils.screenWidth(getContext()) * 19 / 20, ScreenUtils.screenHeight(getContext()) * 3 / 4);
        initView();
        initAnim();
        getData();
        bindData();
        setWheelChangedListener();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.target_dialog_cancel) {
            cancel();
        }
        if (view.getId() == R.id.target_dialog_link) {
            // Asks the server for the address before opening anything; a failed request goes
            // straight to the fallback address.
            OkHttpUtils.get().url(our_ad_url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d("TAG", "onError: " + e);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(splashImageClickUrl));
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String clickUrl = object.getString("url");
                                // Only an http or https reply replaces the address; any other
                                // scheme leaves the previous one in place.
                                if (isWebUri(Uri.parse(clickUrl))) {
                                    splashImageClickUrl = clickUrl;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(splashImageClickUrl));
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(intent);
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                                // A reply without a url opens the fallback address, as an error does.
                                onError(null, jsonException, id);
                            }
                        }

                    });
        }
        if (view.getId() == R.id.target_dialog_confirm) {
            // hide() rather than dismiss() keeps the dialog alive, so the follow-up dialogs and
            // setTarget's handler can still call cancel() on it.
            hide();
            // 如果当前选择的词库是会员专享并且当前用户没有去广告权限，则询问是否前去开通会员
            if (target_dialog_head.getText().toString().contains("高频") && !UserManager.adIsRemove()) {
                AlertDialog.Builder vip_builder = new AlertDialog.Builder(getContext());
                vip_builder.setMessage("当前目标为会员专享，是否开通会员？\n");
                vip_builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The membership page opens only for a logged-in user; otherwise a toast
                        // is shown and this dialog stays hidden.
                        if (UserManager.isLogin()) {
                            Intent intent = new Intent(getContext(), ActivityVip.class);
                            context.startActivity(intent);
                        } else {
                            ToastUtils.showToast(context, "请先登录再进行该操作");
                        }
                    }
                });
                vip_builder.setNeutralButton("不了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                });
                vip_builder.create().show();

                // 如果当前学习进度存在已学单词，则弹窗询问是否保留这些学习进度。
            } else if (LitePal.count(LearningDataTable.class) != 0) {
                // "保留" calls setTarget(false) and "删除" calls setTarget(true); keeping holds only
                // when the chosen book equals the current target, because setTarget(false) still
                // clears learning data for a different book.
                AlertDialog.Builder save_builder = new AlertDialog.Builder(getContext());
                save_builder.setMessage("当前词库中存在已学单词，是否保留学习进度？\n");
                save_builder.setPositiveButton("保留", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface builder, int which) {
                        setTarget(false);
                    }
                });
                save_builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface builder, int which) {
                        setTarget(true);
                    }
                });
                save_builder.create().show();
            } else {
                // With no learned words there is no progress to ask about.
                setTarget(false);
            }
        }
    }

    /**
     * The comparison ignores case; a uri with no scheme gives a null scheme, which
     * equalsIgnoreCase rejects.
     */
    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void setWheelChangedListener() {
        // 绑定每日目标数量选择监听器
        dailyNumPicker.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onWheelScroll(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }

            /**
             * 设置每日目标数量时，联动完成日期，并根据用户选择的学习和复习类型
             * 算出每天的学习时间，填充到预计耗时中。
             *
             * @param wheelIndex WheelView的id值，在此用不上
             * @param position 每日目标选择条目的下标
             */
            @Override
            public void onWheelItemChanged(int wheelIndex, int position) {
                // Same formula getData used to build dayList, so indexOf finds the entry; e.g.
                // 3500 words at 40 a day gives ceil(87.5) = 88, and with intervals 1,2,4,7,15 and
                // five reviews the spacing 29 makes x = 117.
                int x = (int) Math.ceil((float) totalWordNum / dailyNumList.get(position)) + lastReviewDateSpacing;
                int index = dayList.indexOf(x);
                DateNumPicker.setSelectedItemPosition(index);
                // Only here and in bindData is the confirmed daily count updated.
                selectDailyNum = dailyNumList.get(position);
                LocalDate tempDate = LocalDate.now().plusDays(x);
                estimated_accomplish_date.setText("预计完成日期：" + tempDate);

                // 每个单词每种类型按5秒估算，换算成分钟
                int time = dailyNumList.get(position) * 5 * (EbbinghausTypes * reviewTimes + LearningTypes) / 60;
                estimated_time_consume.setText("当前学习算法下每天预计耗时：" + time + "min");
            }
        });

        // 绑定完成日期选择监听器
        DateNumPicker.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onWheelScroll(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }

            @Override
            public void onWheelItemChanged(int wheelIndex, int position) {
                // Takes off the review spacing to get learning days, then rounds the per-day count
                // up to a multiple of 10; e.g. (117-29) = 88 days gives 3500/88 = 39.77, /10 =
                // 3.977, ceil 4, times 10 = 40, the original pick.
                int everyday_totalwordnum = (int) Math.ceil((float) totalWordNum / (dayList.get(position) - lastReviewDateSpacing) / 10) * 10;
                dailyNumPicker.setSelectedItemPosition(dailyNumList.indexOf(everyday_totalwordnum));
            }
        });
    }

    /**
     * Needs the layout set in onCreate first, since each lookup searches the inflated content
     * view.
     */
    private void initView() {
        target_dialog_head = findViewById(R.id.target_dialog_head);
        target_dialog_link = findViewById(R.id.target_dialog_link);
        target_dialog_link.setOnClickListener(this);
        estimated_accomplish_date = findViewById(R.id.estimated_accomplish_date);
        estimated_time_consume = findViewById(R.id.estimated_time_consume);
        target_dialog_cancel = findViewById(R.id.target_dialog_cancel);
        target_dialog_cancel.setOnClickListener(this);
        target_dialog_confirm = findViewById(R.id.target_dialog_confirm);
        target_dialog_confirm.setOnClickListener(this);
        dailyNumPicker = findViewById(R.id.target_dialog_daily_num_picker);
        DateNumPicker = findViewById(R.id.target_dialog_date_length_picker);
    }

    // 渐变动画
    private void initAnim() {
        // Fades the link from full opacity down to 60%.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.6f);
        target_dialog_link.setAnimation(alphaAnimation);
        alphaAnimation.setDuration(800);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        // INFINITE repeats forever; with REVERSE the link fades between full and 60% opacity every 800
        // ms.
        alphaAnimation.setRepeatCount(Animation.INFINITE);
    }

    // 获取相关预估数据
    public void getData() {
        // The config row is read once here to fill interval and the two type counters.
        UserConfigTable config = LitePal.findFirst(UserConfigTable.class);
        interval[0] = config.getIntervalBeforeReview_1();
        interval[1] = config.getIntervalBeforeReview_2();
        interval[2] = config.getIntervalBeforeReview_3();
        interval[3] = config.getIntervalBeforeReview_4();
        interval[4] = config.getIntervalBeforeReview_5();

        // 统计复习记忆循环结束的日期间隔
        for (int i = 0; i < reviewTimes; i++) {
            // Adds onto a field that starts at zero, so the sum holds the value for one call of
            // getData.
            lastReviewDateSpacing += interval[i];
        }

        // 根据用户艾宾浩斯类型和日常学习类型选择情况算出算法设置数量
        if (config.getRecollectInReview()) {
            // Each enabled review mode adds one, giving 0 to 5 review types; the learn flags below
            // count learn types the same way.
            EbbinghausTypes++;
        }
        if (config.getSelectChineseInReview()) {
            EbbinghausTypes++;
        }
        if (config.getSelectWordInReview()) {
            EbbinghausTypes++;
        }
        if (config.getSpellInReview()) {
            EbbinghausTypes++;
        }
        if (config.getSelectByVoiceInReview()) {
            EbbinghausTypes++;
        }
        if (config.getRecollectInLearn()) {
            LearningTypes++;
        }
        if (config.getSelectChineseInLearn()) {
            LearningTypes++;
        }
        if (config.getSelectWordInLearn()) {
            LearningTypes++;
        }
        if (config.getSpellInLearn()) {
            LearningTypes++;
        }
        if (config.getSelectByVoiceInLearn()) {
            LearningTypes++;
        }

        // 生成每日目标列表，同时记录对应的完成天数集合
        for (int i = 10; i <= 1000; i += 10) {
            String daily = i + "个";
            dailyNumList.add(i);
            dailyStringList.add(daily);
            // TreeSet drops duplicates; e.g. 3500 words at 990 or 1000 a day both round up to 4
            // learning days, leaving one day entry.
            int days = (int) Math.ceil((float) totalWordNum / i) + lastReviewDateSpacing;
            daySet.add(days);
        }

        // The set iterates in ascending order, so more words per day sit lower on the date wheel,
        // the opposite of the daily wheel.
        dayList.addAll(daySet);
        for (int date : daySet) {
            String tempDate = date + "天";
            dayDataList.add(tempDate);
        }
    }

    // 绑定数据，并进行相关初始化
    private void bindData() {
        // Shows the book name and its word count in the header.
        target_dialog_head.setText(name + "：" + totalWordNum);

        // 设置每日目标和完成日期的滚动音效
        dailyNumPicker.setSoundEffect(true);
        dailyNumPicker.setSoundEffectResource(R.raw.picker_click);
        DateNumPicker.setSoundEffect(true);
        DateNumPicker.setSoundEffectResource(R.raw.picker_click);

        // 设置联动滚动控件的文本
        dailyNumPicker.setData(dailyStringList);
        DateNumPicker.setData(dayDataList);

        // 初始时默认选择每日目标的40个，同时联动修改日期选择
        int date = (int) Math.ceil((float) totalWordNum / dailyNumList.get(3)) + lastReviewDateSpacing;
        dailyNumPicker.setSelectedItemPosition(3);
        DateNumPicker.setSelectedItemPosition(dayList.indexOf(date));
        selectDailyNum = dailyNumList.get(3);

        LocalDate tempDate = LocalDate.now().plusDays(date);
        estimated_accomplish_date.setText("预计完成日期：" + tempDate);

        // 预计耗时，与滚轮联动时一样按每个单词每种类型5秒估算
        int minutes = dailyNumList.get(dailyNumPicker.getSelectedItemPosition()) * 5 * (EbbinghausTypes * reviewTimes + LearningTypes) / 60;
        estimated_time_consume.setText("当前学习算法下每天预计耗时：" + minutes + "min");
    }

    // 设置目标，is_clear 决定是否清空已有的学习进度
    private void setTarget(boolean is_clear) {
        // 创建加载对话框
        DialogLoading loading = new DialogLoading(getContext(), "正在设置，请稍后");
        // 创建Handler，并重写Handler对应的方法
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    loading.show();
                }
                if (msg.what == 1) {
                    loading.cancel();
                    ToastUtils.showImageToast(getContext(), R.drawable.toast_ok, "设置成功");
                    // Closes the hidden target dialog before notifying the listener.
                    cancel();
                    if (doneListener != null) {
                        doneListener.done();
                    }
                }
            }
        };
        // 创建异步修改线程
        Thread requestBack = new Thread(new Runnable() {
            @Override
            public void run() {
                // 向UI界面发送一条消息，使其显示对话框
                handler.sendEmptyMessage(0);
                long processTime = System.currentTimeMillis();

                // The loop maps the stored target code to its book name and the chosen book name
                // to its code, so both are known before anything changes.
                String target = LitePal.findFirst(UserConfigTable.class).getTarget();
                String currentName = "";
                String targetCode = "";
                // 查找当前目标词库的名称，以及所选词库的代号
                for (String[] item : target_item_name) {
                    if (item[1].equals(target)) {
                        currentName = item[0];
                    }
                    if (item[0].equals(name)) {
                        targetCode = item[1];
                    }
                }

                // 设置目标并修改每日目标
                ContentValues configValues = new ContentValues();
                configValues.put("target", targetCode);
                configValues.put("dailynum", "" + selectDailyNum);
                // updateAll without conditions rewrites every config row with the new target and
                // daily count.
                LitePal.updateAll(UserConfigTable.class, configValues);

                // 清空今日任务和批次数据
                LitePal.deleteAll(TodayTaskTable.class);
                LitePal.deleteAll(BatchTable.class);

                // is_clear 为true时删除所有学习进度
                if (is_clear) {
                    // 删除所有学习记录并重置已学单词，进行初始化
                    LitePal.deleteAll(LearningDataTable.class);
                    LitePal.deleteAll(SummaryTable.class);
                    ContentValues islearnedValues = new ContentValues();
                    islearnedValues.put("islearned", "0");
                    // LitePal reads the first element as the where clause and the rest as its
                    // arguments, so only words marked learned are reset.
                    String[] parameters = {"islearned = ?", "1"};
                    LitePal.updateAll(WordTable.class, islearnedValues, parameters);
                    // 更新阶段为初始化
                    InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.INITIALIZATION.toString());
                } else {
                    // 所选词库与当前目标相同时，保留进度并补充今日任务
                    if (name.equals(currentName)) {
                        // 判断今天已学数量是否达到每日目标
                        int todayCount = LitePal.where("learndate = ?", LocalDate.now().toString()).count(LearningDataTable.class);
                        if (todayCount < selectDailyNum) {
                            // Fetches up to the shortfall of unlearned words whose level contains
                            // the target code; e.g. a daily count of 40 with 25 learned today adds
                            // at most 15 tasks.
                            List<WordTable> wordTableList = LitePal.select("wordid")
                                    .where("islearned = ? and level like ?", "0", "%" + targetCode + "%")
                                    .limit(selectDailyNum - todayCount)
                                    .find(WordTable.class);
                            for (WordTable wordTable : wordTableList) {
                                TodayTaskTable todayTaskTable = new TodayTaskTable();
                                todayTaskTable.setWordId(wordTable.getWordId());
                                todayTaskTable.save();
                            }
                            // 修改阶段为艾宾浩斯复习
                            InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.EBBINGHAUS_REVIEW.toString());
                        } else {
                            // 今日目标已完成，根据summary表是否有数据决定阶段
                            if (LitePal.count(SummaryTable.class) == 0) {
                                InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.FINISH.toString());
                            } else {
                                InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.SUMMARY.toString());
                            }
                        }
                    }
                    // 否则删除所有学习记录和summary表中数据，重新初始化
                    else {
                        // A different book drops its records and summaries even when the user
                        // chose to keep progress.
                        LitePal.deleteAll(LearningDataTable.class);
                        LitePal.deleteAll(SummaryTable.class);
                        // 更新阶段为初始化
                        InternalDBHelper.updateStage(LocalDate.now().toString(), LearningProgressStageType.INITIALIZATION.toString());
                    }
                }

                // 保证至少耗时500毫秒，避免加载框显示过短
                long usingTime = System.currentTimeMillis() - processTime;
                // Pads the work to at least 500 ms; an interruption is only logged and the finish
                // message is still sent.
                if (usingTime <= 500) {
                    try {
                        Thread.sleep(500 - usingTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Message 1 makes the main thread close loading, show the success toast, close the
                // dialog and notify.
                handler.sendEmptyMessage(1);
            }
        });
        requestBack.start();
    }

    /**
     * Called on the Handler's thread once setTarget has finished and the dialog is closed, and
     * only if a listener was set.
     */
    public interface DoneListener {
        void done();
    }

    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }
}
