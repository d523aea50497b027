/*
 * Fragment-hosting activity on top of TIosActivity that exposes its bar controls through
 * IListActivity. onCreate fills the content area with a fragment container layout and shows the
 * first fragment only on a fresh start. pushFragment replaces the shown fragment and records it on
 * the back stack, which popBackOrFinish later unwinds. The edit and cancel buttons are each one
 * reused instance; its listener is swapped on every set call and cleared when the bar returns to
 * its defaults.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public abstract class TListActivity extends TIosActivity implements IListActivity
{

  private TIosButton FCtlEditButton;

  private TIosButton FCtlCancelButton;

  /************************************************************************/
  /** protect method                                                      */
  /************************************************************************/

  protected final void addFragment( Fragment aFragment )
  {
    FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
    // Targets R.id.container, so call this only after onCreate has set the content layout.
    mFt.add( R.id.container, aFragment );
    mFt.commit();
  }

  protected final void pushFragment(Fragment aFragment, String aTag)
  {
    hideSoftInput();

    // The bar is reset before the new fragment arrives, so the incoming fragment sets its own
    // title and buttons.
    setTopBottomDefault();

    FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
    mFt.replace( R.id.container, aFragment );
    mFt.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
    // aTag names the back-stack entry; each popBackOrFinish call undoes one entry.
    mFt.addToBackStack( aTag );
    mFt.commit();

  }

  protected final void toastMessage(String aMessage)
  {
    TUiUtils.toastMessage( this, aMessage );
  }

  protected final void toastMessage(String aMessage, Object... aAgv)
  {
    TUiUtils.toastMessage( this, aMessage, aAgv );
  }

  protected final void alertFailMessage(String aMessage)
  {
    TUiUtils.alertFailMessage(this, aMessage);
  }

  protected final void alertFailMessage(String aMessage, Object... aAgv )
  {
    TUiUtils.alertFailMessage( this, aMessage, aAgv );
  }

  /** 重构方法：显示第一个Fragment */
  protected abstract void displayFirstFragment();

  /** 重构方法：恢复上次退出时保存的信息 */
  protected void restoreModelState(Bundle aSavedState) {
  }

  /** 重构方法：保存退出时的信息 */
  protected void saveModelState(Bundle aOutState) {
  }

  /************************************************************************/
  /* override method                                                      */
  /************************************************************************/

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    setContentView( R.layout.activity_empty_for_fragment );

    // On recreation the fragment manager restores the fragments itself, so only model state is
    // restored here.
    if (savedInstanceState == null) {
      displayFirstFragment();
    } else {
      restoreModelState(savedInstanceState);
    }

  }

  @Override
  protected void onInitField()
  {
    super.onInitField();

    // Created in this hook because super.onCreate calls setTopBottomDefault, which this class
    // overrides to touch these buttons; they would still be null at that point otherwise.
    FCtlEditButton = new TIosButton( "编辑", false, null );
    FCtlCancelButton = new TIosButton( "取消", true, null );
  }

  @Override
  protected void setTopBottomDefault()
  {
    super.setTopBottomDefault();

    // Clearing the listeners keeps an earlier screen's edit or cancel callback from firing after a
    // reset, even if the same instance is shown again.
    FCtlEditButton.OnClickListener = null;
    FCtlCancelButton.OnClickListener = null;
  }



  @Override
  protected void onSaveInstanceState( Bundle aOutState )
  {
    super.onSaveInstanceState( aOutState );
  
    saveModelState( aOutState );
  }

  /************************************************************************/
  /* interface implement                                                  */
  /************************************************************************/

  @Override
  public void setActivityTitle( String aTitle )
  {
    setMiddleText( aTitle );
  }

  @Override
  public void setActivityButtonsDefault()
  {
    setTopBottomDefault();
  }

  @Override
  public void setActivityCancelButton( TIosButton.IOnClickListener aListener )
  {
    FCtlCancelButton.OnClickListener = aListener;
    // Replaces the whole left slot, including the return arrow.
    setLeftButton( FCtlCancelButton );
  }

  @Override
  public void setActivityEditButton( TIosButton.IOnClickListener aListener )
  {
    FCtlEditButton.OnClickListener = aListener;
    setRightButton( FCtlEditButton );
  }

  @Override
  public void activityPopupMenu( Object aAnchor, TIosButton... aButtons )
  {
    popupMenu( aAnchor, aButtons );
  }

  @Override
  public void finishActivity()
  {
    finish();
  }
}
