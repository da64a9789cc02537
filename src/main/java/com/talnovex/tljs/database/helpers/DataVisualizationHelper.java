/*
 * Computes the numbers and item lists behind the app's progress charts, home task list, review and
 * practice screens, word dialog and word tree, by running LitePal queries over LearningDataTable,
 * WordTable, UserConfigTable and SummaryTable. Every method is static and the class has no fields,
 * so each call reads the database afresh. Most methods read the first UserConfigTable row for the
 * target level and daily word number, and compare stored date columns with LocalDate.now() as a
 * yyyy-MM-dd string. Learning rows are grouped by a list number and carry a stage in reviewtimes
 * (0 to 5), with a matching date column and wrong-count column for each stage; most per-stage
 * queries keep only rows with simple = 0. getTodayTaskListData builds its items through
 * getTaskItem and takes its summary count from getAccomplishedValueOfTodayChart, and
 * getPracticeRecyclerViewProtoData starts from the table that getEbbinghausViewData returns.
 */
package com.talnovex.tljs.database.helpers;

import android.util.Log;

import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.SummaryTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;
import com.talnovex.tljs.module.main.data.DataDialogRecyclerViewItem;
import com.talnovex.tljs.module.main.home.HomeFragmentRecyclerViewAdapter;
import com.talnovex.tljs.module.main.review.NewAdapter;
import com.talnovex.tljs.module.main.review.ReviewRecyclerViewItem;
import com.talnovex.tljs.module.main.treeview.TreeViewRecyclerViewAdapter;
import com.talnovex.tljs.module.main.treeview.TreeViewSearchRecyclerViewAdapter;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

/**
 * Holds only static methods and caches nothing, so two calls can return different values if rows
 * change between them.
 */
public class DataVisualizationHelper {

    /**
     * 得到已背量图表 总计 的数值
     *
     * @return Integer数组
     */
    public static Integer[] getTotalValueOfTotalChart(){
        // The slot order follows the type values queried below: 0 "前缀", 1 "后缀", 2 "词根", 3 "发音", 4
        // "谐音", 5 "合成". getAccomplishedValueOfTotalChart uses the same order, so callers can pair
        // the two arrays slot by slot.
        Integer[] total = new Integer[6];
        // The level filter is a substring match, so a word whose level text contains the target
        // among other text is counted too. Each line re-reads the first UserConfigTable row, which
        // must exist; otherwise getTarget is called on a null result.
        total[0] = LitePal.where("type = ? and level like ?", "前缀", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        total[1] = LitePal.where("type = ? and level like ?", "后缀", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        total[2] = LitePal.where("type = ? and level like ?", "词根", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        total[3] = LitePal.where("type = ? and level like ?", "发音", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        total[4] = LitePal.where("type = ? and level like ?", "谐音", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        total[5] = LitePal.where("type = ? and level like ?", "合成", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        return total;
    }

    /**
     * 得到已背量图表 已完成 的数值
     *
     * @return Integer数组
     */
    public static Integer[] getAccomplishedValueOfTotalChart(){
        // Uses the same type order and level filter as getTotalValueOfTotalChart and adds
        // islearned = '1', so each slot is at most the matching total slot when both are read from
        // the same data.
        Integer[] accomplished = new Integer[6];
        accomplished[0] = LitePal.where("type = ? and islearned = ? and level like ?", "前缀",
                "1", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        accomplished[1] = LitePal.where("type = ? and islearned = ? and level like ?", "后缀",
                "1", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        accomplished[2] = LitePal.where("type = ? and islearned = ? and level like ?", "词根",
                "1", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        accomplished[3] = LitePal.where("type = ? and islearned = ? and level like ?", "发音",
                "1", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        accomplished[4] = LitePal.where("type = ? and islearned = ? and level like ?", "谐音",
                "1", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        accomplished[5] = LitePal.where("type = ? and islearned = ? and level like ?", "合成",
                "1", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);

        return accomplished;
    }

    /**
     * 得到今日任务图表 总计 的数值
     *
     * @return Integer数组
     */
    public static Integer[] getTotalValueOfTodayChart(int daily_review_limit){
        // Slot 0 is the review count, slot 1 the new-word count and slot 2 the wrong-word count.
        // getAccomplishedValueOfTodayChart fills the same three slots.
        Integer[] total = new Integer[3];

        // LocalDate.toString gives yyyy-MM-dd, the form the date columns are matched against with
        // plain string equality.
        String date_today = LocalDate.now().toString();

        // Adds the caller's daily review limit to the number of rows reviewed today at any of the
        // five stages; a row counts once even if two of its review dates are today. With a limit
        // of 50 and 12 such rows the total is 62. accomplished[0] is the same 12, so the gap
        // between the two stays at the limit.
        total[0] = daily_review_limit + LitePal.where("reviewdate1 = ? or reviewdate2 = ? or reviewdate3 = ? " +
                "or reviewdate4 = ? or reviewdate5 = ?", date_today, date_today, date_today, date_today, date_today).count(LearningDataTable.class);

        // 剩余学习新词的量
        total[1] = LitePal.findFirst(UserConfigTable.class).getDailyNum();

        // Sums six separate counts, one per stage, of simple = 0 rows that were wrong at that
        // stage today. A row that was wrong when learned today and also wrong at a review dated
        // today adds 1 to each term, so it is counted twice.
        total[2] = LitePal.where("learndate = ? and learnwrong > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate1 = ? and reviewwrong1 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate2 = ? and reviewwrong2 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate3 = ? and reviewwrong3 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate4 = ? and reviewwrong4 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate5 = ? and reviewwrong5 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class);

        return total;
    }

    /**
     * 得到今日任务图表 已完成 的数值
     *
     * @return Integer数组
     */
    public static Integer[] getAccomplishedValueOfTodayChart(){
        // Uses the same slot layout as getTotalValueOfTodayChart.
        Integer[] accomplished = new Integer[3];

        String date_today = LocalDate.now().toString();

        // Runs the same OR query as the review part of the total, but without the limit added.
        accomplished[0] = LitePal.where("reviewdate1 = ? or reviewdate2 = ? or reviewdate3 = ? " +
                "or reviewdate4 = ? or reviewdate5 = ?", date_today, date_today, date_today, date_today, date_today).count(LearningDataTable.class);

        // Counts every row learned today, whatever its simple value. It is set against slot 1 of
        // the total, which holds the configured daily number.
        accomplished[1] = LitePal.where("learndate = ?", LocalDate.now().toString()).count(LearningDataTable.class);

        // Uses the same six-term wrong count as total[2] and subtracts all SummaryTable rows: 7
        // wrong today with 3 summary rows gives 4.
        accomplished[2] = LitePal.where("learndate = ? and learnwrong > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate1 = ? and reviewwrong1 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate2 = ? and reviewwrong2 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate3 = ? and reviewwrong3 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate4 = ? and reviewwrong4 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) +
                LitePal.where("reviewdate5 = ? and reviewwrong5 > ? and simple = ?",date_today,"0","0").count(LearningDataTable.class) -
                LitePal.count(SummaryTable.class);

        // Clamps the result at zero: 2 wrong today with 5 summary rows would give -3, which is
        // reported as 0.
        if(accomplished[2] < 0){
            accomplished[2] = 0;
        }
        return accomplished;
    }

    /**
     * 得到今日任务列表数据
     *
     * @return ArrayList类型的TaskItem
     */
    public static ArrayList<HomeFragmentRecyclerViewAdapter.TaskItem> getTodayTaskListData(String[] review_dates, int[] intervals, int review_times){

        // Items are added per list in ascending list number, then one new-words item and one
        // summary item; every item's stage label is set only at the end.
        ArrayList<HomeFragmentRecyclerViewAdapter.TaskItem> today_task_list_data = new ArrayList<>();

        String date_today = LocalDate.now().toString();


        // Finds the newest row at the caller's stage review_times, with simple = 0, whose date
        // column for that stage is not today. review_dates[review_times] is pasted into the SQL as
        // a column name, so it must be a real column and review_times a valid index. A row whose
        // column is NULL does not match, because a NULL comparison is never true in SQL.
        LearningDataTable last_unreviewed_record = LitePal.select("list","word").where("reviewtimes = ? and simple = ? and " + review_dates[review_times] + " != ?", review_times+"", "0", date_today).findLast(LearningDataTable.class);
        // end_list_num stays 0 when the table is empty, so the loop then visits only list 0.
        int begin_list_num, end_list_num=0,i;
        // The scan starts one list before that row's list and never below 0. A row in list 5
        // starts it at 4; a row in list 1, or no row at all, starts it at 0.
        if(last_unreviewed_record!=null && last_unreviewed_record.getList()-1>=0){
            begin_list_num = last_unreviewed_record.getList()-1;
        }else{
            begin_list_num=0;
        }
        // The scan ends at the list of the newest row.
        LearningDataTable last_record = LitePal.findLast(LearningDataTable.class);
        if(last_record != null){
            end_list_num = last_record.getList();
        }

        // 开始查询任务
        for(i=begin_list_num; i<=end_list_num; i++){
            Log.d("DataVisualizationHelper", "=============================当前查询第" + i + "个list");
            // True when list i has a row at stage 5 with simple = 0. The branch below runs for
            // lists without such a row; the else branch handles lists that have one.
            boolean no_5th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",i+"","5","0");
            // Counts rows of list i learned today; this value becomes item_num[0].
            int learndate_i = LitePal.where("list = ? and learndate = ?",i+"",date_today).count(LearningDataTable.class);
            if(!no_5th_ongoing){
                boolean no_4th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",i+"","4","0");
                boolean no_3th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",i+"","3","0");
                boolean no_2th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",i+"","2","0");
                boolean no_1th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",i+"","1","0");
                boolean no_0th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",i+"","0","0");
                int reviewdate1_i = LitePal.where("list = ? and reviewdate1 = ?",i+"",date_today).count(LearningDataTable.class);
                int reviewdate2_i = LitePal.where("list = ? and reviewdate2 = ?",i+"",date_today).count(LearningDataTable.class);
                int reviewdate3_i = LitePal.where("list = ? and reviewdate3 = ?",i+"",date_today).count(LearningDataTable.class);
                int reviewdate4_i = LitePal.where("list = ? and reviewdate4 = ?",i+"",date_today).count(LearningDataTable.class);
                int reviewdate5_i = LitePal.where("list = ? and reviewdate5 = ?",i+"",date_today).count(LearningDataTable.class);
                // Both arrays are indexed by stage 0 to 5, so k-1, k and k+1 below line up with
                // reviewtimes values.
                boolean[] no_ongoing = {no_0th_ongoing, no_1th_ongoing, no_2th_ongoing, no_3th_ongoing, no_4th_ongoing, no_5th_ongoing};
                int[] item_num = {learndate_i, reviewdate1_i, reviewdate2_i, reviewdate3_i, reviewdate4_i, reviewdate5_i};
                // Stays all null when list i has no simple = 0 row. The k loop only enters its
                // body when no_ongoing[k] is true, which needs such a row, so the array is always
                // filled whenever the loop reads it.
                String[] reviewDate_i=new String[6];
                // Takes the latest value of each date column in the list. ISO strings sort in date
                // order, and SQLite puts NULLs last in descending order, so a filled date comes
                // first whenever the list has one.
                if(LitePal.isExist(LearningDataTable.class,"list = ? and simple = ?",i+"","0")){
                    long begSortingTime=System.currentTimeMillis();
                    reviewDate_i[0]= LitePal.where("list = ?", i + "").order("learndate desc").findFirst(LearningDataTable.class).getLearnDate();
                    reviewDate_i[1]= LitePal.where("list = ?", i + "").order("reviewdate1 desc").findFirst(LearningDataTable.class).getReviewDate1();
                    reviewDate_i[2]= LitePal.where("list = ?", i + "").order("reviewdate2 desc").findFirst(LearningDataTable.class).getReviewDate2();
                    reviewDate_i[3]= LitePal.where("list = ?", i + "").order("reviewdate3 desc").findFirst(LearningDataTable.class).getReviewDate3();
                    reviewDate_i[4]= LitePal.where("list = ?", i + "").order("reviewdate4 desc").findFirst(LearningDataTable.class).getReviewDate4();
                    reviewDate_i[5]= LitePal.where("list = ?", i + "").order("reviewdate5 desc").findFirst(LearningDataTable.class).getReviewDate5();
                    long endSortingTime=System.currentTimeMillis();
                    Log.d("DataVisualizationHelper", "list-"+i+"排序耗时: "+(endSortingTime-begSortingTime));
                }
                // Walks from stage 4 down to 1, looking for the highest stage k that has a simple
                // = 0 row while stage k+1 has none; the break limits this loop to one item per
                // list. With rows only at stages 1 and 2, k = 4 and k = 3 fail and k = 2 matches.
                int k=4;
                for(;k>=1;k--){
                    Log.d("DataVisualizationHelper", "getTodayTaskListData: 当前查询第"+k+"次复习");
                    if (!no_ongoing[k+1] && no_ongoing[k]) {
                        Log.d("DataVisualizationHelper", "getTodayTaskListData: list-"+i+"：复习到了第"+k+"次");
                        // Counts the list's simple = 0 rows at every stage; this becomes the word
                        // number on the item.
                        int all_item_num = LitePal.where("list = ? and simple = ?", i + "", "0").count(LearningDataTable.class);
                        // item_num[k] counts rows whose stage-k review date is today, so 0 means
                        // no row of the list had that review today.
                        if (item_num[k] == 0) {
                            // When rows are still at stage k-1 as well, the item is for stage k
                            // and is dated from the latest stage k-1 date. Rows at stages 1 and 2
                            // with none reviewed today give a stage-2 item.
                            if (no_ongoing[k-1]) {
                                today_task_list_data.add(getTaskItem(k, i, all_item_num, reviewDate_i[k-1], ""));
                                Log.d("DataVisualizationHelper", "列入一条数据");
                            } else if ((int) LocalDate.parse(reviewDate_i[k]).until(LocalDate.now(), ChronoUnit.DAYS) >= intervals[k]
                                    && review_times > k) {
                                // Reached when no row is left at stage k-1. A stage k+1 item is
                                // added once intervals[k] days have passed since the latest
                                // stage-k date and the caller's review_times is above k. With
                                // intervals[2] = 4, a latest stage-2 date five days back and
                                // review_times 3, a stage-3 item is added; a date three days back
                                // adds nothing.
                                today_task_list_data.add(getTaskItem(k+1, i, all_item_num, reviewDate_i[k], ""));
                                Log.d("DataVisualizationHelper", "列入一条数据");
                            }
                        } else {
                            // Some rows already had the stage-k review today, so the stage-k item
                            // is listed; its label is settled later by list number.
                            today_task_list_data.add(getTaskItem(k, i, all_item_num, reviewDate_i[k-1], ""));
                            Log.d("DataVisualizationHelper", "列入一条数据");
                        }
                        break;
                    }
                }
                // Lists that only have rows at stage 0 get a first-review item once intervals[0]
                // days have passed since learning. A list learned today is skipped. This check
                // runs apart from the k loop, so the same list can also get an item there.
                if(!no_1th_ongoing && no_0th_ongoing){
                    // Uses the learn date of the first row LitePal finds for the list, not the
                    // latest learn date held in reviewDate_i[0].
                    String learnDate_i = LitePal.where("list = ?", i + "").findFirst(LearningDataTable.class).getLearnDate();
                    if(!learnDate_i.equals(date_today)){
                        // Learned three days ago gives 3, which passes the check when intervals[0]
                        // is 2.
                        int daysInterval = (int) LocalDate.parse(learnDate_i).until(LocalDate.now(), ChronoUnit.DAYS);
                        if(daysInterval>=intervals[0]){
                            // Unlike the items from the k loop, this item carries a word number of
                            // 0.
                            today_task_list_data.add(getTaskItem(1, i, 0, learnDate_i, ""));
                            Log.d("DataVisualizationHelper", "列入一条数据");
                        }
                    }
                }
            }else {
                // A stage-5 simple = 0 row exists here. The count is of rows still at stage 4, and
                // a stage-5 item with the latest stage-4 date is added only while any of them
                // remain.
                int item_num = LitePal.where("list = ? and reviewtimes = ? and simple = ?",i+"","4","0").count(LearningDataTable.class);
                if(item_num!=0){
                    today_task_list_data.add(getTaskItem(5,i,item_num,LitePal.where("list = ?",i+"").order("reviewdate4 desc").findFirst(LearningDataTable.class).getReviewDate4(),""));
                }
            }
        }

        int item_num;

        // 添加今日学习新单词项
        item_num = LitePal.where("reviewtimes = ? and learndate = ?","0",date_today).count(LearningDataTable.class);
        // When no stage-0 row was learned today, the new-words item opens the next list: with 7 as
        // the newest list it is list 8. Once today's learning has started it stays at 7. The word
        // number is the configured daily number in both cases.
        if(item_num==0){
            today_task_list_data.add(getTaskItem(0,end_list_num+1,LitePal.findFirst(UserConfigTable.class).getDailyNum(),date_today,""));
        }else{
            today_task_list_data.add(getTaskItem(0,end_list_num,LitePal.findFirst(UserConfigTable.class).getDailyNum(),date_today,""));
        }

        // 添加总结项
        today_task_list_data.add(getTaskItem(0,100000,getAccomplishedValueOfTodayChart()[2],date_today,""));

        // 添加当前进度状态：包括未开始、进行中、已完成
        String stage = InternalDBHelper.getLearningProgressStage();
        // Holds the same value as date_today.
        String now_date = LocalDate.now().toString();
        // Stays -1 when the stage is null, so every item is then labeled "未开始".
        int now_list = -1;

        // now_list is compared with each item's list number below. The summary item uses 100000,
        // so the summary stage marks it in progress and all real lists done; 200000 marks every
        // item done.
        if (stage != null) {
            // 如果当前复习期
            if (stage.equals(LearningProgressStageType.EBBINGHAUS_REVIEW.toString())) {
                // During review, the current list is the list of the newest row reviewed today at
                // any stage; if there is none, now_list stays -1.
                LearningDataTable now_record = LitePal.where("reviewdate1 = ? or reviewdate2 = ? or reviewdate3 = ? or reviewdate4 = ? or reviewdate5 = ?",
                        now_date, now_date, now_date, now_date, now_date).findLast(LearningDataTable.class);
                if (now_record != null) {
                    now_list = now_record.getList();
                }

            } else if (stage.equals(LearningProgressStageType.STUDY.toString())) {
                // 如果当前学习期
                LearningDataTable now_record = LitePal.where("learndate = ?", now_date).findLast(LearningDataTable.class);
                // During study, the current list is the list of the newest row learned today. If
                // there is none, it is the list after the newest row, or 1 for an empty table,
                // which is the same number the new-words item takes when nothing was learned
                // today.
                if (now_record != null) {
                    now_list = now_record.getList();
                } else {
                    if (LitePal.count(LearningDataTable.class) == 0) {
                        // 如果未开始
                        now_list = 1;
                    } else {
                        int last_one = LitePal.findLast(LearningDataTable.class).getList();
                        now_list = last_one + 1;
                    }
                }
            } else if (stage.equals(LearningProgressStageType.SUMMARY.toString())) {
                // 如果总结
                now_list = 100000;
            } else if (stage.equals(LearningProgressStageType.FINISH.toString())) {
                // 表示完成所有学习任务
                now_list = 200000;
            } else if (stage.equals(LearningProgressStageType.INITIALIZATION.toString())) {
                // 如果未开始
                now_list = -1;
            } else {
                // Any other stage string gives 0.
                now_list = 0;
            }
        }

        // The three comparisons cover every value, so each item's "" stage from getTaskItem is
        // replaced: below now_list gives "已完成", equal gives "进行中", above gives "未开始". With
        // now_list 8, lists 1 to 7 become "已完成", the list-8 new-words item "进行中" and the summary
        // item "未开始".
        for(i=0;i<today_task_list_data.size();i++){
            if (today_task_list_data.get(i).getListNum() < now_list) {
                today_task_list_data.get(i).setStage("已完成");
            } else if (today_task_list_data.get(i).getListNum() == now_list) {
                today_task_list_data.get(i).setStage("进行中");
            } else if (today_task_list_data.get(i).getListNum() > now_list) {
                today_task_list_data.get(i).setStage("未开始");
            }
        }
        return today_task_list_data;
    }

    /**
     * dateSpacing is the day count from lastReviewDate to today. lastReviewDate must be a
     * yyyy-MM-dd string or LocalDate.parse throws. A date three days back gives 3, and a future
     * date gives a negative count.
     */
    private static HomeFragmentRecyclerViewAdapter.TaskItem getTaskItem(int reviewTime, int listNum, int wordNum, String lastReviewDate, String stage) {
        int dateSpacing = (int) LocalDate.parse(lastReviewDate).until(LocalDate.now(), ChronoUnit.DAYS);
        HomeFragmentRecyclerViewAdapter.TaskItem item = new HomeFragmentRecyclerViewAdapter.TaskItem();
        item.reviewTime = reviewTime;
        item.listNum = listNum;
        item.wordNum = wordNum;
        item.lastReviewDate = lastReviewDate;
        item.dateSpacing = dateSpacing;
        item.stage = stage;
        return item;
    }

    /**
     * Counts review work that is due, read from each row's stored stage. review_dates and
     * intervals are indexed by stage and need at least review_times entries.
     */
    public static int getRemainingReviewNum(String[] review_dates, int[] intervals, int review_times) {
        String now_stage = InternalDBHelper.getLearningProgressStage();
        // A null stage and the initialization stage are both treated as the review stage.
        if (now_stage == null) now_stage = LearningProgressStageType.EBBINGHAUS_REVIEW.toString();
        if (now_stage.equals(LearningProgressStageType.INITIALIZATION.toString()))
            now_stage = LearningProgressStageType.EBBINGHAUS_REVIEW.toString();
        if (now_stage.equals(LearningProgressStageType.EBBINGHAUS_REVIEW.toString())) {
            int remaining_num = 0;
            // j runs from review_times-1 down to 0, so stage review_times itself is never counted;
            // with review_times 3 the stages are 2, 1 and 0. Each row has one reviewtimes value,
            // so no row is counted twice.
            for (int i = 1; i <= review_times; i++) {
                int j = review_times - i;
                // A row is due when its stage-j date is on or before today minus intervals[j]
                // days. With intervals[j] = 2, a row dated three days ago counts and one dated
                // yesterday does not. The <= works on text because the dates are ISO strings.
                remaining_num += LitePal.select("wordid", "list").where("reviewtimes = ? and " + review_dates[j] + " <= ? and simple = ?",
                        j + "", LocalDate.now().plusDays(-intervals[j]).toString(), "0").count(LearningDataTable.class);
            }
            return remaining_num;
        } else if(now_stage.equals(LearningProgressStageType.SUMMARY.toString()) || now_stage.equals(LearningProgressStageType.FINISH.toString())){
            return 0;
        } else {
            return 0;
        }
    }

    public static int getRemainingStudyNum(int daily_study_limit) {
        // The result is not clamped: with a limit of 20 and 25 rows learned today it is -5.
        return daily_study_limit - LitePal.where("learndate = ?", LocalDate.now().toString()).count(LearningDataTable.class);
    }

    public static int getRemainingSummaryNum() {
        // Returns the same count that getAccomplishedValueOfTodayChart subtracts from its
        // wrong-word figure.
        return LitePal.count(SummaryTable.class);
    }

    // 得到练习界面RecyclerView的数据
    public static ArrayList<ReviewRecyclerViewItem> getRecyclerViewData(){
        // Builds one item per learned list, then one item per distinct translation among words
        // with an example.
        ArrayList<ReviewRecyclerViewItem> list = new ArrayList<>();
        // Indexed by stage, so review_wrong_pool[review_times] picks the wrong-count column for
        // the list's current stage; review_times must be 0 to 5.
        String[] review_wrong_pool = {"learnwrong","reviewwrong1","reviewwrong2","reviewwrong3","reviewwrong4","reviewwrong5"};
        // With an empty table now_list stays 0 and no list items are built.
        int now_list=0;
        LearningDataTable record = LitePal.findLast(LearningDataTable.class);
        if(record != null){
            now_list = record.getList();
        }

        // 添加艾宾浩斯复习单词项目
        for(int i = 1; i <= now_list; i++){
            ReviewRecyclerViewItem item = new ReviewRecyclerViewItem();
            // The stage of the newest row in list i stands for the whole list. Every list from 1
            // to now_list needs a row, because findLast returns null otherwise.
            int review_times = LitePal.select("reviewtimes").where("list = ?",""+i).findLast(LearningDataTable.class).getReviewTimes();
            item.setTv0("list-"+i);
            // Takes the learn date of the newest row in the list; tv1 shows the day gap, such as
            // "3天前" for three days.
            String study_date = LitePal.select("learndate").where("list = ?",i+"").findLast(LearningDataTable.class).getLearnDate();
            long days_interval = LocalDate.parse(study_date).until(LocalDate.now(), ChronoUnit.DAYS);
            item.setTv1(days_interval+"天前");
            // countNumByList's bounds are both exclusive: (-1, 1) keeps 0 wrong, (0, 4) keeps 1 to
            // 3, and (3, 100000) keeps 4 or more, counting only simple = 0 rows.
            item.setTv2(countNumByList(review_wrong_pool[review_times], i,-1,1));
            item.setTv3(countNumByList(review_wrong_pool[review_times], i,0,4));
            item.setTv4(countNumByList(review_wrong_pool[review_times], i,3,100000));
            // The same exclusive bounds on collect mean only rows with collect = 1 are counted.
            item.setTv5(countNumByList("collect", i,0,2));
            list.add(item);
        }

        // 添加旧版练习单词项目
        List<WordTable> words;
        // Only words with a non-empty example take part; their exampletranslation values become
        // the groups below.
        words = LitePal.select("example","exampletranslation").where("example != ?","").find(WordTable.class);
        if (words.size() > 0) {
            List<String> version_list = new ArrayList<>();
            for (int i = 0; i < words.size(); i++) {
                String v = words.get(i).getExampletranslation();
                version_list.add(v);
            }
            // LinkedHashSet drops repeated translations but keeps first-seen order: ["A", "B",
            // "A"] becomes ["A", "B"], giving items "旧版1" and "旧版2".
            Set<String> version_set = new LinkedHashSet<>();
            version_set.addAll(version_list);
            version_list.clear();
            version_list.addAll(version_set);
            for (int i = 0; i < version_list.size(); i++) {
                ReviewRecyclerViewItem item = new ReviewRecyclerViewItem();
                item.setTv0("旧版" + (i + 1));
                item.setTv1(version_list.get(i));
                // Buckets words by example value within the group: "0" goes to tv2, 1 up to but
                // not including 4 goes to tv3, and 4 or more goes to tv4. tv5 is fixed at "0".
                item.setTv2(LitePal.where("example = ? and exampletranslation = ?","0",version_list.get(i)).count(WordTable.class) + "");
                item.setTv3(LitePal.where("example >= ? and example < ? and exampletranslation = ?","1","4",version_list.get(i)).count(WordTable.class) + "");
                item.setTv4(LitePal.where("example >= ? and exampletranslation = ?","4",version_list.get(i)).count(WordTable.class) + "");
                item.setTv5("0");
                list.add(item);
            }
        }
        return list;
    }

    private static String countNumByList(String pool_name, int list, int low, int up){
        // pool_name is pasted into the SQL as a column name and must be one. Both bounds are
        // exclusive, and the count is returned as a string.
        return LitePal.select("list",pool_name).where("list = ? and "+pool_name+" > ? and "+pool_name+" < ? and simple = ?",list+"",low+"",up+"","0").count(LearningDataTable.class)+"";
    }

    // 返回自定义练习界面数据
    public static ArrayList<NewAdapter.CustomizedPracticeItem> getPracticeRecyclerViewProtoData(){

        // Learned lists come first, one item per row of getEbbinghausViewData, then one item per
        // list still to be learned.
        ArrayList<NewAdapter.CustomizedPracticeItem> proto_list_data = new ArrayList<>();

        // 调用艾宾浩斯界面的table函数
        String[][] table = getEbbinghausViewData();

        int i;
        // Reads table columns 0 (list number), 1 (row count), 2 (learn date) and 9 (highest
        // stage). Columns 1 and 9 are parsed as ints, so they must hold digits.
        for(i = 0; i<table.length; i++){
            NewAdapter.CustomizedPracticeItem item = new NewAdapter.CustomizedPracticeItem();
            item.setList_num(Integer.parseInt(table[i][0]));
            item.setFinding_result(Integer.parseInt(table[i][1]));
            item.setTotal_num(Integer.parseInt(table[i][1]));
            item.setLearn_date(table[i][2]);
            item.setReview_times(Integer.parseInt(table[i][9]));
            proto_list_data.add(item);
        }
        String target = LitePal.findFirst(UserConfigTable.class).getTarget();
        int unlearned = LitePal.select("level").where("level like ?","%"+target+"%").count(WordTable.class) -
                LitePal.where("islearned = ? and level like ?" , "1", "%" + target + "%").count(WordTable.class);
        // The number of lists still to learn, rounded up: 95 unlearned words at 20 per day gives
        // 4.75, so 5 lists.
        int max_list = (int) Math.ceil((float)unlearned/LitePal.findFirst(UserConfigTable.class).getDailyNum());
        // List numbers continue after the learned lists: with 7 learned lists, the new ones are 8
        // to 12.
        for(i = table.length; i < table.length+max_list; i++){
            NewAdapter.CustomizedPracticeItem item = new NewAdapter.CustomizedPracticeItem();
            item.setList_num(i+1);
            // The last one gets only the words left over, e.g. 95 at 20 per day leaves 15.
            int words = Math.min(LitePal.findFirst(UserConfigTable.class).getDailyNum(), unlearned - (i - table.length) * LitePal.findFirst(UserConfigTable.class).getDailyNum());
            item.setFinding_result(words);
            item.setTotal_num(words);
            // New lists start at stage 0 and get no learn date.
            item.setReview_times(0);
            proto_list_data.add(item);
        }

      return proto_list_data;
    }

    /**
     *  得到艾宾浩斯复习界面数据
     *
     * @return String二维数组
     */
    public static String[][] getEbbinghausViewData(){
        // Times the whole build for the log only.
        long begTime=System.currentTimeMillis();
        int j;
        // 先得到最后的那个list
        int n=0;
        // Row j of the result stands for list j+1, so lists are taken to run from 1 up to the
        // newest row's list number.
        LearningDataTable last_record = LitePal.findLast(LearningDataTable.class);
        if(last_record != null){
            n = last_record.getList();
        }
        // dailystudy_table是艾宾浩斯界面的list模板
        String[][] dailystudy_table=new String[n][10];
        // Column layout: 0 is the list number, 1 all rows of the list, 2 the learn date of the
        // newest row, 3 to 7 the latest reviewdate1 to reviewdate5, 8 the rows with simple = 0,
        // and 9 the highest reviewtimes. Every cell ends up as a string, with "" where no value
        // was found.
        for(j=0;j<n;j++){
            dailystudy_table[j][0]=(j+1)+"";
            Log.d("getEbbinghausViewData", "第0列：list编号: "+dailystudy_table[j][0]);
            // Counts every row whatever its simple value, unlike column 8.
            dailystudy_table[j][1]=LitePal.where("list = ?",(j+1)+"").count(LearningDataTable.class)+"";
            Log.d("getEbbinghausViewData", "第1列：list单词数量: "+dailystudy_table[j][1]);
            LearningDataTable record2 = LitePal.select("learndate").where("list = ?",(j+1)+"").findLast(LearningDataTable.class);
            if(record2 != null){
                dailystudy_table[j][2] = record2.getLearnDate();
            }
            // Turns a missing value into "" so callers never get null cells.
            if(dailystudy_table[j][2]==null){
                dailystudy_table[j][2]="";
            }
            Log.d("getEbbinghausViewData", "第1列：list学习日期: "+dailystudy_table[j][2]);
            // Descending order on ISO text picks the latest stage-1 date; the same pattern fills
            // columns 4 to 7.
            LearningDataTable record3= LitePal.select("reviewdate1").where("list = ?",(j+1)+"").order("reviewdate1 desc").findFirst(LearningDataTable.class);
            if(record3 != null){
                dailystudy_table[j][3] = record3.getReviewDate1();
            }
            if(dailystudy_table[j][3]==null){
                dailystudy_table[j][3]="";
            }
            Log.d("getEbbinghausViewData", "第1列：list第1次复习日期: "+dailystudy_table[j][3]);
            LearningDataTable record4= LitePal.select("reviewdate2").where("list = ?",(j+1)+"").order("reviewdate2 desc").findFirst(LearningDataTable.class);
            if(record4 != null){
                dailystudy_table[j][4] = record4.getReviewDate2();
            }
            if(dailystudy_table[j][4]==null){
                dailystudy_table[j][4]="";
            }
            LearningDataTable record5= LitePal.select("reviewdate3").where("list = ?",(j+1)+"").order("reviewdate3 desc").findFirst(LearningDataTable.class);
            if(record5 != null){
                dailystudy_table[j][5] = record5.getReviewDate3();
            }
            if(dailystudy_table[j][5]==null){
                dailystudy_table[j][5]="";
            }
            LearningDataTable record6= LitePal.select("reviewdate4").where("list = ?",(j+1)+"").order("reviewdate4 desc").findFirst(LearningDataTable.class);
            if(record6 != null){
                dailystudy_table[j][6] = record6.getReviewDate4();
            }
            if(dailystudy_table[j][6]==null){
                dailystudy_table[j][6]="";
            }
            LearningDataTable record7= LitePal.select("reviewdate5").where("list = ?",(j+1)+"").order("reviewdate5 desc").findFirst(LearningDataTable.class);
            if(record7 != null){
                dailystudy_table[j][7] = record7.getReviewDate5();
            }
            if(dailystudy_table[j][7]==null){
                dailystudy_table[j][7]="";
            }
            dailystudy_table[j][8]=LitePal.where("list = ? and simple = ?",(j+1)+"","0").count(LearningDataTable.class)+"";
            // Gives the highest stage reached by any row of the list, as text.
            LearningDataTable record8= LitePal.select("reviewtimes").where("list = ?",(j+1)+"").order("reviewtimes desc").findFirst(LearningDataTable.class);
            if(record8 != null){
                dailystudy_table[j][9] = record8.getReviewTimes()+"";
            }
            if(dailystudy_table[j][9]==null){
                dailystudy_table[j][9]="";
            }
        }
        long endTime=System.currentTimeMillis();
        Log.d("getEbbinghausViewData", "艾宾浩斯耗时: "+(endTime-begTime));
        return dailystudy_table;
    }

    /**
     * 得到折线图的数值
     *
     * @return int类型的二维数组
     */
    public static int[][] getLineBarChartViewData(int list) {

        // Laid out as table[stage][metric]. Metric 0 is all rows of the list, 3 is rows with 1 to
        // 3 wrongs at that stage, and 4 is rows with more than 3 (up to 10000). Metrics 1 and 2
        // are set by the stage blocks below and stay 0 for stages not reached.
        int[][] table=new int[6][5];

        int i;

        // 验证本组单词是否经过了第一次完整周期的背诵
        boolean no_5th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","5","0");
        // Each flag is true when the list has a simple = 0 row at that stage.
        boolean no_4th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","4","0");
        boolean no_3th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","3","0");
        boolean no_2th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","2","0");
        boolean no_1th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","1","0");
        boolean no_0th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","0","0");

        // Stage i reads its wrong count from review_pool_name[i].
        String[] review_pool_name = {"learnwrong","reviewwrong1","reviewwrong2","reviewwrong3","reviewwrong4","reviewwrong5"};

        // 处理柱状图的第i条柱
        for (i = 0; i < 6; i++) {

            // Gets the same value on every stage row.
            table[i][0] = LitePal.where("list = ?",list+"").count(LearningDataTable.class);

            // 错误次数为1~3的单词数
            table[i][3]= LitePal.where("list = ? and "+review_pool_name[i]+" > ? and "+review_pool_name[i]+" <= ?",list+"","0","3").count(LearningDataTable.class);
            // 错误次数大于3的单词数
            table[i][4]=LitePal.where("list = ? and "+review_pool_name[i]+" > ? and "+review_pool_name[i]+" <= ?",list+"","3","10000").count(LearningDataTable.class);
        }

        // The stage blocks are separate ifs, not else-if, so more than one can run, and a later
        // block overwrites cells set by an earlier one. Rows at stages 0 and 2 but none at 1 run
        // both this block and the stage-2 block.
        if (no_0th_ongoing) {
            // 分别对应已经完成的列表头和正在复习的列表的长条图
            table[0][1] = LitePal.where("list = ? and simple like ?" , list+"","1").count(LearningDataTable.class);
            table[0][2] = LitePal.where("list = ? and learnwrong = ? and simple like ?" , list+"","0","0").count(LearningDataTable.class);
        }
        // reviewdate1 like '2%' matches any filled date whose year starts with 2. Metric 1 of
        // stage 0 is therefore all rows minus those with a first-review date: 20 rows with 15
        // dated gives 5. Metric 2 counts rows with no learning wrongs that have a first-review
        // date.
        if(!no_0th_ongoing&&no_1th_ongoing){
            // 分别对应已经完成的列表头和正在复习的列表的长条图
            table[0][1]=table[0][0]-LitePal.where("list = ? and reviewdate1 like ?" , list+"","2%").count(LearningDataTable.class);
            table[0][2]=LitePal.where("list = ? and learnwrong = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[1][1]=LitePal.where("list = ? and simple = ?" , list+"","1").count(LearningDataTable.class);
            table[1][2]=LitePal.where("list = ? and reviewwrong1 = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
        }
        // Each earlier stage s gets all rows minus those dated at stage s+1. Metric 2 counts rows
        // with 0 wrongs at that stage; stage 0 checks reviewdate1, and each other stage checks its
        // own date. The current stage's metric 1 counts simple = 1 rows.
        if(!no_1th_ongoing&&no_2th_ongoing){
            // 分别对应已经完成的列表头和正在复习的列表的长条图
            table[0][1]=table[0][0]-LitePal.where("list = ? and reviewdate1 like ?" , list+"","2%").count(LearningDataTable.class);
            table[0][2]=LitePal.where("list = ? and learnwrong = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[1][1]=table[0][0]-LitePal.where("list = ? and reviewdate2 like ?" , list+"","2%").count(LearningDataTable.class);
            table[1][2]=LitePal.where("list = ? and reviewwrong1 = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[2][1]=LitePal.where("list = ? and simple = ?" , list+"","1").count(LearningDataTable.class);
            table[2][2]=LitePal.where("list = ? and reviewwrong2 = ? and reviewdate2 like ?" , list+"","0","2%").count(LearningDataTable.class);
        }
        // Current stage 3: stages 0 to 2 follow the same pattern, and stage 3 takes the simple = 1
        // count.
        if(!no_2th_ongoing&&no_3th_ongoing){
            // 分别对应已经完成的列表头和正在复习的列表的长条图
            table[0][1]=table[0][0]-LitePal.where("list = ? and reviewdate1 like ?" , list+"","2%").count(LearningDataTable.class);
            table[0][2]=LitePal.where("list = ? and learnwrong = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[1][1]=table[0][0]-LitePal.where("list = ? and reviewdate2 like ?" , list+"","2%").count(LearningDataTable.class);
            table[1][2]=LitePal.where("list = ? and reviewwrong1 = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[2][1]=table[0][0]-LitePal.where("list = ? and reviewdate3 like ?" , list+"","2%").count(LearningDataTable.class);
            table[2][2]=LitePal.where("list = ? and reviewwrong2 = ? and reviewdate2 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[3][1]=LitePal.where("list = ? and simple = ?" , list+"","1").count(LearningDataTable.class);
            table[3][2]=LitePal.where("list = ? and reviewwrong3 = ? and reviewdate3 like ?" , list+"","0","2%").count(LearningDataTable.class);
        }
        // Current stage 4: stages 0 to 3 follow the same pattern, and stage 4 takes the simple = 1
        // count.
        if(!no_3th_ongoing&&no_4th_ongoing){
            // 分别对应已经完成的列表头和正在复习的列表的长条图
            table[0][1]=table[0][0]-LitePal.where("list = ? and reviewdate1 like ?" , list+"","2%").count(LearningDataTable.class);
            table[0][2]=LitePal.where("list = ? and learnwrong = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[1][1]=table[0][0]-LitePal.where("list = ? and reviewdate2 like ?" , list+"","2%").count(LearningDataTable.class);
            table[1][2]=LitePal.where("list = ? and reviewwrong1 = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[2][1]=table[0][0]-LitePal.where("list = ? and reviewdate3 like ?" , list+"","2%").count(LearningDataTable.class);
            table[2][2]=LitePal.where("list = ? and reviewwrong2 = ? and reviewdate2 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[3][1]=table[0][0]-LitePal.where("list = ? and reviewdate4 like ?" , list+"","2%").count(LearningDataTable.class);
            table[3][2]=LitePal.where("list = ? and reviewwrong3 = ? and reviewdate3 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[4][1]=LitePal.where("list = ? and simple = ?" , list+"","1").count(LearningDataTable.class);
            table[4][2]=LitePal.where("list = ? and reviewwrong4 = ? and reviewdate4 like ?" , list+"","0","2%").count(LearningDataTable.class);
        }
        // Current stage 5: stages 0 to 4 follow the same pattern, and stage 5 takes the simple = 1
        // count.
        if(!no_4th_ongoing&&no_5th_ongoing){
            // 分别对应已经完成的列表头和正在复习的列表的长条图
            table[0][1]=table[0][0]-LitePal.where("list = ? and reviewdate1 like ?" , list+"","2%").count(LearningDataTable.class);
            table[0][2]=LitePal.where("list = ? and learnwrong = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[1][1]=table[0][0]-LitePal.where("list = ? and reviewdate2 like ?" , list+"","2%").count(LearningDataTable.class);
            table[1][2]=LitePal.where("list = ? and reviewwrong1 = ? and reviewdate1 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[2][1]=table[0][0]-LitePal.where("list = ? and reviewdate3 like ?" , list+"","2%").count(LearningDataTable.class);
            table[2][2]=LitePal.where("list = ? and reviewwrong2 = ? and reviewdate2 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[3][1]=table[0][0]-LitePal.where("list = ? and reviewdate4 like ?" , list+"","2%").count(LearningDataTable.class);
            table[3][2]=LitePal.where("list = ? and reviewwrong3 = ? and reviewdate3 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[4][1]=table[0][0]-LitePal.where("list = ? and reviewdate5 like ?" , list+"","2%").count(LearningDataTable.class);
            table[4][2]=LitePal.where("list = ? and reviewwrong4 = ? and reviewdate4 like ?" , list+"","0","2%").count(LearningDataTable.class);
            table[5][1]=LitePal.where("list = ? and simple = ?" , list+"","1").count(LearningDataTable.class);
            table[5][2]=LitePal.where("list = ? and reviewwrong5 = ? and reviewdate5 like ?" , list+"","0","2%").count(LearningDataTable.class);
        }
        return table;
    }

    /**
     *  得到折线图的日期
     *
     * @return String类型的一维数组
     */
    public static String[] getLineBarChartViewDate(int list){

        // Holds one slot per stage; lists past the newest one keep "未进行" in every slot.
        String[] date_table = {"未进行","未进行","未进行","未进行","未进行","未进行"};

        int now_list = 0;
        if(LitePal.findLast(LearningDataTable.class) != null){
            now_list = LitePal.findLast(LearningDataTable.class).getList();
        }

        if(list <= now_list) {
            // 验证本组单词是否经过了整周期的背诵
            boolean no_5th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","5","0");
            boolean no_4th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","4","0");
            boolean no_3th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","3","0");
            boolean no_2th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","2","0");
            boolean no_1th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","1","0");
            boolean no_0th_ongoing = LitePal.isExist(LearningDataTable.class,"list = ? and reviewtimes = ? and simple = ?",list+"","0","0");

            // k is the highest stage to show a date for. The ifs run in order, so the last one
            // that holds wins: rows only at stages 0 and 3 set k to 1 and then to 3. With no
            // simple = 0 row at any stage, k stays 0 and only the learn date is shown.
            int k = 0;

            if (no_0th_ongoing || no_1th_ongoing) {
                k = 1;
            }
            if (!no_1th_ongoing && no_2th_ongoing) {
                k = 2;
            }
            if (!no_2th_ongoing && no_3th_ongoing) {
                k = 3;
            }
            if (!no_3th_ongoing && no_4th_ongoing) {
                k = 4;
            }
            if (!no_4th_ongoing && no_5th_ongoing) {
                k = 5;
            }

            // Picks the latest date for each column by descending ISO text.
            date_table[0] = LitePal.where("list = ?",list+"").order("learndate desc").findFirst(LearningDataTable.class).getLearnDate();
            date_table[1] = LitePal.where("list = ?",list+"").order("reviewdate1 desc").findFirst(LearningDataTable.class).getReviewDate1();
            date_table[2] = LitePal.where("list = ?",list+"").order("reviewdate2 desc").findFirst(LearningDataTable.class).getReviewDate2();
            date_table[3] = LitePal.where("list = ?",list+"").order("reviewdate3 desc").findFirst(LearningDataTable.class).getReviewDate3();
            date_table[4] = LitePal.where("list = ?",list+"").order("reviewdate4 desc").findFirst(LearningDataTable.class).getReviewDate4();
            date_table[5] = LitePal.where("list = ?",list+"").order("reviewdate5 desc").findFirst(LearningDataTable.class).getReviewDate5();

            int j;

            // Slots with no date, or past k, become "未完成". The rest drop their first five
            // characters, the year and its hyphen, and keep MM-dd.
            for (j = 0; j < 6; j++) {
                if (date_table[j] == null || j > k) {
                    date_table[j] = "未完成";
                }else {
                    date_table[j] = date_table[j].substring(5);
                }
            }
        }

        return date_table;
    }

    /**
     * Learned lists show each row's wrong counts, lists still to learn show the words they would
     * take, and any other list number gives an empty list.
     */
    public static ArrayList<DataDialogRecyclerViewItem> getDialogRecyclerViewItems(int list_num){

        ArrayList<DataDialogRecyclerViewItem> list = new ArrayList<>();

        // 得到最后一个list
        int last_list = 0;
        LearningDataTable last_record = LitePal.findLast(LearningDataTable.class);
        if(last_record != null){
            last_list = last_record.getList();
        }

        int daily_num = LitePal.findFirst(UserConfigTable.class).getDailyNum();
        int learned_num = LitePal.where("islearned = ? and level like ?" , "1", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class);
        // The last learned list plus the lists still needed, rounded up: last list 7 and 45
        // unlearned words at 20 per day gives 7 + 3 = 10.
        int total_list_num = last_list + (int) Math.ceil((double)(LitePal.select("level").where("level like ?","%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").count(WordTable.class) - learned_num)/daily_num);

        if(list_num <= last_list ){
            // 读取已学习list中的单词
            List<LearningDataTable> word_list = LitePal.where("list = ?",""+list_num).find(LearningDataTable.class);
            for(LearningDataTable t : word_list){
                DataDialogRecyclerViewItem item = new DataDialogRecyclerViewItem();
                item.setWord_id(t.getWordId());
                // The word text comes from InternalDBHelper, with one lookup per row.
                item.setWord(InternalDBHelper.getWordInfoById(t.getWordId()).getWord());
                int review_times = t.getReviewTimes();
                // Each stage fills the wrong counts of all earlier stages, and fills its own only
                // when simple is 0. A row at stage 2 with simple 1 shows the learn and
                // first-review counts and leaves review 2 null, which the sum below reads as 0.
                if(review_times == 0){
                    if(t.getSimple() == 0){
                        item.setLearn_wrong(t.getLearnWrong()+"");
                    } else {
                        item.setLearn_wrong("");
                    }
                }
                if(review_times == 1){
                    item.setLearn_wrong(t.getLearnWrong()+"");
                    if(t.getSimple() == 0) {
                        item.setReview_1_wrong(t.getReviewWrong1() + "");
                    }
                }
                if(review_times == 2){
                    item.setLearn_wrong(t.getLearnWrong()+"");
                    item.setReview_1_wrong(t.getReviewWrong1()+ "");
                    if(t.getSimple() == 0) {
                        item.setReview_2_wrong(t.getReviewWrong2() + "");
                    }
                }
                if(review_times == 3){
                    item.setLearn_wrong(t.getLearnWrong()+"");
                    item.setReview_1_wrong(t.getReviewWrong1()+ "");
                    item.setReview_2_wrong(t.getReviewWrong2()+ "");
                    if(t.getSimple() == 0) {
                        item.setReview_3_wrong(t.getReviewWrong3() + "");
                    }
                }
                if(review_times == 4){
                    item.setLearn_wrong(t.getLearnWrong()+"");
                    item.setReview_1_wrong(t.getReviewWrong1()+ "");
                    item.setReview_2_wrong(t.getReviewWrong2()+ "");
                    item.setReview_3_wrong(t.getReviewWrong3()+ "");
                    if(t.getSimple() == 0) {
                        item.setReview_4_wrong(t.getReviewWrong4() + "");
                    }
                }
                if(review_times == 5){
                    item.setLearn_wrong(t.getLearnWrong()+"");
                    item.setReview_1_wrong(t.getReviewWrong1()+ "");
                    item.setReview_2_wrong(t.getReviewWrong2()+ "");
                    item.setReview_3_wrong(t.getReviewWrong3()+ "");
                    item.setReview_4_wrong(t.getReviewWrong4()+ "");
                    if(t.getSimple() == 0) {
                        item.setReview_5_wrong(t.getReviewWrong5() + "");
                    }
                }
                list.add(item);
            }
        }

        // Takes the words of an unlearned list by their position in query order. The offset skips
        // learned_num words plus the lists before this one: 140 learned, last list 7, 20 per day
        // and list 9 give offset 160 and limit 20.
        if(last_list < list_num && list_num <= total_list_num){
            // 读取尚未学习的list中的单词
            List<WordTable> word_list_u = LitePal.select("wordid", "word").where("level like ?", "%" + LitePal.findFirst(UserConfigTable.class).getTarget() + "%").offset(learned_num + (list_num - last_list - 1) * daily_num).limit(daily_num).find(WordTable.class);
            for (WordTable t : word_list_u) {
                DataDialogRecyclerViewItem item = new DataDialogRecyclerViewItem();
                item.setWord_id(t.getWordId());
                item.setWord(t.getWord());
                list.add(item);
            }
        }

        // 对列表编号，并统计每个单词的错误总数
        for(int i=0; i<list.size(); i++){
            DataDialogRecyclerViewItem item = list.get(i);
            // Collects six wrong counts per item. A null or "" counts as 0, so "2", null and "1"
            // with the rest empty sum to 3.
            String[] array = {item.getLearn_wrong(),item.getReview_1_wrong(),item.getReview_2_wrong(),item.getReview_3_wrong(),item.getReview_4_wrong(),item.getReview_5_wrong()};
            int summary = 0;
            for(int j=0;j<6;j++){
                if(array[j] == null || array[j].equals("") ){
                    array[j] = "0";
                }
                summary += Integer.parseInt(array[j]);
            }
            // Numbering starts at 1 and follows list order.
            list.get(i).setNum(i+1);
            list.get(i).setSum(summary);
        }

        return list;
    }
    public static String getRootVariant(String word_type_key, String word_type_value, String level_key, String level_value){
        // A leaf at level 1 comes with no parent pair (TreeView passes null), so its own column
        // stands in for the parent and only the level filter applies.
        if (word_type_key == null) return getRootVariant(level_key, level_value, level_key, level_value);
        // "谐音" and "合成" return their own level value without a query. Any other level reads
        // rootvariant from the first word matching both column filters; that word must exist,
        // because findFirst gives null otherwise.
        if(!level_value.equals("谐音")){
            if(!level_value.equals("合成")){
                return LitePal.select("rootvariant").where(word_type_key+" = ? and "+level_key+" = ?",word_type_value,level_value).limit(1).findFirst(WordTable.class).getRootvariant();
            }else {
                return "合成";
            }
        }else {
            return "谐音";
        }
    }
    public static String getRootExplain(String word_type_key, String word_type_value, String level_key, String level_value){
        // A leaf at level 1 has no parent pair, as in getRootVariant.
        if (word_type_key == null) return getRootExplain(level_key, level_value, level_key, level_value);
        // "合成" gets a fixed explanation; any other level reads etymology from the first word
        // matching both filters.
        if(!level_value.equals("合成")){
            return LitePal.select("etymology").where(word_type_key+" = ? and "+level_key+" = ?",word_type_value,level_value).limit(1).findFirst(WordTable.class).getEtymology();
        }else {
            return "这部分单词由多个单词组合而成，多数为日耳曼语系固有词汇。";
        }
    }
    public static ArrayList<TreeViewRecyclerViewAdapter.Item> getTreeViewRecyclerViewItems(String word_type_key, String word_type_value, String level_key, String level_value) {
        // Builds one item per matching word, with no deduplication.
        ArrayList<TreeViewRecyclerViewAdapter.Item> list = new ArrayList<>();
        List<WordTable> all_leave;
        long beginTime=System.currentTimeMillis();
        // A null key means filtering on the level column alone.
        if(word_type_key == null){
            all_leave = LitePal.select("word","wordid","level").where(level_key + " = ?", level_value).find(WordTable.class);
        }else {
            all_leave = LitePal.select("word","wordid","level").where(word_type_key + " = ? and " + level_key + " = ?", word_type_value, level_value).find(WordTable.class);
        }
        for(WordTable t:all_leave){
            TreeViewRecyclerViewAdapter.Item item = new TreeViewRecyclerViewAdapter.Item();
            item.setWord(t.getWord());
            item.setWordid(t.getWordId());
            // The level is stored on the item as a string.
            item.setLevel(t.getLevel()+"");
            list.add(item);
        }
        long endTime=System.currentTimeMillis();
        // Logs the elapsed time only.
        Log.d("TAG", "getTreeViewRecyclerViewItems: "+(endTime-beginTime));
        return list;
    }
    public static ArrayList<TreeViewSearchRecyclerViewAdapter.Item> getTreeViewSearchRecyclerViewItems(String content){
        ArrayList<TreeViewSearchRecyclerViewAdapter.Item> list = new ArrayList<>();
        // An empty query returns an empty list without touching the database.
        if(content.equals("")) {
            return list;
        }else{
            // Matches content anywhere in rootvariant. There is no order clause, so rows come back
            // in the database's own order.
            List<WordTable> rootVariant_list = LitePal.select("etymology","rootvariant").where("rootvariant like ?","%"+content+"%").find(WordTable.class);
            if(rootVariant_list!=null && rootVariant_list.size()>0){
                TreeViewSearchRecyclerViewAdapter.Item item = new TreeViewSearchRecyclerViewAdapter.Item();
                item.setRootVariant(rootVariant_list.get(0).getRootvariant());
                // An etymology shorter than 30 characters is kept whole. Anything of 30 or more is
                // cut to 30 characters plus "...", so a text of exactly 30 still gets "...".
                if(rootVariant_list.get(0).getEtymology().length()<30) {
                    item.setEtymology(rootVariant_list.get(0).getEtymology());
                }else{
                    item.setEtymology(rootVariant_list.get(0).getEtymology().substring(0, 30) + "...");
                }
                list.add(item);
                if (rootVariant_list.size()>1){
                    for(int i=1;i<rootVariant_list.size();i++){
                        // Only neighbours are compared, so a repeat is dropped only when it is
                        // adjacent: A, A, B, A yields items A, B, A.
                        if(!rootVariant_list.get(i).getRootvariant().equals(rootVariant_list.get(i-1).getRootvariant())){
                            TreeViewSearchRecyclerViewAdapter.Item item_i = new TreeViewSearchRecyclerViewAdapter.Item();
                            item_i.setRootVariant(rootVariant_list.get(i).getRootvariant());
                            if(rootVariant_list.get(i).getEtymology().length()<30) {
                                item_i.setEtymology(rootVariant_list.get(i).getEtymology());
                            }else{
                                item_i.setEtymology(rootVariant_list.get(i).getEtymology().substring(0, 30) + "...");
                            }
                            list.add(item_i);
                        }
                    }
                }
            }
        }
        return list;
    }
}
