/*
 * Draws a row of dots over its children and slides one highlighted dot across them as a ViewPager
 * scrolls. The listener added in setViewPager passes each scroll to scroll, which sets transX and
 * invalidates. dispatchDraw then paints the normal dots from paddingLeftX and the highlighted dot
 * at paddingLeftX plus transX.
 */
package com.dratara.pracg.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class ViewpagerIndicator extends LinearLayout{
    private Paint paint2;
    private Paint paint3;
    /**
     * Field initializers run after the LinearLayout constructor, so getContext() already works
     * here; this is the edge-to-edge gap between dots in pixels.
     */
    private float marginX=dip2px(getContext(),10);
    /**
     * Offset of the highlighted dot's center from the first dot's center; one dot step is
     * radius*2+marginX.
     */
    private float transX=0;
    int widthSize;
    int heightSize;
    //圆点和边缘的初始距离
    private float paddingLeftX;
    //圆点的半径
    private int radius=dip2px(getContext(),4);
    private Context context;
    //标签（圆点）数量
    private int mTabVisibleCount=3;
    //普通（未选中）圆点颜色
    private int COLOR_TEXT_NORMAL=0xffB2B8AD;
    //选择（选中）圆点颜色
    private int COLOR_TEXT_HIGHLIGHTCOLOR=0xffFF6969;
    public ViewPager viewPager;
    public ViewpagerIndicator(Context context){
        this(context,null);
    }
    public ViewpagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The paint holds the color given in init, so the setter must update it and invalidate before
     * the next dispatchDraw shows the change.
     */
    public void setCOLOR_TEXT_HIGHLIGHTCOLOR(int cOLOR_TEXT_HIGHLIGHTCOLOR) {
        COLOR_TEXT_HIGHLIGHTCOLOR = cOLOR_TEXT_HIGHLIGHTCOLOR;
        paint3.setColor(COLOR_TEXT_HIGHLIGHTCOLOR);
        invalidate();
    }

    public void setCOLOR_TEXT_NORMAL(int cOLOR_TEXT_NORMAL) {
        COLOR_TEXT_NORMAL = cOLOR_TEXT_NORMAL;
        paint2.setColor(COLOR_TEXT_NORMAL);
        invalidate();
    }

    // View Logical
    private void init() {
        paint2=new Paint();
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(10);
        paint2.setColor(COLOR_TEXT_NORMAL);
        paint2.setStyle(Paint.Style.FILL);
        paint3=new Paint();
        paint3.setAntiAlias(true);
        paint3.setTextAlign(Paint.Align.CENTER);
        paint3.setColor(COLOR_TEXT_HIGHLIGHTCOLOR);
        paint3.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        widthSize=MeasureSpec.getSize(widthMeasureSpec);
        heightSize=MeasureSpec.getSize(heightMeasureSpec);
        // Uses the spec sizes whatever their modes, so under wrap_content the view takes the full
        // size the parent offers.
        setMeasuredDimension(widthSize,heightSize);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        widthSize=getWidth();
        Log.w("indicator","width "+widthSize);
        // Worked example: width 1080, radius 12px and marginX 30px with 3 dots gives
        // (1080-(72+30))/2 = 489, so dot centers fall at 489, 543 and 597.
        paddingLeftX=(getWidth()-(radius*2*mTabVisibleCount+marginX))/2;
        Log.w("indicator","paddingLeftX "+paddingLeftX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    //进行画布绘制（每次手指滑动进行执行一次）
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the dots sit above any children; all share the
        // vertical middle, with getHeight()/2 taken in integer division.
        for (int i=0;i<mTabVisibleCount;i++){
            canvas.drawCircle((paddingLeftX+marginX*i+radius*2*i),getHeight()/2,radius,paint2);
        }
        canvas.drawCircle(paddingLeftX+transX,getHeight()/2,radius,paint3);
    }
    //工具方法：把 dip 转为 px
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5+0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
    public void setViewPager(ViewPager viewPager){
        this.viewPager=viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    scroll(position,positionOffset);
            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * 设置可见数目
     *
     * @param count
     */
    public void setTabCount(int count){
        // paddingLeftX depends on the count, so it is recomputed here as well as in onSizeChanged.
        this.mTabVisibleCount = count;
        // Before layout getWidth() is 0, so with the numbers above this yields (0-102)/2 = -51
        // until onSizeChanged recomputes it.
        paddingLeftX=(getWidth()-(radius*2*mTabVisibleCount+marginX))/2;
        //进行画布绘制（然后会再次触发dispatchDraw方法）
        invalidate();
    }
    //设置X值（手指滑动触发）
    private void scroll(int index, float offset){
        // Folds the page index into the dot range, so page 4 with 3 dots lands on dot 1; a count
        // of zero makes this modulo throw ArithmeticException.
        int i=index%mTabVisibleCount;
        if (i==mTabVisibleCount-1){
            // While a page moves off the last dot of a group, the highlight jumps straight back to
            // the first dot; at rest it stays on the last one.
            if (offset>0){
                transX=0;
                invalidate();
            }else {
                transX=(radius*2+marginX)*(index%mTabVisibleCount+offset);
                invalidate();
            }
        }else if (i==0){
            if (offset>0){
                transX=(radius*2+marginX)*(index%mTabVisibleCount+offset);
                invalidate();
            }else {
                transX=(radius*2+marginX)*(index%mTabVisibleCount);
                invalidate();
            }
        }else {
            // Middle dots glide by the offset fraction: with a 54px step, index 4 and offset 0.5
            // give 54*(1+0.5) = 81.
            transX=(radius*2+marginX)*(index%mTabVisibleCount+offset);
            invalidate();
        }

    }
}
