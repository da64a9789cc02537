/*
 * Keeps a vocabulary app's local LitePal tables in step through a study day, from seeding the
 * word, obscure-word and phrase tables to recording each answer. A day's flow is driven by the
 * stage string kept per date in CleanUpRecordTable. initTableInNewDate clears TodayTaskTable,
 * BatchTable and SummaryTable, and updateStage sets the stage. The getWordIdList… methods pick
 * word ids, the write…ToBatchTable methods turn them into one BatchTable row per word and question
 * type, and learningCorrectnessRecord consumes those rows while updating LearningDataTable,
 * WordTable and SummaryTable. The remaining methods serve flags, user settings, distractor lookup
 * and the customized-practice lists.
 */
package com.talnovex.tljs.database.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.talnovex.tljs.database.tables.BatchTable;
import com.talnovex.tljs.database.tables.CleanUpRecordTable;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.ObscureTable;
import com.talnovex.tljs.database.tables.PhraseTable;
import com.talnovex.tljs.database.tables.SummaryTable;
import com.talnovex.tljs.database.tables.TodayTaskTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;
import com.talnovex.tljs.module.main.review.NewAdapter;
import com.talnovex.tljs.module.main.review.ReviewFragmentNew;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.litepal.LitePal;

/**
 * Stateless helper: every method is static and shares state only through the database tables, so
 * results depend on what earlier calls have written.
 */
public class InternalDBHelper {
    /**
     * Seeds the local tables from ExternalDBReader. Words are loaded only when WordTable is empty,
     * so existing rows and their learned, simple and collect flags survive a restart. The
     * obscure-word and phrase tables are instead wiped and fully reloaded whenever their row
     * counts fall below the fixed thresholds.
     */
    public static void getExternalDataBase(Context context) {
        ExternalDBReader dbReader = new ExternalDBReader(context);
        if (LitePal.count(WordTable.class) != 0) {
            Log.d("TAG", "getExternalDataBase: 有之前的学习数据");
        }
        // The count is taken again after the check above; the two tests are exclusive, so exactly
        // one branch runs.
        if (LitePal.count(WordTable.class) == 0) {
            LitePal.saveAll(dbReader.getWord());
            Log.d("TAG", "无之前的学习数据");
        }
        // deleteAll comes before saveAll so that a partly filled table is replaced, not appended
        // to, which would leave duplicates.
        if (LitePal.count(ObscureTable.class) < 1090) {
            LitePal.deleteAll(ObscureTable.class);
            LitePal.saveAll(dbReader.getObscure());
        }
        if (LitePal.count(PhraseTable.class) < 1960) {
            LitePal.deleteAll(PhraseTable.class);
            LitePal.saveAll(dbReader.getPhrase());
        }
    }


    //获取userconfig表中参数
    public static Object getUserConfig(String parameter) {
        // Only the requested column is loaded, but the whole first UserConfigTable object is
        // returned, not the column value; callers read the field themselves. Returns null when the
        // table has no rows.
        List<UserConfigTable> userConfigList = LitePal.select(parameter).find(UserConfigTable.class);
        if (userConfigList.size() != 0) {
            UserConfigTable userConfig = userConfigList.get(0);
            return userConfig;
        }
        return null;
    }

    //保存用户名、userId、token、是否去广告
    public static void saveUserName(String nameStr, int isRemoveAdInt, String userId, String token) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userName", nameStr);
        // An int flag from the caller is stored as a boolean: only 1 gives true, any other value
        // (0, 2, -1) gives false.
        contentValues.put("isRemoveAd", isRemoveAdInt == 1 ? true : false);
        contentValues.put("userId", userId);
        contentValues.put("token", token);
        // No where clause, so every UserConfigTable row gets these four values.
        LitePal.updateAll(UserConfigTable.class, contentValues);
    }

    //用户登出
    public static void logout() {
        // Clears name, id and token on the first config row only, keeping its other settings; with
        // no config row nothing happens.
        UserConfigTable userConfigTable = LitePal.findFirst(UserConfigTable.class);
        Log.d("TAG", "logout: " + userConfigTable);
        if (userConfigTable != null) {
            userConfigTable.setUserName("");
            userConfigTable.setUserId("");
            userConfigTable.setToken("");
            userConfigTable.update(userConfigTable.getId());
        }
    }

    //查询是否已被标记为简单词
    public static Boolean ifClassifiedAsSimple(String wordId) {
        // Looks up the first WordTable row with this wordId and reads its simple flag; an unknown
        // wordId gives null from findFirst, so the id must exist.
        WordTable wordTable = LitePal.where("wordid = ?", wordId).findFirst(WordTable.class);
        if (wordTable.getSimple() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Marks a word as simple in WordTable and, if it has learning data, in LearningDataTable too,
     * then drops it from SummaryTable so the current summary round no longer asks it.
     */
    public static void classifiedAsSimple(String wordId) {
        //基础表中进行标注
        WordTable wordTable = new WordTable();
        wordTable.setSimple(1);
        wordTable.updateAll("wordid = ?", wordId);
        //学习数据表中进行标注
        if (LitePal.isExist(LearningDataTable.class, "wordid = ?", wordId)) {
            LearningDataTable learningDataTable = new LearningDataTable();
            learningDataTable.setSimple(1);
            learningDataTable.updateAll("wordid = ?", wordId);
        }
        //小结表中删除对应id的行
        if (LitePal.isExist(SummaryTable.class, "wordid = ?", wordId)) {
            LitePal.deleteAll(SummaryTable.class, "wordid = ?", wordId);
        }
    }

    /**
     * Marks the word learned and, if it has no learning data yet, creates a row flagged simple so
     * it is counted as learned today without being asked.
     */
    public static void exitAfterClassifiedAsSimple(String wordId) {
        //基础表中进行标注
        WordTable wordTable = new WordTable();
        wordTable.setIsLearned(1);
        wordTable.updateAll("wordid = ?", wordId);
        //学习数据表中进行标注
        if (!LitePal.isExist(LearningDataTable.class, "wordid = ?", wordId)) {
            LearningDataTable learningDataTable = new LearningDataTable();
            learningDataTable.setWordId(wordId);
            learningDataTable.setSimple(1);
            learningDataTable.setLearnDate("" + LocalDate.now());
            // The list number follows the rule in learningCorrectnessRecord: the last row learned
            // before today plus one, or 1 when there is none, so words first learned today share
            // one list number. Example: the last earlier row has list 7, so the new row gets 8.
            if (LitePal.where("learndate < ?", "" + LocalDate.now()).findLast(LearningDataTable.class) != null) {
                learningDataTable.setList(LitePal.where("learndate < ?", "" + LocalDate.now()).findLast(LearningDataTable.class).getList() + 1);
            } else {
                learningDataTable.setList(1);
            }
            learningDataTable.save();
        }
    }

    /**
     * Resets the simple flag in WordTable through ContentValues, naming the column "issimple"
     * directly; LearningDataTable is not touched here.
     */
    public static void extractFromSimple(String wordId) {
        //基础表中进行标注
        ContentValues values = new ContentValues();
        values.put("issimple", 0);
        LitePal.updateAll(WordTable.class, values, "wordid = ?", wordId);
    }

    /**
     * Works by spelling, not id: every WordTable row with this word text is flagged, and each
     * matching wordId that has learning data gets collect = 1 in LearningDataTable.
     */
    public static void collect(String word) {
        //基础表中进行标注
        ContentValues values = new ContentValues();
        values.put("iscollect", 1);
        LitePal.updateAll(WordTable.class, values, "word = ?", word);
        //学习数据表中进行标注
        for (WordTable wordTable : LitePal.where("word = ?", word).find(WordTable.class)) {
            if (LitePal.isExist(LearningDataTable.class, "wordid = ?", wordTable.getWordId())) {
                Log.d("TAG", "(InternalDBHelper)cancelCollect：取消收藏，修改学习数据表");
                values.clear();
                values.put("collect", 1);
                LitePal.updateAll(LearningDataTable.class, values, "wordid = ?", wordTable.getWordId());
            }
        }
    }

    /**
     * Mirror of collect: clears iscollect on every WordTable row with this spelling and collect on
     * their LearningDataTable rows.
     */
    public static void cancelCollect(String word) {
        Log.d("TAG", "(InternalDBHelper)cancelCollect：取消收藏，修改基础表");
        //基础表中取消标注
        ContentValues values = new ContentValues();
        values.put("iscollect", 0);
        LitePal.updateAll(WordTable.class, values, "word = ?", word);
        //学习数据表中取消标注
        for (WordTable wordTable : LitePal.where("word = ?", word).find(WordTable.class)) {
            if (LitePal.isExist(LearningDataTable.class, "wordid = ?", wordTable.getWordId())) {
                Log.d("TAG", "(InternalDBHelper)cancelCollect：取消收藏，修改学习数据表");
                values.clear();
                values.put("collect", 0);
                LitePal.updateAll(LearningDataTable.class, values, "wordid = ?", wordTable.getWordId());

            }
        }
    }

    /**
     * Same lookup as ifClassifiedAsSimple; the wordId must exist or findFirst gives null.
     */
    public static Boolean querySimpleById(String wordId) {
        WordTable wordTable = LitePal.where("wordid = ?", wordId).findFirst(WordTable.class);
        if (wordTable.getSimple() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the collect flag of the first WordTable row with this wordId; 1 gives true, anything
     * else false.
     */
    public static Boolean queryCollectById(String wordId) {
        WordTable wordTable = LitePal.where("wordid = ?", wordId).findFirst(WordTable.class);
        if (wordTable.getIsCollect() == 1) {
            return true;
        } else {
            return false;
        }
    }

    //返回值为字符串，可以用于判断今日状态
    public static String getLearningProgressStage() {
        //判断今日记录是否已存在，存在取值，不存在返回null
        if (LitePal.where("date = ?", LocalDate.now().toString()).count(CleanUpRecordTable.class) == 0) {
            return null;
        } else {
            // Returns null when today has no CleanUpRecordTable row; otherwise today's stage,
            // which is "" after initTableInNewDate and stays so until updateStage writes a stage
            // name. Dates are stored as LocalDate.toString(), ISO yyyy-MM-dd.
            String real = LitePal.select("stage").where("date = ?", LocalDate.now().toString()).find(CleanUpRecordTable.class).get(0).getStage();
            return real;
        }
    }

    //用于不进入下一阶段、只是清空表为空
    public static void initTableInNewDate() {
        // Empties the three per-day working tables, then makes sure today's record exists with an
        // empty stage, updating it if present and inserting it if not, so only one row per date is
        // kept.
        LitePal.deleteAll(TodayTaskTable.class);
        LitePal.deleteAll(BatchTable.class);
        LitePal.deleteAll(SummaryTable.class);
        Log.d("TAG", "（InternalDBHelper）initTableInNewDate：TodayTaskTable、BatchTable、SummaryTable已经清空");
        if (LitePal.isExist(CleanUpRecordTable.class, "date = ?", LocalDate.now().toString())) {
            ContentValues values = new ContentValues();
            values.put("stage", "");
            LitePal.updateAll(CleanUpRecordTable.class, values, "date = ?", LocalDate.now().toString());
        } else {
            CleanUpRecordTable cleanUpRecordTable = new CleanUpRecordTable();
            cleanUpRecordTable.setStage("");
            cleanUpRecordTable.setDate("" + LocalDate.now());
            cleanUpRecordTable.save();
        }
        Log.d("TAG", "（InternalDBHelper）initTableInNewDate：今日清空记录已写入CleanUpRecordTable");
    }

    /**
     * Upsert of the stage for a given date string; the date should use the same
     * LocalDate.toString() format as the other writers or the lookup by date will not match.
     */
    public static void updateStage(String date, String stage) {
        if (LitePal.isExist(CleanUpRecordTable.class, "date = ?", date)) {
            ContentValues values = new ContentValues();
            values.put("stage", stage);
            LitePal.updateAll(CleanUpRecordTable.class, values, "date = ?", date);
        } else {
            CleanUpRecordTable cleanUpRecordTable = new CleanUpRecordTable();
            cleanUpRecordTable.setStage(stage);
            cleanUpRecordTable.setDate(date);
            cleanUpRecordTable.save();
        }
    }

    /*
     * 从最高的复习次数往下遍历，查找已到复习间隔天数的单词，
     * 取第一个有结果的复习次数中list最小的那批单词的wordId
     */
    public static List<String> getWordIdListInEbbinghausStage(String[] dates, int[] days, int lastInterval) {
        // Stays empty and is returned empty when no review round has due words.
        List<String> wordIdList = new ArrayList<>();
        for (int i = 1; i <= lastInterval; i++) {
            // The index k = lastInterval - i runs from lastInterval-1 down to 0, so words with the
            // most reviews are checked first. A word is due for review k+1 when reviewtimes = k,
            // its dates[k] column is on or before today minus days[k], and it is not simple.
            // dates[k] is joined into the SQL as a column name, so callers must pass column names.
            // The ISO date strings compare as text in date order. Example: days[2] = 4 and today
            // 2024-05-10 gives dates[2] <= '2024-05-06'.
            List<LearningDataTable> learningDataTableList = LitePal.select("wordid", "list")
                    .where("reviewtimes = ? and " + dates[lastInterval - i] + " <= ? and simple = ?", "" + (lastInterval - i), "" + LocalDate.now().plusDays(-days[lastInterval - i]), "0")
                    .order("list asc")
                    .find(LearningDataTable.class);
            Log.d("TAG", "（InternalDBHelper）已查到：应进行第: " + (lastInterval - i + 1) + " 次复习的单词有" + learningDataTableList.size() + "个");
            if (learningDataTableList.size() <= 0) {
                continue;
            }
            // Rows are sorted by list ascending, so row 0 holds the smallest list; only words of
            // that one list are returned, and the loop stops at the first round that has any due
            // word.
            int list = learningDataTableList.get(0).getList();
            Log.d("TAG", "（InternalDBHelper）所有符合条件的单词中，所属的list最小为" + list + "，因此本批次复习list" + list + "的单词");
            for (LearningDataTable table : learningDataTableList) {
                if (table.getList() == list) {
                    wordIdList.add(table.getWordId());
                }
            }
            Log.d("TAG", "（InternalDBHelper）该list所包含的单词有" + wordIdList.size() + "个");
            break;
        }
        return wordIdList;
    }

    /**
     * Question types come from the review switches of the last UserConfigTable row; with none
     * enabled, nothing is written.
     */
    public static void writeEbbinghausToBatchTable(List<String> wordIdList) {
        Log.d("TAG", "（InternalDBHelper）开始将查询到的wordId写入批次表");
        List<BatchTable> batchTableList = new ArrayList<>();
        List<LearningActivityFragmentType> typeList = new ArrayList<>();
        if (LitePal.findLast(UserConfigTable.class).getRecollectInReview()) {
            typeList.add(LearningActivityFragmentType.RECOLLECT);
        }
        if (LitePal.findLast(UserConfigTable.class).getSelectChineseInReview()) {
            typeList.add(LearningActivityFragmentType.SELECT_CHINESE);
        }
        if (LitePal.findLast(UserConfigTable.class).getSelectWordInReview()) {
            typeList.add(LearningActivityFragmentType.SELECT_WORD);
        }
        if (LitePal.findLast(UserConfigTable.class).getSpellInReview()) {
            typeList.add(LearningActivityFragmentType.SPELL);
        }
        if (LitePal.findLast(UserConfigTable.class).getSelectByVoiceInReview()) {
            typeList.add(LearningActivityFragmentType.VOICE);
        }

        //每种题型与每个单词组合成一行，打乱后随机写入批次表
        for (LearningActivityFragmentType type : typeList) {
            // Builds the cross product of types and words. Example: 3 words and 2 types give 6
            // rows, each to be answered and removed once by learningCorrectnessRecord.
            for (String item : wordIdList) {
                BatchTable batchTable = new BatchTable();
                batchTable.setWordId(item);
                batchTable.setType(type.toString());
                batchTableList.add(batchTable);
            }
        }
        Log.d("TAG", "（InternalDBHelper）一共写入" + batchTableList.size() + "条数据至批次表");
        // The list is shuffled and then saved in random order: each step saves a random remaining
        // element and removes it, so row ids in BatchTable follow a random order of questions.
        Collections.shuffle(batchTableList);
        for (int x = batchTableList.size(); x > 0; x--) {
            int index = new Random().nextInt(x);
            batchTableList.get(index).save();
            batchTableList.remove(index);
        }
    }

    /**
     * Returns null when today's study is already done or no unlearned word is left for the target
     * level; otherwise returns the next small batch of word ids.
     */
    public static List<String> getWordIdListInStudyStage(int studyNumber) {
        List<String> wordIdList = new ArrayList<>();
        Log.d("TAG", "getWordIdListInStudyStage: LitePal.count(TodayTaskTable.class) = " + LitePal.count(TodayTaskTable.class));
        // TodayTaskTable empty means either a new day or today's task is used up. A
        // LearningDataTable row with today's learndate tells these apart, since it only exists
        // once a word was studied today.
        if (LitePal.count(TodayTaskTable.class) == 0) {
            if (LitePal.isExist(LearningDataTable.class, "learndate = ?", "" + LocalDate.now())) {
                Log.d("TAG", "（InternalDBHelper：getWordIdListInStudyStage）今日任务已经学完了");
                return null;
            }

            // Fills today's queue with up to studyNumber unlearned words whose level contains the
            // configured target (LIKE '%target%'), in the order the query returns them.
            List<WordTable> itemsList = LitePal
                    .select("wordid")
                    .where("islearned = ? and level like ?", "0", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%")
                    .limit(studyNumber).find(WordTable.class);
            Log.d("TAG", "（InternalDBHelper：getWordIdListInStudyStage）itemsList.size() = " + itemsList.size());
            if (itemsList.size() == 0) {
                Log.d("TAG", "（InternalDBHelper：getWordIdListInStudyStage）所有单词都已经学完了");
                return null;
            }
            Log.d("TAG", "（InternalDBHelper：getWordIdListInStudyStage）将" + itemsList.size() + "条数据写入今日表");
            for (WordTable content : itemsList) {
                TodayTaskTable table = new TodayTaskTable();
                table.setWordId(content.getWordId());
                table.save();
            }
        }
        // Batches are taken from the front of the queue: more than 8 queued ids give a random
        // batch of 2 to 8 (nextInt(7) is 0..6, plus 2); 8 or fewer are all taken at once. Example:
        // 20 queued and m = 5 leave 15 for the next call.
        int sum = LitePal.count(TodayTaskTable.class);
        if (sum > 8) {
            //随机选择一个数，范围是2至8
            int m = new Random().nextInt(7) + 2;
            for (int i = 0; i < m; i++) {
                String results = LitePal.findFirst(TodayTaskTable.class).getWordId();
                wordIdList.add(results);
                // Deletes by wordid, so every queued row with that id goes, and the next findFirst
                // returns a different word.
                LitePal.deleteAll(TodayTaskTable.class, "wordid = ?", results);
            }
            Log.d("TAG", "（InternalDBHelper：getWordIdListInStudyStage）选择一个随机数：" + m + "，将上述随机条数据写入wordIdList，并删除今日表中对应行");
        } else {
            for (int i = 0; i < sum; i++) {
                String results = LitePal.findFirst(TodayTaskTable.class).getWordId();
                wordIdList.add(results);
                LitePal.deleteAll(TodayTaskTable.class, "wordid = ?", results);
            }
            Log.d("TAG", "（InternalDBHelper：getWordIdListInStudyStage）今日表所剩不多，将剩下" + sum + "条数据写入wordIdList，并删除今日表中对应行");
        }
        return wordIdList;
    }

    /**
     * At least one learn-stage question type must be enabled in the last UserConfigTable row,
     * since typeList.get(0) throws on an empty list.
     */
    public static void writeStudyToBatchTable(List<String> wordIdList) {
        List<BatchTable> batchTableList = new ArrayList<>();
        List<LearningActivityFragmentType> typeList = new ArrayList<>();
        if (LitePal.findLast(UserConfigTable.class).getRecollectInLearn()) {
            typeList.add(LearningActivityFragmentType.RECOLLECT);
        }
        if (LitePal.findLast(UserConfigTable.class).getSelectChineseInLearn()) {
            typeList.add(LearningActivityFragmentType.SELECT_CHINESE);
        }
        if (LitePal.findLast(UserConfigTable.class).getSelectWordInLearn()) {
            typeList.add(LearningActivityFragmentType.SELECT_WORD);
        }
        if (LitePal.findLast(UserConfigTable.class).getSpellInLearn()) {
            typeList.add(LearningActivityFragmentType.SPELL);
        }
        if (LitePal.findLast(UserConfigTable.class).getSelectByVoiceInLearn()) {
            typeList.add(LearningActivityFragmentType.VOICE);
        }
        // The first enabled type is saved in word order, so every word is first met in that form
        // before the mixed questions.
        for (String wordId : wordIdList) {
            BatchTable batchTable = new BatchTable();
            batchTable.setWordId(wordId);
            batchTable.setType(typeList.get(0).toString());
            batchTable.save();
        }
        // Removing the first type leaves only the others for the shuffled part; example: 4 words
        // and 3 types give 4 ordered rows and then 8 in random order.
        typeList.remove(0);
        Log.d("TAG", "（InternalDBHelper：writeStudyToBatchTable）将第一种学习形式，按顺序写入批次表");
        if (typeList.size() > 0) {
            for (LearningActivityFragmentType type : typeList) {
                for (String item : wordIdList) {
                    BatchTable batchTable = new BatchTable();
                    batchTable.setWordId(item);
                    batchTable.setType(type.toString());
                    batchTableList.add(batchTable);
                }
            }
            Collections.shuffle(batchTableList);
            // Same random save order as in writeEbbinghausToBatchTable: pick a random remaining
            // element, save it, remove it.
            for (int x = batchTableList.size(); x > 0; x--) {
                int index = new Random().nextInt(x);
                batchTableList.get(index).save();
                batchTableList.remove(index);
            }
            Log.d("TAG", "（InternalDBHelper：writeStudyToBatchTable）将剩下的学习形式，随机写入批次表");
        }
    }

    /**
     * Returns null for an empty SummaryTable instead of an empty list, so callers can tell that no
     * summary round is needed.
     */
    public static List<String> getWordIdListInSummaryStage() {
        List<String> wordIdList = new ArrayList<>();
        if (LitePal.count(SummaryTable.class) == 0) {
            Log.d("TAG", "（InternalDBHelper：getWordIdListInSummaryStage）小结表为空");
            return null;
        } else {
            for (SummaryTable content : LitePal.findAll(SummaryTable.class)) {
                wordIdList.add(content.getWordId());
            }
            Log.d("TAG", "（InternalDBHelper：getWordIdListInSummaryStage）小结表不为空，将所有数据写入wordIdList");
            return wordIdList;
        }
    }

    /**
     * Deletes every BatchTable row with this wordId and type, so duplicate rows for the same pair
     * are all removed.
     */
    public static void deleteRowInTable(String wordId, String type) {
        LitePal.deleteAll(BatchTable.class, "wordid = ? and type = ?", "" + wordId, "" + type);
    }

    /**
     * Only three parameter names are handled; any other name is ignored. object must be a Boolean
     * or the cast throws ClassCastException.
     */
    public static void setUserConfig(String parameter, Object object) {
        // For "isautosound", isautosound is first set to 1 on all rows through ContentValues, and
        // then the first row gets the passed value through its setter and save.
        if ("isautosound".equals(parameter)) {
            ContentValues values = new ContentValues();
            values.put("isautosound", 1);
            LitePal.updateAll(UserConfigTable.class, values);
            UserConfigTable userConfigTable = LitePal.select(parameter).find(UserConfigTable.class).get(0);
            userConfigTable.setAutoSound((Boolean) object);
            userConfigTable.save();
        }
        if ("isautopronounce".equals(parameter)) {
            UserConfigTable userConfigTable = LitePal.select(parameter).find(UserConfigTable.class).get(0);
            userConfigTable.setAutoPronounce((Boolean) object);
            userConfigTable.save();
        }
        if ("isautovibrate".equals(parameter)) {
            UserConfigTable userConfigTable = LitePal.select(parameter).find(UserConfigTable.class).get(0);
            userConfigTable.setAutoVibrate((Boolean) object);
            userConfigTable.save();
        }
    }

    public static void learningCorrectnessRecord(Boolean isCorrect, String wordId, String type) {
        long startTime = System.currentTimeMillis();
        // Removing the answered question first matters: the later checks of whether BatchTable
        // still holds the word decide if the word has finished all its question types.
        if (LitePal.isExist(BatchTable.class, "wordid = ? and type = ?", wordId, type)) {
            Log.d("TAG", "（InternalDBHelper：learningCorrectnessRecord）删除批次表该行");
            deleteRowInTable(wordId, type);
        }
        //今日进度
        String stage = getLearningProgressStage();
        // Outside a named stage (no record today, or an empty or unknown stage) only the batch row
        // is removed and nothing is recorded.
        if (stage == null) {
            return;
        }

        //复习阶段：修改单词的正确性记录，时间记录
        if (stage.equals(LearningProgressStageType.EBBINGHAUS_REVIEW.toString())) {

            //设置变量
            String[] dateArr = new String[]{"reviewdate1", "reviewdate2", "reviewdate3", "reviewdate4", "reviewdate5"};
            // Both arrays are indexed by reviewTimes, the number of reviews already done, so this
            // round is review reviewTimes+1; reviewTimes must be 0..4 to fit the five columns.
            String[] wrongArr = new String[]{"reviewwrong1", "reviewwrong2", "reviewwrong3", "reviewwrong4", "reviewwrong5"};
            // The word must already have a LearningDataTable row in the review stage, or findFirst
            // gives null.
            int reviewTimes = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewTimes();
            Log.d("TAG", "（InternalDBHelper：learningCorrectnessRecord）当前正在进行第" + (reviewTimes + 1) + "次复习");

            if (!isCorrect) {
                Log.d("TAG", "（InternalDBHelper：learningCorrectnessRecord）艾宾浩斯阶段回答错误");
                //查询原始的错误次数
                int originWrong;
                // Reads the wrong count matching wrongArr[reviewTimes]; reviewTimes of 4 or more
                // falls to reviewWrong5.
                if (reviewTimes == 0) originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong1();
                else if (reviewTimes == 1) originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong2();
                else if (reviewTimes == 2) originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong3();
                else if (reviewTimes == 3) originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong4();
                else originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong5();

                //数值自增，写入数据库
                ContentValues values = new ContentValues();
                // Example: reviewTimes 1 and a wrong answer raise reviewwrong2 from 2 to 3; a word
                // with repeated wrong answers across types counts each one.
                values.put(wrongArr[reviewTimes], "" + (originWrong + 1));
                LitePal.updateAll(LearningDataTable.class, values, "wordid = ?", wordId);
                Log.d("TAG", "（InternalDBHelper：learningCorrectnessRecord）写入学习数据表");

                //小结表中没有该词时写入
                if (!LitePal.isExist(SummaryTable.class, "wordid = ?", wordId)) {
                    Log.d("TAG", "（InternalDBHelper：learningCorrectnessRecord）写入小结表");
                    SummaryTable summaryTable = new SummaryTable();
                    summaryTable.setWordId(wordId);
                    summaryTable.save();
                }
            }

            //无论回答正确或错误，批次表中已无该词时，写入复习日期与复习次数
            if (!LitePal.isExist(BatchTable.class, "wordid = ?", wordId)) {
                // Runs once the word's last question type is answered. Example: reviewTimes 1
                // writes today into reviewdate2 and sets reviewtimes to 2, so the Ebbinghaus query
                // next looks at it for review 3.
                ContentValues values = new ContentValues();
                values.put(dateArr[reviewTimes], "" + LocalDate.now());
                values.put("reviewtimes", reviewTimes + 1);
                LitePal.updateAll(LearningDataTable.class, values, "wordid = ?", wordId);
                Log.d("TAG", "（InternalDBHelper：learningCorrectnessRecord）该词" + wordId + "已经复习第" + reviewTimes + "次，应写入时间、进度至LearningDataTable");
            }
        }

        //学习阶段
        if (stage.equals(LearningProgressStageType.STUDY.toString())) {
            //写入学习基本数据：
            //如果学习数据表中没有则写入，创建行并记录日期
            if (!LitePal.isExist(LearningDataTable.class, "wordid = ?", wordId)) {
                // First answer for a word in the study stage creates its LearningDataTable row, so
                // later answers only update it.
                Log.d("TAG", "（InternalDBHelper：learningCorrectnessRecord）LearningDataTable不存在id，写入学习数据表、基础表");
                LearningDataTable learningDataTable = new LearningDataTable();
                //查找新学习数据的list值
                int newListValue;
                // Taking the last row learned before today gives one shared list number to all
                // words first learned today. Example: earlier rows end with list 7, so today's
                // words get 8; on the very first day they get 1.
                if (LitePal.where("learndate < ?", "" + LocalDate.now()).findLast(LearningDataTable.class) != null) {
                    newListValue = LitePal.where("learndate < ?", "" + LocalDate.now()).findLast(LearningDataTable.class).getList() + 1;
                } else {
                    newListValue = 1;
                }
                learningDataTable.setList(newListValue);
                learningDataTable.setWordId(wordId);
                learningDataTable.setLearnDate("" + LocalDate.now());
                learningDataTable.setReviewTimes(0);
                // The simple flag is copied from WordTable so a word marked simple before it was
                // learned is left out of later reviews (they filter on simple).
                if (LitePal.where("wordid = ?", wordId).findFirst(WordTable.class).getSimple() == 1) {
                    learningDataTable.setSimple(1);
                }
                learningDataTable.save();
                //基础表中，为当前单词标记“已学习”
                ContentValues values = new ContentValues();
                values.put("islearned", 1);
                LitePal.updateAll(WordTable.class, values, "wordid = ?", wordId);
            }

            //获取原始错误次数
            if (!isCorrect) {
                // The row was created above if missing, so the existence check mostly guards an
                // unusual state; a missing row leaves the count starting from 0.
                int originWrong = 0;
                if (LitePal.isExist(LearningDataTable.class, "wordid = ?", wordId)) {
                    originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getLearnWrong();
                }
                //数值自增，写入数据库
                ContentValues values = new ContentValues();
                values.put("learnwrong", "" + (originWrong + 1));
                LitePal.updateAll(LearningDataTable.class, values, "wordid = ?", wordId);
                Log.d("TAG", "（InternalDBHelper：learningCorrectnessRecord）错误次数已更新");
                //如果小结表为空就写入，不为空就跳过
                if (!LitePal.isExist(SummaryTable.class, "wordid = ?", wordId)) {
                    Log.d("TAG", "（InternalDBHelper：：learningCorrectnessRecord）写入小结表");
                    SummaryTable summaryTable = new SummaryTable();
                    summaryTable.setWordId(wordId);
                    summaryTable.save();
                }
            }
        }

        //小结阶段
        if (stage.equals(LearningProgressStageType.SUMMARY.toString())) {
            // Summary answers count against the round just finished. wrongArr starts with
            // learnwrong, so reviewTimes 0 raises learnwrong, 1 raises reviewwrong1, up to 5 for
            // reviewwrong5; a reviewTimes above 5 would not fit wrongArr.
            if (!isCorrect) {
                //获取原始错误次数
                String[] wrongArr = new String[]{"learnwrong", "reviewwrong1", "reviewwrong2", "reviewwrong3", "reviewwrong4", "reviewwrong5"};
                // Unlike the review branch, reviewTimes is not raised here, since the summary does
                // not count as a review.
                int reviewTimes = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewTimes();
                int originWrong;
                if (reviewTimes == 0) originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getLearnWrong();
                else if (reviewTimes == 1) originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong1();
                else if (reviewTimes == 2) originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong2();
                else if (reviewTimes == 3) originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong3();
                else if (reviewTimes == 4) originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong4();
                else originWrong = LitePal.where("wordid = ?", wordId).findFirst(LearningDataTable.class).getReviewWrong5();

                ContentValues values = new ContentValues();
                values.put(wrongArr[reviewTimes], "" + (originWrong + 1));
                LitePal.updateAll(LearningDataTable.class, values, "wordid = ?", wordId);
            }

            // When no batch row is left for the word, its summary is finished and it leaves
            // SummaryTable, which getWordIdListInSummaryStage reads.
            if (!LitePal.isExist(BatchTable.class, "wordid = ?", wordId)) {
                //删除小结表中对应单词
                Log.d("TAG", "（InternalDBHelper：：learningCorrectnessRecord）该单词已经小结完毕，应该删除小结表对应id行");
                LitePal.deleteAll(SummaryTable.class,"wordid = ?",wordId);
            }
        }
        Log.d("TAG", "（InternalDBHelper）正确性写入数据库耗时：" + (System.currentTimeMillis() - startTime));
    }

    /*
     * 按该list当前的复习次数，查找对应错误次数在minTime与maxTime之间（不含）的单词id
     */
    public static ArrayList<String> getWordIdFromWrongTimes(String list, String minTime, String maxTime) {
        // The bounds are exclusive and passed as strings. Example: ("-1", "1") finds exactly 0
        // errors, ("0", "4") finds 1 to 3 errors, and ("3", "10000") finds 4 to 9999.
        ArrayList<String> wordIdList = new ArrayList<>();
        // The list's current round is taken as the highest reviewtimes among its non-simple words,
        // and that round picks which wrong-count column is filtered.
        LearningDataTable latestData = LitePal.select("reviewtimes").where("list = ? and simple = ?", "" + list, "0").order("reviewtimes desc").findFirst(LearningDataTable.class);
        List<LearningDataTable> learningDataTableList = null;
        // Returns null, not an empty list, when the list has no non-simple word.
        if (latestData == null) {
            return null;
        }
        int reviewTimes = latestData.getReviewTimes();
        // reviewtimes 0 means the list was only learned, so learnwrong is used; 1 to 5 use
        // reviewwrong1 to reviewwrong5.
        if (reviewTimes == 0) {
            learningDataTableList = LitePal
                    .select("wordid", "list", "learnwrong")
                    .where("list = ? and learnwrong > ? and learnwrong < ? and simple != ? ", list, minTime, maxTime, "1")
                    .find(LearningDataTable.class);
        } else if (reviewTimes == 1) {
            learningDataTableList = LitePal
                    .select("wordid", "list", "learnwrong")
                    .where("list = ? and reviewwrong1 > ? and reviewwrong1 < ? and simple != ? ", list, minTime, maxTime, "1")
                    .find(LearningDataTable.class);
        } else if (reviewTimes == 2) {
            learningDataTableList = LitePal
                    .select("wordid", "list", "learnwrong")
                    .where("list = ? and reviewwrong2 > ? and reviewwrong2 < ? and simple != ? ", list, minTime, maxTime, "1")
                    .find(LearningDataTable.class);
        } else if (reviewTimes == 3) {
            learningDataTableList = LitePal
                    .select("wordid", "list", "learnwrong")
                    .where("list = ? and reviewwrong3 > ? and reviewwrong3 < ? and simple != ? ", list, minTime, maxTime, "1")
                    .find(LearningDataTable.class);
        } else if (reviewTimes == 4) {
            learningDataTableList = LitePal
                    .select("wordid")
                    .where("list = ? and reviewwrong4 > ? and reviewwrong4 < ? and simple != ? ", list, minTime, maxTime, "1")
                    .find(LearningDataTable.class);
        } else if (reviewTimes == 5) {
            learningDataTableList = LitePal
                    .select("wordid", "list", "learnwrong")
                    .where("list = ? and reviewwrong5 > ? and reviewwrong5 < ? and simple != ? ", list, minTime, maxTime, "1")
                    .find(LearningDataTable.class);
        }

        // Only wordid is read from the rows, so the differing select lists above do not change the
        // result.
        for (LearningDataTable content : learningDataTableList) {
            wordIdList.add(content.getWordId());
        }
        return wordIdList;
    }

    /**
     * Filters WordTable on its exampletranslation and example columns: exampletranslation must
     * equal level, example must lie strictly between minTime and maxTime, and issimple must not be
     * 1.
     */
    public static ArrayList<String> getPreviousWordIdFromWrongTimes(String level, String minTime, String maxTime) {
        ArrayList<String> wordIdList = new ArrayList<>();
        List<WordTable> wordTableList = LitePal
                .select("wordid")
                .where("exampletranslation = ? and example > ? and example < ? and issimple != ? ", level, minTime, maxTime, "1")
                .find(WordTable.class);
        for (WordTable content : wordTableList) {
            wordIdList.add(content.getWordId());
        }
        return wordIdList;
    }

    /**
     * Returns ids of collected words (collect = 1) in one list, in query order; an empty list when
     * none match.
     */
    public static ArrayList<String> getWordIdFromSelect(String list) {
        ArrayList<String> wordIdList = new ArrayList<>();
        List<LearningDataTable> learningDataTableList = LitePal
                .select("wordid")
                .where("collect = ? and list = ?", "1", list)
                .find(LearningDataTable.class);
        for (LearningDataTable content : learningDataTableList) {
            wordIdList.add(content.getWordId());
        }
        return wordIdList;
    }

    /**
     * Picks three neighbouring WordTable rows by primary id: the row before the current word and
     * the two after usedWordId, wrapping around the ends. Example: currentId 5, usedId 7 and 100
     * rows give ids 4, 8 and 9. The wrap assumes ids run from 1 up to the row count.
     */
    public static ArrayList<WordTable> getDistractorsInfoList(String currentWordId, String usedWordId) {
        ArrayList<WordTable> distractorsInfoList = new ArrayList<>();
        // Both wordIds must exist; get(0) on an empty result throws.
        long currentId = LitePal.select("id").where("wordid = ?", currentWordId).find(WordTable.class).get(0).getId();
        long usedId = LitePal.select("id").where("wordid = ?", usedWordId).find(WordTable.class).get(0).getId();
        // At the first row there is no predecessor, so the last row replaces id currentId-1.
        if (currentId == 1) {//注意：下面都是id值，用来计算除当前单词外另外3个干扰项的位置
            distractorsInfoList.add(LitePal.findLast(WordTable.class));
            distractorsInfoList.add(LitePal.find(WordTable.class, usedId + 1));
            distractorsInfoList.add(LitePal.find(WordTable.class, usedId + 2));
        } else if (usedId == LitePal.count(WordTable.class)) {
            // usedId is the last row, so both following ids wrap to 1 and 2.
            distractorsInfoList.add(LitePal.find(WordTable.class, currentId - 1));
            distractorsInfoList.add(LitePal.find(WordTable.class, 1));
            distractorsInfoList.add(LitePal.find(WordTable.class, 2));
        } else if (usedId == LitePal.count(WordTable.class) - 1) {
            // usedId is next to last: one follower is the last row (usedId+1) and the second wraps
            // to id 1.
            distractorsInfoList.add(LitePal.find(WordTable.class, currentId - 1));
            distractorsInfoList.add(LitePal.find(WordTable.class, usedId + 1));
            distractorsInfoList.add(LitePal.find(WordTable.class, 1));
        } else {
            distractorsInfoList.add(LitePal.find(WordTable.class, currentId - 1));
            distractorsInfoList.add(LitePal.find(WordTable.class, usedId + 1));
            distractorsInfoList.add(LitePal.find(WordTable.class, usedId + 2));
        }
        return distractorsInfoList;
    }

    /**
     * wordId must exist; get(0) throws on an empty result.
     */
    public static WordTable getWordInfoById(String wordId) {
        WordTable wordTable = LitePal.where("wordid = ?", wordId).find(WordTable.class).get(0);
        return wordTable;
    }

    /*
     * 自定义练习：
     * 传入自定义练习集合（用来限定单词来源）、学习情况选择标志
     */

    public static ArrayList<ReviewFragmentNew.wordInfoItem> getCustomizedPracticeWordInfo(ArrayList<NewAdapter.CustomizedPracticeItem> customizedPracticeItems, String flagFinding) {
        // Builds the practice word list for the selected items; each result carries the item's
        // list number so getCustomizedPracticeRecyclerViewData can count per list. flagFinding
        // picks one of three strategies, and an unknown flag gives an empty list.
        ArrayList<ReviewFragmentNew.wordInfoItem> wordInfoList = new ArrayList<>();
        // "所有词" takes target-level words in query order and hands them out by one shared cursor.
        // Example: items with total_num 3 and 2 get words 1–3 tagged with the first list and words
        // 4–5 with the second. The loop stops early once the words run out.
        if (flagFinding.equals("所有词")) {
            List<WordTable> wordTableList = LitePal.select("level", "word", "wordid").where("level like ?", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").find(WordTable.class);
            for (int i = 0; i < customizedPracticeItems.size(); i++) {
                for (int t = 0; t < customizedPracticeItems.get(i).getTotal_num() && wordTableList.size() != 0; t++) {
                    ReviewFragmentNew.wordInfoItem wordInfoItem = new ReviewFragmentNew.wordInfoItem();
                    wordInfoItem.setList(customizedPracticeItems.get(i).getList_num());
                    wordInfoItem.setWord_id(wordTableList.get(0).getWordId());
                    wordInfoItem.setWord(wordTableList.get(0).getWord());
                    wordInfoList.add(wordInfoItem);
                    wordTableList.remove(0);
                }
            }
        }

        // Non-short-circuit | still gives logical OR here since all operands are booleans.
        if (flagFinding.equals("收藏词") | flagFinding.equals("已删词") | flagFinding.equals("未学词")) {
            List<WordTable> wordTableList;
            if (flagFinding.equals("收藏词")) {
                wordTableList = LitePal
                        .select("isCollect", "level", "word", "wordid")
                        .where("level like ?", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%")
                        .find(WordTable.class);
            } else if (flagFinding.equals("已删词")) {
                wordTableList = LitePal
                        .select("isSimple", "level", "word", "wordid")
                        .where("level like ?", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%")
                        .find(WordTable.class);
            } else {
                wordTableList = LitePal
                        .select("isLearned", "level", "word", "wordid")
                        .where("level like ?", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%")
                        .find(WordTable.class);
            }

            for (int i = 0; i < customizedPracticeItems.size(); i++) {
                // Each item consumes total_num rows from the shared list, but only rows matching
                // the flag are kept, so an item can get fewer words than its total_num. Example:
                // total_num 5 with 2 collected words among the next 5 rows yields 2.
                for (int t = 0; t < customizedPracticeItems.get(i).getTotal_num() && wordTableList.size() != 0; t++) {
                    // & binds tighter than |, so each line is one flag check paired with its flag
                    // name; only the pair for the chosen flag can be true.
                    if (wordTableList.get(0).getSimple() == 1 & flagFinding.equals("已删词")
                            | wordTableList.get(0).getIsCollect() == 1 & flagFinding.equals("收藏词")
                            | wordTableList.get(0).getLearned() == 0 & flagFinding.equals("未学词")
                    ) {
                        ReviewFragmentNew.wordInfoItem wordInfoItem = new ReviewFragmentNew.wordInfoItem();
                        wordInfoItem.setList(customizedPracticeItems.get(i).getList_num());
                        wordInfoItem.setWord_id(wordTableList.get(0).getWordId());
                        wordInfoItem.setWord(wordTableList.get(0).getWord());
                        wordInfoList.add(wordInfoItem);
                    }
                    wordTableList.remove(0);
                }
            }
        }

        // These three flags look words up by wrong counts of the item's own list, via
        // getWordIdFromWrongTimes.
        if (flagFinding.equals("零错词") | flagFinding.equals("危险词") | flagFinding.equals("高危词")) {
            for (int i = 0; i < customizedPracticeItems.size(); i++) {
                // break, not continue: the first item without a learn date ends the scan, so later
                // items are skipped even if they have dates.
                if (customizedPracticeItems.get(i).getLearn_date() == null) break;
                List<ReviewFragmentNew.wordInfoItem> freshWordInfoList = new ArrayList<>();
                ArrayList<String> usableWordIdList;
                if (flagFinding.equals("零错词")) {
                    // "零错词" is bounds (-1, 1), exactly zero errors; "危险词" is (0, 4), 1 to 3
                    // errors; "高危词" is (3, 10000), 4 or more.
                    usableWordIdList = getWordIdFromWrongTimes("" + customizedPracticeItems.get(i).getList_num(), "-1", "1");
                } else if (flagFinding.equals("危险词")) {
                    usableWordIdList = getWordIdFromWrongTimes("" + customizedPracticeItems.get(i).getList_num(), "0", "4");
                } else {
                    usableWordIdList = getWordIdFromWrongTimes("" + customizedPracticeItems.get(i).getList_num(), "3", "10000");
                }

                // null means the list has no non-simple word, so that item adds nothing.
                if (usableWordIdList != null) {
                    for (int t = 0; t < usableWordIdList.size() && usableWordIdList.size() != 0; t++) {
                        ReviewFragmentNew.wordInfoItem wordInfoItem = new ReviewFragmentNew.wordInfoItem();
                        wordInfoItem.setList(customizedPracticeItems.get(i).getList_num());
                        wordInfoItem.setWord_id(usableWordIdList.get(t));
                        wordInfoItem.setWord(LitePal.select("word", "wordid").where("wordid = ?", usableWordIdList.get(t)).findFirst(WordTable.class).getWord());
                        wordInfoList.add(wordInfoItem);
                    }
                }
            }
        }
        return wordInfoList;
    }

    /**
     * Turns the flat word list into one row per list number with finding_result set to how many
     * words were found for it, copying totals, dates, review times and chosen counts from the
     * matching input item.
     */
    public static ArrayList<NewAdapter.CustomizedPracticeItem> getCustomizedPracticeRecyclerViewData(ArrayList<NewAdapter.CustomizedPracticeItem> customizedPracticeItems, ArrayList<ReviewFragmentNew.wordInfoItem> wordInfoList, String flagFinding) {
        ArrayList<NewAdapter.CustomizedPracticeItem> customizedPracticeRecyclerViewData = new ArrayList<>();
        // No words found gives an empty list, so nothing is shown.
        if (wordInfoList.size() == 0) {
            return customizedPracticeRecyclerViewData;
        }

        // For "所有词" the input items are returned unchanged, since every item was filled from the
        // same pool.
        if (flagFinding.equals("所有词")) {
            return customizedPracticeItems;
        }

        // Groups consecutive entries, so words of one list must be adjacent; the builder above
        // adds them item by item, which keeps them so. Example: lists [3, 3, 5] give rows (3, 2)
        // and (5, 1).
        int list = wordInfoList.get(0).getList();
        int finding_result = 0;

        for (int i = 0; i < wordInfoList.size(); i++) {
            // A change of list closes the previous group before counting the current word into the
            // new one.
            if (wordInfoList.get(i).getList() != list) {
                NewAdapter.CustomizedPracticeItem customizedPracticeItem = new NewAdapter.CustomizedPracticeItem();
                customizedPracticeItem.setList_num(list);
                customizedPracticeItem.setFinding_result(finding_result);
                for (int t = 0; t < customizedPracticeItems.size(); t++) {
                    if (customizedPracticeItems.get(t).getList_num() == list) {
                        customizedPracticeItem.setTotal_num(customizedPracticeItems.get(t).getTotal_num());
                        customizedPracticeItem.setLearn_date(customizedPracticeItems.get(t).getLearn_date());
                        customizedPracticeItem.setReview_times(customizedPracticeItems.get(t).getReview_times());
                        customizedPracticeItem.setChosen_num(customizedPracticeItems.get(t).getChosen_num());
                        break;
                    }
                }
                customizedPracticeRecyclerViewData.add(customizedPracticeItem);
                list = wordInfoList.get(i).getList();
                finding_result = 0;
            }
            finding_result++;
            // The last element also closes the open group, since no later list change would emit
            // it.
            if (i == wordInfoList.size() - 1) {
                NewAdapter.CustomizedPracticeItem customizedPracticeItem = new NewAdapter.CustomizedPracticeItem();
                customizedPracticeItem.setList_num(list);
                customizedPracticeItem.setFinding_result(finding_result);
                for (int t = 0; t < customizedPracticeItems.size(); t++) {
                    if (customizedPracticeItems.get(t).getList_num() == list) {
                        customizedPracticeItem.setTotal_num(customizedPracticeItems.get(t).getTotal_num());
                        customizedPracticeItem.setLearn_date(customizedPracticeItems.get(t).getLearn_date());
                        customizedPracticeItem.setReview_times(customizedPracticeItems.get(t).getReview_times());
                        customizedPracticeItem.setChosen_num(customizedPracticeItems.get(t).getChosen_num());
                        break;
                    }
                }
                customizedPracticeRecyclerViewData.add(customizedPracticeItem);
            }
        }
        return customizedPracticeRecyclerViewData;
    }

    public static List<String>getObscureWordList(String target) {
        // Duplicate words at the same level are merged through the HashSet and then sorted, since
        // a HashSet keeps no stable order.
        List<ObscureTable> wordList = LitePal.select("word").where("level = ?",target).find(ObscureTable.class);
        List<String> newWordList = new ArrayList<>();
        Set<String> set = new HashSet<>();
        for (ObscureTable content : wordList){
            set.add(content.getWord());
        }
        newWordList.addAll(set);
        Collections.sort(newWordList);
        return newWordList;
    }
    public static List<String>getPhraseList(String target) {
        List<String> phraseList = new ArrayList<>();
        // Returns the phrases of one level sorted in natural String order; duplicates are kept.
        List<PhraseTable> phraseTableList = LitePal.select("phrase").where("level = ?",target).find(PhraseTable.class);
        for (PhraseTable content : phraseTableList){
            phraseList.add(content.getPhrase());
        }
        Collections.sort(phraseList);
        return phraseList;
    }
}
