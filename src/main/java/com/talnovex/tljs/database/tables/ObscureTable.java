/*
 * Holds one rare-meaning entry: the word, its rare sense and gloss, an example sentence with its
 * translation, and the source. Each entry is tagged with a word-list level. Every field except
 * level can be read back; level has only a setter, so it is written on import and cannot be read
 * from an instance.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model for one uncommon meaning of a familiar word (熟词僻意), filled from the obscure
 * table of InitializationData.
 */
public class ObscureTable extends LitePalSupport {
    private String level;       // 所属词库
    private String word;        // 单词
    private String obscure;     // 僻意
    private String meaning;     // 释义
    private String sentence;    // 例句
    private String translation; // 例句翻译
    private String location;    // 出处


    /**
     * With no matching getter, code that needs the level must read the level column through a
     * query rather than from this object.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getObscure() {
        return obscure;
    }

    public void setObscure(String obscure) {
        this.obscure = obscure;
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
