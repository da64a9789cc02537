/*
 * Callbacks that the learning fragments use to reach their host. Through them a fragment can swap
 * fragments, with a delay, refresh the shown word, play or pause pronunciation, record answers,
 * give feedback, and update progress text.
 */
package com.talnovex.tljs.module.learning.helper;

import androidx.fragment.app.Fragment;

import com.talnovex.tljs.database.tables.WordTable;

public interface FragmentClickedListener {
    void onReplaceFragmentType(Fragment fragment, long delay);
    void onRefreshWordAndSoundMark(LearningActivityFragmentType learningFragmentType, long delay, WordTable word);
    void onRefreshSimpleAndCollect();
    void onPrepareNextWordData();
    void onPronounce(String word);
    void onPronouncePauseOrResume();
    void onRecordCorrectness(Boolean correctness);
    void onVibrateAndSound(Boolean isCorrect);
    void onVibrateWhenSpellerKeyBoardPress();
    void onRefreshProgressTextview(long value);
}
