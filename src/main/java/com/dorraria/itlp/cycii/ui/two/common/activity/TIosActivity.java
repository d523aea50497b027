/*
 * Base activity with a fixed frame made of a top bar (left, middle and right slots), a content
 * area and a bottom bar, all taken from one layout in onCreate. Subclasses fill the slots with
 * setLeftButton, setRightButton, setBottomButton and setMiddleText, which build views from
 * TIosButton descriptions. Each built view is tagged with its TIosButton, so one shared click
 * listener, and popupMenu, can find the button again. The content-view overrides and findViewById
 * are redirected to the content area, so they only work after onCreate has found it. Back presses
 * go to the fragments first, and popBackOrFinish pops the fragment back stack before it finishes
 * the activity.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.controls.adapter.TListAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Iterator;
import java.util.List;

public abstract class TIosActivity extends TFragmentActivity
{

  /**
   * One listener shared by every generated button view; it reads the TIosButton from the view's
   * tag, so any view given this listener must first be tagged with its button.
   */
  private TButtonOnClick FButtonOnClick = new TButtonOnClick();
  /**
   * Action of the return arrow made by setLeftReturnButton: pops one back-stack entry, or finishes
   * when the stack is empty.
   */
  private TReturnButtonOnClick FReturnButtonOnClick = new TReturnButtonOnClick();

  private FrameLayout FTopLayout;
  private FrameLayout FTopLeftLayout;
  private FrameLayout FTopMiddleLayout;
  private FrameLayout FTopRightLayout;

  private FrameLayout FBottomLayout;
  private FrameLayout FContentLayout;

  /**
   * Title TextView cached by setMiddleText; setMiddleView resets it to null whenever the middle
   * slot is replaced, so the next setMiddleText builds a fresh one.
   */
  private TextView FTopMeddleText;

  /************************************************************************/
  /* foundation class definition                                          */
  /************************************************************************/
  private static final class TButtonOnClick implements View.OnClickListener
  {
    @Override
    public void onClick(View aV)
    {
      // The cast depends on makeTextButton and makeImageButton having stored the TIosButton as the
      // view tag; a view tagged with anything else would throw ClassCastException.
      TIosButton mButton = (TIosButton) aV.getTag();
      mButton.click();
    }
  }


  private final class TReturnButtonOnClick implements TIosButton.IOnClickListener
  {

    @Override
    public void onClick(TIosButton aSender)
    {
      TIosActivity.this.popBackOrFinish();
    }

  }


  /************************************************************************/
  /* public method                                                        */
  /************************************************************************/

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    // Set before super.onCreate and before any layout is inflated, so the no-title theme applies
    // to the window.
    setTheme( R.style.AppTheme_NoTitleBar );

    super.onCreate( savedInstanceState );

    // super.setContentView is needed here because this class's own setContentView places layouts
    // inside the content area, which has not been found yet.
    super.setContentView( R.layout.two_activity_empty_for_fragment_of_ios_style );

    // super.findViewById searches the whole window; the overridden findViewById only looks inside
    // the content area's first child and would return null here.
    FTopLayout = (FrameLayout) super.findViewById( R.id.top );

    FTopLeftLayout = (FrameLayout) super.findViewById( R.id.topLeft );

    FTopMiddleLayout = (FrameLayout) super.findViewById( R.id.topMiddle );

    FTopRightLayout = (FrameLayout) super.findViewById( R.id.topRight );

    FContentLayout = (FrameLayout) super.findViewById( R.id.container );

    FBottomLayout = (FrameLayout) super.findViewById( R.id.bottom );

    // Subclass hook that runs after the slots are found and before setTopBottomDefault, so fields
    // it creates (TListActivity's edit and cancel buttons) already exist when the default bar is
    // built.
    onInitField();

    // Default bar: a return arrow on the left, an empty title, and hidden right and bottom slots.
    setTopBottomDefault();

  }


  @Override
  public void setContentView( int aLayoutResID )
  {
    // Calling this before onCreate has found the content area fails here, not later.
    if (FContentLayout == null) {
      throw new RuntimeException();
    }

    // Any previous content is removed, and the new layout is inflated directly into the content
    // area.
    FContentLayout.removeAllViews();
    getLayoutInflater().inflate( aLayoutResID, FContentLayout );
  }

  @Override
  public void setContentView( View aView )
  {
    // By default the view fills the content area.
    setContentView( aView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                                                         ViewGroup.LayoutParams.MATCH_PARENT ) );
  }

  @Override
  public void setContentView( View aView, ViewGroup.LayoutParams aParams )
  {
    if (FContentLayout == null) {
      throw new RuntimeException();
    }

    FContentLayout.removeAllViews();
    FContentLayout.addView( aView, aParams );
  }

  @Override
  public void addContentView( View aView, ViewGroup.LayoutParams aParams )
  {
    if (FContentLayout == null) {
      throw new RuntimeException();
    }

    // Unlike setContentView, the existing content is kept and the view is added after it.
    FContentLayout.addView( aView, aParams );
  }


  @Override
  public View findViewById( int aId )
  {
    View view = null;

    // Only the first child of the content area is searched, so views in the bars and content added
    // later through addContentView are not found. Before onCreate, or when the content area is
    // empty, the result is null.
    if (FContentLayout != null && FContentLayout.getChildCount() > 0) {
      View mView = FContentLayout.getChildAt( 0 );
      if (mView != null) {
        view = mView.findViewById( aId );
      }
    }

    return view;
  }


  @Override
  public void onBackPressed()
  {
    // 如果Fragment实现了IOnBackPressedListener接口并处理了返回，则Activity不执行默认返回操作
    FragmentManager mFm = getSupportFragmentManager();
    // Fragments are asked in the manager's list order, and the first one that returns true ends
    // the handling. For example, with [A, B], where A returns false and B returns true,
    // super.onBackPressed is not called. If none returns true, the default back action runs.
    List<Fragment> mFragments = mFm.getFragments();
    if (mFragments != null && mFragments.size() > 0) {
      Iterator<Fragment> iterator = mFragments.iterator();
      Fragment mFragment;
      do {
        if (!iterator.hasNext()) {
          super.onBackPressed();
          return;
        }

        mFragment = iterator.next();

        if (mFragment instanceof IOnBackPressedListener) {
          if (((IOnBackPressedListener) mFragment).onBackPressed()) {
            return;
          }
        }

      }
      while (true);
    }

    super.onBackPressed();
  }


  /************************************************************************/
  /* protected method                                                     */
  /************************************************************************/


  protected void onInitField()
  {

  }


  /**
   * A null view empties and hides the slot; otherwise the view is centred at its own size. Each
   * call replaces what the slot held before, and the middle and right slots follow the same rules.
   */
  protected void setLeftView( View aView )
  {
    FTopLeftLayout.removeAllViews();
    if (aView == null) {
      FTopLeftLayout.setVisibility( View.GONE );
    }
    else {
      FTopLeftLayout.addView( aView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                   ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                   Gravity.CENTER ) );
      FTopLeftLayout.setVisibility( View.VISIBLE );
    }
  }


  protected void setMiddleView( View aView )
  {
    FTopMiddleLayout.removeAllViews();
    // Cleared because the cached title view has just been removed from the slot.
    FTopMeddleText = null;
    if (aView == null) {
      FTopMiddleLayout.setVisibility( View.GONE );
    }
    else {
      FTopMiddleLayout.addView( aView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                     Gravity.CENTER ) );
      FTopMiddleLayout.setVisibility( View.VISIBLE );
    }
  }


  protected void setRightView( View aView )
  {
    FTopRightLayout.removeAllViews();
    if (aView == null) {
      FTopRightLayout.setVisibility( View.GONE );
    }
    else {
      FTopRightLayout.addView( aView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                    Gravity.CENTER ) );
      FTopRightLayout.setVisibility( View.VISIBLE );
    }
  }


  protected void setBottomView( View aView )
  {
    FBottomLayout.removeAllViews();
    if (aView == null) {
      FBottomLayout.setVisibility( View.GONE );
    }
    else {
      // Unlike the top slots, the bottom view spans the full width.
      FBottomLayout.addView( aView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                                                                  ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                  Gravity.CENTER ) );

      FBottomLayout.setVisibility( View.VISIBLE );
    }
  }


  protected void setLeftButton( TIosButton... aButtons )
  {
    // makeButtonLayout returns null when no buttons are given, which hides the slot.
    LinearLayout mLinearLayout = makeButtonLayout( false, aButtons );
    setLeftView( mLinearLayout );
  }


  protected void setMiddleText( String aString )
  {
    // The title view is built once and then reused, so later calls only change its text. It shows
    // one line, ellipsised in the middle, with 60dp of padding on each side.
    if (FTopMeddleText == null) {
      TextView mTextView = new TextView( this );
      mTextView.setTextSize( 16 );
      mTextView.setTextColor( Color.WHITE );
      mTextView.setLines( 1 );
      mTextView.setEllipsize( TextUtils.TruncateAt.MIDDLE );

      int mSpace = TUiUtils.dpToPx( this, 60 );
      mTextView.setPadding( mSpace, 0, mSpace, 0 );

      setMiddleView( mTextView );

      FTopMeddleText = mTextView;
    }

    FTopMeddleText.setText( aString );
  }


  protected void setRightButton( TIosButton... aButtons )
  {
    LinearLayout mLinearLayout = makeButtonLayout( false, aButtons );
    setRightView( mLinearLayout );
  }


  protected void setBottomButton( TIosButton... aButtons )
  {
    // true gives each bottom button an equal share of the width.
    LinearLayout mLinearLayout = makeButtonLayout( true, aButtons );
    setBottomView( mLinearLayout );
  }


  protected View makeButtonView( TIosButton aIosButton )
  {
    View view;

    // Image buttons get a 44dp square minimum, bordered titles 40dp wide by 22dp high, and
    // borderless titles 40dp by 44dp. A null Style makes the switch throw NullPointerException.
    switch (aIosButton.Style) {
      case Image:
        int mImageMinHeight = TUiUtils.dpToPx( this, 44 );
        int mImageMinWidth = mImageMinHeight;
        view = makeImageButton( aIosButton, mImageMinHeight, mImageMinWidth );
        break;

      case Title:
        int mTitleMinHeight = TUiUtils.dpToPx( this, 22 );
        int mTitleMinWidth = TUiUtils.dpToPx( this, 40 );
        view = makeTextButton( aIosButton, false, mTitleMinWidth, mTitleMinHeight );
        break;

      case TitleNoBorder:
        mTitleMinHeight = TUiUtils.dpToPx( this, 44 );
        mTitleMinWidth = TUiUtils.dpToPx( this, 40 );
        view = makeTextButton( aIosButton, true, mTitleMinWidth, mTitleMinHeight );
        break;

      default:
        throw new RuntimeException();
    }

    return view;
  }


  protected void setLeftReturnButton()
  {
    // A new button is created on each call, with the shared return action as its listener.
    TIosButton mReturnBtn = new TIosButton( R.drawable.two_activity_of_ios_style_control_button_back_icon,
                                            FReturnButtonOnClick );
    setLeftButton( mReturnBtn );
  }


  protected void setTopVisible( boolean aVisible )
  {
    FTopLayout.setVisibility( (aVisible ? View.VISIBLE : View.GONE) );
  }


  protected void setTopBottomDefault()
  {
    setLeftReturnButton();
    // The title view stays visible even with null text; it is just empty.
    setMiddleText( null );
    // With no arguments the right and bottom slots are hidden.
    setRightButton();
    setBottomButton();
  }


  protected void popBackOrFinish()
  {
    // The keyboard is hidden first, then one back-stack entry is popped if there is one; otherwise
    // the activity finishes.
    hideSoftInput();

    FragmentManager mFm = getSupportFragmentManager();
    if (mFm.getBackStackEntryCount() > 0) {
      mFm.popBackStack();
    }
    else {
      finish();
    }
  }


  protected void popupMenu( Object aAnchor, TIosButton... aButtons )
  {
    final TListAdapter<TIosButton> mAdapter = new TListAdapter<TIosButton>( this,
                                                                            R.layout.two_activity_ios_style_control_popup_menu_list_item );

    // Only title-style buttons become menu items and Image buttons are dropped, so positions
    // follow the filtered order. For example, [Image, Title A, TitleNoBorder B] shows A at 0 and B
    // at 1.
    for (TIosButton mButton : aButtons) {
      if (mButton.Style == TIosButton.TStyle.Title || mButton.Style == TIosButton.TStyle.TitleNoBorder) {
        mAdapter.addT( mButton );
      }
    }

    mAdapter.setItemViewDelegate( new TObjectAdapter.TItemViewDelegateDefault()
    {
      @Override
      public boolean updateItemView( boolean aDropDown, Object aObject, View aView )
      {
        // The item layout's root must be a TextView for this cast. Title takes precedence over
        // TitleRes, and an item with neither shows no text.
        TextView mTextView = (TextView) aView;
        TIosButton mIosButton = (TIosButton) aObject;
        if (mIosButton.Title != null) {
          mTextView.setText( mIosButton.Title );
        }
        else if (mIosButton.TitleRes != 0) {
          mTextView.setText( mIosButton.TitleRes );
        }
        else {
          mTextView.setText( null );
        }
        return true;
      }
    } );

    View mView = null;
    // A View anchor is used as given.
    if (aAnchor instanceof View) {
      mView = (View) aAnchor;
    }
    else if (aAnchor instanceof TIosButton) {
      // A TIosButton anchor is found by its tag, searching the bottom, then right, then left slot,
      // and the first match wins. The middle slot is not searched, so that same instance must
      // currently be shown in one of these three slots.
      mView = FBottomLayout.findViewWithTag( aAnchor );
      if (mView == null) {
        mView = FTopRightLayout.findViewWithTag( aAnchor );
      }
      if (mView == null) {
        mView = FTopLeftLayout.findViewWithTag( aAnchor );
      }
    }

    // Any other anchor type, or a button that is not currently shown, throws here.
    if (mView == null) {
      throw new RuntimeException();
    }

    final IcsListPopupWindow mPopWin = new IcsListPopupWindow( this );
    // The menu has a fixed width of 100dp.
    mPopWin.setContentWidth( TUiUtils.dpToPx( this, 100 ) );
    mPopWin.setAdapter( mAdapter );

    mPopWin.setAnchorView( mView );

    mPopWin.setModal( true );

    mPopWin.setOnItemClickListener( new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick( AdapterView<?> aParent, View aView, int aPosition, long aId )
      {
        TIosButton mButton = mAdapter.getItemT( aPosition );
        // The finally block dismisses the popup even if the listener throws.
        try {
          if (mButton.OnClickListener != null) {
            mButton.OnClickListener.onClick( mButton );
          }
        }
        finally {
          mPopWin.dismiss();
        }
      }
    } );

    mPopWin.show();
  }


  /**
   * 隐藏输入法软键盘
   */
  protected void hideSoftInput()
  {
    // Nothing is hidden when no view has focus; the focused view's window token selects the window
    // whose keyboard is closed.
    View mFocus = getCurrentFocus();
    if (mFocus != null) {
      InputMethodManager mImm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
      mImm.hideSoftInputFromWindow( mFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
    }
  }


  /************************************************************************/
  /* private method                                                       */
  /************************************************************************/

  private View makeTextButton( TIosButton aIosButton, boolean aNoBorder, int aMinWidth, int aMinHeigth )
  {
    // The frame, not the text, is tagged and clickable, so taps on its padding count too.
    FrameLayout mFrameLayout = new FrameLayout( this );
    mFrameLayout.setClickable( true );
    mFrameLayout.setTag( aIosButton );
    mFrameLayout.setOnClickListener( FButtonOnClick );

    int m5dp = TUiUtils.dpToPx( this, 5 );
    int m2dp = TUiUtils.dpToPx( this, 2 );
    mFrameLayout.setPadding( m5dp, m2dp, m5dp, m2dp );

    TextView mTitle = new TextView( this );
    if (aIosButton.Title != null) {
      mTitle.setText( aIosButton.Title );
    }
    else if (aIosButton.TitleRes != 0) {
      mTitle.setText( aIosButton.TitleRes );
    }
    else {
      mTitle.setText( (String) null );
    }

    mTitle.setTextColor( Color.WHITE );
    mTitle.setTextSize( 12 );

    mTitle.setMinimumWidth( aMinWidth );
    mTitle.setMinimumHeight( aMinHeigth );

    mTitle.setGravity( Gravity.CENTER );

    // Borderless buttons put the pressed-state background on the frame. Bordered buttons put the
    // background on the text, which mirrors the frame's pressed state through
    // duplicateParentState.
    if (aNoBorder) {
      mFrameLayout.setBackgroundResource( R.drawable.two_activity_of_ios_style_control_button_image_bk_selector );
    }
    else {
      mTitle.setDuplicateParentStateEnabled( true );
      mTitle.setBackgroundResource( R.drawable.two_activity_of_ios_style_control_button_text_bk_selector );
    }

    mFrameLayout.addView( mTitle, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                Gravity.CENTER ) );

    return mFrameLayout;
  }


  private View makeImageButton( TIosButton aIosButton, int aMinWidth, int aMinHeigth )
  {
    ImageButton mButton = new ImageButton( this );
    // ImageDrawable takes precedence over ImageRes, and with neither the button shows no image.
    if (aIosButton.ImageDrawable != null) {
      mButton.setImageDrawable( aIosButton.ImageDrawable );
    }
    else if (aIosButton.ImageRes != 0) {
      mButton.setImageResource( aIosButton.ImageRes );
    }
    else {
      mButton.setImageDrawable( null );
    }

    mButton.setBackgroundResource( R.drawable.two_activity_of_ios_style_control_button_image_bk_selector );

    mButton.setTag( aIosButton );
    mButton.setOnClickListener( FButtonOnClick );
    mButton.setMinimumWidth( aMinWidth );
    mButton.setMinimumHeight( aMinHeigth );

    return mButton;
  }


  private LinearLayout makeButtonLayout( boolean aAverage, TIosButton... aButtons )
  {
    LinearLayout mLinearLayout;

    // Null or empty input gives null, which the slot setters treat as a request to hide.
    if (aButtons != null && aButtons.length != 0) {
      mLinearLayout = new LinearLayout( this );
      mLinearLayout.setOrientation( LinearLayout.HORIZONTAL );
      for (TIosButton mIosButton : aButtons) {
        View mView = makeButtonView( mIosButton );
        LinearLayout.LayoutParams mLp;
        // In average mode, zero width with weight 1 splits the row evenly, so three bottom buttons
        // each get one third. Otherwise each button wraps its content. Height always fills the
        // slot.
        if (aAverage) {
          mLp = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1 );
        }
        else {
          mLp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                                               ViewGroup.LayoutParams.MATCH_PARENT );
        }

        mLinearLayout.addView( mView, mLp );
      }

    }
    else {
      mLinearLayout = null;
    }

    return mLinearLayout;
  }

}
