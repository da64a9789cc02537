/*
 * Holds only a word id, stored as text like WordTable.wordId, with one row per word still waiting
 * in today's queue.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model for one new word still queued for today's study stage.
 */
public class TodayTaskTable extends LitePalSupport {
    private String wordId;  // 单词id


    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }
}
