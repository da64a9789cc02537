package com.talnovex.tljs.module.learning.helper;

/**
 * Names the five ways the learning screen can be launched.
 */
public enum LearningActivityLaunchType {
    LEARNING,REVIEW,TREEVIEW,DATA_WORDLIST,SEARCH
}
