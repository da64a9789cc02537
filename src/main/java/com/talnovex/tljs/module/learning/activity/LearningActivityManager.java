/*
 * Supplies a word-learning screen with its next word and prepares its shared views and fragments.
 * Each getBatchTableItem method first clears simple words from the head of the BatchTable queue
 * through deleteSimpleBeforeReturnBatchTableItem. It returns the queue's first row if one remains.
 * Otherwise it fills the queue from InternalDBHelper for the review, study or summary stage. Only
 * the study stage cleans the queue again after filling it. The class holds no fields, so all
 * shared state is the LitePal tables. Choice screens build three options with getDistractors and
 * pass them to bindDataToSelectFragment, which packs them into a FragmentSelector bundle.
 */
package com.talnovex.tljs.module.learning.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.BatchTable;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.fragment.FragmentSelector;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.utils.ToastUtils;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Stateless, so one instance can serve every stage; each call reads and writes the database
 * directly.
 */
public class LearningActivityManager {

    /**
     * Tints the icon and the label alike: light_gray when isOn is true, gray otherwise. isOn is a
     * boxed Boolean, so a null value throws NullPointerException on unboxing.
     */
    public void changeSettingPartColor(Context context, ImageView imgSetting, TextView textSetting, Boolean isOn) {
        if(isOn) {
            imgSetting.setColorFilter(context.getResources().getColor(R.color.light_gray));
            textSetting.setTextColor(context.getResources().getColor(R.color.light_gray));
        }
        else {
            imgSetting.setColorFilter(context.getResources().getColor(R.color.gray));
            textSetting.setTextColor(context.getResources().getColor(R.color.gray));
        }
    }

    /**
     * The same image is used for both states; only the text follows isOn. A null isOn throws on
     * unboxing.
     */
    public void showSettingToast(Context context, Boolean isOn, int imgResource, String stringOn, String stringOff) {
        if (isOn) {
            ToastUtils.showImageToast(context, imgResource, stringOn);
        } else {
            ToastUtils.showImageToast(context, imgResource, stringOff);
        }
    }

    /**
     * 根据艾宾浩斯复习策略取出BatchTable当中的数据
     * <p>
     * 过程：先检查BatchTable中是否有需要复习的单词，如果有，则直接取出返回；如果没有，那么从艾宾浩斯日期中读取需要复习的单词，并且添加到BatchTable当中</p>
     *
     * @return 如果有复习的单词，返回BatchTable当中的第0块数据；如果没有复习的单词，则返回null
     */
    public BatchTable getBatchTableItemInEbbinghausStage(String[] dateColumns, int[] intervals, int reviewTimes)
    {
        // 清除简单生词
        deleteSimpleBeforeReturnBatchTableItem();

        // 如果BatchTable有艾宾浩斯复习的数据，那么返回0索引的数据
        if (LitePal.count(BatchTable.class) != 0)
        {
            Log.d("TAG", "（LearningActivityManager）返回一条艾宾浩斯复习的数据");
            return LitePal.findFirst(BatchTable.class);
        }

        // 如果BatchTable没有艾宾浩斯复习的数据，那么先从艾宾浩斯复习数据库表中取出对应日期的单词id
        List<String> word_id_list = InternalDBHelper.getWordIdListInEbbinghausStage(dateColumns, intervals, reviewTimes);

        // 如果没有要进行复习的单词id，返回null
        if (word_id_list.size() == 0)
        {
            // This stage treats an empty list as nothing to review, while the study and summary
            // stages test for null instead.
            Log.d("TAG", "（LearningActivityManager）不存在要进行艾宾浩斯复习的单词");
            return null;
        }

        // 把获取到的单词id添加到BatchTable当中
        InternalDBHelper.writeEbbinghausToBatchTable(word_id_list);
        // No second clean pass runs after this write, so the returned row is simply the first of
        // the newly written review words.
        Log.d("TAG", "（LearningActivityManager）返回一条艾宾浩斯复习的数据");
        // 返回0索引的数据
        return LitePal.findFirst(BatchTable.class);
    }

    /**
     * Uses the batch row's word id for both arguments of getDistractorsInfoList; item_batch must
     * not be null.
     */
    public ArrayList<WordTable> getDistractorByBatchTable(BatchTable item_batch)
    {
        // 在数据库中获取干扰项
        String item_batch_word_id = item_batch.getWordId();
        return InternalDBHelper.getDistractorsInfoList(item_batch_word_id, item_batch_word_id);
    }

    /**
     * 根据当前Fragment的阶段取出BatchTable当中的数据
     * <p>
     * 过程：先检查BatchTable中是否有当前阶段要学习的单词，如果有，则直接取出返回；如果没有，那么从WordTable当中读取要新学习的单词，并且添加到BatchTable当中</p>
     *
     * @return 如果有学习的单词，返回BatchTable当中的第0块数据；如果没有学习的单词，则返回null
     */
    public BatchTable getBatchTableItemInStudyStage(int studyStageNumber)
    {
        // 清除简单生词
        deleteSimpleBeforeReturnBatchTableItem();

        // The loop refills and re-cleans the table because a freshly written batch may consist
        // only of simple words and be emptied again. It ends only when rows remain or no study
        // words are left.
        // 如果BatchTable有当前要学习的数据，那么返回0索引的数据
        if (LitePal.count(BatchTable.class) == 0)
            do {
                // 如果BatchTable没有当前要学习的数据，那么从WordTable当中获取新要学习的数据，将其数据添加到BatchTable当中
                List<String> word_id_list = InternalDBHelper.getWordIdListInStudyStage(studyStageNumber);

                // Here null, not an empty list, is what ends the search with no result.
                if (word_id_list == null)
                {
                    Log.d("TAG", "（LearningActivityManager）不存在要进行学习的单词");
                    return null;
                }

                // The rows written here become the new queue, and the clean pass below may remove
                // some of them from its head.
                InternalDBHelper.writeStudyToBatchTable(word_id_list);
                // 删除简单生词
                deleteSimpleBeforeReturnBatchTableItem();
            } while (LitePal.count(BatchTable.class) == 0);
        else
        {
            // An existing queue is returned as it stands, without fetching new study words.
            Log.d("TAG", "（LearningActivityManager）返回一条学习的数据");
            return LitePal.findFirst(BatchTable.class);
        }

        Log.d("TAG", "（LearningActivityManager）返回一条学习的数据");
        return LitePal.findFirst(BatchTable.class);
    }

    /**
     * Removes simple words only from the head of the queue: it stops at the first row whose word
     * has isSimple 0, so simple words behind that row wait until they reach the head. For each
     * simple head word it marks the word learned, flags or creates its LearningDataTable record,
     * then deletes every queue row with that id. Example: queue [A simple, A, B not simple, C
     * simple] becomes [B, C].
     */
    public void deleteSimpleBeforeReturnBatchTableItem() {
        while(LitePal.count(BatchTable.class) != 0) {
            String wordid = LitePal.findFirst(BatchTable.class).getWordId();
            int isSimple = InternalDBHelper.getWordInfoById(wordid).getIsSimple();
            if (isSimple == 0) {
                Log.d("2022090915", "第一行不是简单词，那么跳出循环");
                break;
            } else {
                Log.d("2022090915", "第一行是简单词");
                // A new WordTable with only isLearned set serves as an update template; LitePal
                // updateAll writes only the fields set on it, to every row with this word id.
                WordTable word = new WordTable();
                word.setIsLearned(1);
                word.updateAll("wordid = ?", wordid);

                LearningDataTable learningDataTable;
                if (LitePal.isExist(LearningDataTable.class, "wordid = ?", wordid)) {
                    // The existing record keeps its learn date and list number; only the simple
                    // flag changes.
                    learningDataTable = new LearningDataTable();
                    learningDataTable.setSimple(1);
                    learningDataTable.updateAll("wordid = ?", wordid);
                } else {
                    learningDataTable =  new LearningDataTable();
                    learningDataTable.setWordId(wordid);
                    learningDataTable.setSimple(1);
                    // LocalDate.toString gives yyyy-MM-dd, so the string comparison "learndate <
                    // ?" below orders dates correctly.
                    learningDataTable.setLearnDate(LocalDate.now() + "");
                    // The list number is one more than that of the last record learned before
                    // today, or 1 if there is none. Example: the last earlier record has list 4,
                    // so this one gets 5. Records dated today are excluded, so new simple words
                    // recorded on the same day get the same number.
                    learningDataTable.setList(LitePal.where("learndate < ?", LocalDate.now() + "").findLast(LearningDataTable.class) != null?LitePal.where("learndate < ?", LocalDate.now() + "").findLast(LearningDataTable.class).getList() + 1: 1);
                    learningDataTable.save();
                }

                Log.d("2022090915", "删除BatchTable相同单词前，BatchTable长度 = " + LitePal.count(BatchTable.class));
                // Deletes all rows with this id, not just the head, so a word queued twice leaves
                // at once and the loop always makes progress.
                LitePal.deleteAll(BatchTable.class, "wordid = ?", wordid);
                Log.d("2022090915", "删除后，BatchTable长度 = " + LitePal.count(BatchTable.class));
            }
        }

    }

    /**
     * Follows the same steps as the review stage, but takes its word ids from the summary source.
     */
    public BatchTable getBatchTableItemInSummaryStage()
    {
        // 清除简单生词
        deleteSimpleBeforeReturnBatchTableItem();

        // 如果BatchTable有数据，那么返回0索引的数据
        if (LitePal.count(BatchTable.class) != 0)
        {
            return LitePal.findFirst(BatchTable.class);
        }

        List<String> word_id_list = InternalDBHelper.getWordIdListInSummaryStage();

        // 如果没有要进行复习的单词id，返回null
        if (word_id_list == null)
        {
            // As in the study stage, null rather than an empty list means there is nothing to
            // show.
            return null;
        }

        // Summary words go into the queue through the same writer as Ebbinghaus review words.
        InternalDBHelper.writeEbbinghausToBatchTable(word_id_list);

        // 返回0索引的数据
        return LitePal.findFirst(BatchTable.class);
    }

    /**
     * 根据Fragment的类型设置TextView的可见性以及复习部分的重复数据
     *
     * @param fragmentType TextView要填充的Fragment的类型
     * @param item TextView要填充的数据
     */
    public void setMutualAreaVisibilityAndData(LearningActivityFragmentType fragmentType, TextView tvLearningWord, TextView tvSoundmark, ImageView imgAudio, WordTable item)
    {
        // 详情、回忆、选择中文
        if (fragmentType == LearningActivityFragmentType.DETAIL | fragmentType == LearningActivityFragmentType.RECOLLECT | fragmentType == LearningActivityFragmentType.SELECT_CHINESE)
        {
            // Bold and 28sp are set here because SELECT_WORD and SPELL switch the same view to
            // normal 20sp.
            tvLearningWord.setVisibility(View.VISIBLE);
            tvSoundmark.setVisibility(View.VISIBLE);
            imgAudio.setVisibility(View.VISIBLE);

            tvLearningWord.setText(item.getWord());
            tvSoundmark.setText(item.getSoundmark());
            tvLearningWord.setTypeface(null, Typeface.BOLD);
            //重新设置大小
            tvLearningWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        }
        // 选词单词--》中文翻译
        if (fragmentType == LearningActivityFragmentType.SELECT_WORD | fragmentType == LearningActivityFragmentType.SPELL)
        {
            // The prompt is shown again, as VOICE hides it.
            tvLearningWord.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, so both views keep their space in the layout while the
            // translation takes the word's place.
            tvSoundmark.setVisibility(View.INVISIBLE);
            imgAudio.setVisibility(View.INVISIBLE);
            tvLearningWord.setText(item.getTranslation());
            tvLearningWord.setTypeface(null, Typeface.NORMAL);
            tvLearningWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        // The word text is set but hidden, so only the audio icon shows. Typeface and size stay as
        // the previous type left them.
        if (fragmentType == LearningActivityFragmentType.VOICE)
        {
            // The audio icon is shown again, as SELECT_WORD and SPELL hide it, so the word can be
            // played again.
            imgAudio.setVisibility(View.VISIBLE);
            tvSoundmark.setVisibility(View.INVISIBLE);
            tvLearningWord.setVisibility(View.INVISIBLE);
            tvLearningWord.setText(item.getWord());
        }
    }
    /**
     * Always returns three items. The first always comes from rawDistractors, and wordList index 0
     * is never used. With 2 words in wordList the result is [rawDistractors0, wordList1,
     * rawDistractors1]. With fewer than 2, rawDistractors needs at least 3 entries.
     */
    public ArrayList<WordTable> getDistractors(ArrayList<WordTable> wordList, ArrayList<WordTable> rawDistractors)
    {
        ArrayList<WordTable> item_list = new ArrayList<>();
        // rawDistractors must hold at least one entry in every case.
        WordTable extraItem_1 = rawDistractors.get(0);
        WordTable extraItem_2;
        WordTable extraItem_3;
        // With three or more words, e.g. wordList [w0, w1, w2, w3], the result is [raw0, w1, w2];
        // entries from w3 on are ignored.
        if (wordList.size() >= 3) {
            extraItem_2 = wordList.get(1);
            extraItem_3 = wordList.get(2);
        } else if (wordList.size() == 2) {
            extraItem_2 = wordList.get(1);
            extraItem_3 = rawDistractors.get(1);
        } else {
            extraItem_2 = rawDistractors.get(1);
            extraItem_3 = rawDistractors.get(2);
        }
        item_list.add(extraItem_1);
        item_list.add(extraItem_2);
        item_list.add(extraItem_3);

        return item_list;
    }

    /**
     * Puts the target word, the three options and the type into one bundle under fixed keys;
     * item_list needs at least three entries, as getDistractors returns.
     */
    public Fragment bindDataToSelectFragment(WordTable item, ArrayList<WordTable> item_list, LearningActivityFragmentType fragmentType)
    {
        FragmentSelector fragmentSelector = FragmentSelector.newInstance();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putSerializable("extraItem_1", item_list.get(0));
        args.putSerializable("extraItem_2", item_list.get(1));
        args.putSerializable("extraItem_3", item_list.get(2));
        args.putSerializable("fragmentType", fragmentType);

        fragmentSelector.setArguments(args);
        return fragmentSelector;
    }

    /**
     * Any arguments the fragment already had are replaced by a bundle holding only this one entry.
     */
    public Fragment bindDataToFragment(Fragment fragment, Serializable item, String key)
    {
        Bundle args = new Bundle();
        // String concatenation turns a null key into the key "null".
        args.putSerializable(key + "", item);
        fragment.setArguments(args);

        return fragment;
    }

    public void deleteSimpleReplaceFragment() {
    }
}
