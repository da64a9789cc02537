/*
 * Holds a plain level and count pair with getters and setters; count is a primitive int, so a key
 * missing from the reply leaves it 0.
 */
package com.talnovex.tljs.module.learning.bean;

/**
 * Number of example sentences a word has at one level, as sent in the "data" array of the
 * server's sentence count reply (parsed by Gson, so the field names match the JSON keys).
 */
public class SentencesCountBean {
    private String level;
    private int count;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
