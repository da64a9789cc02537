/*
 * Copies a bundled SQLite file named InitializationData from the app assets into the app's
 * database directory, then reads its tables back as lists of model objects. The constructor works
 * out the target path, runs the copy, then opens the copied file read-write and keeps the handle
 * in db, which every getter queries. Each getter runs select * on one table (error_num,
 * learning_data, word, obscure or phrase), walks the cursor row by row and fills one model object
 * per row by column name. A failure part-way through is logged, and the rows read so far are
 * returned.
 */
package com.talnovex.tljs.database.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.ObscureTable;
import com.talnovex.tljs.database.tables.PhraseTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.database.tables.mistake;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds one open database handle, and its constructor does file I/O, copying a whole
 * asset before it returns.
 */
public class ExternalDBReader {

    /**
     * Absolute path of InitializationData inside the app's database directory; set in the
     * constructor before initFile runs, because initFile writes to it.
     */
    private String DB_PATH = "";
    private final String DB_NAME = "InitializationData";
    /**
     * Opened once in the constructor and shared by every getter; each getter opens and closes its
     * own cursor on it.
     */
    private SQLiteDatabase db;
    private Context context;

    /**
     * 构造函数
     */
    public ExternalDBReader(Context context) {
        this.context = context;
        // getDatabasePath only builds the path; the file itself is written by initFile on the next
        // line.
        DB_PATH = context.getDatabasePath(DB_NAME).getPath();
        // Runs on every construction, so any changes written to the copied file earlier are
        // replaced by the asset's contents.
        initFile();
        // OPEN_READWRITE opens the file without creating it, so this throws if initFile left
        // nothing at DB_PATH.
        db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * 将assets中的数据库文件复制到数据库目录
     */
    private void initFile() {
        File file = new File(DB_PATH);
        File parFile = file.getParentFile();
        // With no parent directory nothing is copied; the constructor then opens whatever file
        // already sits at DB_PATH, if there is one.
        if (parFile == null) {
            return;
        }
        // mkdir creates only the last directory level and its result is not checked; a failed
        // creation shows up as an IOException from FileOutputStream below.
        if (!parFile.exists())
            parFile.mkdir();

        try {
            InputStream is = context.getAssets().open(DB_NAME);
            // FileOutputStream truncates an existing file, so the copy always starts from an empty
            // file.
            OutputStream os = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop; write uses length, so a short
            // last chunk of, for example, 300 bytes writes only those 300.
            while ((length = is.read(buff)) > 0) {
                os.write(buff, 0, length);
            }
            // Closing here hands every byte to the file before the constructor opens it with
            // SQLite.
            os.flush();
            os.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取错误次数表
     */
    public List<mistake> getMistake(){
        List<mistake> list = new ArrayList<>();
        // Reads every row of error_num into mistake objects that hold the id, num and time columns
        // as ints; an empty table gives an empty list.
        Cursor cursor = db.rawQuery("select * from error_num", null);
        try {
            // The loop bound is the full row count, and moveToPosition(i) visits rows 0 to count-1
            // in cursor order.
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    mistake m=new mistake();
                    // getColumnIndex returns -1 for a missing column, and reading index -1 throws;
                    // that lands in the catch below, and the rows built so far are kept.
                    m.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    m.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                    m.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                    list.add(m);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ExternalDBReader", e.getMessage());
        }

        // Closed after the catch, so the cursor is released whether or not a row failed.
        cursor.close();
        Log.d("TAG", "list.size(): "+list.size());
        return list;
    }

    /**
     * 读取learning_data表中的学习数据
     */
    public List<LearningDataTable> getLearningData(){
        List<LearningDataTable> list = new ArrayList<>();
        // Maps each learning_data row to a LearningDataTable; the id column is read as a string
        // into wordId, and the five review date and wrong-count pairs come from the review1_ to
        // review5_ columns.
        Cursor cursor = db.rawQuery("select * from learning_data", null);
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    LearningDataTable data = new LearningDataTable();
                    // A NULL text column comes back as null and a NULL int column as 0, so unset
                    // review slots read as null dates with 0 wrong counts.
                    data.setWordId(cursor.getString(cursor.getColumnIndex("id")));
                    data.setWord(cursor.getString(cursor.getColumnIndex("word")));
                    data.setList(cursor.getInt(cursor.getColumnIndex("list")));
                    data.setReviewTimes(cursor.getInt(cursor.getColumnIndex("review_times")));
                    data.setSimple(cursor.getInt(cursor.getColumnIndex("simple")));
                    data.setCollect(cursor.getInt(cursor.getColumnIndex("collect")));
                    data.setLearnDate(cursor.getString(cursor.getColumnIndex("learn_date")));
                    data.setLearnWrong(cursor.getInt(cursor.getColumnIndex("learn_wrong")));
                    data.setReviewDate1(cursor.getString(cursor.getColumnIndex("review1_date")));
                    data.setReviewWrong1(cursor.getInt(cursor.getColumnIndex("review1_wrong")));
                    data.setReviewDate2(cursor.getString(cursor.getColumnIndex("review2_date")));
                    data.setReviewWrong2(cursor.getInt(cursor.getColumnIndex("review2_wrong")));
                    data.setReviewDate3(cursor.getString(cursor.getColumnIndex("review3_date")));
                    data.setReviewWrong3(cursor.getInt(cursor.getColumnIndex("review3_wrong")));
                    data.setReviewDate4(cursor.getString(cursor.getColumnIndex("review4_date")));
                    data.setReviewWrong4(cursor.getInt(cursor.getColumnIndex("review4_wrong")));
                    data.setReviewDate5(cursor.getString(cursor.getColumnIndex("review5_date")));
                    data.setReviewWrong5(cursor.getInt(cursor.getColumnIndex("review5_wrong")));
                    list.add(data);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ExternalDBReader", e.getMessage());
        }
        cursor.close();
        return list;
    }

    /**
     * 读取word表中的单词数据
     */
    public List<WordTable> getWord(){
        List<WordTable> word = new ArrayList<>();
        // Reads the word table into WordTable objects; the flag columns islearned, issimple and
        // iscollect come back as ints.
        Cursor cursor = db.rawQuery("select * from word", null);
        try {
            int count = cursor.getCount();
            // There is no count check here as in getMistake; with zero rows the loop body never
            // runs and the list stays empty.
            cursor.moveToFirst();

            for(int i=0; i<count; i++) {
                cursor.moveToPosition(i);
                WordTable wordTable = new WordTable();
                wordTable.setLearned(cursor.getInt(cursor.getColumnIndex("islearned")));
                wordTable.setSimple(cursor.getInt(cursor.getColumnIndex("issimple")));
                wordTable.setIsCollect(cursor.getInt(cursor.getColumnIndex("iscollect")));
                wordTable.setWordId(cursor.getString(cursor.getColumnIndex("id")));
                wordTable.setType(cursor.getString(cursor.getColumnIndex("type")));
                wordTable.setType1(cursor.getString(cursor.getColumnIndex("type1")));
                wordTable.setType2(cursor.getString(cursor.getColumnIndex("type2")));
                wordTable.setType3(cursor.getString(cursor.getColumnIndex("type3")));
                wordTable.setType4(cursor.getString(cursor.getColumnIndex("type4")));
                wordTable.setWord(cursor.getString(cursor.getColumnIndex("word")));
                wordTable.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                wordTable.setRootvariant(cursor.getString(cursor.getColumnIndex("rootvariant")));
                wordTable.setEtymology(cursor.getString(cursor.getColumnIndex("etymology")));
                wordTable.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                wordTable.setSoundmark(cursor.getString(cursor.getColumnIndex("soundmark")));
                wordTable.setStructure(cursor.getString(cursor.getColumnIndex("structure")));
                wordTable.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
                wordTable.setTranslation(cursor.getString(cursor.getColumnIndex("translation")));
                word.add(wordTable);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ExternalDBReader", e.getMessage());
        }
        cursor.close();
        return word;
    }

    /**
     * 读取obscure表的数据
     */
    public List<ObscureTable> getObscure(){
        List<ObscureTable> obscures = new ArrayList<>();
        // Reads the obscure table; every column, level included, is read as a string.
        Cursor cursor = db.rawQuery("select * from obscure", null);
        try {
            int count = cursor.getCount();
            cursor.moveToFirst();

            for(int i=0; i<count; i++) {
                cursor.moveToPosition(i);
                ObscureTable obscure = new ObscureTable();
                obscure.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                obscure.setWord(cursor.getString(cursor.getColumnIndex("word")));
                obscure.setObscure(cursor.getString(cursor.getColumnIndex("obscure")));
                obscure.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                obscure.setSentence(cursor.getString(cursor.getColumnIndex("sentence")));
                obscure.setTranslation(cursor.getString(cursor.getColumnIndex("translation")));
                obscure.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                obscures.add(obscure);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ExternalDBReader", e.getMessage());
        }
        cursor.close();
        return obscures;
    }

    /**
     * 读取phrase表的数据
     */
    public List<PhraseTable> getPhrase(){
        List<PhraseTable> phrases = new ArrayList<>();
        // Reads the phrase table, laid out like obscure except that a single phrase column takes
        // the place of word and obscure.
        Cursor cursor = db.rawQuery("select * from phrase", null);
        try {
            int count = cursor.getCount();
            cursor.moveToFirst();

            for(int i=0; i<count; i++) {
                cursor.moveToPosition(i);
                PhraseTable phrase = new PhraseTable();
                phrase.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                phrase.setPhrase(cursor.getString(cursor.getColumnIndex("phrase")));
                phrase.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                phrase.setSentence(cursor.getString(cursor.getColumnIndex("sentence")));
                phrase.setTranslation(cursor.getString(cursor.getColumnIndex("translation")));
                phrase.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                phrases.add(phrase);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ExternalDBReader", e.getMessage());
        }
        cursor.close();

        return phrases;
    }
}
