/*
 * Holds one search-history entry: the word's id, its text, its meaning and the search date;
 * LitePal stores each field as a text column.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model for one entry of the search history.
 */
public class SearchTable extends LitePalSupport {
    private String wordId;  // 单词id
    private String word;    // 单词
    private String trans;   // 释义
    /**
     * ISO text of LocalDate; the history is listed by this column, newest first.
     */
    private String date;    // 搜索日期


    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * trans has a setter but no getter, so the meaning is stored but not read back through this
     * class.
     */
    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
