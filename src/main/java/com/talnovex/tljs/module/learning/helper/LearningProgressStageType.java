package com.talnovex.tljs.module.learning.helper;

/**
 * The progress stages in declared order, from initialization through to finish.
 */
public enum LearningProgressStageType {
    INITIALIZATION,
    EBBINGHAUS_REVIEW,
    STUDY,
    SUMMARY,
    FINISH
}
