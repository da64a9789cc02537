/*
 * Edits the spaced-review schedule and the question-mode toggles for review and for learning, then
 * saves them to the database. On creation, a background thread reads the user config row and
 * today's clean-up record into the activity's fields. It then posts message 0 so that setData
 * fills the views on the UI thread. Switches write straight into those fields, while the option
 * rows hand this activity to DialogModification. Saving writes the fields to UserConfigTable and
 * clears BatchTable. If today's stage is STUDY, SUMMARY or FINISH, it also rebuilds today's task
 * list, then posts message 1 for a toast. isSaved decides whether leaving asks for confirmation.
 */
package com.talnovex.tljs.module.setting.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.database.tables.BatchTable;
import com.talnovex.tljs.database.tables.CleanUpRecordTable;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.TodayTaskTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;
import com.talnovex.tljs.module.setting.dialog.DialogModification;
import com.talnovex.tljs.utils.ToastUtils;

import java.time.LocalDate;
import java.util.List;

import org.litepal.LitePal;

/**
 * 学习模块逻辑设置
 */
public class ActivityLogicSetting extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 返回默认设置&保存
     */
    private TextView return_to_default, confirm_modification;

    /**
     * 返回
     */
    private ImageView exit_this_page;

    /**
     * 复习次数、复习间隔
     */
    private RelativeLayout option_review_times, option_review_1_interval, option_review_2_interval, option_review_3_interval, option_review_4_interval, option_review_5_interval;

    /**
     * 复习次数、复习间隔
     */
    public TextView textview_review_times, textview_review_1_interval, textview_review_2_interval, textview_review_3_interval, textview_review_4_interval, textview_review_5_interval;

    /**
     * Switches
     */
    private Switch switch_word_recall_ebbinghaus, switch_select_chinese_ebbinghaus, switch_select_word_ebbinghaus, switch_word_spell_ebbinghaus, switch_select_by_voice_ebbinghaus,
            switch_word_recall_learn, switch_select_chinese_learn, switch_select_word_learn, switch_word_spell_learn, switch_select_by_voice_learn;

    /**
     * 数据
     */
    public int reviewTimes, intervalBeforeFirst, intervalBeforeSecond, intervalBeforeThird, intervalBeforeFourth, intervalBeforeFifth;
    /**
     * These are boxed values filled by getData or returnDefault. setData passes them to
     * setChecked, which unboxes them, so they must hold a value before setData runs.
     */
    public Boolean wordRecollectInEbbinghaus, spellInEbbinghaus, voiceInEbbinghaus, selectWordInEbbinghaus, selectChineseInEbbinghaus;
    /**
     * These mirror the five review toggles for the learning phase and are saved to the matching
     * "...inlearn" columns.
     */
    public Boolean wordRecollectInLearning, spellInLearning, voiceInLearning, selectWordInLearning, selectChineseInLearning;

    /**
     * 从数据库中取得的数据
     */
    private UserConfigTable itemUserConfig;
    /**
     * Holds today's clean-up row, or null when no row has today's date. confirmModification and
     * modifyDatabase both branch on it and on its stage.
     */
    private CleanUpRecordTable itemCleanUpRecord;

    /**
     * 用于表征配置信息是否已经保存（没有修改）
     */
    public Boolean isSaved = true;

    /**
     * 多线程任务完成后返回信息的处理中心
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Message 0 comes from getData once every field has been read, so the views are filled
            // only on this thread.
            if (msg.what == 0) {

                setData();

                // setData calls setChecked, and that fires onCheckedChanged for each switch whose
                // state changes, which sets isSaved to false. Resetting it afterwards counts the
                // freshly loaded values as saved.
                isSaved = true;

            }

            // Message 1 is posted by the save thread after all of its database writes have
            // finished.
            if (msg.what == 1) {

                ToastUtils.showImageToast(ActivityLogicSetting.this, R.drawable.toast_ok, "修改成功");

            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_module_logic_setting);

        // The views must be found and their listeners set before message 0 arrives, because
        // setData writes into them.
        initView();

        // Loading runs off the UI thread, so the views show their layout defaults until message 0
        // is handled.
        getData();

    }

    private void getData() {

        new Thread(() -> {

            // LocalDate.toString gives the ISO year-month-day form, which is matched against the
            // date column. findFirst yields null when no row matches.
            itemCleanUpRecord = LitePal.where("date = ?", LocalDate.now().toString()).findFirst(CleanUpRecordTable.class);
            // Only the first config row is read. The getters below are called on it without a null
            // check, so one row must exist.
            itemUserConfig = LitePal.findFirst(UserConfigTable.class);

            // reviewTimes decides how many of the five interval rows setData treats as active.
            reviewTimes = itemUserConfig.getReviewTimes();

            intervalBeforeFirst = itemUserConfig.getIntervalBeforeReview_1();
            intervalBeforeSecond = itemUserConfig.getIntervalBeforeReview_2();
            intervalBeforeThird = itemUserConfig.getIntervalBeforeReview_3();
            intervalBeforeFourth = itemUserConfig.getIntervalBeforeReview_4();
            intervalBeforeFifth = itemUserConfig.getIntervalBeforeReview_5();

            wordRecollectInEbbinghaus = itemUserConfig.getRecollectInReview();
            selectChineseInEbbinghaus = itemUserConfig.getSelectChineseInReview();
            selectWordInEbbinghaus = itemUserConfig.getSelectWordInReview();
            spellInEbbinghaus = itemUserConfig.getSpellInReview();
            voiceInEbbinghaus = itemUserConfig.getSelectByVoiceInReview();

            wordRecollectInLearning = itemUserConfig.getRecollectInLearn();
            selectChineseInLearning = itemUserConfig.getSelectChineseInLearn();
            selectWordInLearning = itemUserConfig.getSelectWordInLearn();
            spellInLearning = itemUserConfig.getSpellInLearn();
            voiceInLearning = itemUserConfig.getSelectByVoiceInLearn();

            // The fields are only handed over here; no view is touched on this worker thread.
            handler.sendEmptyMessage(0);

        }).start();

    }

    public void setData() {

        textview_review_times.setText(reviewTimes + "次");

        // The three arrays are index-aligned, so interval i is shown in text view i inside layout
        // i.
        TextView[] textviews = new TextView[]{textview_review_1_interval, textview_review_2_interval, textview_review_3_interval, textview_review_4_interval, textview_review_5_interval};
        RelativeLayout[] relativeLayouts = new RelativeLayout[]{option_review_1_interval, option_review_2_interval, option_review_3_interval, option_review_4_interval, option_review_5_interval};
        int[] interval = new int[]{intervalBeforeFirst, intervalBeforeSecond, intervalBeforeThird, intervalBeforeFourth, intervalBeforeFifth};

        // For example, with reviewTimes 3, rows 0 to 2 show their day counts and stay clickable,
        // and rows 3 and 4 take the second loop. reviewTimes must be between 0 and 5 or the arrays
        // are indexed out of range.
        for (int i = 0; i < reviewTimes; i++) {

            textviews[i].setText(interval[i] + "天");
            relativeLayouts[i].setClickable(true);

        }

        // The loop starts where the first one stopped and marks the unused review slots as
        // cancelled and not clickable. Their stored intervals are kept unchanged.
        for (int i = reviewTimes; i < 5; i++) {

            textviews[i].setText("已取消");
            relativeLayouts[i].setClickable(false);

        }

        // Each setChecked that changes a switch's state calls onCheckedChanged, which copies the
        // same value back and clears isSaved.
        switch_word_recall_ebbinghaus.setChecked(wordRecollectInEbbinghaus);
        switch_select_chinese_ebbinghaus.setChecked(selectChineseInEbbinghaus);
        switch_select_word_ebbinghaus.setChecked(selectWordInEbbinghaus);
        switch_word_spell_ebbinghaus.setChecked(spellInEbbinghaus);
        switch_select_by_voice_ebbinghaus.setChecked(voiceInEbbinghaus);

        switch_word_recall_learn.setChecked(wordRecollectInLearning);
        switch_select_chinese_learn.setChecked(selectChineseInLearning);
        switch_select_word_learn.setChecked(selectWordInLearning);
        switch_word_spell_learn.setChecked(spellInLearning);
        switch_select_by_voice_learn.setChecked(voiceInLearning);

    }

    private void initView() {

        return_to_default = findViewById(R.id.return_to_default);
        return_to_default.setOnClickListener(this);
        confirm_modification = findViewById(R.id.confirm_modification);
        confirm_modification.setOnClickListener(this);
        exit_this_page = findViewById(R.id.exit_this_page);
        exit_this_page.setOnClickListener(this);

        option_review_times = findViewById(R.id.option_review_times);
        option_review_times.setOnClickListener(this);
        option_review_1_interval = findViewById(R.id.option_review_1_interval);
        option_review_1_interval.setOnClickListener(this);
        option_review_2_interval = findViewById(R.id.option_review_2_interval);
        option_review_2_interval.setOnClickListener(this);
        option_review_3_interval = findViewById(R.id.option_review_3_interval);
        option_review_3_interval.setOnClickListener(this);
        option_review_4_interval = findViewById(R.id.option_review_4_interval);
        option_review_4_interval.setOnClickListener(this);
        option_review_5_interval = findViewById(R.id.option_review_5_interval);
        option_review_5_interval.setOnClickListener(this);

        textview_review_times = findViewById(R.id.textview_review_times);
        textview_review_1_interval = findViewById(R.id.textview_review_1_interval);
        textview_review_2_interval = findViewById(R.id.textview_review_2_interval);
        textview_review_3_interval = findViewById(R.id.textview_review_3_interval);
        textview_review_4_interval = findViewById(R.id.textview_review_4_interval);
        textview_review_5_interval = findViewById(R.id.textview_review_5_interval);

        switch_word_recall_ebbinghaus = findViewById(R.id.switch_word_recall_ebbinghaus);
        switch_word_recall_ebbinghaus.setOnCheckedChangeListener(this);
        switch_select_chinese_ebbinghaus = findViewById(R.id.switch_select_chinese_ebbinghaus);
        switch_select_chinese_ebbinghaus.setOnCheckedChangeListener(this);
        switch_select_word_ebbinghaus = findViewById(R.id.switch_select_word_ebbinghaus);
        switch_select_word_ebbinghaus.setOnCheckedChangeListener(this);
        switch_word_spell_ebbinghaus = findViewById(R.id.switch_word_spell_ebbinghaus);
        switch_word_spell_ebbinghaus.setOnCheckedChangeListener(this);
        switch_select_by_voice_ebbinghaus = findViewById(R.id.switch_select_by_voice_ebbinghaus);
        switch_select_by_voice_ebbinghaus.setOnCheckedChangeListener(this);

        switch_word_recall_learn = findViewById(R.id.switch_word_recall_learn);
        switch_word_recall_learn.setOnCheckedChangeListener(this);
        switch_select_chinese_learn = findViewById(R.id.switch_select_chinese_learn);
        switch_select_chinese_learn.setOnCheckedChangeListener(this);
        switch_select_word_learn = findViewById(R.id.switch_select_word_learn);
        switch_select_word_learn.setOnCheckedChangeListener(this);
        switch_word_spell_learn = findViewById(R.id.switch_word_spell_learn);
        switch_word_spell_learn.setOnCheckedChangeListener(this);
        switch_select_by_voice_learn = findViewById(R.id.switch_select_by_voice_learn);
        switch_select_by_voice_learn.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View view) {

        // Each option row opens DialogModification with a label naming the value to change,
        // passing this activity. Return-to-default, save and exit are routed to their methods
        // below.
        if (view.getId() == R.id.option_review_times) {

            DialogModification dialogModification = new DialogModification(this, "复习次数");
            dialogModification.show();
            return;

        } else if (view.getId() == R.id.option_review_1_interval) {

            DialogModification dialogModification = new DialogModification(this, "复习间隔1");
            dialogModification.show();
            return;

        } else if (view.getId() == R.id.option_review_2_interval) {

            DialogModification dialogModification = new DialogModification(this, "复习间隔2");
            dialogModification.show();
            return;

        } else if (view.getId() == R.id.option_review_3_interval) {

            DialogModification dialogModification = new DialogModification(this, "复习间隔3");
            dialogModification.show();
            return;

        } else if (view.getId() == R.id.option_review_4_interval) {

            DialogModification dialogModification = new DialogModification(this, "复习间隔4");
            dialogModification.show();
            return;

        } else if (view.getId() == R.id.option_review_5_interval) {

            DialogModification dialogModification = new DialogModification(this, "复习间隔5");
            dialogModification.show();
            return;

        } else if (view.getId() == R.id.return_to_default) {

            returnDefault();
            return;

        } else if (view.getId() == R.id.confirm_modification) {

            confirmModification();
            return;

        } else if (view.getId() == R.id.exit_this_page) {

            exitAlertDialog();
            return;

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Any switch change marks the page unsaved, including changes made by setData or
        // returnDefault.
        isSaved = false;

        // Each branch copies the new state into its field and returns. A switch id not listed here
        // only clears isSaved.
        if (compoundButton.getId() == R.id.switch_word_recall_ebbinghaus) {

            wordRecollectInEbbinghaus = isChecked;

            return;

        }

        if (compoundButton.getId() == R.id.switch_select_chinese_ebbinghaus) {

            selectChineseInEbbinghaus = isChecked;

            return;

        }

        if (compoundButton.getId() == R.id.switch_select_word_ebbinghaus) {

            selectWordInEbbinghaus = isChecked;

            return;

        }

        if (compoundButton.getId() == R.id.switch_word_spell_ebbinghaus) {

            spellInEbbinghaus = isChecked;

            return;

        }

        if (compoundButton.getId() == R.id.switch_select_by_voice_ebbinghaus) {

            voiceInEbbinghaus = isChecked;

            return;

        }

        if (compoundButton.getId() == R.id.switch_word_recall_learn) {

            wordRecollectInLearning = isChecked;

            return;

        }

        if (compoundButton.getId() == R.id.switch_select_chinese_learn) {

            selectChineseInLearning = isChecked;

            return;

        }

        if (compoundButton.getId() == R.id.switch_select_word_learn) {

            selectWordInLearning = isChecked;

            return;

        }

        if (compoundButton.getId() == R.id.switch_word_spell_learn) {

            spellInLearning = isChecked;

            return;

        }

        if (compoundButton.getId() == R.id.switch_select_by_voice_learn) {

            // This is the last check, so it needs no early return.
            voiceInLearning = isChecked;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is not passed to super, so the default back handling does not close the
        // page. Leaving goes through exitAlertDialog and its unsaved-changes prompt instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exitAlertDialog();

            return false;

        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * 恢复默认本页设置选项
     */
    private void returnDefault() {

        // The defaults are four reviews at 1, 2, 3 and 4 days. The fifth interval is still set to
        // 5 but shows as cancelled, because reviewTimes is 4.
        reviewTimes = 4;

        intervalBeforeFirst = 1;
        intervalBeforeSecond = 2;
        intervalBeforeThird = 3;
        intervalBeforeFourth = 4;
        intervalBeforeFifth = 5;

        // By default, review uses only recall, and learning uses the two choice modes.
        wordRecollectInEbbinghaus = true;
        selectChineseInEbbinghaus = false;
        selectWordInEbbinghaus = false;
        spellInEbbinghaus = false;
        voiceInEbbinghaus = false;

        wordRecollectInLearning = false;
        selectChineseInLearning = true;
        selectWordInLearning = true;
        spellInLearning = false;
        voiceInLearning = false;

        // Only the fields and views change here; nothing is written until confirmModification
        // saves, which the dialog tells the user.
        setData();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("已恢复默认设置，" + "您需要点击保存修改以确认使用该设置" + "\n");
        builder.setPositiveButton("我知道了", null);
        builder.create().show();

    }

    /**
     * 退出页面弹出对话框
     */
    private void exitAlertDialog() {

        // When nothing is pending, the page closes with no prompt.
        if (isSaved) {

            finish();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您的修改尚未保存，是否确认退出？" + "\n");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finish();

                }
            });
            // With a null listener, the cancel button only dismisses the dialog and the page stays
            // open.
            builder.setNeutralButton("取消", null);
            builder.create().show();

        }

    }

    /**
     * 确认更换对话框
     */
    private void confirmModification() {

        // When there is no record for today, the user is always asked to confirm before saving.
        if (itemCleanUpRecord == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("今日的剩余任务量将会立即采用新的复习机制进行，是否确认修改？" + "\n");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    modifyDatabase();

                }
            });
            builder.setNeutralButton("取消", null);
            builder.create().show();

        } else {

            // A FINISH stage saves at once with no prompt, and any other non-null stage asks
            // first. A null stage leads to neither a save nor a dialog.
            String stage = itemCleanUpRecord.getStage();

            if (stage != null) {

                if (stage.equals(LearningProgressStageType.FINISH.toString())) {

                    modifyDatabase();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("今日的剩余任务量将会立即采用新的复习机制进行，是否确认修改？" + "\n");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            modifyDatabase();

                        }
                    });
                    builder.setNeutralButton("取消", null);
                    builder.create().show();

                }

            }

        }

    }

    /**
     * 保存修改
     */
    private void modifyDatabase() {

        // Set here, not by the save thread, so a change made while it runs is not marked saved.
        // Leaving after the toast needs no confirmation.
        isSaved = true;

        // The fields are read on this thread when it runs, so values changed after the tap but
        // before this point are included.
        new Thread(() -> {

            ContentValues values = new ContentValues();

            // The keys are the lowercase column names that LitePal maps the UserConfigTable fields
            // to.
            values.put("reviewtimes", reviewTimes);

            values.put("intervalbeforereview_1", intervalBeforeFirst);
            values.put("intervalbeforereview_2", intervalBeforeSecond);
            values.put("intervalbeforereview_3", intervalBeforeThird);
            values.put("intervalbeforereview_4", intervalBeforeFourth);
            values.put("intervalbeforereview_5", intervalBeforeFifth);

            values.put("isrecollectinreview", wordRecollectInEbbinghaus);
            values.put("isselectchineseinreview", selectChineseInEbbinghaus);
            values.put("isselectwordinreview", selectWordInEbbinghaus);
            values.put("isspellinreview", spellInEbbinghaus);
            values.put("isselectbyvoiceinreview", voiceInEbbinghaus);

            values.put("isrecollectinlearn", wordRecollectInLearning);
            values.put("isselectchineseinlearn", selectChineseInLearning);
            values.put("isselectwordinlearn", selectWordInLearning);
            values.put("isspellinlearn", spellInLearning);
            values.put("isselectbyvoiceinlearn", voiceInLearning);

            // With no condition given, updateAll writes these values to every UserConfigTable row.
            LitePal.updateAll(UserConfigTable.class, values);

            // Every BatchTable row is removed on each save, whatever today's stage is.
            LitePal.deleteAll(BatchTable.class);

            // This uses the record cached by getData, with the stage set below, rather than
            // reading it again.
            if (itemCleanUpRecord != null) {

                String stage = itemCleanUpRecord.getStage();

                if (stage != null) {

                    Log.d("TAG", "modifyDatabase: stage != null");

                    // The non-short-circuit | evaluates all three equals calls and gives the same
                    // result as ||. Only the STUDY, SUMMARY and FINISH stages rebuild the task
                    // list.
                    if (stage.equals(LearningProgressStageType.STUDY.toString())
                            | stage.equals(LearningProgressStageType.SUMMARY.toString())
                            | stage.equals(LearningProgressStageType.FINISH.toString())) {

                        Log.d("TAG", "modifyDatabase: stage == STUDY");

                        // Today's task list is emptied first, so the refill below never adds to
                        // old entries.
                        LitePal.deleteAll(TodayTaskTable.class);

                        int target = LitePal.findFirst(UserConfigTable.class).getDailyNum();
                        // This counts the LearningDataTable rows whose learndate is today, meaning
                        // the words already learned today.
                        int hasLearned = LitePal.where("learndate = ?", LocalDate.now().toString()).count(LearningDataTable.class);

                        // For example, with a daily number of 20 and 12 learned, the limit becomes
                        // 8 words. When the learned count has reached the target, the task table
                        // stays empty and the stage is left unchanged.
                        if (hasLearned < target) {

                            // Only wordid is loaded: unlearned words whose level contains the
                            // configured target text, matched by LIKE with wildcards on both
                            // sides. There are at most the remaining number of them.
                            List<WordTable> itemList = LitePal
                                    .select("wordid")
                                    .where("islearned = ? and level like ?", "0", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%")
                                    .limit(target - hasLearned)
                                    .find(WordTable.class);

                            Log.d("TAG", "modifyDatabase: itemList.size() = " + itemList.size());

                            for (WordTable item : itemList) {

                                TodayTaskTable todayTaskTable = new TodayTaskTable();
                                todayTaskTable.setWordId(item.getWordId());

                                // Each word gets its own TodayTaskTable row. When fewer words
                                // match than the limit, the list is simply shorter.
                                todayTaskTable.save();

                            }

                            ContentValues stageValues = new ContentValues();
                            // The stage is set back to STUDY because the task list has been
                            // rebuilt, even if the day was in SUMMARY or FINISH.
                            stageValues.put("stage", LearningProgressStageType.STUDY.toString());
                            LitePal.updateAll(CleanUpRecordTable.class, stageValues, "date = ?", LocalDate.now().toString());
                            // The cached record is updated too, so a later save on this page sees
                            // STUDY without reading the database again.
                            itemCleanUpRecord.setStage(LearningProgressStageType.STUDY.toString());

                        }

                    }

                }

            }

            // Message 1 is sent whichever branch ran above, so the toast appears after every
            // completed save.
            handler.sendEmptyMessage(1);

        }).start();

    }

}
