/*
 * Holds one phrase entry: the phrase, its meaning, an example sentence with its translation and
 * the source, tagged with a word-list level. Every text field except level can be read and
 * written; level can only be set.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model for one phrase (短语/词组), filled from the phrase table of InitializationData.
 */
public class PhraseTable extends LitePalSupport {
    private String level;       // 所属词库
    private String phrase;      // 短语
    private String meaning;     // 释义
    private String sentence;    // 例句
    private String translation; // 例句翻译
    private String location;    // 出处


    /**
     * With no getter, the level is reachable only as a LitePal column, for example in a where
     * clause on level.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
