/*
 * Copies one error-count row and keeps the source id as its own key; there are setters only, so
 * values go into the table and are not read back through this class.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal model for one row of the error_num table (错误次数表) of InitializationData, read by
 * ExternalDBReader.getMistake. The fields copy the columns id, num and time.
 */
public class mistake extends LitePalSupport {
    /**
     * The source row's id; as the field named id it is also this table's primary key.
     */
    private int id;
    private int num;
    private int time;


    public void setId(int id) {
        this.id = id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
