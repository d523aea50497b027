/*
 * Lets one list row be dragged left to reveal a strip of width OpenWidth, then animates it fully
 * open or back closed. Subclasses supply hooks that map a touch point to a row identify, return
 * that row's view, read and write its horizontal offset, and forward events to the host's own
 * handlers. onTouchEvent and onInterceptTouchEvent both send DOWN, MOVE, UP and CANCEL to the same
 * handlers. Those handlers share FSwipeState, FOpenData (the row being swiped) and FCloseData (a
 * down recorded while a row is open or opening). Two lazily built ValueAnimators drive the offset,
 * and their listeners set Opened or Closed when an animation ends without being cancelled.
 */
package com.dorraria.itlp.cycii.ui.controls.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

/**
 * ListView 滑动列具的实现类
 */
public abstract class TSwipeLandscapeSkill2 {

    /**
     * Consulted only from TOpenData.beginDown and only when a delegate is set; without one every
     * enabled row opens to FDefalultOpenWidth.
     */
    public static interface ISwipeListViewDelegate {
        public int  openMode(int aIdentify);                // 返回值小于0时禁用该位置的滑动
        public int  openWidth(int aIdentify);               // openMode返回值不小于0时会回调该方法，返回值为打开宽度，为0时取与View相同的宽度
    }

    /**
     * Moves are Closed to HandOpening on a horizontal drag past slop, then AutoOpening or
     * AutoClosing on release, then Opened or Closed when the animation ends; a null state is
     * treated as Closed by every handler.
     */
    public static enum TSwipeState {
        Closed,             // 关闭状态
        HandOpening,        // 手动打开状态
        AutoOpening,        // 松手后自动打开状态（根据松手时的参数）
        Opened,             // 打开状态
        AutoClosing         // 自动关闭中状态
    }

    /**
     * FOpenData keeps the row chosen on down until a close finishes, because both animators write
     * offsets to its SwipeView.
     */
    private TOpenData                   FOpenData;
    private TCloseData                  FCloseData;
    private long                        FAnimationTime = 150;       // 自动打开、关闭的动画时间
    private ISwipeListViewDelegate      FSwipeListViewDelegate;     // TSwipeListView委托
    private final Context               FContext;
    /**
     * Compared against pixels per second, since handleActionUp computes velocity over 1000 ms.
     */
    private int                         FMaxFlingVelocity;          // 滑动列具允许的最大速度
    private int                         FMinFlingVelocity;          // 滑动列具允许的最小速度
    private int                         FSlop;                      // 触摸判断滑动范围的内部阈值（当触摸移动的距离超过该阈值时开始滑动）
    private boolean                     FSwipeEnabled;              // 是否允许滑动
    private TSwipeState                 FSwipeState;                // 滑动的状态
    private ValueAnimator               FOpenAnimator;              // 打开动画
    private ValueAnimator               FCloseAnimator;             // 关闭动画
    /**
     * Rightward drags are capped at twice the touch slop, while leftward drags are capped at
     * -OpenWidth in moveHand.
     */
    private int                         FLeftMaxWidth;              // 手动向右滑时可允许的最大宽度
    private int                         FDefalultOpenWidth;         // 默认的打开宽度
    /**
     * Reset to 0 on each DOWN; once positive, later events this class does not handle still return
     * true instead of reaching the superclass.
     */
    private int                         FTouchHanledCount;          // onTouchEvent已处理的事件计数
    private int                         FInterceptTouchHanledCount; // onInterceptTouchEvent已处理的事件计数

    /**
     * Each update writes the animated value to the current swipe view. Animator calls
     * onAnimationCancel before onAnimationEnd, so FCancel lets subclasses tell a cancel from a
     * natural end.
     */
    private abstract class TAnimatorEventListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        protected boolean   FCancel;

        @Override
        public void onAnimationStart(Animator aAnimation) {
            FCancel = false;
        }

        @Override
        public void onAnimationCancel(Animator aAnimation) {
            FCancel = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator aAnimation) {
            // SwipeView is null after a reset, so updates are dropped rather than applied to no
            // view.
            if (FOpenData.SwipeView != null) {
                final float offset = (Float) aAnimation.getAnimatedValue();
                onSetSwipeOffset(FOpenData.SwipeView, offset);
            }
        }
    }

    private final class TOpenAnimatorEventListener extends TAnimatorEventListener {
        @Override
        public void onAnimationEnd(Animator aAnimation) {
            if (!FCancel) {
                // A cancel comes from closeAuto or openAuto, which have already set their own
                // state, so only a natural end may mark the row Opened.
                FSwipeState = TSwipeState.Opened;
            }
        }
    }

    private final class TCloseAnimatorEventListener extends TAnimatorEventListener {
        @Override
        public void onAnimationEnd(Animator aAnimation) {
            if (!FCancel) {
                FSwipeState = TSwipeState.Closed;
                // endClose notifies the subclass and then resets FOpenData, so the next down in
                // Closed picks a row from scratch.
                FOpenData.endClose();
            }
        }
    }

    /**
     * Holds only the down point of a gesture that starts while a row is open or opening, so a
     * later move past slop can close it.
     */
    private final class TCloseData {
        public VelocityTracker      Velocity;       // 触摸事件的速度跟踪器，用于辅助判定手势的意图
        public float                DownX;
        public float                DownY;

        /**
         * The tracker goes back to the pool and the field is nulled, which is what makes isValid
         * false.
         */
        public void resetVelocity() {
            if (Velocity != null) {
                Velocity.recycle();
                Velocity = null;
            }
        }

        public void reset() {
            DownX = 0;
            DownY = 0;
            resetVelocity();
        }

        /**
         * reset runs first so a tracker left from an earlier gesture is recycled before a new one
         * is obtained.
         */
        public void beginDown(MotionEvent aEv) {
            reset();
            DownX = aEv.getX();
            DownY = aEv.getY();
            Velocity = VelocityTracker.obtain();
            Velocity.addMovement(aEv);
        }

        public boolean isValid() {
            return Velocity != null;
        }
    }

    private final class TOpenData {
        public VelocityTracker      Velocity;       // 触摸事件的速度跟踪器，用于辅助判定手势的意图
        public float                DownX;
        public float                DownY;
        public int                  SwipeIdentify;  // X,Y坐标点的滑动点标识（即位置标识）
        public View                 SwipeView;
        public int                  SwipeViewWidth;
        public boolean              Enabled;
        public int                  OpenWidth;

        public void resetVelocity() {
            if (Velocity != null) {
                Velocity.recycle();
                Velocity = null;
            }
        }

        public void reset() {
            DownX = 0;
            DownY = 0;
            SwipeIdentify = 0;
            SwipeView = null;
            SwipeViewWidth = 0;
            resetVelocity();
            Enabled = false;
            OpenWidth = 0;
        }

        /**
         * Returns true only when swiping is enabled, the row allows it, its view exists and the
         * open width is non-zero. Any failure leaves the data reset, so isValid is false and moves
         * pass to the superclass. Example: view width 360 and a delegate returning 0 give
         * OpenWidth 360; with no delegate, OpenWidth is the 88dp default.
         */
        public boolean beginDown(MotionEvent aEv) {
            reset();

            if (FSwipeEnabled) {
                final float x = aEv.getX();
                final float y = aEv.getY();
                final int identify = onGetSwipeIdentify((int) x, (int) y);
                final boolean enabled = onGetSwipeEnabled(identify);

                if (enabled) {
                    final View view = onGetSwipeView(identify);
                    if (view != null) {
                        int openWidth = FDefalultOpenWidth;
                        int width = view.getWidth();

                        if (FSwipeListViewDelegate != null) {
                            int mode = FSwipeListViewDelegate.openMode(identify);
                            // The delegate veto happens before a tracker is obtained, so there is
                            // nothing to recycle.
                            if (mode < 0) { // 禁用滑动
                                return false;
                            }
                            openWidth = FSwipeListViewDelegate.openWidth(identify);
                        }

                        if (openWidth == 0) {
                            openWidth = width;
                        }

                        // openWidth can still be 0 here when the view reports width 0, and such a
                        // row is then not swipeable.
                        if (openWidth != 0) {
                            DownX = x;
                            DownY = y;
                            SwipeIdentify = identify;
                            SwipeView = view;
                            SwipeViewWidth = width;
                            Velocity = VelocityTracker.obtain();
                            Velocity.addMovement(aEv);
                            Enabled = true;
                            OpenWidth = openWidth;
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        public void beginOpen() {
            onSwipeOpenBegin(SwipeView);
        }

        public void endClose() {
            onSwipeCloseEnd(SwipeView);
            reset();
        }

        /**
         * All three must hold; a vertical move resets the data mid-gesture, and handleActionUp
         * releases the tracker.
         */
        public boolean isValid() {
            return Enabled && SwipeView != null && Velocity != null;
        }
    }

    public TSwipeLandscapeSkill2(Context aContext, AttributeSet aAttrs) {
        FOpenData = new TOpenData();
        FCloseData = new TCloseData();
        FContext = aContext;
        // The data objects are created before init, since nothing in init depends on them but the
        // touch handlers do.
        init(aContext, aAttrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        FSwipeEnabled = true;
        FSlop = vc.getScaledTouchSlop();
        // Multiplying the system minimum by 8 means only a decisive flick opens or closes by speed
        // alone.
        FMinFlingVelocity = (vc.getScaledMinimumFlingVelocity()) * 8;
        FMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        FLeftMaxWidth = FSlop * 2;
        FDefalultOpenWidth = dpToPx(88);

        if (attrs != null) {
            TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.TSwipeListView);
            // Reads the dimension at index 2 of the styleable array, keeping the 88dp value when
            // the attribute is absent.
            FDefalultOpenWidth = (int) styled.getDimension(2, FDefalultOpenWidth);
            styled.recycle();
        }
    }

    /**
     * Both animators are built together on first use. ofFloat(1.0f) is only a placeholder, because
     * openAuto and closeAuto set real values before each start.
     */
    private void handleAnimator() {
        if (FOpenAnimator == null || FCloseAnimator == null) {
            FOpenAnimator = ValueAnimator.ofFloat(1.0f);
            TOpenAnimatorEventListener openListener = new TOpenAnimatorEventListener();
            FOpenAnimator.addUpdateListener(openListener);
            FOpenAnimator.addListener(openListener);

            FCloseAnimator = ValueAnimator.ofFloat(1.0f);
            TCloseAnimatorEventListener closeListener = new TCloseAnimatorEventListener();
            FCloseAnimator.addUpdateListener(closeListener);
            FCloseAnimator.addListener(closeListener);
        }
    }

    /**
     * Cancels the close animator first so its listener stops writing offsets, then animates from
     * the current offset to -OpenWidth. Example: offset -50 and OpenWidth 200 animate from -50 to
     * -200 over 150 ms.
     */
    private void openAuto() {
        // 初始化动画
        handleAnimator();

        // 停止关闭动画
        FCloseAnimator.cancel();

        // 开始打开动画
        float from = 0.0f;
        float to = 0.0f;

        // With no view the animation runs from 0 to 0, but the state still passes through
        // AutoOpening to Opened.
        if (FOpenData.SwipeView != null) {
            from = onGetSwipeOffset(FOpenData.SwipeView);
            to = -FOpenData.OpenWidth;
        }

        FSwipeState = TSwipeState.AutoOpening;
        FOpenAnimator.setFloatValues(from, to);
        FOpenAnimator.setDuration(FAnimationTime);
        FOpenAnimator.start();
    }

    /**
     * Mirrors openAuto but always targets offset 0; the close listener then fires onSwipeCloseEnd
     * and resets FOpenData.
     */
    private void closeAuto() {
        // 初始化动画
        handleAnimator();

        // 停止打开动画
        FOpenAnimator.cancel();

        // 开始关闭动画
        float from = 0.0f;
        float to = 0.0f;

        if (FOpenData.SwipeView != null) {
            from = onGetSwipeOffset(FOpenData.SwipeView);
        }

        FSwipeState = TSwipeState.AutoClosing;
        FCloseAnimator.setFloatValues(from, to);
        FCloseAnimator.setDuration(FAnimationTime);
        FCloseAnimator.start();
    }

    /**
     * Clamps the drag distance before applying it. Example: slop 8 gives FLeftMaxWidth 16; with
     * OpenWidth 200, a delta of 30 becomes 16 and a delta of -250 becomes -200.
     */
    private void moveHand(float aDeltaX) {
        if (aDeltaX > FLeftMaxWidth) {
            aDeltaX = FLeftMaxWidth;
        }
        if (aDeltaX < -FOpenData.OpenWidth) {
            aDeltaX = -FOpenData.OpenWidth;
        }

        if (FOpenData.SwipeView != null) {
            onSetSwipeOffset(FOpenData.SwipeView, aDeltaX);
        }
    }

    /**
     * True when the down hits the same row and view as the open one, inside the revealed strip at
     * its right edge. Example: width 360 and OpenWidth 120 accept x > 240.
     */
    private boolean isInOpenRange(MotionEvent aEv) {
        final float x = aEv.getX();
        final float y = aEv.getY();
        final int identify = onGetSwipeIdentify((int) x, (int) y);
        final View view = onGetSwipeView(identify);

        return (identify == FOpenData.SwipeIdentify) &&
                (view != null) &&
                (view == FOpenData.SwipeView) &&
                (x > FOpenData.SwipeViewWidth - FOpenData.OpenWidth);
    }

    /**
     * A true result consumes the down. In Opened, a tap outside the strip starts closing and is
     * consumed. A tap inside is recorded but passed on, so the revealed content can receive it.
     */
    private boolean handleActionDown(MotionEvent aEv) {
        boolean handled = true;

        if (FSwipeState == null) {
            FSwipeState = TSwipeState.Closed;
        }

        switch (FSwipeState) {
            case HandOpening:
            case AutoClosing:
                break;
            case AutoOpening:
                // The down is consumed while opening, but it is still recorded so a drag can
                // cancel the opening.
                FCloseData.beginDown(aEv); // 记录Down事件，用于在Move时判定是否关闭
                break;
            case Opened:
                if (isInOpenRange(aEv)) {
                    handled = false;
                    FCloseData.beginDown(aEv); // 记录Down事件，用于在Move时判定是否关闭
                } else {
                    closeAuto();
                }
                break;
            default: // TSwipeState.Closed
                handled = false;
                FOpenData.beginDown(aEv);
                break;
        }

        return handled;
    }

    /**
     * intercept chooses which superclass handler receives the synthesized cancel, matching the
     * entry point this move came through.
     */
    private boolean handleActionMove(MotionEvent aEv, boolean intercept) {
        boolean handled = true;

        if (FSwipeState == null) {
            FSwipeState = TSwipeState.Closed;
        }

        switch (FSwipeState) {
            case HandOpening: {
                // The delta is measured from the original down, so the offset tracks the finger
                // absolutely rather than step by step.
                final float deltaX = aEv.getX() - FOpenData.DownX;
                if (FOpenData.Velocity != null) {
                    FOpenData.Velocity.addMovement(aEv);
                }
                moveHand(deltaX);    // 已经在滑动中，进行滑动
            }
            break;
            case AutoOpening:
            case Opened:    // Opened状态主要判断是否取消进入关闭状态
                if (FCloseData.isValid()) {
                    final float deltaX = aEv.getX() - FCloseData.DownX;
                    final float deltaY = aEv.getY() - FCloseData.DownY;

                    // Movement past slop on either axis while open or opening sends a cancel to
                    // the superclass, clearing any press it started, and then closes the row.
                    if ((Math.abs(deltaX) > FSlop) ||
                            (Math.abs(deltaY) > FSlop)) {   // 取消响应事件
                        MotionEvent cancelEvent = MotionEvent.obtain(aEv);
                        // The cancel keeps the pointer index of the source event in the action's
                        // pointer-index bits.
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (aEv.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        if (!intercept) {
                            onSuperOnTouchEvent(cancelEvent);
                        } else {
                            onSuperOnInterceptTouchEvent(cancelEvent);
                        }
                        cancelEvent.recycle();

                        FCloseData.reset();
                        closeAuto();
                        break;
                    }
                }
                // While opening the move stays consumed; in Opened, small moves pass through to
                // the list or the revealed content.
                if (FSwipeState != TSwipeState.AutoOpening) {
                    handled = false;
                }
                break;
            case AutoClosing:
                break;
            default: { // TSwipeState.Closed
                if (!FOpenData.isValid()) {
                    handled = false;
                    break;
                }
                FOpenData.Velocity.addMovement(aEv);

                final float deltaX = aEv.getX() - FOpenData.DownX;
                final float deltaY = aEv.getY() - FOpenData.DownY;
                // The vertical check comes first: once vertical travel passes slop, the swipe is
                // dropped for this gesture so the list can scroll.
                if (Math.abs(deltaY) > FSlop) {     // 防止移动的太快后垂直滚动失效
                    FOpenData.reset();
                    handled = false;
                    break;
                } else if (Math.abs(deltaX) > FSlop && Math.abs(deltaY) <= FSlop) {   // 取消响应事件，开始进行滑动
                    MotionEvent cancelEvent = MotionEvent.obtain(aEv);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (aEv.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));  // 动作取消
                    if (!intercept) {
                        onSuperOnTouchEvent(cancelEvent);
                    } else {
                        onSuperOnInterceptTouchEvent(cancelEvent);
                    }
                    cancelEvent.recycle();

                    FSwipeState = TSwipeState.HandOpening;
                    FOpenData.beginOpen();
                    moveHand(deltaX);
                    break;
                } else {
                    handled = false;
                    break;
                }
            }
        }

        return handled;
    }

    /**
     * Only HandOpening decides anything here: it either opens or closes by distance, then by
     * speed.
     */
    private boolean handleActionUp(MotionEvent aEv) {
        boolean handled = true;

        try {
            if (FSwipeState == null) {
                FSwipeState = TSwipeState.Closed;
            }

            switch (FSwipeState) {
                case AutoOpening:
                case AutoClosing: {
                    break;
                }
                case HandOpening: {
                    if (FOpenData.isValid()) {
                        // 移动量
                        final float deltaX = aEv.getX() - FOpenData.DownX;

                        // 速度
                        FOpenData.Velocity.addMovement(aEv);
                        FOpenData.Velocity.computeCurrentVelocity(1000);
                        final float absVelocityX = Math.abs(FOpenData.Velocity.getXVelocity());
                        final float absVelocityY = Math.abs(FOpenData.Velocity.getYVelocity());

                        boolean shouldOpen = false;
                        // Distance rule: a leftward drag of more than half OpenWidth opens.
                        // Example: with OpenWidth 200, -120 opens, while -80 falls through to the
                        // speed test.
                        if ((deltaX < 0) &&
                                (Math.abs(deltaX) > (FOpenData.OpenWidth / 2))) {
                            shouldOpen = (deltaX < 0);
                        } else if ((absVelocityY < absVelocityX) &&
                                (FMinFlingVelocity <= absVelocityX) && (absVelocityX <= FMaxFlingVelocity)) {
                            shouldOpen = (FOpenData.Velocity.getXVelocity() < 0);
                        }

                        if (shouldOpen) {
                            openAuto();
                        } else {
                            closeAuto();
                        }
                    } else {
                        handled = false;
                    }
                    break;
                }
                default: {  // TSwipeState.Closed, Opened
                    handled = false;
                }
            }

            return handled;
        } finally {
            // Runs on every exit: the tracker is released and the close data cleared, but the row
            // stays in FOpenData for the animators.
            FOpenData.resetVelocity();
            FCloseData.reset();
        }
    }

    /**
     * Any open or opening state animates closed. The method always returns false, so cancels are
     * never consumed through it.
     */
    private boolean handleActionCancel(MotionEvent aEv) {
        try {
            if (FSwipeState == null) {
                FSwipeState = TSwipeState.Closed;
            }

            switch (FSwipeState) {
                case Opened:
                case AutoOpening:
                case HandOpening: {
                    closeAuto();
                    break;
                }
                default: {  // TSwipeState.Closed, AutoClosing
                }
            }

            return false;
        }
        finally {
            FOpenData.resetVelocity();
            FCloseData.reset();
        }
    }

    private int dpToPx(int aDp) {
        return TUiUtils.dpToPx(FContext, aDp);
    }

    /**
     * The count makes a gesture all or nothing toward the superclass. Until something is consumed,
     * unhandled events go to onSuperOnTouchEvent; after that, they return true without reaching
     * it.
     */
    protected boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                FTouchHanledCount = 0;
                if (handleActionDown(ev)) {
                    handled = true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (handleActionMove(ev, false)) {                    // 内部处理滑动
                    handled = true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if (handleActionUp(ev)) {    // 内部处理滑动
                    handled = true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                // Its result is ignored because handleActionCancel always returns false; the
                // cancel then reaches the superclass only if nothing was consumed.
                handleActionCancel(ev);
                break;
            }
        }

        if (handled) {
            ++FTouchHanledCount;
        } else if (FTouchHanledCount <= 0) {
            return onSuperOnTouchEvent(ev);
        }

        return true;
    }

    /**
     * Same routing as onTouchEvent, with its own count. Returning true makes the host intercept
     * the gesture away from its children.
     */
    protected boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                FInterceptTouchHanledCount = 0;
                if (handleActionDown(ev)) {
                    handled = true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (handleActionMove(ev, true)) {    // 内部处理滑动
                    handled = true;
                }

                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if (handleActionUp(ev)) {
                    handled = true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                if (handleActionCancel(ev)) {
                    handled = true;
                }
                break;
            }
        }

        if (handled) {
            ++FInterceptTouchHanledCount;
        } else if (FInterceptTouchHanledCount <= 0){ // 尚未处理过事件时交由父类处理
            return onSuperOnInterceptTouchEvent(ev);
        }

        return true;
    }

    /**
     * Receives both forwarded events and the synthesized cancels from handleActionMove.
     */
    protected abstract boolean onSuperOnTouchEvent(MotionEvent ev);

    protected abstract boolean onSuperOnInterceptTouchEvent(MotionEvent ev);

    protected abstract View    onGetSwipeView(int aIdentify);
    protected abstract int     onGetSwipeIdentify(int aX, int aY);
    protected abstract boolean onGetSwipeEnabled(int aIdentify);
    /**
     * Offsets are in pixels and negative toward the left, matching the deltaX values passed to
     * moveHand and the -OpenWidth target.
     */
    protected abstract float   onGetSwipeOffset(View aView);
    protected abstract void    onSetSwipeOffset(View aView, float aOffset);
    protected abstract void    onSwipeOpenBegin(View aView);    // 打开开始
    protected abstract void    onSwipeCloseEnd(View aView);     // 关闭结束

    ////////////////////////////////////////////
    // 公共方法
    ////////////////////////////////////////////

    public void setSwipeListViewDelegate(ISwipeListViewDelegate aDelegate) {
        FSwipeListViewDelegate = aDelegate;
    }

    public void setSwipeEnabled(boolean aEnabled) {
        FSwipeEnabled = aEnabled;
    }

    public TSwipeState getSwipeState() {
        return FSwipeState;
    }

    /**
     * An open or animating row animates closed. When already Closed, only the pending row data is
     * dropped, so a down in progress cannot start a swipe.
     */
    public void closeSwipe() {
        if (FSwipeState != TSwipeState.Closed) {
            closeAuto();
        } else {
            FOpenData.reset();
        }
    }
}
