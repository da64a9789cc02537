/*
 * Holds a date string and a stage string; the date has a setter but no getter, while the stage can
 * be both read and changed.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model recording, per day, that the daily tables were reset and which learning stage
 * the day has reached.
 */
public class CleanUpRecordTable extends LitePalSupport {
    /**
     * ISO text of LocalDate, e.g. 2023-06-15.
     */
    private String date;    // 日期
    /**
     * A LearningProgressStageType name, or "" right after the reset.
     */
    private String stage;   // 今日阶段


    public void setDate(String date) {
        this.date = date;
    }

    public String getStage() {
        return stage;
    }

    /**
     * Takes the enum name as text, so a stored value only matches a LearningProgressStageType
     * constant while that constant keeps its name.
     */
    public void setStage(String stage) {
        this.stage = stage;
    }
}
