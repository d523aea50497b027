/*
 * Works as a list-row wrapper like the single-layout version, but uses an action layout that adds
 * a swipe panel holding the delete button and tags the path on the main view instead. createView
 * inflates the action layout and then the content into its container. It calls setView to look up
 * and check every control, then resets all states. The swipe methods size the panel as the row
 * width plus a fixed open width plus an offset. Because of this, setSwipeOffset and getSwipeOffset
 * undo each other as long as the row width does not change in between.
 */
package com.dorraria.itlp.cycii.ui.two.common.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.element.TListItemViewProxy;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public class TContainerItemProxy2 extends TListItemViewProxy {

	private final LayoutInflater FInflater;	
	/**
	 * The extra width the swipe panel extends past the row: 80dp converted to pixels once for this
	 * context.
	 */
	final int FSwipeOpenWidth;
	private ViewGroup FCtlMain;
	private CheckedTextView FCtlCheck;
	private ViewGroup FCtlLoading;
	private ViewGroup FCtlContainer;
	private View FCtlAction;
	private View FCtlContent;
	private ViewGroup FCtlSwipe;
	private Button FCtlDelete;

	public interface IOnDeletedListener {
		void onDeleted(TResPath aPath);
	}

	public TContainerItemProxy2(Context aContext) {
		super(aContext);
		
		FInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FSwipeOpenWidth = TUiUtils.dpToPx(aContext, 80);
	}
	
	@Override
	public void setView(View aView) {
		super.setView(aView);
		
		// 默认处理
		FCtlMain = (ViewGroup)aView.findViewById(R.id.main);
		FCtlCheck = (CheckedTextView)aView.findViewById(R.id.check);
		FCtlLoading = (ViewGroup)aView.findViewById(R.id.loading);
		FCtlContainer = (ViewGroup)aView.findViewById(R.id.container);
		FCtlAction = aView.findViewById(R.id.action);
		FCtlSwipe = (ViewGroup)aView.findViewById(R.id.swipe);
		FCtlDelete = (Button)aView.findViewById(R.id.delete);

		// All seven controls are used unchecked later, so a layout missing any of them fails here.
		if (FCtlMain==null || FCtlCheck==null || FCtlLoading==null || FCtlContainer==null || FCtlAction==null
				|| FCtlSwipe==null || FCtlDelete==null) {
			throw new RuntimeException();
		}

		// Content is the container's first child, or null when the container has none.
		FCtlContent = null;
		if (FCtlContainer.getChildCount()>0) {
			FCtlContent = FCtlContainer.getChildAt(0);
		}
	}

	@SuppressLint("InflateParams")
    public View createView(LayoutInflater aLayoutInflater, int aContentResId) {
		LayoutInflater mInflater = aLayoutInflater;
		if (mInflater==null) {
			mInflater = FInflater;
		}
		
        // Inflated with no parent, hence the suppressed lint warning; the caller attaches the
        // returned row.
        final ViewGroup mView = (ViewGroup) mInflater.inflate(R.layout.two_control_default_list2_action, null);
        this.FCtlContainer = (ViewGroup) mView.findViewById(R.id.container);
        
		if (FCtlContainer!=null) {
			// This becomes the container's first child, which setView takes as FCtlContent.
			mInflater.inflate(aContentResId, FCtlContainer);
		}
		
		setView(mView);
		
		// Resets to not editing, unchecked, loaded, action shown, no text and no path.
		setEditState(false);
		setCheck(false);
		setLoadingState(1);
		setActionVisiable(true);
		setContentText(null);
		setPath(null);
		
		return mView;
	}
	
	@Override
	public View findViewById(int aId) {
		// Lookups are scoped to the content view rather than the whole row.
		return FCtlContent.findViewById(aId);
	}

	public void setOnDeletedListener(final IOnDeletedListener aListener) {
		final ViewGroup mCtlMain = FCtlMain;
		if (aListener==null) {
			FCtlDelete.setOnClickListener(null);
		} else {
			FCtlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aV) {
                	// The tag is read when the button is clicked, so the latest setPath value is
                	// reported; the main view is captured now, so call this after setView.
                	aListener.onDeleted((TResPath)mCtlMain.getTag());
                }
            });
		}
	}
	
	public int swipeOpenWidth() {
		return FSwipeOpenWidth;
	}
	
	public void swipeOpenBegin() {
		ViewGroup.LayoutParams mLp = FCtlSwipe.getLayoutParams();
		// Opening shows the panel at the row width plus the open width, which is a zero offset;
		// requestLayout applies the new width.
		mLp.width = FView.getWidth()+FSwipeOpenWidth;
		FCtlSwipe.setVisibility(View.VISIBLE);
		FCtlSwipe.requestLayout();
	}
	
	public void swipeCloseEnd() {
		ViewGroup.LayoutParams mLp = FCtlSwipe.getLayoutParams();
		mLp.width = FView.getWidth()+FSwipeOpenWidth;
		// Closing restores the zero-offset width but hides the panel with INVISIBLE, so it still
		// keeps its layout space.
		FCtlSwipe.setVisibility(View.INVISIBLE);
		FCtlSwipe.requestLayout();
	}
	
	public void setSwipeOffset(float aOffset) {
		ViewGroup.LayoutParams mLp = FCtlSwipe.getLayoutParams();
		// The offset is added to the base width: with a 1080px row and a 240px open width, an
		// offset of -100 gives 1220px.
		mLp.width = FView.getWidth()+FSwipeOpenWidth+(int)aOffset;
		FCtlSwipe.requestLayout();
	}
	
	public float getSwipeOffset() {
		ViewGroup.LayoutParams mLp = FCtlSwipe.getLayoutParams();
		// Reverses setSwipeOffset: 1220 - (1080 + 240) = -100; the result shifts if the row width
		// changed after the offset was set.
		return mLp.width-(FView.getWidth()+FSwipeOpenWidth);
	}
	
	public void setEditState(boolean aEdit) {
		if (aEdit) {
			FCtlCheck.setVisibility(View.VISIBLE);
		} else {
			FCtlCheck.setVisibility(View.GONE);
		}
	}
	
	public void setCheck(boolean aCheck) {
		FCtlCheck.setChecked(aCheck);
	}
	
	public void setLoadingState(int aLoadingState) {
		// Positive shows the content, zero shows the loading view instead, and negative hides both
		// without giving up their space.
		if (aLoadingState>0) {
			FCtlLoading.setVisibility(View.INVISIBLE);
			FCtlContainer.setVisibility(View.VISIBLE);
		} else if (aLoadingState==0) {
			FCtlLoading.setVisibility(View.VISIBLE);
			FCtlContainer.setVisibility(View.INVISIBLE);
		} else {
			FCtlLoading.setVisibility(View.INVISIBLE);
			FCtlContainer.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setActionVisiable(boolean aVisiable) {
		if (aVisiable) {
			FCtlAction.setVisibility(View.VISIBLE);
		} else {
			FCtlAction.setVisibility(View.GONE);
		}
	}
	
	public void setContentText(String aText) {
		// Uses the content itself when it is a TextView, otherwise its text1 child; with neither,
		// nothing is set.
		if (FCtlContent!=null) {
			TextView mTextView = null;
			if (FCtlContent instanceof TextView) {
				mTextView = (TextView) FCtlContent;
			} else {
				mTextView = (TextView)findViewById(R.id.text1);
			}
			if (mTextView!=null) {
				mTextView.setText(aText);
			}
		}
	}

	public void setPath(TResPath aPath) {
		FCtlMain.setTag(aPath);
	}

	public TResPath getPath() {
		return (TResPath)FCtlMain.getTag();
	}
	
}
