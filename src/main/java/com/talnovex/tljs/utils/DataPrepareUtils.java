/*
 * Prepares local storage at startup. initDatabase initializes LitePal, creates the database and
 * seeds one default user-config row, but only when that table is empty. importExternalDatabase
 * passes control to two helpers: one loads an external dictionary database and the other
 * initializes an older database.
 */
package com.talnovex.tljs.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.helpers.OldDataBaseHelper;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.module.learning.helper.LearningTargetType;

import org.litepal.LitePal;

public class DataPrepareUtils {

    /**
     * 初始化数据库，包括默认的用户配置
     * @param context 上下文
     */
    public static void initDatabase(Context context) {
        Log.d("TAG", "LitePal.initialize(context)");
        //初始化LitePal
        LitePal.initialize(context);
        //创建数据库
        LitePal.getDatabase();
        //如果UserConfigTable为空，才创建默认配置
        if (LitePal.count(UserConfigTable.class) == 0) {
            UserConfigTable mUserConfig = new UserConfigTable();

            // First-run defaults are target K, 50 words a day and 4 review rounds, with the five
            // interval fields set to 1 through 5.
            mUserConfig.setTarget(LearningTargetType.K.toString());
            mUserConfig.setDailyNum(50);
            mUserConfig.setReviewTimes(4);
            mUserConfig.setIntervalBeforeReview_1(1);
            mUserConfig.setIntervalBeforeReview_2(2);
            mUserConfig.setIntervalBeforeReview_3(3);
            mUserConfig.setIntervalBeforeReview_4(4);
            mUserConfig.setIntervalBeforeReview_5(5);

            // Review starts with the recollect and choose-Chinese styles, while learning starts
            // with choose-Chinese and choose-word. Spelling and voice selection are off in both.
            mUserConfig.setRecollectInReview(true);
            mUserConfig.setSelectChineseInReview(true);
            mUserConfig.setSelectWordInReview(false);
            mUserConfig.setSpellInReview(false);
            mUserConfig.setSelectByVoiceInReview(false);

            mUserConfig.setRecollectInLearn(false);
            mUserConfig.setSelectChineseInLearn(true);
            mUserConfig.setSelectWordInLearn(true);
            mUserConfig.setSpellInLearn(false);
            mUserConfig.setSelectByVoiceInLearn(false);

            mUserConfig.setAutoSound(true);
            mUserConfig.setAutoPronounce(true);
            mUserConfig.setAutoVibrate(true);
            // Masking uiMode keeps only the night bits, so the seeded night-mode setting copies
            // the system theme at first launch. Later theme changes are not written back to this
            // row.
            int nightModeFlag = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            if (nightModeFlag == Configuration.UI_MODE_NIGHT_YES){
                //夜间模式设置
                mUserConfig.setNightMode(true);
            } else{
                //日间模式设置
                mUserConfig.setNightMode(false);
            }

            // Because the save happens only inside the empty-table check, later launches never
            // overwrite a user's edits to this row.
            mUserConfig.save();
        }
    }

    /**
     * 导入外部词典数据库，并初始化旧版数据库
     */
    public static void importExternalDatabase(Context context) {
        Log.d("TAG", "getExternalDataBase");
        // The external dictionary import runs before the old-database helper is initialized.
        InternalDBHelper.getExternalDataBase(context);
        Log.d("TAG", "OldDataBaseHelper.init(context)");
        OldDataBaseHelper.init(context);
    }
}
