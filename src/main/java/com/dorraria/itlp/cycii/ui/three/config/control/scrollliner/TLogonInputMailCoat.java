/*
 * Drives an email input row that shows a drop-down of address suggestions under the field. Each
 * text change, and each gain of focus, calls showOrHideList, which rebuilds the suggestion list
 * with makeListAdapter and then either hides the panel or sizes and shows it. After showing, it
 * posts a runnable that scrolls the nearest ScrollView ancestor so the row stays visible.
 * FNeedHideListViewFlag is set around setText calls made by the code itself, so the text watcher
 * rebuilds the list but keeps the panel hidden. setReadonly sets a flag that keeps the panel
 * hidden for good.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.controls.adapter.TListAdapter;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.HashSet;
import java.util.Locale;

public final class TLogonInputMailCoat extends TViewCoat
{
	/**
	 * The fixed domains offered as completions, matched by prefix against the typed domain.
	 */
	private static final String[] cDomains = new String[] { "qq.com", "163.com", "263.com", "sohu.com", "sina.com", "gmail.com", "hotmail.com", "maker.example" };
	private boolean FReadonlyFlag;
	private boolean FNeedHideListViewFlag;
	/**
	 * Lowercased copies of the addresses already in the adapter, so the same address in a
	 * different case is added only once; it is cleared together with the adapter.
	 */
	private final HashSet<String> FTempMailSet = new HashSet<String>();
	private final Context FContext;
	private final EditText FEditView;
	private final View FClearButton;
	private final View FListPanel;
	private final ListView FListView;
	private final TListAdapter<String> FListAdapter;
	private TShowInputRunnable FShowInputRunnable;

	private final class TShowInputRunnable implements Runnable
	{
		/**
		 * Reused across runs to avoid allocating a Rect on each post.
		 */
		private final Rect FTempRect = new Rect();

		@Override
		public void run()
		{
			View mView = getView();
			if (mView != null)
			{
				ScrollView mScrollView = findScrollView();
				if (mScrollView != null)
				{
					this.FTempRect.left = 0;
					this.FTempRect.top = 0;
					this.FTempRect.right = mView.getWidth();
					this.FTempRect.bottom = mView.getHeight();

					// Example: a 500 px ScrollView with 20 px fading edges gives 460 px, so a 600
					// px tall row asks to show only its top 460 px, keeping the row's top and the
					// start of the list in view.
					int mScrollHeight = mScrollView.getHeight() - (mScrollView.getVerticalFadingEdgeLength() * 2);
					if (this.FTempRect.bottom > mScrollHeight)
					{
						this.FTempRect.bottom = mScrollHeight;
					}

					// false asks for a smooth, animated scroll rather than an immediate jump.
					mScrollView.requestChildRectangleOnScreen(mView, this.FTempRect, false);
				}
			}
		}
	}

	public TLogonInputMailCoat(Context aContext, ViewGroup aRoot)
	{
		this(aContext, aRoot, false);
	}

	public TLogonInputMailCoat(Context aContext, ViewGroup aRoot, boolean aTwo)
	{
		super(aContext, aRoot, (aTwo ? R.layout.three_control_config_list_input_email2 : R.layout.three_control_config_list_input_email));

		this.FContext = aContext;
		this.FEditView = (EditText)this.FView.findViewById(R.id.edit1);
		this.FClearButton = this.FView.findViewById(R.id.image2);
		this.FListPanel = this.FView.findViewById(R.id.frame1);
		this.FListView = (ListView)this.FView.findViewById(R.id.list1);
		this.FListAdapter = new TListAdapter<String>(aContext, aTwo ? R.layout.three_control_config_list_input_email_list_item2 : R.layout.three_control_config_list_input_email_list_item);

		this.FClearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aV)
			{
				// Clearing the text fires afterTextChanged with an empty string, which empties the
				// adapter and so hides the panel.
				FEditView.getText().clear();
				FEditView.clearComposingText();
			}
		});

		this.FEditView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence aS, int aStart, int aBefore, int aCount) {}
			@Override
			public void beforeTextChanged(CharSequence aS, int aStart, int aCount, int aAfter) {}
			@Override
			public void afterTextChanged(Editable aS)
			{
				showOrHideList(aS.toString());
			}
		});

		// Losing focus only hides the panel; the adapter contents stay until the next rebuild.
		this.FEditView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View aV, boolean aHasFocus)
			{
				if (aHasFocus)
				{
					showOrHideList(FEditView.getText().toString());
				}
				else
				{
					FListPanel.setVisibility(View.GONE);
				}
			}
		});

		this.FListView.setAdapter(this.FListAdapter);
		this.FListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String mMail = FListAdapter.getItemT(position);
				if (mMail == null)
				{
					mMail = "";
				}

				boolean mFastInput = false;

				if (mMail != null)
				{
					if (mMail.length() > 0)
					{
						char mFastCh = mMail.charAt(mMail.length() - 1);
						// A suggestion ending in '@' is the bare name entry of the name-only case.
						// Selecting it keeps the list open, so the domain suggestions for that
						// name appear at once.
						if (mFastCh == '@')
						{
							mFastInput = true;
						}
					}
				}

				if (mFastInput)
				{
					FEditView.setText(mMail);
					FEditView.setSelection(mMail.length());
				}
				else
				{
					// setText calls the text watcher synchronously, so the flag is up while
					// showOrHideList runs and the panel is hidden. The finally block lowers the
					// flag even if setText throws.
					FNeedHideListViewFlag = true;
					try
					{
						FEditView.setText(mMail);
						FEditView.setSelection(mMail.length());
					}
					finally
					{
						FNeedHideListViewFlag = false;
					}
				}
			}
		});
	}

	/**
	 * Adds one suggestion unless it is empty or a case-insensitive duplicate; the displayed text
	 * keeps its original case.
	 */
	private void listAddMail(String aMail)
	{
		if (TBizUtils.isEmptyString(aMail))
		{
			return;
		}

		String mLowerMail = aMail.toLowerCase(Locale.getDefault());
		if (!FTempMailSet.contains(mLowerMail))
		{
			FTempMailSet.add(mLowerMail);
			this.FListAdapter.addT(aMail);
		}
	}

	private void makeListAdapter(String aInput)
	{
		FTempMailSet.clear();
		this.FListAdapter.clear();

		if (TBizUtils.isEmptyString(aInput))
		{
			return;
		}

		aInput = aInput.trim();

		String mName = null;
		String mDomain = null;
		int mType;

		TMailAddress.TMailParse mParse = TMailAddress.parseOneSimpleEmailString(aInput);
		if (mParse != null)
		{
			mName = mParse.Name;
			mDomain = mParse.Domain;

			if ((mDomain == null) || (mDomain.indexOf('.') < 0))
			{
				mType = 1;
			}
			else
			{
				mType = 0;
			}
		}
		else
		{
			// Appending "d.c" tests whether the input ends where a domain could continue. A parsed
			// domain of exactly "d.c" means nothing was typed after the '@', and that is case 4.
			mParse = TMailAddress.parseOneSimpleEmailString(aInput + "d.c");
			if (mParse != null)
			{
				mName = mParse.Name;
				if (TBizUtils.isSameString(mParse.Domain, "d.c"))
				{
					mType = 4;
				}
				else if ((mParse.Domain != null) && (mParse.Domain.length() > 3))
				{
					mDomain = mParse.Domain.substring(0, mParse.Domain.length() - 3);
					char mDotCh = mDomain.charAt(mDomain.length() - 1);
					if (mDotCh == '.')
					{
						mType = 2;
					}
					else
					{
						mType = 1;
					}
				}
				else
				{
					mType = 4;
				}
			}
			else
			{
				// Appending "@b.c" accepts input that has no '@' yet. That is case 3: the name
				// alone, completed with "@" and with every fixed domain.
				mParse = TMailAddress.parseOneSimpleEmailString(aInput + "@b.c");
				if (mParse != null)
				{
					mName = mParse.Name;
					mType = 3;
				}
				else
				{
					mType = 5;
				}
			}
		}

		switch (mType)
		{
			// Case 5 is input that none of the three parses accept. It is offered back unchanged,
			// and the fixed domains are skipped.
			default:
				listAddMail(aInput);
				return;
			case 0:
				listAddMail(mName + "@" + mDomain);
				break;
			case 1:
				listAddMail(mName + "@" + mDomain);
				listAddMail(mName + "@" + mDomain + ".com");
				listAddMail(mName + "@" + mDomain + ".com.cn");
				break;
			case 2:
				// The domain already ends in '.', so "com" is appended without another dot.
				listAddMail(mName + "@" + mDomain + "com");
				listAddMail(mName + "@" + mDomain + "com.cn");
				break;
			case 3:
				listAddMail(mName + "@");
				break;
			case 4:
				break;
		}

		String mLowerDomain = mDomain;
		if (mLowerDomain != null)
		{
			mLowerDomain = mLowerDomain.toLowerCase(Locale.getDefault());
		}

		for (String mDomain1 : cDomains)
		{
			String mMail;
			// Cases 3 and 4 have no typed domain to match, so all eight fixed domains are offered.
			// Otherwise only domains starting with the lowercased typed domain are kept.
			if ((mType == 3) || (mType == 4))
			{
				mMail = mName + "@" + mDomain1;
			}
			else
			{
				if (mDomain1.startsWith(mLowerDomain))
				{
					mMail = mName + "@" + mDomain1;
				}
				else
				{
					continue;
				}
			}
			listAddMail(mMail);
		}
	}

	/**
	 * The list is rebuilt even when it will be hidden, so the adapter always matches the current
	 * text.
	 */
	private void showOrHideList(String aInput)
	{
		this.makeListAdapter(aInput);

		if ((this.FReadonlyFlag) || (this.FNeedHideListViewFlag) || (this.FListAdapter.getCount() == 0))
		{
			FListPanel.setVisibility(View.GONE);
		}
		else
		{
			// Fixed list height: padding plus a 41dp row per item plus both fading edges
			int mHeight = this.FListView.getPaddingTop() + this.FListView.getPaddingBottom() + (this.FListAdapter.getCount() * TUiUtils.dpToPx(FContext, 41)) + (this.FListView.getVerticalFadingEdgeLength() * 2);
			ViewGroup.LayoutParams mLp = this.FListView.getLayoutParams();
			mLp.height = mHeight;
			// The list view gets an explicit height because it sits inside a scrolling row.
			// Example: 3 items at a density where 41 dp is 82 px give 246 px, plus padding and two
			// fading edges.
			this.FListView.requestLayout();
			this.FListAdapter.notifyDataSetChanged();

			FListPanel.setVisibility(View.VISIBLE);

			View mView = this.getView();
			// The runnable is created once. A pending run is removed before posting again, so
			// quick typing leaves one scroll request in the queue.
			if (FShowInputRunnable == null)
			{
				FShowInputRunnable = new TShowInputRunnable();
			}
			else
			{
				mView.removeCallbacks(FShowInputRunnable);
			}
			this.getView().post(FShowInputRunnable);
		}
	}

	/**
	 * Walks up the parent chain to the nearest ScrollView ancestor. Returns null when the view is
	 * missing or no ancestor is a ScrollView.
	 */
	private ScrollView findScrollView()
	{
		View mView = this.getView();
		if (mView != null)
		{
			ViewParent mViewParent = mView.getParent();
			while (mViewParent != null)
			{
				if (mViewParent instanceof ScrollView)
				{
					return (ScrollView)mViewParent;
				}

				mViewParent = mViewParent.getParent();
			}
		}

		return null;
	}

	public String getInput()
	{
		String mResult = this.FEditView.getText().toString().trim();
		return mResult;
	}

	public void setInput(String aValue)
	{
		String mValue;
		if (aValue != null)
		{
			mValue = aValue.trim();
		}
		else
		{
			mValue = "";
		}

		// Raised during setText so that filling the field from code rebuilds the suggestions
		// without opening the panel.
		this.FNeedHideListViewFlag = true;
		try
		{
			this.FEditView.setText(mValue);
		}
		finally
		{
			this.FNeedHideListViewFlag = false;
		}
	}

	public void setReadonly()
	{
		// Removing the key listener stops keyboard editing. The flag then makes the following
		// showOrHideList call hide the panel, now and on any later change.
		this.FEditView.setKeyListener(null);
		this.FReadonlyFlag = true;
		showOrHideList(this.FEditView.getText().toString());
		this.FClearButton.setVisibility(View.GONE);
	}
}
