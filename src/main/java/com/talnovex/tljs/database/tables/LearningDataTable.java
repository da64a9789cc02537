/*
 * Model for one word's learning record, saved through LitePal by extending LitePalSupport. It
 * holds the word, its list and flag values, the first-learn date and wrong count, and five
 * numbered review slots, each made of a date string and a wrong count. ExternalDBReader fills one
 * instance per learning_data row; this class only stores the values and checks none of them.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

public class LearningDataTable extends LitePalSupport {
    /**
     * Kept apart from the id column that LitePal adds for its own rows; ExternalDBReader fills it
     * as a string from the source table's id column.
     */
    private String wordId;  // 单词主键id
    private String word;    // 单词
    /**
     * Copied from the list column as an int; no range is checked here.
     */
    private int list;   // 所属列表
    /**
     * Not tied to how many review slots are filled; this class does not keep the two in step, so
     * callers must update them together.
     */
    private int reviewTimes;    // 复习次数
    /**
     * simple and collect are held as ints, matching the int columns they are read from, not as
     * booleans.
     */
    private int simple; // 会
    private int collect;    // 收藏

    /**
     * Dates are kept as raw strings copied from the source table; no format is parsed or checked
     * here.
     */
    private String learnDate;   // 学习时间
    private int learnWrong; // 学习错误次数
    private String reviewDate1; // 第一次复习时间
    private int reviewWrong1;   // 第一次复习错误次数
    /**
     * Review slots 2 to 5 follow slot 1: reviewDateN holds the date of review N and reviewWrongN
     * its wrong count, reading null and 0 until set.
     */
    private String reviewDate2;
    private int reviewWrong2;
    private String reviewDate3;
    private int reviewWrong3;
    private String reviewDate4;
    private int reviewWrong4;
    private String reviewDate5;
    private int reviewWrong5;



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

    public int getList() {
        return list;
    }

    public void setList(int list) {
        this.list = list;
    }

    public int getReviewTimes() {
        return reviewTimes;
    }

    public void setReviewTimes(int reviewTimes) {
        this.reviewTimes = reviewTimes;
    }

    public int getSimple() {
        return simple;
    }

    public void setSimple(int simple) {
        this.simple = simple;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public String getLearnDate() {
        return learnDate;
    }

    public void setLearnDate(String learnDate) {
        this.learnDate = learnDate;
    }

    public int getLearnWrong() {
        return learnWrong;
    }

    public void setLearnWrong(int learnWrong) {
        this.learnWrong = learnWrong;
    }

    public String getReviewDate1() {
        return reviewDate1;
    }

    public void setReviewDate1(String reviewDate1) {
        this.reviewDate1 = reviewDate1;
    }

    public int getReviewWrong1() {
        return reviewWrong1;
    }

    public void setReviewWrong1(int reviewWrong1) {
        this.reviewWrong1 = reviewWrong1;
    }

    public String getReviewDate2() {
        return reviewDate2;
    }

    public void setReviewDate2(String reviewDate2) {
        this.reviewDate2 = reviewDate2;
    }

    public int getReviewWrong2() {
        return reviewWrong2;
    }

    public void setReviewWrong2(int reviewWrong2) {
        this.reviewWrong2 = reviewWrong2;
    }

    public String getReviewDate3() {
        return reviewDate3;
    }

    public void setReviewDate3(String reviewDate3) {
        this.reviewDate3 = reviewDate3;
    }

    public int getReviewWrong3() {
        return reviewWrong3;
    }

    public void setReviewWrong3(int reviewWrong3) {
        this.reviewWrong3 = reviewWrong3;
    }

    public String getReviewDate4() {
        return reviewDate4;
    }

    public void setReviewDate4(String reviewDate4) {
        this.reviewDate4 = reviewDate4;
    }

    public int getReviewWrong4() {
        return reviewWrong4;
    }

    public void setReviewWrong4(int reviewWrong4) {
        this.reviewWrong4 = reviewWrong4;
    }

    public String getReviewDate5() {
        return reviewDate5;
    }

    public void setReviewDate5(String reviewDate5) {
        this.reviewDate5 = reviewDate5;
    }

    public int getReviewWrong5() {
        return reviewWrong5;
    }

    public void setReviewWrong5(int reviewWrong5) {
        this.reviewWrong5 = reviewWrong5;
    }
}
