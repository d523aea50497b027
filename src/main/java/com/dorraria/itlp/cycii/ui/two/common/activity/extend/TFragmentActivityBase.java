/*
 * Extends the base activity with a fragment container layout and helpers that add a first fragment
 * or push later ones onto the back stack. The layout is set after super.onCreate, so the TResPath
 * is already restored by the time fragments are added.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity.extend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;

public abstract class TFragmentActivityBase extends TActivityBase {

	// ================================================================================
	// 状态管理
	// ================================================================================
	@Override protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_empty_for_fragment );
	}

	// ================================================================================
	// Fragment 布局, 导航
	// ================================================================================
	protected final void addFragment( Fragment aFragment ) {
		FragmentManager mFm = this.getSupportFragmentManager();
		FragmentTransaction mFt = mFm.beginTransaction(); // 事务操作
		{
			mFt.add( R.id.container, aFragment ); // 1. 要填充的 View, 2. 要填充的 fragment 对象
		}
		mFt.commit();
	}

	/**
	 * Resets the bars before replacing so the new fragment sets its own buttons, and records the
	 * swap under aTag so back pops to the previous fragment.
	 */
	protected final void pushFragment( Fragment aFragment, String aTag ) {
		setTopBottomDefault();
		FragmentManager mFm = this.getSupportFragmentManager();
		FragmentTransaction mFt = mFm.beginTransaction(); // 事务操作
		{
			mFt.replace( R.id.container, aFragment ); // 1. 要替换的 View, 2. 要填充的 fragment 对象
			mFt.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN ); // 设置过渡动画
			mFt.addToBackStack( aTag ); // 加进回退栈 : String
		}
		mFt.commit();
	}

}
