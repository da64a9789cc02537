package com.talnovex.tljs.module.learning.helper;

import androidx.fragment.app.Fragment;

import com.talnovex.tljs.database.tables.WordTable;

public interface FragmentClickedListener {
    void onReplaceFragmentType(Fragment fragment, long wordID);
    void onRefreshWordAndSoundMark(LearningActivityFragmentType learningFragmentType, long wordID, WordTable word);
    void onRefreshSimpleAndCollect();
    void onPrepareNextWordData();
    void onPronounce(String word);
    void onPronouncePauseOrResume();
    /**
     * Boxed Boolean, so callers can pass null and implementers must handle it.
     */
    void onRecordCorrectness(Boolean correctness);
    /**
     * Boxed Boolean parameter; a null argument is possible.
     */
    void onVibrateAndSound(Boolean change);
    void onVibrateWhenSpellerKeyBoardPress();
    void onRefreshProgressTextview(long value);
}
