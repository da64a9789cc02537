/*
 * Draws a scrollable chart of a study plan in which each column is a word list, each row is a day
 * counted from the first learn date (or from today when there is no history), and each rounded
 * square marks a learn or review event. Field initialisers read the user configuration and the
 * word counts from LitePal once, and setDate supplies one row per learned list: index 2 holds the
 * learn date, 3 to 7 the review dates ("" when not yet done), and 8 and 9 are checked before
 * planned reviews are drawn. Each measure pass runs calculateAmount, then originMeasure, then
 * dimensionMeasure, and onDraw relies on the counts and origins those set. Dragging moves the
 * origin between the bounds found at measure time. A short tap selects a column and reports its
 * 1-based list number to the listener.
 */
package com.talnovex.tljs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.tables.LearningDataTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.utils.ScreenUtils;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.litepal.LitePal;

/**
 * All drawing is relative to original_X and original_Y, the pixel position of the top-left cell.
 * Column i spans original_X + i * grid_unit_width, and row d spans original_Y + d *
 * grid_unit_width.
 */
public class EbbinghausView extends View {

    /**
     * Filled from the EbbinghausView styleable in getCustomizedAttributes. Each field starts at 0
     * and is passed as its own default, so an attribute missing from XML leaves it at 0.
     */
    private int axis_tx_color,		//坐标轴文字颜色
            axis_tx_size, 		    //坐标轴文字大小
            sq_tx_color, 		    //小方格文字颜色
            sq_tx_size, 		    //小方格文字大小
            grid_line_width,        //分界线宽度
            grid_color,             //分界线颜色
            grid_unit_width,        //单位长度
            grid_unit_margin,       //单位偏移
            finish_color,           //历史进度颜色
            future_color,           //规划进度颜色
            chosen_color;           //点选进度颜色

    /**
     * original_X and original_Y are reset to max_X and max_Y on every measure, so a remeasure
     * returns the chart to its resting position.
     */
    private int original_X;
    private int original_Y, tx_axis_height;
    /**
     * max_X and max_Y equal the widths of the two label strips. min_X and min_Y are set in
     * dimensionMeasure so that the far edge of the content can be dragged up to the view's edge
     * but no further.
     */
    private int max_X, max_Y, min_X, min_Y;
    private int square_left, square_top, real_height, real_width;
    /**
     * press_* keep the down position for tap detection, while start_* are updated on every move so
     * that each drag step applies only the delta since the previous event.
     */
    private float press_X, press_Y, start_X, start_Y, up_X, up_Y, distance_X, distance_Y;
    /**
     * Event times in milliseconds from MotionEvent.getEventTime, compared on ACTION_UP to tell a
     * tap from a drag.
     */
    private long press_time, up_time;

    private Paint paint_grid_line, paint_unit_finish, paint_unit_future,
            paint_using, paint_unit_chosen, paint_bg;
    private TextPaint paint_tx_hrzt, paint_tx_vertical, paint_tx_unit;

    /**
     * Field initialisers run after the View super constructor and before the constructor body, so
     * this query and the ones below run once per view instance, and getContext() already returns
     * the context at the screen-size fields.
     */
    UserConfigTable item = LitePal.findFirst(UserConfigTable.class);
    private final int PlanedDailyNum = item.getDailyNum();
    private final int reviewTimes = item.getReviewTimes();
    private final int reviewInterval_1 = item.getIntervalBeforeReview_1();
    private final int reviewInterval_2 = item.getIntervalBeforeReview_2();
    private final int reviewInterval_3 = item.getIntervalBeforeReview_3();
    private final int reviewInterval_4 = item.getIntervalBeforeReview_4();
    private final int reviewInterval_5 = item.getIntervalBeforeReview_5();
    /**
     * Counts words whose level contains the configured target as a substring. LearnedNum counts
     * the subset whose islearned column is "1".
     */
    private final int TotalWordNum = LitePal
            .select("level")
            .where("level like ?", "%"+item.getTarget()+"%")
            .count(WordTable.class);
    private final int LearnedNum = LitePal
            .where("islearned = ? and level like ?", "1", "%"+item.getTarget()+"%")
            .count(WordTable.class);
    /**
     * Recomputed by calculateAmount on each measure from the word counts and the current date
     * array.
     */
    private int TotalListNum, RemainderListNum, TotalDateNum, studyDuration;
    /**
     * Cumulative day offsets from the learn day, built by getData.
     */
    private int[] reviewInterval;
    /**
     * Starts empty, so measuring or drawing before setDate treats the plan as having no learned
     * lists.
     */
    private String[][] date = new String[0][10];
    private int date_spacing = 0;
    private final int SCREEN_WIDTH = ScreenUtils.screenWidth(getContext());
    private final int SCREEN_HEIGHT = ScreenUtils.screenHeight(getContext());
    /**
     * 1-based list number. Drawing code compares it with column index + 1 to choose the highlight
     * paint.
     */
    private int chosen_list = 1;
    private EbbinghausListener listener = (EbbinghausListener) getParent();

    /**
     * Stores the array only; the counts derived from it are refreshed on the next measure pass and
     * the squares on the next draw.
     */
    public void setDate(String[][] date) {
        this.date = date;
    }

    public EbbinghausView(Context context) {
        this(context, null);
    }

    public EbbinghausView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Intervals come first, then attributes, and paints last, because getPaints reads the colours
     * and sizes that the attributes set.
     */
    public EbbinghausView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getData();
        getCustomizedAttributes(context, attrs);
        getPaints();
    }

    /**
     * Each entry adds one more step interval, e.g. steps 1, 2, 4, 7, 15 give 1, 3, 7, 14, 29.
     */
    private void getData(){
        reviewInterval = new int[5];
        reviewInterval[0] = reviewInterval_1;
        reviewInterval[1] = reviewInterval_1+reviewInterval_2;
        reviewInterval[2] = reviewInterval_1+reviewInterval_2+reviewInterval_3;
        reviewInterval[3] = reviewInterval_1+reviewInterval_2+reviewInterval_3+reviewInterval_4;
        reviewInterval[4] = reviewInterval_1+reviewInterval_2+reviewInterval_3+reviewInterval_4+reviewInterval_5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that dimensionMeasure can read the parent-given size
        // through getMeasuredWidth/Height before it replaces the size with the full content size.
        // calculateAmount and originMeasure must precede dimensionMeasure because it uses
        // TotalListNum, TotalDateNum and the origins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        calculateAmount();
        originMeasure();
        dimensionMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Squares are painted first and then partly covered. Background rectangles over the label
        // strips hide squares that have scrolled under the axes, and the axis labels are drawn
        // after that so they stay visible.
        super.onDraw(canvas);
        drawGrid(canvas);
        drawLearnedList(canvas);
        drawFutureList(canvas);
        //背景色遮挡，以隐藏进出屏幕的内容
        canvas.drawRect(0, 0, max_X, real_height, paint_bg);
        canvas.drawRect(0, 0, real_width, max_Y, paint_bg);
        //分界线
        canvas.drawLine(max_X, 0, max_X, real_height, paint_grid_line);
        canvas.drawLine(0, max_Y, real_width, max_Y, paint_grid_line);
        drawCoordinate(canvas);
        //两分界线交汇处遮挡text
        canvas.drawRect(0, 0, max_X, max_Y, paint_bg);
        layout(0, 0, real_width, real_height);
    }

    //事件处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN records the start, ACTION_MOVE pans by deltas, and ACTION_UP decides whether
        // the gesture was a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start_X = event.getX();
                press_X = start_X;
                start_Y = event.getY();
                press_Y = start_Y;
                press_time = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                // The deltas are truncated to int before being added, so sub-pixel movement in a
                // single event is dropped.
                distance_X = event.getX() - start_X;
                distance_Y = event.getY() - start_Y;
                start_X = event.getX();
                start_Y = event.getY();
                original_X += (int) distance_X;
                original_Y += (int) distance_Y;
                // The new origin is clamped before the redraw, so the chart never moves beyond its
                // measured bounds.
                originConstraint();
                invalidate();
                listener.onEbbinghausViewMove(false);
                break;
            case MotionEvent.ACTION_UP:
                up_time = event.getEventTime();
                up_X = event.getX();
                up_Y = event.getY();
                //如果是click事件：500毫秒之内，手指微动10像素以内
                if (up_time-press_time < 500
                        && Math.abs(up_X - press_X) < 10
                        && Math.abs(up_Y - press_Y) < 10) {
                    // Float division followed by ceil gives a 1-based column, e.g. original_X 100,
                    // unit 60 and a tap at x 170 give 70/60 = 1.17, rounded up to list 2. Taps
                    // left of the origin give 0 or less.
                    chosen_list = (int)Math.ceil((up_X-original_X)/grid_unit_width);
                    // chosen_list keeps the out-of-range value, and no redraw is requested, so no
                    // column is highlighted when the view next draws.
                    if(chosen_list <= 0 || chosen_list > TotalListNum){
                        break;
                    }
                    listener.onEbbinghausViewClicked(chosen_list);
                    invalidate();
                }
                break;
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    public void setListener(EbbinghausListener listener) {
        this.listener = listener;
    }

    /**
     * max_* is the resting position, so content cannot be pulled away from the axes. min_* stops
     * the last row and column at the view's edge.
     */
    private void originConstraint() {
        if (original_Y > max_Y) {
            original_Y = max_Y;
        }
        if (original_Y < min_Y) {
            original_Y = min_Y;
        }
        if (original_X > max_X) {
            original_X = max_X;
        }
        if (original_X < min_X) {
            original_X = min_X;
        }
    }

    //画方块
    private void drawSquare(Canvas canvas, int left, int top, Paint bg, Paint text, String tx) {
        canvas.drawRoundRect(
                left,
                top,
                left + grid_unit_width - grid_unit_margin * 2,
                top + grid_unit_width - grid_unit_margin * 2,
                8, 8, bg);
        canvas.drawText(tx,
                left - grid_unit_margin + grid_unit_width / 2,
                top - grid_unit_margin + grid_unit_width / 2 + tx_axis_height / 2,
                text);
    }

    /**
     * Whole days from one ISO date string to another, negative when the second date is earlier.
     * LocalDate.parse throws on an empty or non-ISO string.
     */
    private int dateSpacingCalculate(String from, String to){
        return (int)LocalDate.parse(from).until(LocalDate.parse(to), ChronoUnit.DAYS);
    }

    //画图
    private void drawLearnedList(Canvas canvas){
        for (int i = 0; i<date.length; i++){
            square_left = original_X + grid_unit_margin + i * grid_unit_width;
            //不在屏幕内，跳过这个方块
            if (square_left <= 0 | square_left >= SCREEN_WIDTH) {
                continue;
            }
            //学习日期
            if(i==0){
                date_spacing = 0;
            }
            else {
                // Row of this list's learn date, e.g. a list learned 4 days after the first one
                // sits in row 4.
                date_spacing = dateSpacingCalculate(date[0][2], date[i][2]);
            }
            square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
            //学习完成，绘制进度条
            if (i==chosen_list-1){
                paint_using = paint_unit_chosen;
            }
            else {
                paint_using = paint_unit_finish;
            }
            drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "学");

            //复习日期
            if(reviewTimes>0){
                //复习日期从第3列开始
                for (int j = 3; j<reviewTimes+3; j++){
                    //如果复习过了
                    if(!date[i][j].equals("")){
                        date_spacing = dateSpacingCalculate(date[0][2], date[i][j]);
                        square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                        drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");
                    }
                    //没有复习过
                    else {
                        // At the first slot that is still empty, every remaining planned review
                        // for the list is drawn in one branch, and the loop then breaks, so later
                        // empty slots are not visited again.
                        if (i==chosen_list-1){
                            paint_using = paint_unit_chosen;
                        }
                        else {
                            paint_using = paint_unit_future;
                        }

                        if(j==3){
                            // When column 8 is "0" and column 9 equals this branch's slot index (0
                            // here), no planned reviews are drawn for the list.
                            if(date[i][8].equals("0") & Integer.parseInt(date[i][9])==0){break;}
                            // Days from the learn date to today, compared with the first step
                            // interval to decide whether the first review is overdue.
                            date_spacing= dateSpacingCalculate(date[i][2], LocalDate.now().toString());

                            int overdueDays;
                            //上次复习与今天不足n天
                            if(date_spacing < reviewInterval_1){
                                // If the first interval has not passed yet, the review sits on its
                                // planned day and later reviews keep their schedule (overdueDays 0).
                                // Otherwise it lands on today's row and every later review shifts
                                // by the overdue days, e.g. interval 2, learned 5 days ago: overdueDays
                                // = 3.
                                date_spacing = reviewInterval_1 + dateSpacingCalculate(date[0][2], date[i][2]);
                                overdueDays = 0;
                            }
                            //上次复习与今天相距超过n天
                            else{
                                overdueDays = date_spacing - reviewInterval_1;
                                // Learn row plus the days since learning is today's row, so an
                                // overdue first review is placed on today.
                                date_spacing = dateSpacingCalculate(date[0][2], date[i][2]) + date_spacing;
                            }
                            square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                            drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");

                            for (int k = 2; k <= reviewTimes; k++){
                                // reviewInterval holds cumulative offsets from the learn day, so
                                // review k sits at reviewInterval[k-1] + overdueDays days after
                                // learning, e.g. offsets 1,3,7 and overdueDays 3 put the second review 6
                                // days after.
                                date_spacing = overdueDays+reviewInterval[k-1]+dateSpacingCalculate(date[0][2], date[i][2]);
                                square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                                drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");
                            }
                            break;
                        }
                        // The same placement as the first slot, anchored on the first review date
                        // in column 3. Later reviews subtract reviewInterval[0] so that offsets
                        // count from that review, e.g. cumulative 1, 3, 7 put the third review 7 -
                        // 1 = 6 days after the first review, plus any overdue days.
                        if(j==4){
                            if(date[i][8].equals("0") & Integer.parseInt(date[i][9])==1){break;}
                            date_spacing = dateSpacingCalculate(date[i][3], LocalDate.now().toString());
                            int overdueDays;
                            if(date_spacing < reviewInterval_2){
                                date_spacing = reviewInterval_2 + dateSpacingCalculate(date[0][2], date[i][3]);
                                overdueDays = 0;
                            }
                            else{
                                overdueDays = date_spacing - reviewInterval_2;
                                date_spacing = dateSpacingCalculate(date[0][2], date[i][3]) + date_spacing;
                            }
                            square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                            drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");

                            for (int k = 3; k <= reviewTimes; k++){
                                date_spacing = overdueDays+reviewInterval[k-1]-reviewInterval[0]+dateSpacingCalculate(date[0][2], date[i][3]);
                                square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                                drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");
                            }
                            break;
                        }
                        // Anchored on the second review date in column 4. Subtracting
                        // reviewInterval[1] makes the remaining cumulative offsets relative to
                        // that review.
                        if(j==5){
                            if(date[i][8].equals("0") & Integer.parseInt(date[i][9])==2){break;}
                            date_spacing = dateSpacingCalculate(date[i][4], LocalDate.now().toString());
                            int overdueDays;
                            if(date_spacing < reviewInterval_3){
                                date_spacing = reviewInterval_3 + dateSpacingCalculate(date[0][2], date[i][4]);
                                overdueDays = 0;
                            }
                            else{
                                overdueDays = date_spacing - reviewInterval_3;
                                date_spacing = dateSpacingCalculate(date[0][2], date[i][4]) + date_spacing;
                            }
                            square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                            drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");

                            for (int k = 4; k <= reviewTimes; k++){
                                date_spacing = overdueDays+reviewInterval[k-1]-reviewInterval[1]+dateSpacingCalculate(date[0][2], date[i][4]);
                                square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                                drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");
                            }
                            break;
                        }
                        // Anchored on the third review date in column 5, with the offsets made
                        // relative by subtracting reviewInterval[2].
                        if(j==6){
                            if(date[i][8].equals("0") & Integer.parseInt(date[i][9])==3){break;}
                            date_spacing = dateSpacingCalculate(date[i][5], LocalDate.now().toString());
                            int overdueDays;
                            if(date_spacing < reviewInterval_4){
                                date_spacing = reviewInterval_4 + dateSpacingCalculate(date[0][2], date[i][5]);
                                overdueDays = 0;
                            }
                            else{
                                overdueDays = date_spacing - reviewInterval_4;
                                date_spacing = dateSpacingCalculate(date[0][2], date[i][5]) + date_spacing;
                            }
                            square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                            drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");

                            for (int k = 5; k <= reviewTimes; k++){
                                date_spacing = overdueDays+reviewInterval[k-1]-reviewInterval[2]+dateSpacingCalculate(date[0][2], date[i][5]);
                                square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                                drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");
                            }
                            break;
                        }
                        // The fifth review is the last possible slot, so only its own square is
                        // placed, on its planned day or on today if overdue, and no overdue shift
                        // is carried forward.
                        if(j==7){
                            if(date[i][8].equals("0") & Integer.parseInt(date[i][9])==4){break;}
                            date_spacing = dateSpacingCalculate(date[i][6], LocalDate.now().toString());
                            if(date_spacing < reviewInterval_5){
                                date_spacing = reviewInterval_5 + dateSpacingCalculate(date[0][2], date[i][6]);
                            }
                            else{
                                date_spacing = date_spacing + dateSpacingCalculate(date[0][2], date[i][6]);
                            }
                            square_top = original_Y + grid_unit_margin +date_spacing * grid_unit_width;
                            drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * One column per list not yet learned, placed after the learned columns. Each planned list is
     * learned one day after the previous one, and its reviews are chained from there.
     */
    private void drawFutureList(Canvas canvas){
        for (int i = 0; i<(TotalListNum-date.length); i++){
            square_left = original_X + grid_unit_margin + (date.length+i) * grid_unit_width;
            //不在屏幕内，跳过这个方块
            if (square_left <= 0) {
                continue;
            }
            if (square_left >= SCREEN_WIDTH) {
                break;
            }
            //学习日期
            if(date.length == 0){
                // With no history, row 0 is today, matching drawCoordinate, so future list i sits
                // i days down.
                date_spacing = dateSpacingCalculate(LocalDate.now().toString(), LocalDate.now().plusDays(i).toString());
            }
            //今天没学，从今天开始
            else if(LitePal.where("learndate = ?",LocalDate.now().toString()).count(LearningDataTable.class) == 0){
                date_spacing = dateSpacingCalculate(date[0][2], LocalDate.now().plusDays(i).toString());
            }
            //今天已学，明天开始
            else{
                // Today already has a learned list, so future list i is planned i + 1 days after
                // today.
                date_spacing = dateSpacingCalculate(date[0][2], LocalDate.now().plusDays(i+1).toString());
            }
            square_top = original_Y + grid_unit_margin + date_spacing * grid_unit_width;
            // Future column i is list number date.length + i + 1, so this matches a tap on that
            // column.
            if (i==chosen_list-date.length-1){
                paint_using = paint_unit_chosen;
            }
            else {
                paint_using = paint_unit_future;
            }
            drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "学");

            //复习日期
            int[] stepIntervals = new int[]{reviewInterval_1, reviewInterval_2, reviewInterval_3, reviewInterval_4, reviewInterval_5};
            for(int j = 1; j <=reviewTimes; j++){
                date_spacing = date_spacing + stepIntervals[j-1];
                square_top = original_Y + grid_unit_margin + date_spacing * grid_unit_width;
                drawSquare(canvas, square_left, square_top, paint_using, paint_tx_unit, "复");
            }
        }
    }

    //尺寸测量
    private void dimensionMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //实际需要的宽
        real_width = original_X + (TotalListNum+10) * grid_unit_width + grid_unit_margin;
        //实际需要的高
        real_height = original_Y + (TotalDateNum+10) * grid_unit_width + grid_unit_margin;
        //原点减右移最小只能=初始状态宽-实际需要的宽（终点对齐）+规定宽
        min_X = max_X - real_width + getMeasuredWidth();
        min_Y = max_Y - real_height + getMeasuredHeight();
        int width = real_width;
        int height = real_height;
        setMeasuredDimension(width, height);
    }

    /**
     * The strip widths come from sample label text plus six margins. "99-99" sizes the MM-dd date
     * labels. "list-999" is measured horizontally but is drawn vertically, so its width becomes
     * the height of the top strip.
     */
    private void originMeasure() {
        Rect rect = new Rect();
        //99-99，占5位
        paint_tx_hrzt.getTextBounds("99-99", 0,5,rect);
        original_X = rect.width() + grid_unit_margin * 6;

        Rect rect2 = new Rect();
        //list-999占8位
        paint_tx_vertical.getTextBounds("list-999", 0,8,rect2);
        original_Y = rect2.width() + grid_unit_margin * 6;

        // tx_axis_height is reused to centre text vertically in the axis labels and in the
        // squares.
        tx_axis_height = rect.height();

        max_X = original_X;
        max_Y = original_Y;
    }

    private void calculateAmount() {
        // Remaining lists are rounded up, e.g. 95 unlearned words at 20 per day give 4.75, which
        // becomes 5 lists.
        RemainderListNum = (int) Math.ceil((float)(TotalWordNum - LearnedNum)/PlanedDailyNum);
        TotalListNum = RemainderListNum + date.length;

        if(date.length == 0){
            studyDuration = 0;
            // With no history the rows cover one day per remaining list plus every step interval,
            // so the last list's final review fits.
            TotalDateNum = RemainderListNum + reviewInterval_1 + reviewInterval_2 + reviewInterval_3 + reviewInterval_4 + reviewInterval_5;
        }
        else {
            // Days from the first learn date to today, counting both ends, e.g. a first list
            // learned 3 days ago gives 4.
            studyDuration = dateSpacingCalculate(date[0][2], LocalDate.now().toString())+1;
            // With lists still to learn, or a last list not yet reviewed, every review interval is
            // still ahead.
            if(RemainderListNum!=0 || date[date.length-1][3].equals("")) {
                TotalDateNum = studyDuration + RemainderListNum + reviewInterval_1 + reviewInterval_2 + reviewInterval_3 + reviewInterval_4 + reviewInterval_5;
            }
            // Once every list is learned, the rows end after the intervals still ahead of the last
            // list. The blocks below test successive stages (review n done, review n + 1 not
            // done), so at most one of them matches, e.g. studyDuration 10 and steps 2, 4, 7, 15
            // remaining give 38 rows.
            if(RemainderListNum==0){
                if(!date[date.length-1][3].equals("") && date[date.length-1][4].equals("") && reviewTimes>=1){
                    //第一遍已复习，第二遍还没复习
                    TotalDateNum = studyDuration + reviewInterval_2 +reviewInterval_3 + reviewInterval_4 + reviewInterval_5;
                }
            }
            if(RemainderListNum==0){
                if(!date[date.length-1][4].equals("") && date[date.length-1][5].equals("") && reviewTimes>=2){
                    TotalDateNum = studyDuration + reviewInterval_3 + reviewInterval_4 + reviewInterval_5;
                }
            }
            if(RemainderListNum==0){
                if(!date[date.length-1][5].equals("") && date[date.length-1][6].equals("") && reviewTimes>=3){
                    TotalDateNum = studyDuration + reviewInterval_4 + reviewInterval_5;
                }
            }
            if(RemainderListNum==0){
                if(!date[date.length-1][6].equals("") && date[date.length-1][7].equals("") && reviewTimes>=4){
                    TotalDateNum = studyDuration + reviewInterval_5;
                }
            }
            if(RemainderListNum==0){
                if(!date[date.length-1][7].equals("") && reviewTimes>=5){
                    TotalDateNum = studyDuration;
                }
            }
        }
    }

    //画坐标轴
    private void drawCoordinate(Canvas canvas) {
        // One label per row, right-aligned so it ends at a fixed gap before max_X. ISO dates lose
        // their year through substring(5), leaving MM-dd, and today's row gets a fixed label
        // instead.
        for (int i = 0; i < TotalDateNum; i++) {
            String TransferDate;
            if(date.length == 0){
                TransferDate = LocalDate.now().plusDays(i).toString();
            }
            else {
                TransferDate = LocalDate.parse(date[0][2]).plusDays(i).toString();
            }
            if(TransferDate.equals(LocalDate.now().toString())) {
                TransferDate = "今日";
            }
            else TransferDate = TransferDate.substring(5);
            canvas.drawText(TransferDate,
                    max_X-grid_unit_margin*3,
                    original_Y+grid_unit_width/2+tx_axis_height/2+i*grid_unit_width,
                    paint_tx_hrzt);
        }
        // Each list label runs along an upward path starting just above the max_Y line, so it
        // reads bottom to top inside its column. Numbering starts at 1 to match chosen_list.
        for (int i = 0; i < TotalListNum; i++) {
            //沿竖直向上的路径绘制列表标签
            Path path = new Path();
            path.moveTo(original_X+grid_unit_width/2+tx_axis_height/2+i*grid_unit_width,
                    max_Y-grid_unit_margin*3);
            path.lineTo(original_X+grid_unit_width/2+tx_axis_height/2+i*grid_unit_width,0);
            canvas.drawTextOnPath("List-"+(i+1),
                    path,
                    0,0,
                    paint_tx_vertical);
        }
    }

    //画界限
    private void drawGrid(Canvas canvas) {
        // Only rows between the top strip and the screen bottom are stroked. The extra 100
        // iterations let lines continue past the content into the spare area.
        for (int i = 0; i < TotalDateNum+100; i++) {
            if(i*grid_unit_width+original_Y>=max_Y && i*grid_unit_width+original_Y<=SCREEN_HEIGHT){
                canvas.drawLine(max_X,
                        i*grid_unit_width+original_Y,
                        SCREEN_WIDTH,
                        i*grid_unit_width+original_Y,
                        paint_grid_line);
            }
        }
        // Vertical boundaries use the same scheme, limited to the region right of the left strip
        // and within the screen width.
        for (int i = 0; i < TotalListNum+100; i++) {
            if(i*grid_unit_width+original_X>=max_X && i*grid_unit_width+original_X<=SCREEN_WIDTH){
                canvas.drawLine(i*grid_unit_width+original_X,
                        max_Y,
                        i*grid_unit_width+original_X,
                        SCREEN_HEIGHT,
                        paint_grid_line);
            }
        }
    }

    //类属性初始化
    private void getCustomizedAttributes(Context context, AttributeSet attrs) {
        // The defaults passed below are the current field values, which are still 0 at this point.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EbbinghausView);

        axis_tx_color = ta.getColor(R.styleable.EbbinghausView_axis_tx_color, axis_tx_color);
        grid_color = ta.getColor(R.styleable.EbbinghausView_grid_color, grid_color);
        finish_color = ta.getColor(R.styleable.EbbinghausView_finish_color, finish_color);
        future_color = ta.getColor(R.styleable.EbbinghausView_future_color, future_color);
        chosen_color = ta.getColor(R.styleable.EbbinghausView_chosen_color, chosen_color);
        sq_tx_color = ta.getColor(R.styleable.EbbinghausView_sq_tx_color, sq_tx_color);

        // getDimension returns pixels as a float, so sizes are truncated to whole pixels.
        axis_tx_size = (int) ta.getDimension(R.styleable.EbbinghausView_axis_tx_size, axis_tx_size);
        sq_tx_size = (int) ta.getDimension(R.styleable.EbbinghausView_sq_tx_size, sq_tx_size);
        grid_line_width = (int) ta.getDimension(R.styleable.EbbinghausView_grid_line_width, grid_line_width);
        grid_unit_width = (int) ta.getDimension(R.styleable.EbbinghausView_grid_unit_width, grid_unit_width);
        grid_unit_margin = (int) ta.getDimension(R.styleable.EbbinghausView_grid_unit_margin, grid_unit_margin);
        ta.recycle();
    }

    /**
     * Text alignments match the drawing code. Date labels are right-aligned to end at a fixed x,
     * list labels are left-aligned to start at the path origin, and square text is centred at the
     * cell centre computed in drawSquare.
     */
    private void getPaints() {
        paint_grid_line = new Paint();
        paint_grid_line.setAntiAlias(true);
        paint_grid_line.setColor(grid_color);
        paint_grid_line.setStrokeWidth(grid_line_width);
        paint_grid_line.setStrokeCap(Paint.Cap.ROUND);

        paint_unit_finish = new Paint();
        paint_unit_finish.setAntiAlias(true);
        paint_unit_finish.setColor(finish_color);
        paint_unit_finish.setStyle(Paint.Style.FILL);

        paint_unit_future = new Paint();
        paint_unit_future.setAntiAlias(true);
        paint_unit_future.setColor(future_color);
        paint_unit_future.setStyle(Paint.Style.FILL);

        paint_unit_chosen = new Paint();
        paint_unit_chosen.setAntiAlias(true);
        paint_unit_chosen.setColor(chosen_color);
        paint_unit_chosen.setStyle(Paint.Style.FILL);

        paint_bg = new Paint();
        paint_bg.setAntiAlias(true);
        // The masking rectangles in onDraw are filled with this colour.
        paint_bg.setColor(getContext().getColor(R.color.super_light));
        paint_bg.setStyle(Paint.Style.FILL);

        paint_tx_hrzt = new TextPaint();
        paint_tx_hrzt.setAntiAlias(true);
        paint_tx_hrzt.setColor(axis_tx_color);
        paint_tx_hrzt.setTextSize(axis_tx_size);
        paint_tx_hrzt.setTextAlign(Paint.Align.RIGHT);

        paint_tx_vertical = new TextPaint();
        paint_tx_vertical.setAntiAlias(true);
        paint_tx_vertical.setColor(axis_tx_color);
        paint_tx_vertical.setTextSize(axis_tx_size);
        paint_tx_vertical.setTextAlign(Paint.Align.LEFT);

        paint_tx_unit = new TextPaint();
        paint_tx_unit.setAntiAlias(true);
        paint_tx_unit.setColor(sq_tx_color);
        paint_tx_unit.setTextSize(sq_tx_size);
        paint_tx_unit.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * onEbbinghausViewClicked receives a list number between 1 and TotalListNum.
     * onEbbinghausViewMove is called with false on every drag step.
     */
    public interface EbbinghausListener {
        void onEbbinghausViewClicked(int position);
        void onEbbinghausViewMove(Boolean bool);
    }
}
