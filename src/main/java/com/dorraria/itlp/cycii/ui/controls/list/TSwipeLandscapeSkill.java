/*
 * Lets the user drag a list item's front view to the left to reveal a back view behind it, by
 * taking over the list's touch and intercept events. The host list forwards onTouchEvent and
 * onInterceptTouchEvent here, and both feed the same down, move, up and cancel handlers. Those
 * handlers drive one TSwipeState machine: Closed, then HandOpening while the finger drags, then
 * AutoOpening or AutoClosing while an animation runs, then Opened or back to Closed. TOpenData
 * holds the item being swiped and its views, and TCloseData holds a press made on an open item.
 * Events this class does not take go back to the list through the ISwipeListView super calls.
 */
package com.dorraria.itlp.cycii.ui.controls.list;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.utils.I18n;

/**
 * 专门实现横向滑动的, 接管 ListView 的触摸事件<br>
 * ListView 使用时, 需要把 ListView 的事件接管过来 <br>
 * 
 * <pre>
 * <b>XML 格式状况: 每个 项 Item 可能存在 背后正面两层背景</b>
 * 
 * onDown:
 * 	如果 项目 没有被启用, 禁止 Swipe 的话, 转入静止状态
 * 
 * onDown:
 * 	如果 当前 在 开启状态
 * 		如果 点击位置 在 open 区域中
 * 			转闭合状态准备
 * 		否则
 * 			执行 闭合
 * 
 * onMove:
 * 	如果 当前操作状态
 * 		如果 移位状态
 * 			移位处理
 * 		否则
 * 			点击还是滑动的判断
 * 			如果 超过 最小滑动级别
 * 				执行 MotionEvent.obtain 事件
 * 				执行 Action = MotionEvent.ACTION_CANCEL
 * 				移位初始化
 * 
 * onUp:
 * 	如果 当前操作状态
 * 		侧滑多少的判断
 * 		滑动速度
 * 		合适的滑动操作
 * </pre>
 */
public class TSwipeLandscapeSkill {
	/**
	 * 需要接管的 ListView
	 */
	private final ISwipeListView FSwipeListView;
	/**
	 * 动画播放时间
	 */
	protected long FAnimationTime = 150;
	/**
	 * 总是一个滑动到的空间, 再往前一步就开始处理, 后退一步保留原来的操作
	 */
	private int FSlop;
	/**
	 * 最小的滑动速度
	 */
	private int FMinFlingVelocity;
	/**
	 * 允许滑动的最大速度
	 */
	private int FMaxFlingVelocity;
	/**
	 * Swipe 的状态
	 */
	private TSwipeState FSwipeState;
	/**
	 * 是否允许进行 Swipe, 默认是 true
	 */
	private boolean FSwipeEnabled;
	/**
	 * Open distance in pixels, 88dp by default and overridable by attribute index 2; a value of 0
	 * makes beginDown use the full item width.
	 */
	private int FDefalultOpenWidth;
	/**
	 * Resource id of the view inside each item that slides; 0 means the whole item view slides.
	 */
	private int FDefalultOpenFrondViewId;
	/**
	 * Resource id of the view revealed behind the front view; it may be set only when the front id
	 * is set and differs from it.
	 */
	private int FDefalultOpenBackViewId;
	/**
	 * 向右可以滑动的最大像素
	 */
	private int FLeftMaxWidth;
	/**
	 * Swipe 时的动画
	 */
	private ViewPropertyAnimator FViewAnimator;
	/**
	 * 用于查询已经被处理的次数
	 */
	private int FTouchHanledCount;
	/**
	 * Same role as FTouchHanledCount, but counted for the intercept path; both are reset on
	 * ACTION_DOWN, so one gesture never leaks into the next.
	 */
	private int FInterceptTouchHanledCount;
	/**
	 * 开启时的数据体
	 */
	private TOpenData FOpenData = new TOpenData();
	/**
	 * 关闭时的数据体
	 */
	private TCloseData FCloseData = new TCloseData();
	/**
	 * 上下文
	 */
	private final Context FContext;
	/**
	 * Optional per-position source of open mode, width and view ids; while it is null every item
	 * uses the FDefalult values.
	 */
	private ISwipeListViewDelegate FSwipeListViewDelegate;
	/**
	 * Optional listener; it is told only when an animation finishes without being cancelled.
	 */
	private IOnSwipeListener FOnSwipeListener;
	
	/**
	 * 构造函数
	 * 
	 * @param aListView
	 * @param context
	 * @param attrs
	 */
	public TSwipeLandscapeSkill(ISwipeListView aListView, Context context, AttributeSet attrs) {
		// The host list is required, because every event path calls back into it.
		if (aListView == null) {
			throw new RuntimeException(I18n.i18n("aListView 不能是 null"));
		}
		//
		this.FContext = context;
		this.FSwipeListView = aListView;
		//
		init(context, attrs);
	}

	/**
	 * 初始化相关的变量数据
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		ViewConfiguration mVc = ViewConfiguration.get(context);
		this.FSwipeEnabled = true;
		this.FSlop = mVc.getScaledTouchSlop();
		// The minimum fling speed is eight times the platform value, so only a firm flick opens an
		// item; for example, 50 px/s becomes 400 px/s.
		this.FMinFlingVelocity = mVc.getScaledMinimumFlingVelocity() * 8;
		this.FMaxFlingVelocity = mVc.getScaledMaximumFlingVelocity();
		// Rightward overdrag is capped at twice the touch slop, for example 16 px when the slop is
		// 8 px.
		this.FLeftMaxWidth = this.FSlop * 2;
		this.FDefalultOpenWidth = dpToPx(88);
		//
		if (attrs != null) {
			TypedArray mStyled = context.obtainStyledAttributes(attrs, R.styleable.TSwipeListView);
			// Indices 0, 1 and 2 of the TSwipeListView styleable are the front id, the back id and
			// the open width; when an attribute is absent, the value set above is kept.
			this.FDefalultOpenWidth = (int)mStyled.getDimension(2, this.FDefalultOpenWidth);
			this.FDefalultOpenFrondViewId = mStyled.getResourceId(0, 0);
			this.FDefalultOpenBackViewId = mStyled.getResourceId(1, 0);
			mStyled.recycle();
		}
		//
		if (this.FDefalultOpenFrondViewId == 0) {
			if (this.FDefalultOpenBackViewId != 0) {
				throw new RuntimeException(I18n.i18n("swipeFrontView 没有设定, swipeBackView 必须也不设定"));
			}
		} else if (this.FDefalultOpenFrondViewId == this.FDefalultOpenBackViewId) {
			throw new RuntimeException(I18n.i18n("swipeFrontView , swipeBackView 不能设定相同的"));
		}
	}
	
	/**
	 * 自动的展开到完全显示 OpenWidth 的指定大小
	 */
	private void openAuto() {
		// Cancels any running animation first, so only one animation ever moves the front view.
		if (this.FViewAnimator != null) {
			this.FViewAnimator.cancel();
		}
		this.FSwipeState = TSwipeState.AutoOpening;
		// A negative translation slides the front view left by exactly OpenWidth, which reveals
		// the back view.
		this.FViewAnimator = ViewPropertyAnimator
				.animate(this.FOpenData.OpenFrondView)
				.translationX(-this.FOpenData.OpenWidth)
				.setDuration(this.FAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					// Animator calls onAnimationEnd after a cancel too, so this flag keeps a
					// cancelled open from setting Opened or notifying the listener.
					private boolean FCancel;

					@Override
					public void onAnimationCancel(Animator animation) {
						this.FCancel = true;
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						if (!this.FCancel) {
							FSwipeState = TSwipeState.Opened;
							if (TSwipeLandscapeSkill.this.FOnSwipeListener != null) {
								FOnSwipeListener.onSwipeOpened(TSwipeLandscapeSkill.this.FSwipeListView.getView(), FOpenData.DownPosition);
							}
						}
					}
				});
	}
	
	/**
	 * 完全关闭显示
	 */
	private void closeAuto() {
		// The state is set before the old animation is cancelled; that cancel marks the old
		// listener, so its end cannot overwrite AutoClosing.
		this.FSwipeState = TSwipeState.AutoClosing;
		if (this.FViewAnimator != null) {
			this.FViewAnimator.cancel();
		}
		this.FViewAnimator = ViewPropertyAnimator
				.animate(this.FOpenData.OpenFrondView)
				.translationX(0)
				.setDuration(this.FAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					private boolean FCancel;

					@Override
					public void onAnimationCancel(Animator animation) {
						this.FCancel = true;
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						if (!this.FCancel) {
							FSwipeState = TSwipeState.Closed;
							if (TSwipeLandscapeSkill.this.FOnSwipeListener != null) {
								FOnSwipeListener.onSwipeClosed(TSwipeLandscapeSkill.this.FSwipeListView.getView(), FOpenData.DownPosition);
							}
							// Runs after the callback, because endClose resets DownPosition to
							// INVALID_POSITION and the listener must still get the real position.
							FOpenData.endClose();
						}
					}
				});
	}
	
	/**
	 * 展开后的 项 item, 滑动后移动 FrondView 以显示 backView
	 * 
	 * @param aDeltaX
	 */
	private void moveHand(float aDeltaX) {
		// Clamps the drag to the range from -OpenWidth to FLeftMaxWidth; with OpenWidth 176 and a
		// max of 16, a delta of -250 becomes -176 and a delta of 30 becomes 16.
		if (aDeltaX > this.FLeftMaxWidth) {
			aDeltaX = this.FLeftMaxWidth;
		}
		if (aDeltaX < -this.FOpenData.OpenWidth) {
			aDeltaX = -this.FOpenData.OpenWidth;
		}
		ViewHelper.setTranslationX(this.FOpenData.OpenFrondView, aDeltaX);
	}
	
	/**
	 * 用于判断是否处于 已经开启状态, 并且点击位置在正确的位置上
	 * 
	 * @param aEv
	 * @return
	 */
	private boolean isInOpenRange(MotionEvent aEv) {
		float mX = aEv.getX();
		float mY = aEv.getY();
		// The touch counts only if it lands on the same position and the same item view that were
		// opened.
		int mPosition = FSwipeListView.pointToPosition((int)mX, (int)mY);
		View mView = FSwipeListView.getItemView(mPosition);
		if (mPosition == FOpenData.DownPosition 
				&& mView != null 
				&& mView == FOpenData.ItemView
					) {
			// Right edge of the translated front view; with x at -176 and width 720 the edge is
			// 544, so a touch at x 600 falls in the revealed back area.
			float mX1 = ViewHelper.getX(FOpenData.OpenFrondView) + FOpenData.OpenFrondView.getWidth();
			if (mX > mX1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 执行 Down
	 * 
	 * @param aEv
	 */
	private boolean handleActionDown(MotionEvent aEv) {
		// A null state is treated as Closed, so the first gesture needs no setup.
		if (this.FSwipeState == null) {
			this.FSwipeState = TSwipeState.Closed; 
		}
		//
		switch (this.FSwipeState) {
			case Closed: {
				// Records a possible swipe start; returning false lets the list still handle the
				// press normally.
				this.FOpenData.beginDown(aEv);
				return false;
			}
			case Opened: {
				if (isInOpenRange(aEv)) {
					// A press on the revealed back area is only recorded, so the back view's own
					// children can still receive the tap.
					this.FCloseData.beginDown(aEv);
					return false; 
				}
				// A press anywhere else on an open list starts closing and consumes the whole
				// gesture.
				closeAuto();
				return true;
			}
			case AutoOpening: {
				// A press during the open animation is recorded, so a later move can reverse it
				// into a close.
				this.FCloseData.beginDown(aEv);
				return true;
			}
			// A new press during a drag or a close animation is swallowed until the swipe settles.
			case HandOpening: return true; 
			case AutoClosing: return true; 
		}
		return false;
	}
	
	/**
	 * 执行 Move 事件
	 * 
	 * @param aIntercept 
	 * 				是否为拦截
	 * @param aEv
	 * 
	 * @return boolean
	 * 				是否已处理
	 */
	private boolean handleActionMove(MotionEvent aEv, boolean aIntercept) {
		if (this.FSwipeState == null) {
			this.FSwipeState = TSwipeState.Closed; 
		}
		//
		switch (this.FSwipeState) {
			case Closed: {
				// No swipeable item was hit on down, or an earlier vertical move reset the data.
				if (!this.FOpenData.isOpenValid()) {
					break;
				}
				float mDeltaX = aEv.getX() - this.FOpenData.DownX;
				float mDeltaY = aEv.getY() - this.FOpenData.DownY;
				// Vertical movement beyond the slop is taken as a list scroll, so the swipe
				// candidate is dropped for the rest of this gesture.
				if (Math.abs(mDeltaY) > this.FSlop) {
					this.FOpenData.reset();  // 垂直方向移动多了, 应该是纵向移动
					break;
				}
				// Horizontal movement beyond the slop while the vertical stays within it starts
				// the drag.
				if (Math.abs(mDeltaX) > this.FSlop && Math.abs(mDeltaY) <= this.FSlop) {
					//
					MotionEvent mCancelEvent = MotionEvent.obtain(aEv);
					// The list is sent a cancel built from this event, so it drops its pending
					// press or scroll before the swipe takes over; the obtained copy must be
					// recycled.
					mCancelEvent.setAction(
							(aEv.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT) |
							MotionEvent.ACTION_CANCEL);
					if (!aIntercept) {
						this.FSwipeListView.superOnTouchEvent(mCancelEvent);
					} else {
						this.FSwipeListView.superOnInterceptTouchEvent(mCancelEvent);
					}
					mCancelEvent.recycle();
					//
					this.FSwipeState = TSwipeState.HandOpening;
					// Resolves the front and back views before the first move, since moveHand
					// translates OpenFrondView.
					this.FOpenData.beginOpen();
					moveHand(mDeltaX);
					return true;
				}
				return false;
			}
			case HandOpening: {
				float mDeltaX = aEv.getX() - this.FOpenData.DownX;
				// The tracker collects moves only from here on, so the release velocity measures
				// the drag itself.
				if (this.FOpenData.Velocity != null) {
					this.FOpenData.Velocity.addMovement(aEv);
				}
				moveHand(mDeltaX);
				return true;
			}
			case Opened: {
				if (this.FCloseData.isCloseValid()) {
					float mDeltaX = aEv.getX() - this.FCloseData.DownX;
					float mDeltaY = aEv.getY() - this.FCloseData.DownY;
					// Any drag beyond the slop that started on an open item's back area closes the
					// item, whatever its direction.
					if (Math.abs(mDeltaX) > this.FSlop || Math.abs(mDeltaY) > this.FSlop) {
						//
						MotionEvent mCancelEvent = MotionEvent.obtain(aEv);
						mCancelEvent.setAction(
								(aEv.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT) |
								MotionEvent.ACTION_CANCEL);
						if (!aIntercept) {
							this.FSwipeListView.superOnTouchEvent(mCancelEvent);
						} else {
							this.FSwipeListView.superOnInterceptTouchEvent(mCancelEvent);
						}
						mCancelEvent.recycle();
						//
						this.FCloseData.reset();  
						closeAuto();
						return true;
					}
					// A press that stays within the slop is left to the list, so it can become a
					// tap on the back view.
					return false;
				}
				return false;
			}
			case AutoOpening: {
				if (this.FCloseData.isCloseValid()) {
					float mDeltaX = aEv.getX() - this.FCloseData.DownX;
					float mDeltaY = aEv.getY() - this.FCloseData.DownY;
					if (Math.abs(mDeltaX) > this.FSlop 
							|| Math.abs(mDeltaY) > this.FSlop
								) {
						//
						MotionEvent mCancelEvent = MotionEvent.obtain(aEv);
						mCancelEvent.setAction(
								(aEv.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT) |
								MotionEvent.ACTION_CANCEL);
						if (!aIntercept) {
							this.FSwipeListView.superOnTouchEvent(mCancelEvent);
						} else {
							this.FSwipeListView.superOnInterceptTouchEvent(mCancelEvent);
						}
						mCancelEvent.recycle();
						//
						this.FCloseData.reset();
						closeAuto();
						return true;
					} 
				}
				// Moves during the open animation are always consumed, even when no press was
				// recorded.
				return true;
			}
			case AutoClosing: return true;
		}
		return false;
	}
	
	/**
	 * 执行 ActionUp 事件
	 * 
	 * @param aEv
	 */
	private boolean handleActionUp(MotionEvent aEv) {
		try {
			if (this.FSwipeState == null) {
				this.FSwipeState = TSwipeState.Closed; 
			}
			//
			switch (this.FSwipeState) {
				case HandOpening: {
					if (this.FOpenData.isOpenValid()) {
						float mDeltaX = aEv.getX() - this.FOpenData.DownX;
						// Valid open data guarantees the tracker is present here; velocity is in
						// pixels per second because of the 1000 ms unit.
						this.FOpenData.Velocity.addMovement(aEv);
						this.FOpenData.Velocity.computeCurrentVelocity(1000);
						float mVelocityX = Math.abs(this.FOpenData.Velocity.getXVelocity());
						float mVelocityY = Math.abs(this.FOpenData.Velocity.getYVelocity());
						boolean mAutoOpen = false;
						// Dragging left by more than half the open width opens the item; with
						// OpenWidth 176, a delta of -100 opens it and a delta of -60 is decided by
						// velocity.
						if (mDeltaX < 0 && Math.abs(mDeltaX) > this.FOpenData.OpenWidth / 2) {
							mAutoOpen = mDeltaX < 0;
						} else if (mVelocityY < mVelocityX
									&& this.FMinFlingVelocity <= mVelocityX
									 && mVelocityX <= this.FMaxFlingVelocity
									) {
							mAutoOpen = this.FOpenData.Velocity.getXVelocity() < 0;
						}
						if (mAutoOpen) {
							openAuto();
						} else {
							closeAuto();
						}
						return true;
					} 
					return false;
				}
				case AutoOpening: return true;
				case AutoClosing: return true;
				// Closed and Opened ups go back to the caller unhandled; the finally block still
				// frees both trackers.
				default: return false;
			}
		} finally {
			// 回收 velocity tracker
			this.FOpenData.resetVelocity();
			// Clearing the close data here means every new press on an open item must record
			// itself again.
			this.FCloseData.reset();
		}
	}
	
	/**
	 * 执行取消事件
	 * 
	 * @param aEv
	 */
	private boolean handleActionCancel(MotionEvent aEv) {
		try {
			if (this.FSwipeState == null) {
				this.FSwipeState = TSwipeState.Closed; 
			}
			//
			switch (this.FSwipeState) {
				// An interrupted drag, open animation or open item is animated shut, so no item is
				// left half-open.
				case HandOpening: 
				case AutoOpening: 
				case Opened:  {
					closeAuto();
					break;
				}
				default: break;
			}
		} finally {
			// 回收 velocity tracker
			this.FOpenData.resetVelocity();
			this.FCloseData.reset();
		}
		return false;
	}
	
	/**
	 * 像素显示用的单位换算
	 * 
	 * @param aDp 要做比例转换的图片长度(dp)
	 * @return int 显示在当前设备的图片长度(px)
	 */
	private int dpToPx(int aDp) {
	    // Without a context, the system display metrics are used.
	    final Resources mResources = this.FContext == null ? Resources.getSystem() : this.FContext.getResources();
	    float mPx = TypedValue.applyDimension(
	    		TypedValue.COMPLEX_UNIT_DIP, 
	    		aDp,
	    		mResources.getDisplayMetrics());
	    // Rounds to the nearest pixel; for example, 88dp at density 2.0 gives 176.0, which becomes
	    // 176.
	    return (int)(mPx + 0.5f);
	}
	
	/**
	 * 处理触摸事件, 没有被 swipe 处理时移交给 superOnTouchEvent
	 * 
	 * @param aEv
	 */
	public boolean onTouchEvent(MotionEvent aEv) {
		boolean mHanled = false;
		// Compares the whole action value, so pointer-down and pointer-up events reach the default
		// branch and are not handled.
		switch (aEv.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// A new gesture clears the count, so consuming only applies to the gesture in
				// progress.
				this.FTouchHanledCount = 0;
				mHanled = handleActionDown(aEv);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				mHanled = handleActionMove(aEv, false);
				break;
			}
			case MotionEvent.ACTION_UP: {
				mHanled = handleActionUp(aEv);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				mHanled = handleActionCancel(aEv);
				break;
			}
			default: {
				break;
			}
		}
		//
		if (mHanled) {
			this.FTouchHanledCount++;
			return true; 
		}
		// Once any event of this gesture was consumed, the rest is also kept from the list, so it
		// never sees a stream without its start.
		if (this.FTouchHanledCount > 0) {
			return true;  // 之前的事件有发生 handled, 全部移交给 swipe
		}
		// The ISwipeListView implementation must call the list's own base handler here, not back
		// into this class, or the call would loop.
		return this.FSwipeListView.superOnTouchEvent(aEv); // 都没有处理, 尝试移交给 超类
	}
	
	/**
	 * 处理拦截事件, 没有被 swipe 处理时移交给 superOnInterceptTouchEvent
	 * 
	 * @param aEv
	 * @return
	 */
	public boolean onInterceptTouchEvent(MotionEvent aEv) {
		boolean mHanled = false;
		switch (aEv.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// The intercept path keeps its own counter, because the list may call both entry
				// points for one gesture.
				this.FInterceptTouchHanledCount = 0;
				mHanled = handleActionDown(aEv);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				mHanled = handleActionMove(aEv, true);
				break;
			}
			case MotionEvent.ACTION_UP: {
				mHanled = handleActionUp(aEv);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				mHanled = handleActionCancel(aEv);
				break;
			}
			default: {
				break;
			}
		}
		//
		if (mHanled) {
			this.FInterceptTouchHanledCount++;
			return true; // 已经处理了, 拦截该事件
		}
		// Returning true keeps intercepting, so children receive no more events of a gesture that
		// the swipe has taken.
		if (this.FInterceptTouchHanledCount > 0) {
			return true; // 之前的事件有发生 handled, 全部移交给 swipe
		}
		return this.FSwipeListView.superOnInterceptTouchEvent(aEv); // 都没有处理, 尝试移交给 超类
	}
	
	public void setSwipeListViewDelegate(ISwipeListViewDelegate aDelegate) {
		this.FSwipeListViewDelegate = aDelegate;
	}
	
	public void setOnSwipeListener(IOnSwipeListener aOnSwipeListener) {
		this.FOnSwipeListener = aOnSwipeListener;
	}
	
	public void setSwipeEnabled(boolean aEnabled) {
		this.FSwipeEnabled = aEnabled;
	}
	
	public TSwipeState getSwipeState() {
		return this.FSwipeState;
	}
	
	public void closeSwipe() {
		// An item that is not closed is animated shut; otherwise only the leftover down data is
		// cleared.
		if (this.FSwipeState != null && this.FSwipeState != TSwipeState.Closed) {
			closeAuto();
		} else {
			this.FOpenData.reset();
		}
	}
	
	/**
	 * 提供给外部调用的 ListView 接口
	 */
	public interface ISwipeListView {
		
		/**
		 * The list view passed to IOnSwipeListener callbacks.
		 */
		public View getView();
		
		/**
		 * Must run the list's base onTouchEvent and onInterceptTouchEvent, since they receive both
		 * fall-through events and synthesized cancels.
		 */
		public boolean superOnTouchEvent(MotionEvent aEvent);
		
		public boolean superOnInterceptTouchEvent(MotionEvent aEvent);
		
		/**
		 * Returns the item view shown at a position; a null result makes the item not swipeable.
		 */
		public View getItemView(int aPosition);
		
		public ListAdapter getAdapter();
		
		public int pointToPosition(int aX, int aY);
	}
	
	public interface ISwipeListViewDelegate {
		
		/**
		 * Returning 0 uses the FDefalult values, a positive value uses the other three methods,
		 * and a negative value makes that position not swipeable.
		 */
		public int openMode(int aPosition);
		
		public int openFrontView(int aPosition);
		
		public int openBackView(int aPosition);
		
		/**
		 * A width of 0 makes the item open by its full width.
		 */
		public int openWidth(int aPosition);
	}
	
	/**
	 * 项被操作的事件
	 */
	public interface IOnSwipeListener {
		
		/**
		 * 项的展开操作被执行
		 * 
		 * @param aListView 
		 */
		public void onSwipeOpened(View aListView, int aPosition);
		
		/**
		 * 项的闭合操作被执行
		 * 
		 * @param aListView 
		 */
		public void onSwipeClosed(View aListView, int aPosition);
	}
	
	/**
	 * 测试 按下去后 用的数据结构体
	 */
	private final class TOpenData {
		/**
		 * 开启状态, 是否有项开启, 默认都是 false
		 */
		public boolean Enabled;
		/**
		 * 测试点 X 的位置
		 */
		public float DownX;
		/**
		 * 测试点 Y 的位置
		 */
		public float DownY;
		/**
		 * 跟踪速度
		 */
		public VelocityTracker Velocity;
		/**
		 * List position of the pressed item, or INVALID_POSITION after reset.
		 */
		public int DownPosition;
		public View ItemView;
		/**
		 * Open distance in pixels for this item; after beginDown it is never 0, because 0 is
		 * replaced by the item width.
		 */
		public int OpenWidth;
		public int OpenFrondViewId;
		public int OpenBackViewId;
		/**
		 * The view that moves: found by OpenFrondViewId in beginOpen, or the whole ItemView when
		 * not found.
		 */
		public View OpenFrondView;
		public View OpenBackView;
		
		public void resetVelocity() {
			if (this.Velocity != null) {
				this.Velocity.recycle();
				this.Velocity = null;
			}
		}
		
		/**
		 * Also frees the velocity tracker, so it must run before the data is reused, and every
		 * caller relies on that.
		 */
		public void reset() {
			this.DownX = 0;
			this.DownY = 0;
			this.DownPosition = ListView.INVALID_POSITION;
			this.ItemView = null;
			resetVelocity();
			this.Enabled = false;
			this.OpenWidth = 0;
			this.OpenFrondViewId = 0;
			this.OpenBackViewId = 0;
			this.OpenFrondView = null;
			this.OpenBackView = null;
		}
		
		/**
		 * Fills the data only for an enabled adapter item with a non-negative view type, a visible
		 * view and an open mode of 0 or more; in every other case the data stays reset and
		 * isOpenValid is false.
		 */
		public boolean beginDown(MotionEvent aEv) {
			reset();  // 先进行状态集的回收
			//
			if (FSwipeEnabled) {
				// 测试点的位置信息
				float mX = aEv.getX();
				float mY = aEv.getY();
				int mPosition = FSwipeListView.pointToPosition((int)mX, (int)mY);
				if (mPosition != ListView.INVALID_POSITION) {
					// 只有启用的、类型有效的项才能滑动
					boolean mEnabled = FSwipeListView.getAdapter().isEnabled(mPosition) 
							&& (FSwipeListView.getAdapter().getItemViewType(mPosition) >= 0);
					if (mEnabled) {
						View mView = FSwipeListView.getItemView(mPosition);
						if (mView != null) {
							int mOpenMode = 0;
							if (FSwipeListViewDelegate != null) {
								mOpenMode = FSwipeListViewDelegate.openMode(mPosition);
							}
							if (mOpenMode == 0) {
								this.DownX = mX;
								this.DownY = mY;
								this.DownPosition = mPosition;
								this.ItemView = mView;
								this.Velocity = VelocityTracker.obtain();
								this.Velocity.addMovement(aEv);
								this.Enabled = true;
								this.OpenWidth = FDefalultOpenWidth;
								// With no configured width, the item slides its full width.
								if (this.OpenWidth == 0) {  // 没有设定的话
									this.OpenWidth = this.ItemView.getWidth();
								}
								this.OpenFrondViewId = FDefalultOpenFrondViewId;
								this.OpenBackViewId = FDefalultOpenBackViewId;
								return true;
							} else if (mOpenMode > 0) {
								this.DownX = mX;
								this.DownY = mY;
								this.DownPosition = mPosition;
								this.ItemView = mView;
								this.Velocity = VelocityTracker.obtain();
								this.Velocity.addMovement(aEv);
								this.Enabled = true;
								this.OpenWidth = FSwipeListViewDelegate.openWidth(mPosition);
								if (this.OpenWidth == 0) {  // 没有设定的话
									this.OpenWidth = this.ItemView.getWidth();
								}
								this.OpenFrondViewId = FSwipeListViewDelegate.openFrontView(mPosition);
								this.OpenBackViewId = FSwipeListViewDelegate.openBackView(mPosition);
								if (this.OpenFrondViewId == 0) {
									if (this.OpenBackViewId != 0) {
										throw new RuntimeException(I18n.i18n("OpenFrondViewId 和 OpenBackViewIdw 不能都是 0 "));
									}
								} else if (this.OpenFrondViewId == this.OpenBackViewId) {
									throw new RuntimeException(I18n.i18n("OpenFrondViewId 和 OpenBackViewIdw 不能相同的"));
								}
								return true;
							}
						}
					}
				}
			}
			return false;
		}
		
		public void beginOpen() {
			this.OpenBackView = null;
			this.OpenBackView = null;
			// Runs only once the drag starts, so the views are looked up in the item that was
			// actually pressed.
			this.OpenFrondView = this.ItemView.findViewById(this.OpenFrondViewId);
			if (this.OpenFrondView == null) {
				this.OpenFrondView = this.ItemView;
			}
			this.OpenBackView = this.ItemView.findViewById(this.OpenBackViewId);
			if (this.OpenBackView != null) {
				// The back view is shown only while dragging or open; endClose hides it again.
				this.OpenBackView.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * 完全闭合
		 */
		public void endClose() {
			// Hides the revealed view after a completed close, then clears all open data.
			if (this.OpenBackView != null) {
				this.OpenBackView.setVisibility(View.INVISIBLE);
			}
			reset();
		}
		
		/**
		 * True only between a successful beginDown and the next reset or up, because the up
		 * handler frees the tracker.
		 */
		public boolean isOpenValid() {
			return this.Enabled && this.ItemView != null && this.Velocity != null;
		}
	}
	
	/**
	 * Holds the press made on an item that is open or opening, used to turn a drag beyond the slop
	 * into a close.
	 */
	private final class TCloseData {
		/**
		 * 测试点 X 的位置
		 */
		public float DownX;
		/**
		 * 测试点 Y 的位置
		 */
		public float DownY;
		/**
		 * 跟踪速度
		 */
		public VelocityTracker Velocity;
		
		public void resetVelocity() {
			if (this.Velocity != null) {
				this.Velocity.recycle();
				this.Velocity = null;
			}
		}
		
		public void reset() {
			this.DownX = 0;
			this.DownY = 0;
			resetVelocity();
		}
		
		/**
		 * The tracker's presence alone marks this press as valid; the velocity is never read.
		 */
		public void beginDown(MotionEvent aEv) {
			reset();
			this.DownX = aEv.getX();
			this.DownY = aEv.getY();
			this.Velocity = VelocityTracker.obtain();
			this.Velocity.addMovement(aEv);
		}
		
		public boolean isCloseValid() {
			return this.Velocity != null;
		}
	}
	
	/**
	 * 侧滑状态
	 */
	public enum TSwipeState {
		/**
		 * 处于闭合状态
		 */
		Closed,
		/**
		 * 正在打开中
		 */
		HandOpening,
		/**
		 * 当前状态实在动画中
		 */
		AutoOpening,
		/**
		 * 处于开启状态
		 */
		Opened,
		/**
		 * 当前状态实在动画中
		 */
		AutoClosing,
	}
}
