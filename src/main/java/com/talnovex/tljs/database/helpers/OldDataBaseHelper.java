/*
 * Moves study records from an older database file, rootWords.db, into matching WordTable rows kept
 * by LitePal, and removes old database files. init stores the path in the static DB_PATH; if the
 * file exists, it opens it and hands it to dataProcessing, which copies per-word flags and then
 * closes and deletes the file. init then deletes word.db whether or not any moving took place.
 */
package com.talnovex.tljs.database.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talnovex.tljs.database.tables.WordTable;

import java.io.File;

import org.litepal.LitePal;

public class OldDataBaseHelper {
    /**
     * Shared by init and dataProcessing; init must set it before dataProcessing deletes the file
     * at this path.
     */
    private static String DB_PATH;
    private static final String OLD_DB_NAME = "rootWords.db";


    /**
     * 迁移旧数据库中的学习记录，并删除旧数据库文件
     *
     */
    public static void init(Context context){
        DB_PATH = context.getDatabasePath(OLD_DB_NAME).getPath();
        File file1 = new File(DB_PATH);
        if(file1.exists()) {
            Log.d("TAG", "旧的数据库文件存在");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
            dataProcessing(db);
        }
        File file2 = context.getDatabasePath("word.db");
        if(file2.exists()){
            file2.delete();
        }
    }

    private static void dataProcessing(SQLiteDatabase db) {
        // Only studied rows are selected, so the isStudy check below passes for every row read.
        String sql = "select word, isstudy, iseasy, isshow, errorcount, studydate from wordtable where isstudy = 1;";
        Cursor cursor = db.rawQuery(sql, null);
        // Each row has its own try, so a failing row is logged and the loop goes on to the next
        // one.
        while (cursor.moveToNext()) {
            try {
                String word = cursor.getString(cursor.getColumnIndexOrThrow("word"));
                int isStudy = cursor.getInt(cursor.getColumnIndexOrThrow("isstudy"));
                int isShow = cursor.getInt(cursor.getColumnIndexOrThrow("isshow"));
                int isEasy = cursor.getInt(cursor.getColumnIndexOrThrow("iseasy"));
                int errorCount = cursor.getInt(cursor.getColumnIndexOrThrow("errorcount"));
                String studyDate = cursor.getString(cursor.getColumnIndexOrThrow("studydate"));
                // Matches by word text, not id; a word missing from WordTable is skipped, and if a
                // word appears more than once only the first match is updated.
                WordTable wordTable = LitePal.select("*").where("word = ?", word).findFirst(WordTable.class);
                if(wordTable!=null){

                    if(isStudy == 1){
                        Log.d("TAG","isStudy == 1");
                        wordTable.setLearned(1);
                    }
                    if(isShow == 1){
                        wordTable.setIsCollect(1);
                    }
                    if(isEasy == 1){
                        wordTable.setIsSimple(1);
                    }

                    // The error count is stored as text in example, and the study date in
                    // exampletranslation.
                    wordTable.setExample(errorCount+"");
                    wordTable.setExampletranslation(studyDate);

                    Log.d("TAG", "dataProcessing: update:"+wordTable.update(wordTable.getId())+" "+wordTable.getIsCollect()+"  "+wordTable);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TAG", "Exception："+e);
            }
        }
        cursor.close();
        db.close();

        File file = new File(DB_PATH);
        file.delete();
    }

}
