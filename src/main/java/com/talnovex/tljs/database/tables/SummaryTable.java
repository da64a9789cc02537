/*
 * Holds only a word id; each row stands for one word to revisit, and the id is text to match
 * WordTable.wordId.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model for one word answered wrong today, to be gone over again in the summary stage.
 */
public class SummaryTable extends LitePalSupport {
    private String wordId;  // 单词id


    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }
}
