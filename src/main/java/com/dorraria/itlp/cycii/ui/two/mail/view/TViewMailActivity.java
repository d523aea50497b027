/*
 * Shows one mail with previous, next, reply and forward buttons at the bottom. newIntent encodes
 * the list of paths and the current path into the intent, and displayFirstFragment decodes both
 * into the shared TUiData before adding the view fragment. That fragment reads the data and hands
 * back the previous and next listeners through setActivityButtonForView. uiData() is set only in
 * onInitField, so onInitField must run before displayFirstFragment reads it.
 */
package com.dorraria.itlp.cycii.ui.two.mail.view;

import android.content.Context;
import android.content.Intent;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyActivity;
import com.dorraria.itlp.cycii.ui.two.mail.edit.TEditMailActivity;
import com.dorraria.itlp.cycii.ui.two.mail.view.fragment.IViewMailActivity;
import com.dorraria.itlp.cycii.ui.two.mail.view.fragment.TViewMailFragment;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

import java.util.Arrays;

/**
 * Screen that shows one mail. The "Path" extra is the mail, "Paths" the list that previous and
 * next move through; reply and forward open the editor on the mail shown.
 */
public class TViewMailActivity extends TModifyActivity<IViewMailActivity.TUiData> implements IViewMailActivity {

	/**
	 * Previous and next start with no listener; setActivityButtonForView fills them in.
	 */
	private TIosButton FCtlPrevButton;
	private TIosButton FCtlNextButton;
	private TIosButton FCtlReplyButton;
	private TIosButton FCtlRelayButton;

	@Override
	protected void onInitField() {
		super.onInitField();
		setUiData(new IViewMailActivity.TUiData());
		FCtlPrevButton = new TIosButton(getString(R.string.three_previous_mail), false, null);
		FCtlNextButton = new TIosButton(getString(R.string.three_next_mail), false, null);
		// Reply and forward both open the editor on uiData().Path as it is at click time, so after
		// previous or next they act on the mail now shown. They differ only in the number passed
		// to newIntent.
		FCtlReplyButton = new TIosButton(getString(R.string.three_reply_mail), false, new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				startActivity(TEditMailActivity.newIntent(TViewMailActivity.this, uiData().Path, 2));
			}
		});
		FCtlRelayButton = new TIosButton(getString(R.string.three_relay_mail), false, new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				startActivity(TEditMailActivity.newIntent(TViewMailActivity.this, uiData().Path, 3));
			}
		});
	}

	@Override
	protected void displayFirstFragment() {
		Intent mIntent = getIntent();
		// The "Paths" and "Path" keys must match the ones newIntent writes. When newIntent got
		// null paths, the "Paths" extra is absent and getStringArrayExtra returns null.
		uiData().init(com.dorraria.itlp.cycii.ui.three.mail.view.fragment.IViewMailActivity.TUiData.decodePaths(mIntent.getStringArrayExtra("Paths")),
				TResPath.decodeFromString(mIntent.getStringExtra("Path")));
		addFragment(TViewMailFragment.newInstance());
	}

	@Override
	public void setActivityButtonForView(TIosButton.IOnClickListener aPrevListener, TIosButton.IOnClickListener aNextListener) {
		FCtlPrevButton.OnClickListener = aPrevListener;
		FCtlNextButton.OnClickListener = aNextListener;
		// setBottomButton is called only here, so the bottom bar is set up once the fragment
		// supplies its listeners.
		setBottomButton(FCtlPrevButton, FCtlNextButton, FCtlReplyButton, FCtlRelayButton);
	}

	/**
	 * aPaths may be null: the mail is then the only one.
	 */
	public static Intent newIntent(Context aContext, TResPath[] aPaths, TResPath aPath) {
		Intent mIntent = new Intent(aContext, TViewMailActivity.class);
		if (aPaths != null) {
			mIntent.putExtra("Paths", com.dorraria.itlp.cycii.ui.three.mail.view.fragment.IViewMailActivity.TUiData.encodePaths(Arrays.asList(aPaths)));
		}
		mIntent.putExtra("Path", TResPath.encodeToString(aPath));
		return mIntent;
	}
}
