/*
 * Base fragment whose view is a TScrollView wrapping a LinearLayout with id linear1. Subclasses
 * fill that column in onCreateChildView, which runs each time the view is created, after both
 * fields are set. They refresh it in onUpdateChildView, which runs on every resume. The helpers
 * use the stored views, so they only work from onCreateView onward.
 */
package com.dorraria.itlp.cycii.ui.controls.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;
import com.dorraria.itlp.cycii.ui.controls.view.TScrollView;

/**
 * 页面功能：ScrollView + LinearLayout Fragment<br>
 */
public class TScrollLinearLayoutFragment extends Fragment {

	// Linear Layout 控件<br>
	private LinearLayout FCtlLinearLayout;

	// 滚动 View 控件<br>
	private TScrollView FCtlScrollView;

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View mRootView = aInflater.inflate(R.layout.all_fragment_alone_scrollview, aContainer, false);
		// The layout's root must itself be the TScrollView, or this cast fails.
		FCtlScrollView = (TScrollView) mRootView;
		FCtlLinearLayout = (LinearLayout) mRootView.findViewById(R.id.linear1);
		onCreateChildView();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		onUpdateChildView();
	}

	// 滚动 View 控件<br>
	protected ScrollView scrollView() {
		return FCtlScrollView;
	}

	// Linear Layout 控件<br>
	protected LinearLayout linearLayout() {
		return FCtlLinearLayout;
	}

	// 设置间隔<br>
	protected void setPadding(int aL, int aT, int aR, int aB) {
		// Padding goes on the scroll view, so it surrounds the whole column rather than each
		// child.
		FCtlScrollView.setPadding(aL, aT, aR, aB);
	}

	// 添加控件<br>
	protected void addView(View aView) {
		FCtlLinearLayout.addView(aView);
	}

	// 添加控件<br>
	protected void addView(View aView, int aIndex) {
		FCtlLinearLayout.addView(aView, aIndex);
	}

	// 创建控件时<br>
	protected void onCreateChildView() {

	}

	// 更新控件时<br>
	protected void onUpdateChildView() {

	}

	// 添加控件<br>
	protected void addViewCoat(TViewCoat aViewCoat) {
		FCtlLinearLayout.addView(aViewCoat.getView());
	}

	// 添加控件<br>
	protected <T extends TViewCoat> T addViewCoatT(T aViewCoat) {
		// Returning the argument with its own type lets a caller add a coat and keep a typed
		// reference to it in one expression.
		addViewCoat(aViewCoat);
		return aViewCoat;
	}
}
