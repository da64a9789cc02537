/*
 * Holds one row of the data dialog, filled through setters and shown by
 * DataDialogRecyclerViewAdapter. The wrong counts are strings, so a stage the word has not reached
 * can be null or empty, while num and sum are plain ints.
 */
package com.talnovex.tljs.module.main.data;

/**
 * One word of a list in the data dialog: its 1-based number, id, text, the wrong counts at
 * learning and at reviews 1 to 5 (null or "" where not reached), and their sum.
 */
public class DataDialogRecyclerViewItem {
    /**
     * 1-based position in the list; the third word of a list has num 3.
     */
    private int num;
    private String word_id;
    private String word;
    private String learn_wrong;
    private String review_1_wrong;
    private String review_2_wrong;
    private String review_3_wrong;
    private String review_4_wrong;
    private String review_5_wrong;
    /**
     * Total of the wrong counts across learning and the five reviews; for example, counts of 2, 1
     * and 0 with the later stages empty give 3. It is stored as given and never recomputed from
     * the string fields here.
     */
    private int sum;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getLearn_wrong() {
        return learn_wrong;
    }

    public void setLearn_wrong(String learn_wrong) {
        this.learn_wrong = learn_wrong;
    }

    public String getReview_1_wrong() {
        return review_1_wrong;
    }

    public void setReview_1_wrong(String review_1_wrong) {
        this.review_1_wrong = review_1_wrong;
    }

    public String getReview_2_wrong() {
        return review_2_wrong;
    }

    public void setReview_2_wrong(String review_2_wrong) {
        this.review_2_wrong = review_2_wrong;
    }

    public String getReview_3_wrong() {
        return review_3_wrong;
    }

    public void setReview_3_wrong(String review_3_wrong) {
        this.review_3_wrong = review_3_wrong;
    }

    public String getReview_4_wrong() {
        return review_4_wrong;
    }

    public void setReview_4_wrong(String review_4_wrong) {
        this.review_4_wrong = review_4_wrong;
    }

    public String getReview_5_wrong() {
        return review_5_wrong;
    }

    public void setReview_5_wrong(String review_5_wrong) {
        this.review_5_wrong = review_5_wrong;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
