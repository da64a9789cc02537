/*
 * Draws a two-way bar chart: for each date, a learn bar grows upward from a middle row of date
 * labels and a review bar grows downward from it. The constructor reads styled attributes before
 * it builds the paints, because the paints copy the colors, column width and text size. Each
 * measure pass works out the scale limits first, then the pixel geometry that depends on them,
 * then records the measure specs. Drawing uses the fields left by the last measure pass, and the
 * data come from three parallel arrays held in fields.
 */
package com.talnovex.tljs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talnovex.tljs.R;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

/*
 * 上下双向柱状图：上半部分为学习，下半部分为复习
 * */

public class TwoWayBarChartView extends View {
    /**
     * Parallel to LearnNum and ReviewNum: the bar at index i uses dates[i] as its label, so both
     * count arrays need at least dates.length entries.
     */
    private LocalDate[] dates =  new LocalDate[]{
            LocalDate.parse("2021-12-01"), LocalDate.parse("2021-12-02"), LocalDate.parse("2021-12-03"),
            LocalDate.parse("2021-12-04"), LocalDate.parse("2021-12-05"), LocalDate.parse("2021-12-06"),
            LocalDate.parse("2021-12-07"), LocalDate.parse("2021-12-08"), LocalDate.parse("2021-12-09"),
            LocalDate.parse("2021-12-10"), LocalDate.parse("2021-12-11"), LocalDate.parse("2021-12-12"),
            LocalDate.parse("2021-12-13")};
    private Integer[] LearnNum = new Integer[]{
            95, 100, 77, 83, 99, 56, 100, 86, 74, 88, 66, 91, 82
    };
    private Integer[] ReviewNum = new Integer[]{
            0, 85, 89, 135, 122, 133, 219, 256, 235, 210, 320, 310, 330
    };

    /**
     * Scale values in count units. LearnLimitedNum and ReviewLimitedNum are the counts that fill a
     * whole half-axis, and their ratio also sets where the middle axis sits.
     */
    private int LearnMaxNum, ReviewMaxNum, LargerNum, SmallerNum, UpperLimitedNum, LowerLimitedNum, LearnLimitedNum, ReviewLimitedNum;
    /**
     * Pixel geometry worked out in originMeasure. The learn bars run up from learn_clm_bottom and
     * the review bars run down from review_clm_top, each with its own track length.
     */
    private int clm_width, tx_clm_gap = 35, tx_height,original_Y, learn_clm_bottom, review_clm_top, learn_line_length, review_line_length;
    private int original_X, max_X,min_X;
    /**
     * clm_clm_gap is the fixed horizontal distance in pixels between neighbouring bar centers, so
     * the chart's width grows with the number of dates.
     */
    private int bg_color, clm_color_1, clm_color_2, clm_tx_color, clm_tx_size, clm_clm_gap=90;
    private Paint Paint_bg, Paint_clm_1, Paint_clm_2, Paint_text,  Paint_text_Y;
    int heightMode, widthMode,heightSize, widthSize,real_width,real_height;

    public TwoWayBarChartView(Context context) {
        this(context, null);
    }

    public TwoWayBarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getCustomizedAttributes must run before getPaints, or the paints would take the zero
     * defaults of the color and size fields.
     */
    public TwoWayBarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getCustomizedAttributes(context, attrs);
        getPaints();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The order matters: originMeasure divides the height using the limits that
        // calculateAmount sets.
        calculateAmount();
        originMeasure();
        dimensionMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The measured size is set here only when both specs are EXACTLY. Otherwise the size comes
     * from super.onMeasure, and the fallback getWidth/getHeight values are the last layout's size,
     * which is 0 before the first layout.
     */
    private void dimensionMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            real_width = widthSize;
            if (heightMode == MeasureSpec.EXACTLY) {
                real_height = heightSize;
                min_X = max_X - widthSize + getMeasuredWidth();
                setMeasuredDimension(real_width, real_height);
            } else {
                real_height = getHeight();
            }
        } else {
            real_width = getWidth();
        }
    }

    /**
     * The left label column is as wide as the text "9999", so four-digit scale labels fit. Every
     * vertical offset includes clm_width / 2 because round caps reach half a stroke width past
     * each line end.
     */
    private void originMeasure() {
        Rect rect1 = new Rect();
        Paint_text.getTextBounds("9999", 0, 4, rect1);
        original_X = rect1.width() + tx_clm_gap + clm_width / 2;
        // Splits the height in proportion to the two limits. With limits of 200 learn and 400
        // review, f = 1/3, so the axis sits one third of the way down.
        float f = (float) LearnLimitedNum / ((float) LearnLimitedNum + ReviewLimitedNum);
        original_Y = (int) (getMeasuredHeight() * f);
        tx_height = rect1.height();
        max_X = original_X;
        // Leaves half the label height, half a cap and 10 px between the date row and the start of
        // each bar.
        learn_clm_bottom = original_Y - tx_height / 2 - clm_width / 2 - 10;
        review_clm_top = original_Y + tx_height / 2 + clm_width / 2 + 10;
        learn_line_length = learn_clm_bottom - clm_width / 2;
        review_line_length = getMeasuredHeight() - clm_width / 2 - review_clm_top;

    }

    /**
     * Picks a round axis limit above the larger of the two maxima, then a limit for the other half
     * based on how big the smaller maximum is relative to it.
     */
    private void calculateAmount() {
        LearnMaxNum = Collections.max(Arrays.asList(LearnNum));
        ReviewMaxNum = Collections.max(Arrays.asList(ReviewNum));
        if (LearnMaxNum <= ReviewMaxNum) {
            LargerNum = ReviewMaxNum;
            SmallerNum = LearnMaxNum;
        } else {
            LargerNum = LearnMaxNum;
            SmallerNum = ReviewMaxNum;
        }

        if (LargerNum <= 10) {
            UpperLimitedNum = 20;
        } else if (LargerNum > 10 && LargerNum <= 100) {
            UpperLimitedNum = (int) Math.ceil(LargerNum / 10) * 10 + 10;
        } else if (LargerNum > 100 && LargerNum <= 1000) {
            // The integer division truncates before ceil, so 330 gives 3 * 100 + 100 = 400. For
            // any positive maximum the limit is strictly greater than that maximum.
            UpperLimitedNum = (int) Math.ceil(LargerNum / 100) * 100 + 100;
        } else if (LargerNum > 1000) {
            UpperLimitedNum = (int) Math.ceil(LargerNum / 1000) * 1000 + 1000;
        }

        // Because SmallerNum is at most LargerNum and below UpperLimitedNum, one of these branches
        // always matches. With a limit of 400 and a smaller maximum of 100, the first branch gives
        // 200.
        if (SmallerNum <= UpperLimitedNum / 4) {
            LowerLimitedNum = UpperLimitedNum / 2;
        } else if (UpperLimitedNum / 4 < SmallerNum && SmallerNum <= UpperLimitedNum / 2) {
            LowerLimitedNum = 3 * UpperLimitedNum / 4;
        } else if (UpperLimitedNum / 2 < SmallerNum && SmallerNum <= 3 * UpperLimitedNum / 4) {
            LowerLimitedNum = UpperLimitedNum;
        } else if (3 * UpperLimitedNum / 4 < SmallerNum && SmallerNum <= UpperLimitedNum) {
            LowerLimitedNum = 5 * UpperLimitedNum / 4;
        }

        // The half with the larger maximum gets UpperLimitedNum. With the default data (learn max
        // 100, review max 330), learn gets 200 and review gets 400.
        if (LearnMaxNum <= ReviewMaxNum) {
            LearnLimitedNum = LowerLimitedNum;
            ReviewLimitedNum = UpperLimitedNum;
        } else {
            LearnLimitedNum = UpperLimitedNum;
            ReviewLimitedNum = LowerLimitedNum;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColumns(canvas);
        drawCoordinateX(canvas);
        drawCoordinateY(canvas);
    }

    /**
     * The labels are centered in the left column at half the width of "9999". The tx_height / 2
     * offsets move each baseline down so the text sits vertically centered on its target point.
     */
    private void drawCoordinateY(Canvas canvas) {
        //画y轴，y轴为tljs专用
        //上半轴
        canvas.drawText("学习", (original_X - tx_clm_gap - clm_width / 2) / 2, learn_clm_bottom + clm_width / 2 + tx_height / 2, Paint_text);
        // The top of the learn track, at clm_width / 2, shows the full learn limit.
        canvas.drawText(LearnLimitedNum + "", (original_X - tx_clm_gap - clm_width / 2) / 2, clm_width / 2 + tx_height / 2, Paint_text);
        // The midpoint of the learn track shows half the limit, using integer division, so 200
        // shows 100.
        canvas.drawText(LearnLimitedNum / 2 + "", (original_X - tx_clm_gap - clm_width / 2) / 2, clm_width / 2 + tx_height / 2 + learn_line_length / 2, Paint_text);
        //下半轴
        canvas.drawText("复习", (original_X - tx_clm_gap - clm_width / 2) / 2, review_clm_top - clm_width / 2 + tx_height / 2, Paint_text);
        // The review half mirrors the learn half from the view's bottom edge, with the full limit
        // at the track's end and half of it at the midpoint.
        canvas.drawText(ReviewLimitedNum + "", (original_X - tx_clm_gap - clm_width / 2) / 2, getHeight() - clm_width / 2 + tx_height / 2, Paint_text);
        canvas.drawText(ReviewLimitedNum / 2 + "", (original_X - tx_clm_gap - clm_width / 2) / 2, getHeight() - clm_width / 2 + tx_height / 2 - review_line_length / 2, Paint_text);
        if(SmallerNum <= UpperLimitedNum / 4)
            LowerLimitedNum = UpperLimitedNum / 2;
        else if(UpperLimitedNum / 4 < SmallerNum && SmallerNum <= UpperLimitedNum / 2)
            LowerLimitedNum = 3 * UpperLimitedNum / 4;
        else if(UpperLimitedNum / 2 < SmallerNum && SmallerNum <= 3 * UpperLimitedNum / 4)
            LowerLimitedNum = UpperLimitedNum;
        else if(3 * UpperLimitedNum / 4 < SmallerNum && SmallerNum <= UpperLimitedNum)
            LowerLimitedNum = 5 * UpperLimitedNum / 4;
    }

    private void drawCoordinateX(Canvas canvas) {
        //画日期，用月日显示
        for (int i = 0; i < dates.length; i++) {
            // LocalDate.toString gives the ISO form yyyy-MM-dd, so substring(5) leaves "MM-dd",
            // such as "12-01". Each label shares its bar's x and is centered on the axis row.
            canvas.drawText(dates[i].toString().substring(5), original_X + clm_clm_gap * i, original_Y + tx_height / 2, Paint_text);
        }
    }

    private void drawColumns(Canvas canvas) {
        // Each column first gets a full-length background track, then a colored stroke scaled by
        // count divided by limit. For example, 95 learn with a limit of 200 fills 0.475 of
        // learn_line_length upward.
        for (int i = 0; i < dates.length; i++) {
            //画初始长短
            canvas.drawLine(original_X + clm_clm_gap * i, learn_clm_bottom, original_X + clm_clm_gap * i, clm_width / 2, Paint_bg);
            canvas.drawLine(original_X + clm_clm_gap * i, review_clm_top, original_X + clm_clm_gap * i, getHeight() - clm_width / 2, Paint_bg);
            //画实际长短
            canvas.drawLine(original_X + clm_clm_gap * i, learn_clm_bottom, original_X + clm_clm_gap * i, learn_clm_bottom - (learn_line_length * ((float) LearnNum[i] / LearnLimitedNum)), Paint_clm_2);
            // When the review count is zero, only the track is drawn and no colored stroke is laid
            // over it.
            if (ReviewNum[i] != 0)
                canvas.drawLine(original_X + clm_clm_gap * i, review_clm_top, original_X + clm_clm_gap * i, review_clm_top + (review_line_length * ((float) ReviewNum[i] / ReviewLimitedNum)), Paint_clm_1);
        }
    }


    /**
     * The three column paints use clm_width as the stroke width with round caps, so each drawLine
     * renders as a rounded bar. Paint_text is center-aligned so that labels center on their x.
     */
    private void getPaints() {
        //背景画笔
        Paint_bg = new Paint();
        Paint_bg.setAntiAlias(true);
        Paint_bg.setColor(bg_color);
        Paint_bg.setStrokeWidth(clm_width);
        Paint_bg.setStrokeCap(Paint.Cap.ROUND);

        Paint_clm_1 = new Paint();
        Paint_clm_1.setAntiAlias(true);
        Paint_clm_1.setColor(clm_color_1);
        Paint_clm_1.setStrokeWidth(clm_width);
        Paint_clm_1.setStrokeCap(Paint.Cap.ROUND);

        Paint_clm_2 = new Paint();
        Paint_clm_2.setAntiAlias(true);
        Paint_clm_2.setColor(clm_color_2);
        Paint_clm_2.setStrokeWidth(clm_width);
        Paint_clm_2.setStrokeCap(Paint.Cap.ROUND);

        Paint_text = new Paint();
        Paint_text.setAntiAlias(true);
        Paint_text.setColor(clm_tx_color);
        Paint_text.setTextSize(clm_tx_size);
        Paint_text.setTextAlign(Paint.Align.CENTER);

        Paint_text_Y = new Paint();
        Paint_text_Y.setAntiAlias(true);
        Paint_text_Y.setColor(clm_tx_color);
        Paint_text_Y.setTextSize(clm_tx_size);
        Paint_text_Y.setTextAlign(Paint.Align.LEFT);
    }


    private void getCustomizedAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoWayBarChartView);
        bg_color = typedArray.getColor(R.styleable.TwoWayBarChartView_bg_color, bg_color);
        clm_color_1 = typedArray.getColor(R.styleable.TwoWayBarChartView_clm_color_1, clm_color_1);
        clm_color_2 = typedArray.getColor(R.styleable.TwoWayBarChartView_clm_color_2, clm_color_2);
        // getDimension returns pixels as a float, and the cast truncates it. A missing attribute
        // gives width 0, while the other attributes fall back to their field's current value.
        clm_width = (int) typedArray.getDimension(R.styleable.TwoWayBarChartView_clm_width, 0);
        clm_tx_color = typedArray.getColor(R.styleable.TwoWayBarChartView_clm_tx_color, clm_tx_color);
        clm_tx_size = typedArray.getDimensionPixelSize(R.styleable.TwoWayBarChartView_clm_tx_size, clm_tx_size);
        typedArray.recycle();
    }
}
