// Stand-in for com.zyyoona7.wheel.WheelView (zyyoona7's wheel picker, not served by any registry):
// a small vertical picker that draws its items as text with the selected one in the middle,
// scrolls with drags and flings, snaps to an item, and can play a click sound as items pass.
package com.zyyoona7.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    // 同时显示的条目数（选中项上下各两项）
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 250;

    private final List<T> data = new ArrayList<>();
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    // 滚动偏移（px），第 i 项在正中时为 i * itemHeight
    private int scrollOffset;
    private int selectedPosition;
    private int scrollState = SCROLL_STATE_IDLE;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    private OnWheelChangedListener listener;

    private boolean soundEffect;
    private int soundRes;
    private SoundPool soundPool;
    private int soundId;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here attrs reach only the View superclass; the library's wheel also reads its own styled
     * attributes from XML, such as text size and colours.
     */
    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 文字颜色跟随主题，夜间模式下也清晰
        TypedArray a = context.obtainStyledAttributes(new int[]{
                android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        int primary = a.getColor(0, 0xFF333333);
        int secondary = a.getColor(1, 0xFF999999);
        a.recycle();

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(primary);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setFakeBoldText(true);
        normalPaint.setTextSize(textSize);
        normalPaint.setColor(secondary);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(secondary);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));

        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        itemHeight = (int) Math.ceil((fm.descent - fm.ascent) * 2);

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
    }

    public void setData(List<T> list) {
        scroller.forceFinished(true);
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        selectedPosition = Math.max(0, Math.min(selectedPosition, data.size() - 1));
        scrollOffset = selectedPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * 直接跳到 position（不带动画）。选中项改变时回调 onWheelItemChanged 和 onWheelSelected；
     * 超出范围的 position 被忽略。
     */
    public void setSelectedItemPosition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        scroller.forceFinished(true);
        if (scrollState == SCROLL_STATE_SCROLLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
        scrollOffset = position * itemHeight;
        invalidate();
        if (position != selectedPosition) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            if (listener != null) {
                listener.onWheelItemChanged(oldPosition, position);
                listener.onWheelSelected(position);
            }
        }
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    // 滚动时是否播放音效
    public void setSoundEffect(boolean soundEffect) {
        this.soundEffect = soundEffect;
    }

    // 滚动音效（raw 资源）
    public void setSoundEffectResource(int rawRes) {
        soundRes = rawRes;
        releaseSound();
        loadSound();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxTextWidth = 0;
        for (T item : data) {
            maxTextWidth = Math.max(maxTextWidth, selectedPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(maxTextWidth) + itemHeight + getPaddingLeft() + getPaddingRight();
        // Height is always five item rows in this stub; the library's wheel lets the visible count
        // be set, for example with setVisibleItems.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // 选中框上下两条分隔线
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(left, lineTop, right, lineTop, dividerPaint);
        canvas.drawLine(left, lineBottom, right, lineBottom, dividerPaint);

        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int half = (bottom - top) / itemHeight / 2 + 1;
        int center = Math.round((float) scrollOffset / itemHeight);
        for (int i = center - half; i <= center + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight - scrollOffset;
            Paint paint;
            if (i == selectedPosition) {
                paint = selectedPaint;
            } else {
                // 离中间越远越淡
                float distance = Math.abs(y - centerY) / ((bottom - top) / 2f);
                normalPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance * 0.7f)));
                paint = normalPaint;
            }
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baselineShift, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                downY = event.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    int dy = (int) (lastY - event.getY());
                    lastY = event.getY();
                    scrollTo(scrollOffset + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(-velocity);
                    } else {
                        snap();
                    }
                } else {
                    snap();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                snap();
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            if (scroller.isFinished()) {
                onScrollFinished();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (soundPool == null) {
            loadSound();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scroller.forceFinished(true);
        releaseSound();
    }

    private void fling(int velocity) {
        int maxOffset = (data.size() - 1) * itemHeight;
        scroller.fling(0, scrollOffset, 0, velocity, 0, 0, 0, maxOffset);
        // 终点对齐到最近的条目
        int target = Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight;
        scroller.setFinalY(Math.max(0, Math.min(target, maxOffset)));
        setScrollState(SCROLL_STATE_SCROLLING);
        postInvalidateOnAnimation();
    }

    private void snap() {
        int target = Math.round((float) scrollOffset / itemHeight) * itemHeight;
        if (target == scrollOffset) {
            onScrollFinished();
            return;
        }
        scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, SNAP_DURATION);
        setScrollState(SCROLL_STATE_SCROLLING);
        postInvalidateOnAnimation();
    }

    // 滚到 offset（限制在首尾条目之间），中间的条目变化时回调 onWheelItemChanged
    private void scrollTo(int offset) {
        // Offsets stop at the first and last item; this stub has no cyclic mode, which the
        // library's wheel offers through setCyclic.
        int maxOffset = (data.size() - 1) * itemHeight;
        int newOffset = Math.max(0, Math.min(offset, maxOffset));
        if (newOffset == scrollOffset) {
            return;
        }
        scrollOffset = newOffset;
        invalidate();
        if (listener != null) {
            listener.onWheelScroll(scrollOffset);
        }
        int position = Math.round((float) scrollOffset / itemHeight);
        if (position != selectedPosition) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            playSound();
            if (listener != null) {
                listener.onWheelItemChanged(oldPosition, position);
            }
        }
    }

    private void onScrollFinished() {
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        setScrollState(SCROLL_STATE_IDLE);
        if (listener != null) {
            listener.onWheelSelected(selectedPosition);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onWheelScrollStateChanged(state);
            }
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void loadSound() {
        if (soundRes == 0) {
            return;
        }
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        soundId = soundPool.load(getContext(), soundRes, 1);
    }

    private void releaseSound() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    private void playSound() {
        if (soundEffect && soundPool != null) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public interface OnWheelChangedListener {
        // 滚动中，offset 为当前滚动偏移（px）
        void onWheelScroll(int offset);

        // 中间的条目变了
        void onWheelItemChanged(int oldPosition, int newPosition);

        // 停下后选中的条目
        void onWheelSelected(int position);

        // 滚动状态：SCROLL_STATE_IDLE / DRAGGING / SCROLLING
        void onWheelScrollStateChanged(int state);
    }
}
