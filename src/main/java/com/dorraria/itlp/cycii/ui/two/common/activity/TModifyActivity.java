/*
 * Hosts a chain of fragments in one container and holds a shared UI data object that every
 * fragment reads through IModifyActivity. A subclass supplies the data with setUiData and shows
 * the first fragment; later fragments are pushed onto the back stack. Fragments drive the title,
 * right-hand edit or save button, popup menu and closing through the interface methods. The data
 * object saves itself into the instance-state Bundle and is restored from it on recreation, so it
 * must be set before onCreate restores it.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public abstract class TModifyActivity < TUiData extends TModifyUiData > extends TIosActivity implements IModifyActivity< TUiData > {

	// ================================================================================
	// UI 按钮信息
	// ================================================================================
	private TIosButton FCtlEditButton;
	private TIosButton FCtlSaveButton;

	@Override protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The layout must be set before any fragment is added, because the add and replace calls
		// target R.id.container inside it.
		setContentView( R.layout.activity_empty_for_fragment );
		// On a fresh start the first fragment is shown; on recreation the fragment manager brings
		// back its own fragments, so only the data object is restored, which requires uiData() to
		// be non-null by now.
		if ( savedInstanceState == null ) {
			// 显示第一个 fragment .
			displayFirstFragment();
		} else {
			// 恢复 UI 数据
			restoreModelState( savedInstanceState );
		}
	}

	/**
	 * Expected to put the initial fragment in place, normally with addFragment.
	 */
	protected abstract void displayFirstFragment();

	/**
	 * The two buttons are created once per activity and reused; only their click listeners change
	 * as fragments come and go.
	 */
	@Override protected void onInitField() {
		super.onInitField();
		// 初始化
		FCtlEditButton: {
			FCtlEditButton = new TIosButton( "编辑", false, null );
		}
		FCtlSaveButton: {
			FCtlSaveButton = new TIosButton( "保存", false, null );
		}
	}

	/**
	 * Clearing both listeners stops a button reused by the next fragment from still calling back
	 * into the fragment that set it.
	 */
	@Override protected void setTopBottomDefault() {
		super.setTopBottomDefault();
		FCtlEditButton.OnClickListener = null;
		FCtlSaveButton.OnClickListener = null;
	}

	@Override protected void onSaveInstanceState( Bundle aOutState ) {
		super.onSaveInstanceState( aOutState );
		// 保存 UI 数据
		saveModelState( aOutState );
	}

	// ================================================================================
	// 数据模型
	// ================================================================================
	private TUiData FUiData;

	@Override public TUiData uiData() {
		return FUiData;
	}

	// ================================================================================
	// IModifyActivity
	// ================================================================================

	@Override public void setActivityTitle( String aTitle ) {
		setMiddleText( aTitle );
	}

	@Override public void setActivityButtonsDefault() {
		setTopBottomDefault();
	}

	/**
	 * The listener is assigned before the button is handed to setRightButton, so the right slot
	 * shows the save button with this fragment's handler.
	 */
	@Override public void setActivitySaveButton( TIosButton.IOnClickListener aListener ) {
		FCtlSaveButton.OnClickListener = aListener;
		setRightButton( FCtlSaveButton );
	}

	/**
	 * Uses the same right slot as the save button, with its own reusable button and listener.
	 */
	@Override public void setActivityEditButton( TIosButton.IOnClickListener aListener ) {
		FCtlEditButton.OnClickListener = aListener;
		setRightButton( FCtlEditButton );
	}

	@Override public void activityPopupMenu( Object aAnchor, TIosButton... aButtons ) {
		popupMenu( aAnchor, aButtons );
	}

	@Override public void activityHideSoftInput() {
		hideSoftInput();
	}

	@Override public void activitypopBackOrFinish() {
		popBackOrFinish();
	}

	@Override
	public void finishActivity() {
		finish();
	}

	// ================================================================================
	// UI 数据保存
	// ================================================================================

	private void restoreModelState( Bundle aSavedState ) {
		uiData().restoreState( aSavedState );
	}

	private void saveModelState( Bundle aOutState ) {
		uiData().saveState( aOutState );
	}

	/**
	 * Must be called before onCreate reaches restoreModelState, and before any fragment calls
	 * uiData().
	 */
	protected void setUiData( TUiData aUiData ) {
		FUiData = aUiData;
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
	 * The keyboard is hidden and the bars reset before the swap, so the new fragment starts from
	 * default buttons and sets its own.
	 */
	protected final void pushFragment( Fragment aFragment, String aTag ) {
		hideSoftInput();
		setTopBottomDefault();
		FragmentManager mFm = this.getSupportFragmentManager();
		FragmentTransaction mFt = mFm.beginTransaction(); // 事务操作
		{
			mFt.replace( R.id.container, aFragment ); // 1. 要替换的 View, 2. 要填充的 fragment 对象
			mFt.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN ); // 设置过渡动画
			// The entry lets back pop to the replaced fragment instead of leaving the activity.
			mFt.addToBackStack( aTag ); // 加进回退栈 : String
		}
		mFt.commit();
	}

	// ================================================================================
	// 消息提示
	// ================================================================================
	protected final void toastMessage( String aMessage ) {
		TUiUtils.toastMessage( this, aMessage );
	}

	protected final void toastMessage( String aMessage, Object... aAgv ) {
		TUiUtils.toastMessage( this, aMessage, aAgv );
	}

	protected final void alertFailMessage( String aMessage ) {
		TUiUtils.alertFailMessage( this, aMessage );
	}

	protected final void alertFailMessage( String aMessage, Object... aAgv ) {
		TUiUtils.alertFailMessage( this, aMessage, aAgv );
	}

}
