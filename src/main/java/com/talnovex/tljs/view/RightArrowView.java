/*
 * Builds a settings row in code rather than from a layout: a title that takes all spare width, a
 * gray description, and a gray ">" arrow, all vertically centered. The title comes once from the
 * rav_title attribute; the description can be changed later through setDesc.
 */
package com.talnovex.tljs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovex.tljs.R;

/**
 * 设置页的一行：左边标题（app:rav_title），右边说明文字和箭头
 */
public class RightArrowView extends LinearLayout {

    private TextView tv_title;
    private TextView tv_desc;

    public RightArrowView(Context context) {
        // With null attributes no title is read, so a row made in code starts with an empty title.
        this(context, null);
    }

    public RightArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp on every side, converted through dp(); at density 2.0 that is 32 px.
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        tv_title = new TextView(context);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Width 0 with weight 1 makes the title take all spare width, which pushes the description
        // and arrow to the right edge.
        addView(tv_title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tv_desc = new TextView(context);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // getColor(int) on Context needs API 23 or higher.
        tv_desc.setTextColor(context.getColor(R.color.gray));
        addView(tv_desc, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 箭头
        TextView tv_arrow = new TextView(context);
        tv_arrow.setText(">");
        tv_arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_arrow.setTextColor(context.getColor(R.color.gray));
        tv_arrow.setPadding(dp(8), 0, 0, 0);
        addView(tv_arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Attributes exist only when the view is inflated from XML; a missing rav_title sets a
        // null text, which shows as empty.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RightArrowView);
            tv_title.setText(typedArray.getString(R.styleable.RightArrowView_rav_title));
            // The TypedArray must be recycled once its values have been read.
            typedArray.recycle();
        }
    }

    /**
     * 设置右侧的说明文字
     */
    public void setDesc(String desc) {
        tv_desc.setText(desc);
    }

    private int dp(int value) {
        // The cast truncates, e.g. 8 dp at density 2.75 is 22.0 and gives 22, while at density
        // 1.33 it is 10.64 and gives 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
