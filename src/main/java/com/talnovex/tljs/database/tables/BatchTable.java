/*
 * Stores one word id with the exercise type it is asked in; LitePal maps each field to a column
 * and adds the row id itself.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model for one question of the current batch: a word and the exercise type it is asked
 * in. Rows are served in id order and deleted once answered.
 */
public class BatchTable extends LitePalSupport {
    /**
     * Text, to match WordTable.wordId.
     */
    private String wordId;  // 单词id
    /**
     * A LearningActivityFragmentType name, e.g. RECOLLECT or SPELL.
     */
    private String type;    // 题型


    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
