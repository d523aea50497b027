/*
 * Wraps one list row built from a shared action layout, with a caller-supplied content layout
 * inflated into its container, and exposes setters for the row's edit checkbox, loading view,
 * action area, text and resource path. createView inflates both layouts, calls setView to look up
 * the child controls, and then resets every state to its default. The setters rely on those
 * lookups, so they only work after setView has run. The path is kept as the tag of the front view,
 * which is also where the delete button's click handler reads it.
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

public class TContainerItemProxy extends TListItemViewProxy {

	private final LayoutInflater FInflater;	
	private Button FCtlDelete;
	private ViewGroup FCtlFront;
	private CheckedTextView FCtlCheck;
	private ViewGroup FCtlLoading;
	private ViewGroup FCtlContainer;
	private View FCtlAction;
	private View FCtlContent;

	public interface IOnDeletedListener {
		void onDeleted(TResPath aPath);
	}

	public TContainerItemProxy(Context aContext) {
		super(aContext);
		
		// Kept as the fallback inflater for when createView is given none.
		FInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void setView(View aView) {
		super.setView(aView);
		
		// 默认处理
		FCtlDelete = (Button)aView.findViewById(R.id.delete);
		FCtlFront = (ViewGroup)aView.findViewById(R.id.front);
		FCtlCheck = (CheckedTextView)aView.findViewById(R.id.check);
		FCtlLoading = (ViewGroup)aView.findViewById(R.id.loading);
		FCtlContainer = (ViewGroup)aView.findViewById(R.id.container);
		FCtlAction = aView.findViewById(R.id.action);

		// The setters below use these controls without null checks, so a layout that lacks any of
		// them fails here at setup.
		if (FCtlDelete==null || FCtlCheck==null || FCtlLoading==null || FCtlContainer==null || FCtlAction==null) {
			throw new RuntimeException();
		}

		// Content is the container's first child, or null if the container is empty; it is cleared
		// first so a reused proxy does not keep a view from an earlier layout.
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
		
        // Inflated with no parent, which is why the lint warning is suppressed; the caller
        // attaches the returned row.
        final ViewGroup mView = (ViewGroup) mInflater.inflate(R.layout.two_control_default_list_action, null);
        this.FCtlContainer = (ViewGroup) mView.findViewById(R.id.container);
        
		if (FCtlContainer!=null) {
			// Attaching the content to the container makes it the container's first child, which
			// setView then picks up as FCtlContent.
			mInflater.inflate(aContentResId, FCtlContainer);
		}
		
		setView(mView);
		
		// Defaults are not editing, unchecked, loaded, action shown, text cleared and no path.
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
		// Lookups are scoped to the content view, not to the whole row.
		return FCtlContent.findViewById(aId);
	}

	public void setOnDeletedListener(final IOnDeletedListener aListener) {
		final ViewGroup mCtlFront = FCtlFront;
		if (aListener==null) {
			FCtlDelete.setOnClickListener(null);
		} else {
			FCtlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aV) {
                	// The path is read from the tag at click time, so the listener gets whatever
                	// setPath stored last; the front view itself is captured now, so call this
                	// after setView.
                	aListener.onDeleted((TResPath)mCtlFront.getTag());
                }
            });
		}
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
		// Positive shows the content, zero shows the loading view over a hidden container, and
		// negative hides both; INVISIBLE keeps their space in the layout.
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
	
	/**
	 * Writes to the content itself if it is a TextView, otherwise to its text1 child, and does
	 * nothing if neither exists.
	 */
	public void setContentText(String aText) {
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
		FCtlFront.setTag(aPath);
	}

	public TResPath getPath() {
		return (TResPath)FCtlFront.getTag();
	}
	
}
