/*
 * Pinch-zooms its first child between 1x and 2x by setting the child's scale, and pans the zoomed
 * content by scrolling this layout itself. onInterceptTouchEvent takes a gesture from the child
 * when a second finger lands or when a drag points at an edge with room left to pan. onTouchEvent
 * feeds ScaleGestureDetector, whose onScale calls change the scale and scroll toward the focus,
 * and pans directly in DRAG mode. Flings run through a Scroller stepped in computeScroll, and
 * onScaleEnd animates the scroll back within bounds. As a nested-scrolling parent it also pans
 * vertically ahead of a nested-scrolling child.
 */
package com.dratara.pracg.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener,NestedScrollingParent {

    private static final String TAG = "ZoomLayout";
    ScaleGestureDetector scaleDetector;

    /**
     * Scroll position recorded when a pinch starts and after each scale step; onScaleEnd measures
     * any overshoot from it.
     */
    float templeTransX;
    float templeTransY;
    //0:none 1:drag 2:zoom
    enum Mode{
        NONE,DRAG,ZOOM
    }
    private Mode mode=Mode.NONE;
    private float scale=1f;
    /**
     * Factor from the previous scale event; 0 means the next factor is applied without the sign
     * check.
     */
    private float lastScaleFactor=0;
    private float actionDownX=0f;
    private float actionDownY=0f;
    private float dx=0f;
    private float dy=0f;
    /**
     * Scale set by the last onScale call, used there for the scale delta and by every pan-limit
     * computation.
     */
    private float lastScale=1f;
    private int mTouchSlop;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Horizontal velocity in pixels per second, because the tracker computes over 1000 ms; its
     * sign picks which edge needs room before a fling on release.
     */
    private float mXVelocity;
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 2.0f;
    public enum ChildScrollOrientation{
        Vertical,
        Horizontal
    }
    /**
     * Under Horizontal, intercept can take drags and release flings need room in their direction;
     * under Vertical, moves are never taken and every release in DRAG flings.
     */
    private ChildScrollOrientation mChildScrollOrientation=ChildScrollOrientation.Horizontal;

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The tracker obtained here is recycled on detach and obtained again on attach, so it exists
     * whenever the view is attached.
     */
    private void init(Context context) {
        scaleDetector=new ScaleGestureDetector(context,this);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        mScroller = new Scroller(context);
        mVelocityTracker = VelocityTracker.obtain();
    }

    public void setChildScrollOrientation(ChildScrollOrientation childScrollOrientation) {
        mChildScrollOrientation = childScrollOrientation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        super.onDetachedFromWindow();
    }


    /**
     * Returning true sends the rest of the gesture to onTouchEvent and cancels it for the child;
     * the choice depends on the pan room (the boards) left in each direction.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        boolean flag;
        switch(motionEvent.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                mode=Mode.DRAG;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                actionDownX=motionEvent.getX();
                actionDownY=motionEvent.getY();
                // At 1x there is nothing to pan, so the down event always stays with the child.
                if (scale==1.0f){
                    flag=false;
                }else {
                    flag=super.onInterceptTouchEvent(motionEvent);
                }
                break;
            // A second finger always starts a zoom owned by this layout.
            case MotionEvent.ACTION_POINTER_DOWN:
                mode=Mode.ZOOM;
                flag=true;
                break;
            case MotionEvent.ACTION_MOVE:
                float tempX=motionEvent.getX()-actionDownX;
                float tempY=motionEvent.getY()-actionDownY;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                mXVelocity=mVelocityTracker.getXVelocity();
                // Each board works out to (size*lastScale - size)/2 plus or minus the scroll,
                // which is how far the scroll can still move. Height 1000 at 1.5x gives 250, so
                // with scrollY 100 topboard is 350 (room for scrollY to fall) and bottomboard 150
                // (room for it to rise). Negative values clamp to 0.
                int topboard=(int)(((child().getHeight()-child().getHeight()/lastScale)/2)*lastScale+this.getScrollY());
                int bottomboard=(int)(((child().getHeight()-child().getHeight()/lastScale)/2)*lastScale-this.getScrollY());
                int leftboard=(int)(((child().getWidth()-child().getWidth()/lastScale)/2)*lastScale+this.getScrollX());
                int rightboard=(int)(((child().getWidth()-child().getWidth()/lastScale)/2)*lastScale-this.getScrollX());
                if (leftboard<0){
                    leftboard=0;
                }if (rightboard<0){
                    rightboard=0;
                }
                if (topboard<0){
                    topboard=0;
                }if (bottomboard<0){
                    bottomboard=0;
                }
                // Movement within the touch slop stays with the child, so taps and small jitter
                // are not taken.
                if (Math.abs(tempX)<=mTouchSlop&&Math.abs(tempY)<=mTouchSlop){
                    flag=false;
                    break;
                }
                if (mChildScrollOrientation==ChildScrollOrientation.Horizontal){
                    boolean horizontal=Math.abs(tempX)>=Math.abs(tempY);
                    // A leftward finger move raises scrollX, so it is taken only while rightboard
                    // exceeds 20px; a board of exactly 20 leaves the move with the child.
                    if (horizontal&&rightboard>20&&tempX<0){
                        flag=true;
                        break;
                    } else if (horizontal&&rightboard<20&&tempX<0){
                        flag=false;
                        break;
                    }else if (horizontal&&leftboard>20&&tempX>0){
                        flag=true;
                        break;
                    }else if (horizontal&&leftboard<20&&tempX>0){
                        flag=false;
                        break;
                    }else if (Math.abs(tempY)>Math.abs(tempX)){
                        if (topboard>0&&tempY>0){
                            flag=true;
                            break;
                        }else if (bottomboard>0&&tempY<0){
                            flag=true;
                            break;
                         }
                    }
                }
                flag=false;
                break;
            case MotionEvent.ACTION_UP:
                // The child kept this gesture. A nested-scrolling child flings this layout through
                // onNestedPreFling, so only other children's drags fling it here.
                if (mode==Mode.DRAG&&!ViewCompat.isNestedScrollingEnabled(child())){
                    // Velocities are negated because scrolling runs opposite to the finger. The
                    // limits are ±(width/2*scale - width/2), with width/2 in integer division, so
                    // width 1080 at 1.5x gives ±270.
                    mScroller.fling(this.getScrollX(), this.getScrollY(),
                            -(int)mVelocityTracker.getXVelocity(), -(int)mVelocityTracker.getYVelocity(),
                            -(int)(child().getWidth()/2*scale-child().getWidth()/2),(int)(child().getWidth()/2*scale-child().getWidth()/2),
                            -(int)(child().getHeight()/2*scale-child().getHeight()/2), (int)(child().getHeight()/2*scale-child().getHeight()/2));
                }
                flag=false;
                break;
            default:
                flag=super.onInterceptTouchEvent(motionEvent);
                break;
        }

      return flag;
    }



    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Log.w(TAG,this.mode.toString());
        // The detector sees every event first, so a pinch is tracked in any mode; the method
        // returns true, so the layout keeps the whole gesture.
        scaleDetector.onTouchEvent(motionEvent);
        switch (motionEvent.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                mode=Mode.DRAG;
                actionDownX=motionEvent.getX();
                actionDownY=motionEvent.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode=Mode.ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode==Mode.DRAG){
                    dx=actionDownX-motionEvent.getX();
                    dy=actionDownY-motionEvent.getY();
                    // The finger delta is multiplied by lastScale, so at 1.5x a 10px move scrolls
                    // 15px.
                    dx*=lastScale;
                    dy*=lastScale;
                    int topboard=(int)(((child().getHeight()-child().getHeight()/lastScale)/2)*lastScale+this.getScrollY());
                    int bottomboard=(int)(((child().getHeight()-child().getHeight()/lastScale)/2)*lastScale-this.getScrollY());
                    int leftboard=(int)(((child().getWidth()-child().getWidth()/lastScale)/2)*lastScale+this.getScrollX());
                    int rightboard=(int)(((child().getWidth()-child().getWidth()/lastScale)/2)*lastScale-this.getScrollX());
                    if (leftboard<0){
                        leftboard=0;
                    }if (rightboard<0){
                        rightboard=0;
                    }
                    if (topboard<0){
                        topboard=0;
                    }if (bottomboard<0){
                        bottomboard=0;
                    }
                    // A step that would pass a board is dropped for that axis rather than
                    // shortened: with rightboard 10, a dx of 15 becomes 0.
                    if (dx<-leftboard||dx>rightboard){
                        dx=0;
                    }if (dy<-topboard||dy>bottomboard){
                        dy=0;
                    }
                    scrollBy((int)dx,(int)dy);
                    // Moving the anchor to the current point makes each move apply only the change
                    // since the previous event.
                    actionDownX=motionEvent.getX();
                    actionDownY=motionEvent.getY();
                    mVelocityTracker.addMovement(motionEvent);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    mXVelocity=mVelocityTracker.getXVelocity();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The anchor moves to the finger that stays down, so the next move's delta is
                // measured from that finger.
                if (motionEvent.getActionIndex()==0){
                    actionDownX=motionEvent.getX(1);
                    actionDownY=motionEvent.getY(1);
                }else {
                    actionDownX=motionEvent.getX(0);
                    actionDownY=motionEvent.getY(0);
                }
                mode=Mode.DRAG;
                break;
            case MotionEvent.ACTION_UP:
                // onScale clamps scale to at least MIN_ZOOM, so this branch only sees exactly 1,
                // and a release at 1x never flings.
                if (scale<=1.0f){
                    scale=1.0f;
                }else {
                    if (mode==Mode.DRAG){
                        int leftboard=(int)(((child().getWidth()-child().getWidth()/lastScale)/2)*lastScale+this.getScrollX());
                        int rightboard=(int)(((child().getWidth()-child().getWidth()/lastScale)/2)*lastScale-this.getScrollX());
                        if (leftboard<0){
                            leftboard=0;
                        }if (rightboard<0){
                            rightboard=0;
                        }
                        if (mChildScrollOrientation==ChildScrollOrientation.Horizontal){
                            // A positive mXVelocity (finger moving right) lowers scrollX, so it
                            // needs leftboard room; a negative one needs rightboard room.
                            if (leftboard>20&&mXVelocity>0||rightboard>20&&mXVelocity<0){
                                mScroller.fling(this.getScrollX(), this.getScrollY(),
                                        -(int)mVelocityTracker.getXVelocity(), -(int)mVelocityTracker.getYVelocity(),
                                        -(int)(child().getWidth()/2*scale-child().getWidth()/2),(int)(child().getWidth()/2*scale-child().getWidth()/2),
                                        -(int)(child().getHeight()/2*scale-child().getHeight()/2), (int)(child().getHeight()/2*scale-child().getHeight()/2));
                            }
                        }else {
                            // Flings here without checking the boards; the Scroller limits still
                            // hold the result within ±(size/2*scale - size/2).
                            mScroller.fling(this.getScrollX(), this.getScrollY(),
                                    -(int)mVelocityTracker.getXVelocity(), -(int)mVelocityTracker.getYVelocity(),
                                    -(int)(child().getWidth()/2*scale-child().getWidth()/2),(int)(child().getWidth()/2*scale-child().getWidth()/2),
                                    -(int)(child().getHeight()/2*scale-child().getHeight()/2), (int)(child().getHeight()/2*scale-child().getHeight()/2));
                        }
                    }
                } mode=Mode.NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Stops ancestors from intercepting while this layout pans; scale never drops below 1, so
        // only the mode matters.
        if (mode==Mode.DRAG){
            if (scale>=1.0f){
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are followed.
        return (nestedScrollAxes&ViewCompat.SCROLL_AXIS_VERTICAL)!=0;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        int topboard=(int)(((child().getHeight()-child().getHeight()/lastScale)/2)*lastScale+this.getScrollY());
        int bottomboard=(int)(((child().getHeight()-child().getHeight()/lastScale)/2)*lastScale-this.getScrollY());
        // Nested fling velocities already point in the scroll direction, so they are not negated;
        // velocityY>0 raises scrollY and needs bottomboard room, and velocityY<0 needs topboard
        // room.
        if (velocityY>0&&bottomboard>0){
            mScroller.fling(this.getScrollX(), this.getScrollY(),
                    (int)velocityX, (int)velocityY,
                    -(int)(child().getWidth()/2*scale-child().getWidth()/2),(int)(child().getWidth()/2*scale-child().getWidth()/2),
                    -(int)(child().getHeight()/2*scale-child().getHeight()/2), (int)(child().getHeight()/2*scale-child().getHeight()/2));
        }else if (velocityY<0&&topboard>0){
            mScroller.fling(this.getScrollX(), this.getScrollY(),
                    (int)velocityX, (int)velocityY,
                    -(int)(child().getWidth()/2*scale-child().getWidth()/2),(int)(child().getWidth()/2*scale-child().getWidth()/2),
                    -(int)(child().getHeight()/2*scale-child().getHeight()/2), (int)(child().getHeight()/2*scale-child().getHeight()/2));
        }
        // Returning false lets the child fling as well.
        return false;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int topboard=(int)(((child().getHeight()-child().getHeight()/lastScale)/2)*lastScale+this.getScrollY());
        int bottomboard=(int)(((child().getHeight()-child().getHeight()/lastScale)/2)*lastScale-this.getScrollY());
        int leftboard=(int)(((child().getWidth()-child().getWidth()/lastScale)/2)*lastScale+this.getScrollX());
        int rightboard=(int)(((child().getWidth()-child().getWidth()/lastScale)/2)*lastScale-this.getScrollX());
        if (leftboard<0){
            leftboard=0;
        }if (rightboard<0){
            rightboard=0;
        }
        if (topboard<0){
            topboard=0;
        }if (bottomboard<0){
            bottomboard=0;
        }
        // Uses the same drop-not-shorten rule as touch panning; at 1x with no scroll every board
        // is 0, so nothing is consumed and the child scrolls normally.
        if (dx<-leftboard||dx>rightboard){
            dx=0;
        }if (dy<-topboard||dy>bottomboard){
            dy=0;
        }
        // consumed reports what this layout took, and the child scrolls only the remainder.
        consumed[0]=dx;
        consumed[1]=dy;
        scrollBy(dx,dy);
    }

    /**
     * All size math reads this first child; with no child, getChildAt returns null and those calls
     * throw NullPointerException.
     */
    private View child() {
        return getChildAt(0);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        // Baseline for onScaleEnd in case the pinch ends before any onScale step.
        templeTransX=this.getScrollX();
        templeTransY=this.getScrollY();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        float scaleFactor = (float) scaleDetector.getScaleFactor();
        float focusX = scaleDetector.getFocusX();
        float focusY = scaleDetector.getFocusY();
        // A factor whose sign differs from the previous one is skipped and clears the memory, so
        // the next event applies. Applied factors multiply into scale, which is clamped to [1, 2].
        if (lastScaleFactor==0||Math.signum(scaleFactor)==Math.signum(lastScaleFactor)){
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM,Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        }else {
            lastScaleFactor=0;
        }

        // Scaling uses the child's pivot, by default its center, so the added size spreads equally
        // around it.
        child().setScaleX(scale);
        child().setScaleY(scale);

        if (scale-lastScale>0){
            // Scrolling by the focus's distance from center times the scale change keeps the
            // pinched point near the fingers: width 1080, focusX 800 and a scale change from 1.2
            // to 1.3 give (800-540)*0.1 = 26px.
            dx=(focusX-child().getWidth()/2)*(scale-lastScale);
            dy=(focusY-child().getHeight()/2)*(scale-lastScale);
        }else {
            dx=(focusX-child().getWidth()/2)*(scale-lastScale);
            dy=(focusY-child().getHeight()/2)*(scale-lastScale);
        }
        lastScale=scale;
        scrollBy((int)dx,(int)dy);
        templeTransX=this.getScrollX();
        templeTransY=this.getScrollY();
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()){
            // Called while drawing; each step moves to the Scroller's current position and
            // invalidates to get another frame until the fling ends.
            scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
            invalidate();
        }
    }
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {
        // With E = (width*scale - width)/2, the allowed scrollX range is [-E, E]. ableTransXL is E
        // minus the scroll and is negative past E; ableTransXR is -E minus the scroll and is
        // positive below -E. Width 1000 at 1.2x gives E = 100, so scrollX 130 yields an offset of
        // -30, back to 100.
        float ableTransXL= (child().getWidth()*scale-child().getWidth())/2-templeTransX;
        float ableTransXR= -(child().getWidth()*scale-child().getWidth())/2-templeTransX;
        float ableTransYT= (child().getHeight()*scale-child().getHeight())/2-templeTransY;
        float ableTransYB= -(child().getHeight()*scale-child().getHeight())/2-templeTransY;
        float offsetX=0f;
        float offsetY=0f;
        if (ableTransXL<0f){
            offsetX =ableTransXL;
        }
        if (ableTransYT<0f){
            offsetY =ableTransYT;
        }
        if (ableTransXR>0f){
            offsetX =ableTransXR;
        }
        if (ableTransYB>0f){
            offsetY =ableTransYB;
        }

        if (offsetX!=0f||offsetY!=0f){
            Point startPoint = new Point((int) templeTransX , (int)templeTransY);
            Point endPoint = new Point((int)(templeTransX+offsetX), (int)(templeTransY+offsetY));
            ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Point currentPoint = (Point) animation.getAnimatedValue();
                    scrollTo((int)currentPoint.getX(),((int) currentPoint.getY()));
                }
            });
            // Over 300 ms the PointEvaluator supplies points from start to the corrected position,
            // each applied with scrollTo.
            anim.setDuration(300);
            anim.start();
        }
        lastScale=scale;
        dx=0f;
        dy=0f;
    }
}
