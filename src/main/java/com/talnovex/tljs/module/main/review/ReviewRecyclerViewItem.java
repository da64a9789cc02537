/*
 * Plain holder for one review-list row, filled through setters and read back through getters; it
 * does no checks or conversions, so every value stays exactly as the caller set it.
 */
package com.talnovex.tljs.module.main.review;

/**
 * One row of the review list: tv0 is the list name, tv1 its date text, and tv2 to tv5 the four
 * counts shown in the selectable cells.
 */
public class ReviewRecyclerViewItem {
    /**
     * Fields have no defaults, so any getter returns null until its setter has been called.
     */
    private String tv0;
    private String tv1;
    private String tv2;
    private String tv3;
    private String tv4;
    private String tv5;

    public String getTv0() {
        return tv0;
    }

    public void setTv0(String tv0) {
        this.tv0 = tv0;
    }

    public String getTv1() {
        return tv1;
    }

    public void setTv1(String tv1) {
        this.tv1 = tv1;
    }

    public String getTv2() {
        return tv2;
    }

    public void setTv2(String tv2) {
        this.tv2 = tv2;
    }

    public String getTv3() {
        return tv3;
    }

    public void setTv3(String tv3) {
        this.tv3 = tv3;
    }

    public String getTv4() {
        return tv4;
    }

    public void setTv4(String tv4) {
        this.tv4 = tv4;
    }

    public String getTv5() {
        return tv5;
    }

    public void setTv5(String tv5) {
        this.tv5 = tv5;
    }
}
