/*
 * Carries every column of one dictionary word: the id pair, three 0/1 status flags, five
 * classification strings and the text shown on the word pages. LitePal maps the fields to columns
 * by name and fills id itself. Extending LitePalSupport lets an instance save or update its own
 * row.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * LitePal model for one dictionary entry. ExternalDBReader fills it from the word table of
 * InitializationData. Serializable, because whole entries travel in Intents and fragment
 * arguments.
 */
public class WordTable extends LitePalSupport implements Serializable {
    /**
     * Row id, set by LitePal on save and query; distractors are picked by it.
     */
    private long id;
    /**
     * Kept as text; ExternalDBReader reads the source id column with getString.
     */
    private String wordId;  // 单词id
    /**
     * The three flags are int 0/1, stored in columns islearned, issimple and iscollect. Each has
     * two accessor spellings in the callers, both on the same field.
     */
    private int isLearned;  // 已学
    private int isSimple;   // 简单词（已删）
    private int isCollect;  // 收藏

    /* 分类 */
    private String type;    // 前缀、后缀、词根、发音、谐音、合成
    /**
     * type1 to type4 are separate free-text columns; nothing in this class ties them to type or to
     * each other.
     */
    private String type1;
    private String type2;
    private String type3;
    private String type4;

    /**
     * Plain text of the word, distinct from wordId, which is its key in the source data.
     */
    private String word;        // 单词
    private String level;       // 所属词库代号
    private String rootvariant; // 词根变体
    private String etymology;   // 词源
    private String meaning;     // 释义
    private String soundmark;   // 音标
    private String structure;   // 结构
    private String explain;     // 解释
    private String translation; // 翻译
    /**
     * OldDataBaseHelper stores the old error count here and the old study date in
     * exampletranslation.
     */
    private String example;
    /**
     * exampletranslation has a getter, but example has only a setter, so the old error count is
     * written and not read back through this class.
     */
    private String exampletranslation;


    /**
     * Stays 0 until LitePal saves or loads the row; there is no setter, so the id is never
     * assigned by hand.
     */
    public long getId() {
        return id;
    }

    /**
     * Not the same as getId: wordId comes from the source data, while id is LitePal's own row
     * number.
     */
    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    /**
     * There is no getIsLearned, so every read of the learned flag goes through this method.
     */
    public int getLearned() {
        return isLearned;
    }

    public void setLearned(int learned) {
        isLearned = learned;
    }

    public void setIsLearned(int isLearned) {
        this.isLearned = isLearned;
    }

    public int getSimple() {
        return isSimple;
    }

    public void setSimple(int simple) {
        isSimple = simple;
    }

    public int getIsSimple() {
        return isSimple;
    }

    public void setIsSimple(int isSimple) {
        this.isSimple = isSimple;
    }

    /**
     * Returns the int flag, 0 or 1, not a boolean.
     */
    public int getIsCollect() {
        return isCollect;
    }

    /**
     * LitePal's update() skips fields that hold their Java default, so writing 0 here and then
     * calling update() leaves the column unchanged unless setToDefault is used for that column.
     */
    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getType3() {
        return type3;
    }

    public void setType3(String type3) {
        this.type3 = type3;
    }

    public String getType4() {
        return type4;
    }

    public void setType4(String type4) {
        this.type4 = type4;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRootvariant() {
        return rootvariant;
    }

    public void setRootvariant(String rootvariant) {
        this.rootvariant = rootvariant;
    }

    public String getEtymology() {
        return etymology;
    }

    public void setEtymology(String etymology) {
        this.etymology = etymology;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getSoundmark() {
        return soundmark;
    }

    public void setSoundmark(String soundmark) {
        this.soundmark = soundmark;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getExampletranslation() {
        return exampletranslation;
    }

    public void setExampletranslation(String exampletranslation) {
        this.exampletranslation = exampletranslation;
    }
}
