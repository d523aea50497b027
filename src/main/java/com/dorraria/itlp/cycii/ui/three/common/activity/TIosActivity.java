/*
 * Gives subclasses an activity frame with a top bar split into left, middle and right slots, a
 * content container, a bottom bar and a left drawer, all taken from one layout in onCreate. Bars
 * are filled from TIosButton descriptions: makeButtonLayout turns them into a row through
 * makeButtonView, and each built view is tagged with its button, so the shared click listener and
 * popupMenu can find the button again. Fragments go into the container through addFragment or
 * pushFragment. pushFragment resets the bars first. Back handling first lets fragments that
 * implement IOnBackPressedListener consume the press. The view fields are set in onCreate, so the
 * setters and the container-based overrides need onCreate to have run.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.dorraria.itlp.cycii.ui.controls.view.TDrawerLeftLayout;
import com.dorraria.itlp.cycii.ui.two.common.activity.IOnBackPressedListener;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.List;

public abstract class TIosActivity extends TFragmentActivity {

    /**
     * Each listener is kept as a single instance and shared by every button built. FButtonOnClick
     * dispatches through the view tag; the other two are attached to the return and drawer
     * buttons.
     */
    private final TButtonOnClick FButtonOnClick = new TButtonOnClick();
    private final TReturnButtonOnClick FReturnButtonOnClick = new TReturnButtonOnClick();
    private final TDrawerButtonOnClick FDrawerButtonOnClick = new TDrawerButtonOnClick();

    private DrawerLayout FDrawerLayout;
    private TDrawerLeftLayout FLeftDrawerLayout;
    /**
     * Mirrors the lock mode last requested through setDrawerEnabled. setTopBottomDefault reads it
     * to decide whether the drawer button joins the return button.
     */
    private boolean FDrawerEnabled;
    private FrameLayout FTopLayout;
    private FrameLayout FTopLeftLayout;
    private FrameLayout FTopMiddleLayout;
    private FrameLayout FTopRightLayout;
    private FrameLayout FContentLayout;
    private FrameLayout FBottomLayout;

    /**
     * Cached title view made by setMiddleText. setMiddleView clears it, so it is either the
     * current middle child or null, and a later setMiddleText builds a new view instead of writing
     * into a detached one.
     */
    private TextView FTopMeddleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any window content is
        // built.
        setTheme(R.style.AppTheme_NoTitleBar);
        super.onCreate(savedInstanceState);
        // super.setContentView and super.findViewById are used because this class overrides both
        // to work inside the container. At this point FContentLayout is still null, so the
        // overrides would throw or find nothing.
        super.setContentView(R.layout.three_activity_empty_for_fragment_of_ios_style);

        FTopLayout = (FrameLayout)super.findViewById(R.id.top);
        FTopLeftLayout = (FrameLayout)super.findViewById(R.id.topLeft);
        FTopMiddleLayout = (FrameLayout)super.findViewById(R.id.topMiddle);
        FTopRightLayout = (FrameLayout)super.findViewById(R.id.topRight);
        FContentLayout = (FrameLayout)super.findViewById(R.id.container);
        FBottomLayout = (FrameLayout)super.findViewById(R.id.bottom);

        FDrawerLayout = (DrawerLayout)super.findViewById(R.id.drawer);
        FLeftDrawerLayout = (TDrawerLeftLayout)super.findViewById(R.id.drawer_left);
        FDrawerLayout.setScrimColor(0x33000000);
        FDrawerLayout.setDrawerShadow(R.drawable.three_activity_of_ios_style_drawer_line, Gravity.LEFT);

        // The drawer starts locked closed. A subclass can unlock it in onInitField, which runs
        // before setTopBottomDefault, so an unlocked drawer gets the drawer button beside the
        // return button from the first page.
        setDrawerEnabled(false);

        onInitField();
        setTopBottomDefault();
    }

/////////////////////////////////////////////////////////////////////////////////////////////
// override ContentView method
/////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setContentView(final int aLayoutResID) {
        // Before onCreate has found the container there is nowhere to put content, so the call
        // fails instead of being ignored.
        if (FContentLayout == null) {
            throw new RuntimeException();
        }
        // Replaces rather than adds: any earlier content, including a fragment view already in the
        // container, is removed before inflating.
        FContentLayout.removeAllViews();
        getLayoutInflater().inflate(aLayoutResID, FContentLayout);
    }

    @Override
    public void setContentView(final View aView) {
        setContentView(aView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(final View aView, final ViewGroup.LayoutParams aParams) {
        if (FContentLayout == null) {
            throw new RuntimeException();
        }
        FContentLayout.removeAllViews();
        FContentLayout.addView(aView, aParams);
    }

    @Override
    public void addContentView(final View aView, final ViewGroup.LayoutParams aParams) {
        if (FContentLayout == null) {
            throw new RuntimeException();
        }
        // Unlike setContentView, this keeps existing children and stacks the new view on top of
        // them in the container.
        FContentLayout.addView(aView, aParams);
    }

    /**
     * Searches only the first child of the content container, then the first child of the drawer,
     * and finally the two containers' own ids. Views in the top and bottom bars, or in later
     * children added by addContentView, are not found here. Example: after setContentView inflates
     * a layout, an id inside it resolves at the first step, and R.id.container resolves to
     * FContentLayout at the last.
     */
    @Override
    public View findViewById(final int aId) {
        View mView;
        if ((FContentLayout != null) && (FContentLayout.getChildCount() > 0)) {
            mView = FContentLayout.getChildAt(0);
            if (mView != null) {
                mView = mView.findViewById(aId);
                if (mView != null) {
                    return mView;
                }
            }
        }

        if ((FLeftDrawerLayout != null) && (FLeftDrawerLayout.getChildCount() > 0)) {
            mView = FLeftDrawerLayout.getChildAt(0);
            if (mView != null) {
                mView = mView.findViewById(aId);
                if (mView != null) {
                    return mView;
                }
            }
        }

        if ((FContentLayout != null) && (FContentLayout.getId() == aId)) {
            return FContentLayout;
        } else if ((FLeftDrawerLayout != null) && (FLeftDrawerLayout.getId() == aId)) {
            return FLeftDrawerLayout;
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments are checked in the manager's list order, and the first IOnBackPressedListener
        // that returns true consumes the press. The default behaviour runs only when none does.
        final FragmentManager mFm = getSupportFragmentManager();
        final List<Fragment> mFragments = mFm.getFragments();
        if ((mFragments != null) && (mFragments.size() > 0)) {
            for (Fragment mFragment : mFragments) {
                if (mFragment instanceof IOnBackPressedListener) {
                    if (((IOnBackPressedListener)mFragment).onBackPressed()) {
                        return;
                    }
                }
            }
        }

        super.onBackPressed();
    }

/////////////////////////////////////////////////////////////////////////////////////////////
// protected method
/////////////////////////////////////////////////////////////////////////////////////////////
    protected void onInitField() {

    }

    /**
     * A null view empties the slot and hides it with GONE; otherwise the view is centred at its
     * own size. setMiddleView and setRightView follow the same rule.
     */
    protected void setLeftView(final View aView) {
        FTopLeftLayout.removeAllViews();
        if (aView == null) {
            FTopLeftLayout.setVisibility(View.GONE);
        } else {
            FTopLeftLayout.addView(aView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            FTopLeftLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void setMiddleView(final View aView) {
        FTopMiddleLayout.removeAllViews();
        // Without this the cached title would keep pointing at a view that is no longer shown.
        FTopMeddleText = null;
        if (aView == null) {
            FTopMiddleLayout.setVisibility(View.GONE);
        } else {
            FTopMiddleLayout.addView(aView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            FTopMiddleLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void setRightView(final View aView) {
        FTopRightLayout.removeAllViews();
        if (aView == null) {
            FTopRightLayout.setVisibility(View.GONE);
        } else {
            FTopRightLayout.addView(aView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            FTopRightLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the top slots, the child spans the full width, so the equally weighted row from
     * setBottomButton can spread across the bar.
     */
    protected void setBottomView(final View aView) {
        FBottomLayout.removeAllViews();

        if (aView == null) {
            FBottomLayout.setVisibility(View.GONE);
        } else {
            FBottomLayout.addView(aView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            FBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing no buttons makes makeButtonLayout return null, which hides the left slot.
     */
    protected void setLeftButton(final TIosButton... aButtons) {
        final LinearLayout mLinearLayout = makeButtonLayout(false, true, aButtons);

        setLeftView(mLinearLayout);
    }

    /**
     * The first call builds a single-line white title with an end ellipsis and 60 side padding
     * (through dpToPx), and installs it as the middle view. Later calls only change its text.
     * Passing null keeps the view visible with empty text, which is how setTopBottomDefault shows
     * a blank title.
     */
    protected void setMiddleText(final String aString) {
        if (FTopMeddleText == null) {
            final TextView mTextView = new TextView(this);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTextView.setTextColor(Color.WHITE);
            mTextView.setLines(1);
            mTextView.setEllipsize(TextUtils.TruncateAt.END);
            final int mSpace = TUiUtils.dpToPx(this, 60);
            mTextView.setPadding(mSpace, 0, mSpace, 0);

            setMiddleView(mTextView);

            FTopMeddleText = mTextView;
        }

        FTopMeddleText.setText(aString);
    }

    protected void setMiddleText(final int aStringRes) {
        setMiddleText(getString(aStringRes));
    }

    protected void setRightButton(final TIosButton... aButtons) {
        final LinearLayout mLinearLayout = makeButtonLayout(false, true, aButtons);

        setRightView(mLinearLayout);
    }

    /**
     * Buttons are weighted equally and drawn in the bottom colour. For example, three buttons each
     * get a third of the bar's width.
     */
    protected void setBottomButton(final TIosButton... aButtons) {
        final LinearLayout mLinearLayout = makeButtonLayout(true, false, aButtons);

        setBottomView(mLinearLayout);
    }

    /**
     * Minimum sizes per style, in dp before conversion: Image is 44 by 44, Title is 40 wide by 22
     * high, TitleNoBorder is 40 by 44. Any other style throws.
     */
    protected View makeButtonView(final TIosButton aIosButton, final boolean aTopFlag) {
        switch (aIosButton.Style) {
            case Image : {
                final int mImageMinHeight = TUiUtils.dpToPx(this, 44);
                final int mImageMinWidth = mImageMinHeight;
                return makeImageButton(aIosButton, mImageMinHeight, mImageMinWidth);
            }
            case Title : {
                final int mTitleMinHeight = TUiUtils.dpToPx(this, 22);
                final int mTitleMinWidth = TUiUtils.dpToPx(this, 40);
                return makeTextButton(aIosButton, false, mTitleMinWidth, mTitleMinHeight, aTopFlag);
            }
            case TitleNoBorder : {
                final int mTitleMinHeight = TUiUtils.dpToPx(this, 44);
                final int mTitleMinWidth = TUiUtils.dpToPx(this, 40);
                return makeTextButton(aIosButton, true, mTitleMinWidth, mTitleMinHeight, aTopFlag);
            }
            default : {
                throw new RuntimeException();
            }
        }
    }

    protected void setLeftReturnButton() {
        final TIosButton mReturnBtn = new TIosButton(R.drawable.two_activity_of_ios_style_control_button_back_icon,
                FReturnButtonOnClick);
        setLeftButton(mReturnBtn);
    }

    /**
     * Both buttons sit in one row in the left slot, with the return button first.
     */
    protected void setLeftReturnAndDrawerButton() {
        final TIosButton mReturnBtn = new TIosButton(R.drawable.two_activity_of_ios_style_control_button_back_icon,
                FReturnButtonOnClick);
        final TIosButton mDrawerBtn = new TIosButton(R.drawable.three_activity_of_ios_style_control_button_drawer_icon,
                FDrawerButtonOnClick);

        setLeftButton(mReturnBtn, mDrawerBtn);
    }

    protected void setTopVisible(final boolean aVisible) {
        FTopLayout.setVisibility(aVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from onCreate and from each pushFragment. Every page therefore starts with a return
     * button (plus the drawer button when enabled), an empty title, and hidden right and bottom
     * bars. A change made by setDrawerEnabled shows on the buttons only at the next call.
     */
    protected void setTopBottomDefault() {
        if (FDrawerEnabled) {
            setLeftReturnAndDrawerButton();
        } else {
            setLeftReturnButton();
        }

        setMiddleText(null);
        // With no arguments the array is empty, so makeButtonLayout returns null and the slot is
        // hidden.
        setRightButton();
        setBottomButton();
    }

/////////////////////////////////////////////////////////////////////////////////////////////
// public
/////////////////////////////////////////////////////////////////////////////////////////////
    protected void setDrawerContentView(final int aLayoutResID) {
        if (FLeftDrawerLayout == null) {
            throw new RuntimeException();
        }
        FLeftDrawerLayout.removeAllViews();
        getLayoutInflater().inflate(aLayoutResID, FLeftDrawerLayout);
    }

    public void setDrawerContentView(final View aView) {
        setDrawerContentView(aView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setDrawerContentView(final View aView, final ViewGroup.LayoutParams aParams) {
        if (FLeftDrawerLayout == null) {
            throw new RuntimeException();
        }
        FLeftDrawerLayout.removeAllViews();
        FLeftDrawerLayout.addView(aView, aParams);
    }

    /**
     * The width is handed to TDrawerLeftLayout before the view is added, and the view itself fills
     * the drawer.
     */
    public void setDrawerContentView(final View aView, final int aDrawerWidth) {
        if (FLeftDrawerLayout == null) {
            throw new RuntimeException();
        }
        FLeftDrawerLayout.setDrawerWidth(aDrawerWidth);

        setDrawerContentView(aView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void removeDrawerContentView() {
        if (FLeftDrawerLayout == null) {
            throw new RuntimeException();
        }
        FLeftDrawerLayout.removeAllViews();
    }

    /**
     * The lock mode is written only when it differs from the current one. Disabled means
     * LOCK_MODE_LOCKED_CLOSED, so the drawer cannot be swiped open. The top buttons already shown
     * are not rebuilt here.
     */
    public void setDrawerEnabled(final boolean aEnabled) {
        FDrawerEnabled = aEnabled;
        final int mOldDrawerLockMode = FDrawerLayout.getDrawerLockMode(Gravity.LEFT);
        final int mDrawerLockMode = FDrawerEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        if (mOldDrawerLockMode != mDrawerLockMode) {
            FDrawerLayout.setDrawerLockMode(mDrawerLockMode, Gravity.LEFT);
        }
    }

    protected boolean getDrawerEnabled() {
        return FDrawerEnabled;
    }

    /**
     * closeDrawers closes any open drawer, not only the left one; the visibility check limits it
     * to when the left one is showing.
     */
    public void closeDrawer() {
        if (FDrawerLayout.isDrawerVisible(Gravity.LEFT)) {
            FDrawerLayout.closeDrawers();
        }
    }

    protected final Context getContext() {
        return this;
    }

    /**
     * Replaces whatever is in the container without a back stack entry, so popping the back stack
     * cannot undo this replacement.
     */
    protected final void addFragment(final Fragment aFragment) {
        final FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
        mFt.replace(R.id.container, aFragment);
        mFt.commit();
    }

    protected final void pushFragment(final Fragment aFragment, final String aTag) {
        // The keyboard is hidden and the bars are reset before the transaction. commit only
        // schedules the transaction, so bar changes the new fragment makes while it is being
        // created come after the reset.
        hideSoftInput();

        // 复位顶底部的按钮
        setTopBottomDefault();

        // 关闭浮动菜单
        if (FDrawerLayout.isDrawerVisible(Gravity.LEFT)) {
            FDrawerLayout.closeDrawers();
        }

        // push 页面
        final FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
        mFt.replace(R.id.container, aFragment);
        mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The tag names the back stack entry, and popBackOrFinish undoes one entry per call.
        mFt.addToBackStack(aTag);
        mFt.commit();
    }

    /**
     * With entries on the back stack the latest push is undone; with none the activity finishes.
     * Example: after two pushFragment calls, and once each pop has run, the third call finishes
     * the activity.
     */
    protected void popBackOrFinish() {
        hideSoftInput();

        final FragmentManager mFm = getSupportFragmentManager();
        if (mFm.getBackStackEntryCount() > 0) {
            mFm.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Only Title and TitleNoBorder buttons become menu items; Image buttons are skipped. A View
     * anchor anchors the popup directly. A TIosButton anchor
     * is found by tag in the bottom, then top-right, then top-left bar; the middle slot is never
     * searched. Any other anchor, including null, throws.
     */
    protected void popupMenu(final Object aAnchor, final TIosButton... aButtons) {
        final TListAdapter<TIosButton> mAdapter = new TListAdapter<TIosButton>(this,
                R.layout.two_activity_ios_style_control_popup_menu_list_item);

        for (final TIosButton mButton : aButtons) {
            // Image buttons are left out because the item delegate below sets only text.
            if ((mButton.Style == TIosButton.TStyle.Title) || (mButton.Style == TIosButton.TStyle.TitleNoBorder)) {
                mAdapter.addT(mButton);
            }
        }

        mAdapter.setItemViewDelegate(new TObjectAdapter.TItemViewDelegateDefault() {
            @Override
            public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
                // The list item view is cast straight to a TextView. Title wins over TitleRes, and
                // when neither is set the row is left empty.
                final TextView mTextView = (TextView)aView;
                final TIosButton mIosButton = (TIosButton)aObject;
                if (mIosButton.Title != null) {
                    mTextView.setText(mIosButton.Title);
                } else if (mIosButton.TitleRes != 0) {
                    mTextView.setText(mIosButton.TitleRes);
                } else {
                    mTextView.setText(null);
                }
                return true;
            }
        });

        View mView = null;
        if (aAnchor instanceof View) {
            mView = (View)aAnchor;
        } else if (aAnchor instanceof TIosButton) {
            // Buttons are found through the tag set by makeTextButton and makeImageButton, so the
            // same TIosButton instance used to build the bar must be passed here.
            mView = FBottomLayout.findViewWithTag(aAnchor);
            if (mView == null) {
                mView = FTopRightLayout.findViewWithTag(aAnchor);
            }
            if (mView == null) {
                mView = FTopLeftLayout.findViewWithTag(aAnchor);
            }
        }
        if (mView == null) {
            throw new RuntimeException();
        }

        final IcsListPopupWindow mPopWin = new IcsListPopupWindow(this);
        mPopWin.setContentWidth(TUiUtils.dpToPx(this, 100));
        mPopWin.setAdapter(mAdapter);
        mPopWin.setAnchorView(mView);
        mPopWin.setModal(true);
        mPopWin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                final TIosButton mButton = mAdapter.getItemT(aPosition);
                // The button's listener is called directly with the button, not through click().
                // The finally dismisses the popup even if the listener throws.
                try {
                    if (mButton.OnClickListener != null) {
                        mButton.OnClickListener.onClick(mButton);
                    }
                } finally {
                    mPopWin.dismiss();
                }
            }
        });
        mPopWin.show();
    }

    /**
     * Nothing happens when no view has focus, since the window token comes from the focused view.
     */
    protected void hideSoftInput() {
        final View mFocus = getCurrentFocus();
        if (mFocus != null) {
            final InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mImm.hideSoftInputFromWindow(mFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////
// private
/////////////////////////////////////////////////////////////////////////////////////////////
    private View makeTextButton(final TIosButton aIosButton, final boolean aNoBorder,
                                final int aMinWidth, final int aMinHeigth, final boolean aTopFlag) {
        // The outer frame is the click target and carries the tag, so it is what TButtonOnClick
        // and popupMenu's tag search see.
        final FrameLayout mFrameLayout = new FrameLayout(this);
        mFrameLayout.setClickable(true);
        mFrameLayout.setTag(aIosButton);
        mFrameLayout.setOnClickListener(FButtonOnClick);

        final int m5dp = TUiUtils.dpToPx(this, 5);
        final int m2dp = TUiUtils.dpToPx(this, 2);
        mFrameLayout.setPadding(m5dp, m2dp, m5dp, m2dp);

        final TextView mTitle = new TextView(this);

        if (aIosButton.Title != null) {
            mTitle.setText(aIosButton.Title);
        } else if (aIosButton.TitleRes != 0) {
            mTitle.setText(aIosButton.TitleRes);
        } else {
            mTitle.setText(null);
        }

        // The text is white on the top bar and the fixed other colour on the bottom bar.
        mTitle.setTextColor(aTopFlag ? Color.WHITE : 0xFF917B8C);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitle.setMinimumWidth(aMinWidth);
        mTitle.setMinimumHeight(aMinHeigth);
        mTitle.setGravity(Gravity.CENTER);

        // Borderless buttons put the press selector on the whole frame. Bordered ones put it on
        // the text, which copies the frame's pressed state through duplicateParentState because
        // only the frame is clickable.
        if (aNoBorder) {
            mFrameLayout.setBackgroundResource(R.drawable.two_activity_of_ios_style_control_button_image_bk_selector);
        } else {
            mTitle.setDuplicateParentStateEnabled(true);
            mTitle.setBackgroundResource(R.drawable.two_activity_of_ios_style_control_button_text_bk_selector);
        }

        mFrameLayout.addView(mTitle, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        return mFrameLayout;
    }

    private View makeImageButton(final TIosButton aIosButton, final int aMinWidth, final int aMinHeigth) {
        final ImageButton mButton = new ImageButton(this);
        // Same priority as for titles: a drawable first, then a resource id, otherwise no image.
        if (aIosButton.ImageDrawable != null) {
            mButton.setImageDrawable(aIosButton.ImageDrawable);
        } else if (aIosButton.ImageRes != 0) {
            mButton.setImageResource(aIosButton.ImageRes);
        } else {
            mButton.setImageDrawable(null);
        }
        mButton.setBackgroundResource(R.drawable.two_activity_of_ios_style_control_button_image_bk_selector);
        mButton.setTag(aIosButton);
        mButton.setOnClickListener(FButtonOnClick);
        mButton.setMinimumWidth(aMinWidth);
        mButton.setMinimumHeight(aMinHeigth);

        return mButton;
    }

    /**
     * Returns null for a null or empty array, so the callers' setters hide the slot. Each child
     * fills the row's height. aAverage chooses width 0 with weight 1, giving equal shares, instead
     * of wrap content.
     */
    private LinearLayout makeButtonLayout(final boolean aAverage, final boolean aTopFlag, final TIosButton... aButtons) {
        final LinearLayout mLinearLayout;
        if ((aButtons != null) && (aButtons.length != 0)) {
            mLinearLayout = new LinearLayout(this);
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (final TIosButton mIosButton : aButtons) {
                final View mView = makeButtonView(mIosButton, aTopFlag);
                final LinearLayout.LayoutParams mLp;
                if (aAverage) {
                    mLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                } else {
                    mLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                }

                mLinearLayout.addView(mView, mLp);
            }
        } else {
            mLinearLayout = null;
        }

        return mLinearLayout;
    }

/////////////////////////////////////////////////////////////////////////////////////////////
// inner class - button on click
/////////////////////////////////////////////////////////////////////////////////////////////
    private static final class TButtonOnClick implements View.OnClickListener {
        @Override
        public void onClick(final View aV) {
            // Only views built by makeTextButton or makeImageButton carry this listener, and both
            // tag themselves with their TIosButton, so the cast holds.
            final TIosButton mButton = (TIosButton)aV.getTag();
            mButton.click();
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////
// inner class - return button on click
/////////////////////////////////////////////////////////////////////////////////////////////
    private final class TReturnButtonOnClick implements TIosButton.IOnClickListener {

        @Override
        public void onClick(final TIosButton aSender) {
            // Uses the same consume check as onBackPressed. If no fragment consumes the press, the
            // left drawer is closed and popBackOrFinish runs instead of the default back
            // behaviour.
            final FragmentManager mFm = getSupportFragmentManager();
            final List<Fragment> mFragments = mFm.getFragments();
            if ((mFragments != null) && (mFragments.size() > 0)) {
                for (Fragment mFragment : mFragments) {
                    if (mFragment instanceof IOnBackPressedListener) {
                        if (((IOnBackPressedListener)mFragment).onBackPressed()) {
                            return;
                        }
                    }
                }
            }

            // 关闭左侧浮动列表
            if (FDrawerLayout.isDrawerVisible(Gravity.LEFT)) {
                FDrawerLayout.closeDrawers();
            }

            popBackOrFinish();
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////
// inner class - drawer button on click
/////////////////////////////////////////////////////////////////////////////////////////////
    private final class TDrawerButtonOnClick implements TIosButton.IOnClickListener {
        @Override
        public void onClick(final TIosButton aSender) {
            // Toggles the drawer: a visible left drawer, even one only partly open, is closed;
            // otherwise it is opened.
            if (FDrawerLayout.isDrawerVisible(Gravity.LEFT)) {
                FDrawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                FDrawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    }
}
