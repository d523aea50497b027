/*
 * Hosts one mail account's folder screens as a stack of fragments, starting with the folder list
 * for the account path passed in the launching intent. Fragments drive the activity through
 * IMailListActivity: they swap the bottom toolbar between a normal bar (receive button, hint text,
 * write button) and an edit bar (select, read, delete), push the mail list or search fragment, or
 * start the edit and view activities. All toolbar buttons are built once in onInitField and
 * reused, so fragments only replace their click listeners. setTopBottomDefault clears those
 * listeners so a fragment's handlers do not stay attached after it leaves.
 */
package com.dorraria.itlp.cycii.ui.two.mail.list;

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
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TListActivity;
import com.dorraria.itlp.cycii.ui.two.mail.edit.TEditMailActivity;
import com.dorraria.itlp.cycii.ui.two.mail.list.fragment.IMailListActivity;
import com.dorraria.itlp.cycii.ui.two.mail.list.fragment.ISearch;
import com.dorraria.itlp.cycii.ui.two.mail.list.fragment.TBoxListFragment;
import com.dorraria.itlp.cycii.ui.two.mail.list.fragment.TMailListFragment;
import com.dorraria.itlp.cycii.ui.two.mail.list.fragment.TSearchFragment;
import com.dorraria.itlp.cycii.ui.two.mail.view.TViewMailActivity;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public class TMailListActivity extends TListActivity implements IMailListActivity {
	private View FNormalToolbar; // 一般显示工具栏
	private TIosButton FCtlReceiveButton; // 收取按钮，主动收取邮件
	private TextView FCtlNormalText; // 一般显示文字
	private TIosButton FCtlWriteButton; // 写邮件按钮

	private TIosButton FCtlSelectButton; // 选择（全选／全不选）按钮
	private TIosButton FCtlReadedButton; // 已读／未读按钮
	private TIosButton FCtlDeleteButton; // 删除按钮

	@Override
	protected void onInitField() {
		super.onInitField();

		makeNormalToolbar();

		// The edit-mode buttons start with no listener; setActivityEditToolbar attaches the
		// current fragment's handlers later.
		FCtlSelectButton = new TIosButton(R.drawable.two_activity_mail_control_icon_select_all, null);
		FCtlReadedButton = new TIosButton(R.drawable.two_activity_mail_control_icon_readed, null);
		FCtlDeleteButton = new TIosButton(R.drawable.two_activity_mail_control_icon_delete_mail, null);
	}	// onInitField()

	@Override
	protected void displayFirstFragment() {
		// The key must match the one written by newIntent; the string is decoded back into the
		// account path the folder list shows.
		TResPath mPath = TResPath.decodeFromString(getIntent().getStringExtra("AccountPath"));
		TBoxListFragment mFragment = TBoxListFragment.newInstance(mPath);
		addFragment(mFragment);
	}	// displayFirstFragment()

	@Override
	protected void setTopBottomDefault() {
		super.setTopBottomDefault();

		// Listeners are dropped but the views are kept, so the next fragment can reattach its own
		// handlers through the toolbar setters.
		FCtlReceiveButton.OnClickListener = null;
		FCtlNormalText.setText(null);
		FCtlWriteButton.OnClickListener = null;

		FCtlSelectButton.OnClickListener = null;
		FCtlReadedButton.OnClickListener = null;
		FCtlDeleteButton.OnClickListener = null;
	}	// setTopBottomDefault()

	@Override
	public void setActivityNormalToolbar(
			TIosButton.IOnClickListener aReceiveMailListener,
			TIosButton.IOnClickListener aWriteMailListener) {
		FCtlReceiveButton.OnClickListener = aReceiveMailListener;
		FCtlWriteButton.OnClickListener = aWriteMailListener;

		// The normal bar is one prebuilt view, so setting it again keeps the hint text already
		// shown.
		setBottomView(FNormalToolbar);
	}	// setActivityNormalToolbar()

	@Override
	public void setActivityEditToolbar(
			TIosButton.IOnClickListener aSelectListener,
			TIosButton.IOnClickListener aReadedListener,
			TIosButton.IOnClickListener aDeleteListener) {
		FCtlSelectButton.OnClickListener = aSelectListener;
		FCtlReadedButton.OnClickListener = aReadedListener;
		FCtlDeleteButton.OnClickListener = aDeleteListener;

		setBottomButton(FCtlSelectButton, FCtlReadedButton, FCtlDeleteButton);
	}	// setActivityEditToolbar()

	@Override
	public void setActivityHint(String aMessage) {
		FCtlNormalText.setText(aMessage);
	}	// setActivityHint()

	@Override
	public void displayMailList(TResPath aPath) {
		TMailListFragment mFragment = TMailListFragment.newInstance(aPath);
		pushFragment(mFragment, null);
	}	// displayMailList()

	@Override
	public void displayEditMail(TResPath aPath, int aAction) {
		Intent mIntent = TEditMailActivity.newIntent(this, aPath, aAction);
		startActivity(mIntent);
	}	// displayEditMail()

	@Override
	public void displayViewOrEditMail(TResPath[] aPaths, TResPath aPath) {
		// Draft-folder mail opens for editing with action 1; mail in any other folder opens in the
		// viewer, which gets the whole path array along with the chosen path.
		TMailFolderType mBoxType = TBusiness.mailManager().getFolderType(aPath);
		if (mBoxType == TMailFolderType.Draft) {
			// 草稿箱打开编辑
			Intent mIntent = TEditMailActivity.newIntent(this, aPath, 1);
			startActivity(mIntent);
		} else {
			// 其它箱子打开查看
			Intent mIntent = TViewMailActivity.newIntent(this, aPaths, aPath);
			startActivity(mIntent);
		}
	}	// displayViewOrEditMail()

	@Override
	public void receiveMail(TResPath aPath) {
		final TResPath mPath = aPath;
		// The progress HUD runs executing and then completion; the anonymous class keeps the
		// result in FRet and the error details in FError so completion can read what executing
		// stored.
		TUiUtils.progressHudInBackground(this, null, "请稍后", false, null, new IProgress() {
			private boolean FRet;

			private TError FError = new TError();
			@Override
			public void executing(Handler aUiHandler) {
				// The call returns success as a boolean and fills FError on failure, so the same
				// TError instance must reach completion unchanged.
				FRet = TBusiness.mailManager().questReceiveMail(mPath, FError);
			}	// executing()

			@Override
			public void completion() {
				if (!FRet) {
					// On failure the error is turned into readable text and put into the alert's
					// format string; on success only a short toast is shown.
					alertFailMessage("请求主动收取邮件失败！（%s）", TUiUtils.goodStringOfError(TMailListActivity.this, FError, 2));
				} else {
					toastMessage("请求主动收取邮件成功！");
				}	// if
			}	// completion()
		});
	}	// receiveMail()

	@Override
	public void activityPopBackOrFinish() {
		popBackOrFinish();
	}	// activityPopBackOrFinish()

	@Override
	public void search(ISearch aSearch) {
		TSearchFragment mFragment = TSearchFragment.newInstance(aSearch);
		pushFragment(mFragment, null);
	}	// search()

	@SuppressLint("InflateParams")
	private void makeNormalToolbar() {
		FCtlReceiveButton = new TIosButton(R.drawable.two_activity_mail_control_icon_receive_mail, null);

		// Inflated with no parent because the layout is added to the LinearLayout below, which
		// supplies its own layout params.
		FCtlNormalText = (TextView)getLayoutInflater().inflate(R.layout.two_activity_maillist_control_toolbar_normal, null);

		FCtlWriteButton = new TIosButton(R.drawable.two_activity_mail_control_icon_write_mail, null);

		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weights 1:3:1 splits the bar by weight: a 500 px bar gives the buttons
		// 100 px each and the hint text 300 px.
		mLinearLayout.addView(makeButtonView(FCtlReceiveButton), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		mLinearLayout.addView(FCtlNormalText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3f));
		mLinearLayout.addView(makeButtonView(FCtlWriteButton), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

		FNormalToolbar = mLinearLayout;
	}	// makeNormalToolbar()

	/**
	 * Builds the launch intent by encoding the account path into a string extra, since
	 * displayFirstFragment reads it back on start.
	 */
	public static Intent newIntent(Context aContext, TResPath aPath) {
		Intent mIntent = new Intent(aContext, TMailListActivity.class);
		mIntent.putExtra("AccountPath", TResPath.encodeToString(aPath));
		return mIntent;
	}	// newIntent()
}	// class TMailListActivity
