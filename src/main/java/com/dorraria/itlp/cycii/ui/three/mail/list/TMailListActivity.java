/*
 * Hosts the mail-list screens: on first display and on each new intent it decodes the "Path" extra
 * into a TResPath and adds a TMailListFragment for it. Fragments then drive the activity through
 * IMailListActivity to swap the bottom toolbar, set hint text, push further list or search
 * fragments, open mails in the editor or viewer, and request mail receipt. The bottom controls are
 * built once in onInitField and kept for the activity's life. setTopBottomDefault detaches their
 * listeners and clears the hint, so a fragment must call setActivityNormalToolbar or
 * setActivityEditToolbar to make the buttons act.
 */
package com.dorraria.itlp.cycii.ui.three.mail.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.three.common.activity.TListActivity;
import com.dorraria.itlp.cycii.ui.three.mail.edit.TEditMailActivity;
import com.dorraria.itlp.cycii.ui.three.mail.list.fragment.IMailListActivity;
import com.dorraria.itlp.cycii.ui.three.mail.list.fragment.TMailListFragment;
import com.dorraria.itlp.cycii.ui.three.mail.list.fragment.TSearchFragment;
import com.dorraria.itlp.cycii.ui.three.mail.view.TViewMailActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.mail.list.fragment.ISearch;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public class TMailListActivity extends TListActivity implements IMailListActivity {
	
	/**
	 * Receive and write buttons plus the centre hint text of the normal toolbar, created by
	 * makeNormalToolbar; their listeners are swapped in by whichever fragment is showing.
	 */
	private TIosButton FCtlReceiveButton;
	private TIosButton FCtlWriteButton;
	
	/**
	 * Edit-mode buttons, created in onInitField with no listener and shown through setBottomButton
	 * in setActivityEditToolbar.
	 */
	private TIosButton FCtlSelectButton;
	private TIosButton FCtlDeleteButton;
	private TIosButton FCtlReadedButton;
	private TextView FCtlNormalText;
	
	/**
	 * Normal toolbar layout, built once by makeNormalToolbar and handed to setBottomView each time
	 * the normal toolbar is requested.
	 */
	private View FNormalToolbar;

	
	
	@Override
	protected void onInitField() {
		super.onInitField();
		
		// Must run before anything touches FCtlReceiveButton, FCtlWriteButton, FCtlNormalText or
		// FNormalToolbar, since only this call creates them.
		makeNormalToolbar();
		FCtlSelectButton = new TIosButton(R.drawable.two_activity_mail_control_icon_select_all , null);
		FCtlReadedButton = new TIosButton(R.drawable.two_activity_mail_control_icon_readed , null);
		FCtlDeleteButton = new TIosButton(R.drawable.two_activity_mail_control_icon_delete_mail , null);
	}
	
	@Override
	protected void onNewIntent(Intent aIntent) {
		super.onNewIntent(aIntent);
		
		// Without setIntent, getIntent would keep returning the launching intent and
		// displayFirstFragment would reopen the old path instead of the new one.
		setIntent(aIntent);
		
		displayFirstFragment();
	}
	
	@Override
	protected void displayFirstFragment() {
		// Reads the extra written by newIntent with TResPath.encodeToString, so both sides must
		// keep the "Path" key in step.
		TResPath mPath = TResPath.decodeFromString(this.getIntent().getStringExtra("Path"));
		
		TMailListFragment mFragment = TMailListFragment.newInstance(mPath);
		// The root list uses addFragment, while later lists and search results go through
		// pushFragment.
		addFragment(mFragment);
	}
	
	@Override
	protected void setTopBottomDefault() {
		super.setTopBottomDefault();
		
		// Clearing the listeners leaves no earlier fragment's callbacks attached, so a click does
		// nothing until a fragment installs new ones.
		FCtlReceiveButton.OnClickListener = null;
		FCtlNormalText.setText(null);
		FCtlWriteButton.OnClickListener = null;
		
		FCtlSelectButton.OnClickListener = null;
		FCtlReadedButton.OnClickListener = null;
		FCtlDeleteButton.OnClickListener = null;
	}
	
	@Override
	public void setActivityNormalToolbar(TIosButton.IOnClickListener aReceiveMailListener, TIosButton.IOnClickListener aWriteMailListener) {
		FCtlReceiveButton.OnClickListener = aReceiveMailListener;
		FCtlWriteButton.OnClickListener = aWriteMailListener;
		
		// The same FNormalToolbar view is reused, so listeners set here apply to the buttons
		// already laid out inside it.
		setBottomView(FNormalToolbar);
	}
	
	@Override
	public void setActivityEditToolbar(TIosButton.IOnClickListener aSelectListener, TIosButton.IOnClickListener aReadedListener, TIosButton.IOnClickListener aDeleteListener) {
		FCtlSelectButton.OnClickListener = aSelectListener;
		FCtlReadedButton.OnClickListener = aReadedListener;
		FCtlDeleteButton.OnClickListener = aDeleteListener;
		
		setBottomButton(FCtlSelectButton, FCtlReadedButton, FCtlDeleteButton);
	}
	
	@Override
	public void setActivityHint(String aMessage) {
		FCtlNormalText.setText(aMessage);
	}
	
	@Override
	public void displayMailList(TResPath aPath) {
		
		TMailListFragment mFragment = TMailListFragment.newInstance(aPath);
		pushFragment(mFragment , null);
	}
	
	@Override
	public void displayEditMail(TResPath aPath , int aAction) {
		Intent mIntent = TEditMailActivity.newIntent(this , aPath , aAction);
		startActivity(mIntent);
	}

	@Override
	public void displayViewOrEditMail(final TResPath[] aPaths , final TResPath aPath) {
		// The folder type of the chosen mail alone decides between editor and viewer; aPaths is
		// used only in the viewer branch.
		TMailFolderType mBoxType = TBusiness.mailManager().getFolderType(aPath);
		
		// Drafts reopen in the editor, all other mails in the viewer
		if( mBoxType == TMailFolderType.Draft )
		{
			Intent mIntent = TEditMailActivity.newIntent(this, aPath , 1);
			startActivity(mIntent);
		}
		else
		{
			// The viewer receives the full path list along with the chosen path.
			Intent mIntent = TViewMailActivity.newIntent(this, aPaths, aPath);
			startActivity(mIntent);
		}
	}
	
	@Override
	public void receiveMail(final TResPath aPath) {
		TUiUtils.progressHudInBackground(this, null, getString(R.string.three_waiting), false, null, new IProgress() {
			
			// Fields of the anonymous IProgress carry the outcome from executing to completion,
			// which reads them afterwards.
			private boolean FRet;
			private TError FError = new TError();
			
			@Override
			public void executing(Handler aUiHandler) {
				FRet = TBusiness.mailManager().questReceiveMail(aPath , FError);
			}
			
			@Override
			public void completion() {
				
				if( FRet == false )
				{
					// FError is read only when questReceiveMail returned false, turned into
					// display text by goodStringOfError.
					alertFailMessage(getString(R.string.three_request_receive_mail_fail), TUiUtils.goodStringOfError(getContext(), FError, 2));
				}
				else
				{
					toastMessage(getString(R.string.three_request_receive_mail_ok));
				}
			}
		});

	}
	
	@Override
	public void activityPopBackOrFinish() {
		// Exposes the inherited popBackOrFinish to fragments through the interface.
		popBackOrFinish();
	}
	
	@Override
	public void search(ISearch aSearch) {
		
		// Search results are pushed onto the fragment stack just like a nested mail list.
		TSearchFragment mFragment = TSearchFragment.newInstance(aSearch);
		pushFragment(mFragment , null);
	}
	

	@SuppressLint("InflateParams")
	private void makeNormalToolbar()
	{
		FCtlReceiveButton = new TIosButton(R.drawable.two_activity_mail_control_icon_receive_mail , null);
		// Inflated with no parent, which the InflateParams suppression covers; the cast requires
		// the layout's root to be a TextView.
		FCtlNormalText = (TextView) getLayoutInflater().inflate(R.layout.two_activity_maillist_control_toolbar_normal, null);
		FCtlWriteButton = new TIosButton(R.drawable.two_activity_mail_control_icon_write_mail , null);
		
		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Weights 1, 3 and 1 with zero widths split the row in fifths, so a 500 px toolbar gives
		// the receive button 100 px, the text 300 px and the write button 100 px.
		mLinearLayout.addView(makeButtonView(FCtlReceiveButton, false), new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT , 1 ) );
		mLinearLayout.addView(FCtlNormalText, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT , 3 ) );
		mLinearLayout.addView(makeButtonView(FCtlWriteButton , false ), new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT , 1 ) );
		
		FNormalToolbar = mLinearLayout;
	}
	
	/**
	 * Builds the launch intent, encoding aPath into the "Path" extra that displayFirstFragment
	 * decodes.
	 */
	public static Intent newIntent(Context aContext , TResPath aPath)
	{
		Intent mIntent = new Intent(aContext , TMailListActivity.class);
		mIntent.putExtra("Path", TResPath.encodeToString(aPath));
		return mIntent;
	}
}
