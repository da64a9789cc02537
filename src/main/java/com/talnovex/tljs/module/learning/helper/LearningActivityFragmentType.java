package com.talnovex.tljs.module.learning.helper;

/**
 * Names the seven kinds of fragment the learning screen can show.
 */
public enum LearningActivityFragmentType {
    RECOLLECT,SELECT_CHINESE,SELECT_WORD,SPELL,VOICE,MP3,DETAIL
}
