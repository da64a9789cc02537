/*
 * Draws a vertical bar chart with one rounded column per name. Each column layers a total bar and
 * an accomplished bar over a full-height background track. Every onDraw recomputes the Y-axis
 * ceiling from the totals and the layout from the current size and text metrics, then paints
 * columns, Y labels and vertical X labels in that order. Colors, bar width and text size come from
 * XML attributes read once in the constructor. The value arrays are indexed by clm_name, so each
 * needs at least as many entries, and the setters do not invalidate the view.
 */
package com.talnovex.tljs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.talnovex.tljs.R;

import java.util.Arrays;
import java.util.Collections;

public class BarChartView extends View {
    /**
     * Sample data shown until the setters replace it. Each index pairs with the same index in the
     * other two arrays.
     */
    private Integer[] columnTotalValue = {500, 300, 4000, 2000, 3000, 800};
    private Integer[] columnAccomplishedValue = {500, 300, 1000, 0, 0, 0};
    private String[] clm_name = {"前缀", "后缀", "词根", "发音", "谐音", "合成"};
    private Paint Paint_bg;//画柱条的背景画笔
    private Paint Paint_clm_1;// 画柱体1
    private Paint Paint_clm_2;// 画柱体2
    private Paint Paint_text;// 画文字
    private TextPaint Paint_vertical_text;//竖着画文字

    /**
     * The largest total, whose text width places the origin X.
     */
    private int GroupMaxNum;// 统计表上的最大数值
    /**
     * The value mapped to the top of every column, computed in calculateAmount.
     */
    private int UpperLimitedNum;//统计表的上限
    private int original_X;// 原始坐标X
    private int text_height_Y;// Y坐标文字高度
    private int text_height_X;// X坐标文字高度
    private int single_width_X;// 单个X坐标文字所占宽度
    private int clm_bottom_Y;// 柱体竖线开始Y坐标
    private int clm_top_Y;// 柱体竖线结束Y坐标
    private int clm_quarter_Y;// 柱体1/4高度时的Y坐标
    private int clm_half_Y;// 柱体半高时的Y坐标
    private int clm_3_quarter_Y;// 柱体3/4高度时的Y坐标
    private int clm_1_X;// 第一个柱体初始线的X坐标
    private int clm_dis;//柱体间的X坐标间距

    int widthMode;//宽度模式
    int heightMode;//高度模式
    int widthSize;//宽度
    int heightSize;//高度
    int real_width;// 控件实际宽度
    int real_height;// 控件实际高度

    private int clm_width;//柱宽
    private int bg_color;// 背景色
    private int clm_color_1;//颜色1
    private int clm_color_2;//颜色2
    private int clm_tx_color;// 文字颜色
    private int clm_tx_size;// 文字大小
    private int clm_gap;// 柱间宽度
    /**
     * Pixel gap between the Y labels and the columns, also added into original_X.
     */
    private int tx_clm_gap = 35;// 字与柱体间宽度

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes must be read before getPaints, because the paints copy the colors and sizes when
     * they are created.
     */
    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性
        getCustomizedAttributes(context, attrs);
        getPaints();
    }

    /**
     * 获取表中的最大值，以确定Y轴的上限
     */
    private void calculateAmount() {
        // Only the totals decide the scale. An empty array makes Collections.max throw.
        GroupMaxNum = Collections.max(Arrays.asList(columnTotalValue));
        // Any maximum of 10 or less, including zero, gets a fixed ceiling of 20.
        if (GroupMaxNum <= 10) {// Y轴坐标上限
            UpperLimitedNum = 20;
        } else if ((GroupMaxNum > 10) && (GroupMaxNum <= 100)) {
            // GroupMaxNum / 10 is integer division, so ceil has nothing left to round. For
            // example, 45 gives 4*10+10 = 50 and 50 gives 60, so the ceiling always sits above the
            // maximum.
            UpperLimitedNum = (int) Math.ceil(GroupMaxNum / 10) * 10 + 10;
        } else if ((GroupMaxNum > 100) && (GroupMaxNum <= 1000)) {
            // Same scheme in hundreds: 300 gives 400 and 850 gives 900.
            UpperLimitedNum = (int) Math.ceil(GroupMaxNum / 100) * 100 + 100;
        } else if (GroupMaxNum > 1000) {
            // Default data max 4000 gives 5000, and 12000 gives 13000.
            UpperLimitedNum = (int) Math.ceil(GroupMaxNum / 1000) * 1000 + 1000;
        }
    }

    /*
     * 尺寸测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is taken from the specs only when both are EXACTLY; otherwise the size set by
        // super.onMeasure stands.
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            real_width = widthSize;
            if (heightMode == MeasureSpec.EXACTLY) {
                real_height = heightSize;
                setMeasuredDimension(real_width, real_height);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on every draw, so new data and size changes show up without any other hook.
        calculateAmount(); // 计算出统计表上的上限值
        dimensionMeasure(); // 测量所需要用到的尺寸具体值
        drawColumns(canvas);// 画图柱体
        drawCoordinateY(canvas);// 画Y轴线
        drawCoordinateX(canvas);// 画X坐标轴
        super.onDraw(canvas);
    }

    /*
     * 给实例变量赋值 统计表中单个值的获取
     */
    public void setColumnTotalValue(Integer[] columnTotalValue) {
        this.columnTotalValue = columnTotalValue;
    }

    public void setColumnAccomplishedValue(Integer[] columnAccomplishedValue) {
        this.columnAccomplishedValue = columnAccomplishedValue;
    }

    public void setClm_name(String[] clm_name) {
        this.clm_name = clm_name;
    }

    /*
     * 计算控件中需要用到的尺寸
     */
    private void dimensionMeasure() {
        // Y轴最大值文字的宽度，据此确定原点X坐标
        Rect max_bounds = new Rect();        // 最大值的纵坐标文本框
        // Measures the digits of the largest total, not the ceiling. For example, 4000 puts the
        // origin at four digits' width plus the 35 px gap.
        Paint_text.getTextBounds(String.valueOf(GroupMaxNum), 0, String.valueOf(GroupMaxNum).length(), max_bounds);
        original_X = max_bounds.width() + tx_clm_gap;

        // Y轴文字的高度
        text_height_Y = -(Paint_text.getFontMetricsInt().ascent);

        // X轴文本字符串的高度
        Rect x_text_bounds = new Rect();    // 第一个柱名的文本框
        Paint_text.getTextBounds(clm_name[0], 0, clm_name[0].length(), x_text_bounds);
        // The horizontal width of the first name is reused as the height reserved for the vertical
        // X labels.
        text_height_X = x_text_bounds.width();

        // X轴单个文字所占宽度是单个汉字宽度的1.5倍
        Rect single_bounds = new Rect();
        Paint_text.getTextBounds("单", 0, 1, single_bounds);
        // At one and a half characters, the width fits one character per line but not two, so each
        // name wraps into a column.
        single_width_X = single_bounds.width() * 3 / 2;

        // 柱体线的Y坐标
        clm_bottom_Y = getHeight() - text_height_X - clm_width / 2 - 30;// 底部预留半个柱宽和30像素的空间
        // Round caps extend half the stroke width past each line end, so the top is inset by that
        // half width.
        clm_top_Y = clm_width / 2;
        // Tick positions use integer interpolation. For example, bottom 400 and top 10 give 303,
        // 205 and 108.
        clm_quarter_Y = clm_bottom_Y - (clm_bottom_Y - clm_top_Y) * 1 / 4;
        clm_half_Y = clm_bottom_Y - (clm_bottom_Y - clm_top_Y) * 1 / 2;
        clm_3_quarter_Y = clm_bottom_Y - (clm_bottom_Y - clm_top_Y) * 3 / 4;

        // 柱体线的X坐标
        clm_1_X = original_X + clm_width / 2;  // 第一个柱子中心线的X坐标
        // Spreads the remaining width so the last column's center lands at getWidth() -
        // clm_width/2 - 10. For example, width 1000, origin 100 and bar 20 give 870/5 = 174,
        // ending at 980. A single name makes this integer division by zero throw.
        clm_dis = (getWidth() - original_X - clm_width - 10) / (clm_name.length - 1); // 柱间距的宽度
    }

    /**
     * 画图柱体
     */
    private void drawColumns(Canvas canvas) {
        for (int i = 0; i < clm_name.length; i++) {
            // 画柱体背景
            canvas.drawLine(clm_1_X + i * clm_dis, clm_bottom_Y, clm_1_X + clm_dis * i, clm_top_Y, Paint_bg);
            // Bar height scales linearly. For example, a total of 4000 under a ceiling of 5000
            // fills 80% of the bottom-to-top span.
            if (columnTotalValue[i] != 0) {// 画第一根柱
                canvas.drawLine(clm_1_X + clm_dis * i, clm_bottom_Y,
                        clm_1_X + clm_dis * i,
                        clm_bottom_Y - ((clm_bottom_Y - clm_top_Y) * ((float) columnTotalValue[i] / UpperLimitedNum)),
                        Paint_clm_1);
            }
            // Drawn after the total so it sits in front of it.
            if (columnAccomplishedValue[i] != 0) {// 画第二根柱
                canvas.drawLine(clm_1_X + clm_dis * i, clm_bottom_Y,
                        clm_1_X + clm_dis * i,
                        clm_bottom_Y - ((clm_bottom_Y - clm_top_Y) * ((float) columnAccomplishedValue[i] / UpperLimitedNum)),
                        Paint_clm_2);
            }
        }
    }

    /**
     * 画Y坐标轴
     */
    private void drawCoordinateY(Canvas canvas) {
        // 画Y坐标轴的刻度值文字
        String maxValue_String = String.valueOf(UpperLimitedNum);// Y轴上限值
        // Labels use integer division of the ceiling: 5000 gives 3750, 2500 and 1250.
        String value3_String = String.valueOf(UpperLimitedNum * 3 / 4);
        String value2_String = String.valueOf(UpperLimitedNum * 1 / 2);
        String value1_String = String.valueOf(UpperLimitedNum * 1 / 4);
        // With right alignment, each label ends two thirds of the gap left of the origin. The
        // lower labels are shifted down half a text height to center on their ticks.
        canvas.drawText(maxValue_String, original_X - tx_clm_gap * 2 / 3, text_height_Y, Paint_text);
        canvas.drawText(value3_String, original_X - tx_clm_gap * 2 / 3, clm_3_quarter_Y + text_height_Y / 2, Paint_text);
        canvas.drawText(value2_String, original_X - tx_clm_gap * 2 / 3, clm_half_Y + text_height_Y / 2, Paint_text);
        canvas.drawText(value1_String, original_X - tx_clm_gap * 2 / 3, clm_quarter_Y + text_height_Y / 2, Paint_text);
        // "0" sits half a bar width below the bottom, level with the end of the rounded cap.
        canvas.drawText("0", original_X - tx_clm_gap * 2 / 3, clm_bottom_Y + clm_width / 2, Paint_text);
    }

    /**
     * 画X坐标轴
     */
    private void drawCoordinateX(Canvas canvas) {
        // 画X坐标轴的柱名字符串，文字竖排
        canvas.translate(clm_1_X - single_width_X / 2, clm_bottom_Y + clm_width / 2 + text_height_Y / 2);// 坐标变换，translate()参数是新坐标原点在canvas原坐标中的值
        for (int i = 0; i < clm_name.length; i++) {
            // Center alignment within the narrow width keeps each character centered over its
            // column.
            StaticLayout layout = new StaticLayout(clm_name[i], Paint_vertical_text, single_width_X,
                    // The width to wrap the text.
                    // Needs to be specified in case text can wrap.
                    Layout.Alignment.ALIGN_CENTER,// 对齐方式
                    0.92f, 0.0f,// lineSpacingMultiplier, lineSpacingExtra,
                    false);// includePad
            // The first label uses the initial offset, and each later label moves right by one
            // column spacing with Y unchanged.
            if (i != 0) {
                canvas.translate(clm_dis, 0);
            }// 不同坐标下Y坐标不变
            layout.draw(canvas);
        }
    }

    /**
     * 画笔
     */
    private void getPaints() {
        Paint_bg = new Paint();
        Paint_bg.setAntiAlias(true);
        Paint_bg.setColor(bg_color);
        // Stroke width equals the bar width, so each column is a thick round-capped line rather
        // than a rectangle.
        Paint_bg.setStrokeWidth(clm_width);
        Paint_bg.setStrokeCap(Paint.Cap.ROUND);
        Paint_clm_1 = new Paint();
        Paint_clm_1.setAntiAlias(true);
        Paint_clm_1.setColor(clm_color_1);
        Paint_clm_1.setStrokeWidth(clm_width);// 粗细为 柱状图的宽度
        Paint_clm_1.setStrokeCap(Paint.Cap.ROUND);
        Paint_clm_2 = new Paint();
        Paint_clm_2.setAntiAlias(true);
        Paint_clm_2.setColor(clm_color_2);
        Paint_clm_2.setStrokeWidth(clm_width);// 粗细为 柱状图的宽度
        Paint_clm_2.setStrokeCap(Paint.Cap.ROUND);
        Paint_text = new Paint();
        Paint_text.setAntiAlias(true);
        Paint_text.setColor(clm_tx_color);
        Paint_text.setTextSize(clm_tx_size);
        // Right alignment makes a Y label's x position mark where its text ends.
        Paint_text.setTextAlign(Paint.Align.RIGHT);
        Paint_vertical_text = new TextPaint();
        Paint_vertical_text.setAntiAlias(true);
        Paint_vertical_text.setColor(clm_tx_color);
        Paint_vertical_text.setTextSize(clm_tx_size);
    }

    /*
     * 获取自定义属性
     */
    private void getCustomizedAttributes(Context context, AttributeSet attrs) {
        TypedArray TA = context.obtainStyledAttributes(attrs,
                R.styleable.BarChartView);
        // Colors default to 0 (transparent) when unset.
        bg_color = TA.getColor(R.styleable.BarChartView_bg_color, bg_color);
        clm_color_1 = TA.getColor(R.styleable.BarChartView_clm_color_1, clm_color_1);
        clm_color_2 = TA.getColor(R.styleable.BarChartView_clm_color_2, clm_color_2);
        // Bar width defaults to 0 when unset, which makes the columns and every half-width offset
        // zero.
        clm_width = (int) TA.getDimension(R.styleable.BarChartView_clm_width, 0);
        clm_tx_color = TA.getColor(R.styleable.BarChartView_clm_tx_color, clm_tx_color);
        // Keeps the field's default of 0 when the attribute is unset.
        clm_tx_size = TA.getDimensionPixelSize(R.styleable.BarChartView_clm_tx_size, clm_tx_size);
        TA.recycle();
    }

}
