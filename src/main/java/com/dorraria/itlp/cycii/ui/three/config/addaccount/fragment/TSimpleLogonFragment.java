/*
 * Short logon form that asks only for email and password, validates them and runs the logon under
 * a progress HUD that offers a skip button. Like the detailed form, it syncs its two controls with
 * the shared uiData() model. It clears the model's server configuration before writing in the
 * email and password. The code returned by uiData().logonUi then opens the detailed logon page,
 * closes the activity, or leaves this form showing.
 */
package com.dorraria.itlp.cycii.ui.three.config.addaccount.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TButtonAloneCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLineCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonBlankRowCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonInputMailCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonInputPassword1Coat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonLogoCoat;
import com.dorraria.itlp.cycii.ui.utils.THudProgressBase;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Locale;

public final class TSimpleLogonFragment extends TBaseFragment
{
	/**
	 * Both controls are assigned only in onCreateChildView, and the sync methods below rely on
	 * that.
	 */
	private TLogonInputMailCoat FCtlMail;
	private TLogonInputPassword1Coat FCtlPassword;

	@Override
	protected void onCreateChildView()
	{
		Context mContext = getActivity();
		scrollView().setBackgroundResource(R.drawable.three_activity_config_logon_bk);

		// Logo
		addViewCoat(new TLogonLogoCoat(mContext, linearLayout()));
		addViewCoat(new TLineCoat(mContext, linearLayout()));

		// Mail Password
		FCtlMail = addViewCoatT(new TLogonInputMailCoat(mContext, linearLayout()));
		addViewCoat(new TLineCoat(mContext, linearLayout()));

		FCtlPassword = addViewCoatT(new TLogonInputPassword1Coat(mContext, linearLayout()));
		addViewCoat(new TLineCoat(mContext, linearLayout()));

		addViewCoat(new TLogonBlankRowCoat(mContext, linearLayout()));
		addViewCoat(new TLineCoat(mContext, linearLayout()));

		// Complete
		addViewCoat(new TButtonAloneCoat(mContext, linearLayout(), R.string.three_logon_wide, completeClickListener()));
		addViewCoat(new TLineCoat(mContext, linearLayout()));

		// Bottom
		addViewCoat(new TLogonBlankRowCoat(mContext, linearLayout()));
	}

	@Override
	protected void onUpdateChildView()
	{
		ui_updateAll();
	}

	@Override
	protected void saveModelState(Bundle aOutState)
	{
		// Pulls the typed values into uiData() before state is saved. aOutState itself is not
		// written.
		ctrl_updateUiData();
	}

	@Override
	protected void completeExecute()
	{
		ctrl_Complate();
	}

	private void ui_updateAll()
	{
		if(getView() == null)
		{
			return;
		}

		FCtlMail.setInput(uiData().Email);
		// The password is always cleared, never restored from the model.
		FCtlPassword.setInput(null);

		if(uiData().isModify())
		{
			FCtlMail.setReadonly();
		}
	}

	private void ctrl_updateUiData()
	{
		// Only email and password are written after the server configuration is cleared. Other
		// fields, such as the username, keep whatever the model already holds.
		uiData().clearServerConfig();
		uiData().Email = FCtlMail.getInput();
		uiData().Password = FCtlPassword.getInput();
	}

	private boolean ctrl_checkInput()
	{
		boolean mRet = false;

		String mEmail;
		TResPath mAccountPath;

		// Single-pass check in order: email present, email format, no other local account with
		// this email, then password present. The first failure alerts and returns false.
		do
		{
			// email
			mEmail = uiData().Email;
			if(TBizUtils.isEmptyString(mEmail))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_please_input_mail);
				break;
			}

			// Lowercasing applies only to this local copy, which is used for the parse and the
			// lookup.
			mEmail = mEmail.toLowerCase(Locale.getDefault());
			if(TMailAddress.parseOneSimpleEmailString(mEmail) == null)
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_mail_format_error);
				break;
			}

			// A non-null path means an account with this email already exists locally. It only
			// counts as a clash when it is not OrginPath, the account being modified.
			mAccountPath = TBusiness.accountManager().localAccountPathByEmail(mEmail);
			if(mAccountPath != null && !TResPath.equalsPath(mAccountPath, uiData().OrginPath))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_already_logon);
				break;
			}

			// password
			String mPassword = uiData().Password;
			if(TBizUtils.isEmptyString(mPassword))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_please_input_password);
				break;
			}

			mRet = true;
		}
		while (false);

		return mRet;
	}

	private void ctrl_Complate()
	{
		// The model must hold the control values before ctrl_checkInput reads them.
		ctrl_updateUiData();
		if(!ctrl_checkInput())
		{
			return;
		}

		TUiUtils.progressHudInBackground(
				getActivity(),
				getString(R.string.three_logon), 
				getString(R.string.three_waiting),
				true,
				null, 
				new THudProgressBase()
				{
					// FRet, FAccount and FError are filled in executing and read in completion.
					// FSkipFlag is set by the skip button and read once the logon call returns.
					private Object FRet;
					private TAccount FAccount;
					private TError FError;
					private boolean FSkipFlag;

					private final IAddAccountActivity.ICanceled FCanceled = new IAddAccountActivity.ICanceled()
					{
						@Override
						public boolean canceled()
						{
							return inner_canceled();
						}
					};

					private boolean inner_canceled()
					{
						return canceled();
					}

					@Override
					public void initDialog(ProgressDialog aHudDialog)
					{
						// The skip state is reset each time a dialog is set up, so a skip from an
						// earlier attempt does not carry over.
						FSkipFlag = false;

						// The positive button is added with no dialog listener and the dialog is
						// shown first, because getButton only returns the button after show(). Its
						// view listener is then replaced, so a click does not dismiss the dialog.
						aHudDialog.setButton(
								DialogInterface.BUTTON_POSITIVE, 
								getString(R.string.three_skip), 
								(DialogInterface.OnClickListener)null);
						aHudDialog.show();
						Button mSkipButton = aHudDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						mSkipButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View aV)
							{
								// Marks the skip, requests cancellation of the task, and disables
								// the button with a waiting text so it cannot be pressed twice.
								FSkipFlag = true;
								cancel();
								((Button)aV).setText(R.string.three_skiping_please_waiting);
								aV.setEnabled(false);
							}
						});
					}

					@Override
					public void executing(Handler aUiHandler)
					{
						FError = new TError();
						// A new account object is created for each attempt and passed to both
						// logonExecuting and logonUi.
						FAccount = TBusiness.accountManager().createAccount();

						FRet = uiData().logonExecuting(FAccount, FCanceled, FError);

						// skipping overrides the logon result
						if(FSkipFlag)
						{
							// The code 4 is handed to logonUi together with FAccount even when the
							// logon itself returned something else.
							FRet = 4;
						}
					}

					@Override
					public void completion()
					{
						if(getActivity() == null)
						{
							return;
						}
						int mRet = uiData().logonUi(getActivity(), FAccount, FRet, FError);
						// Codes 1 and 2 navigate away. Any other value leaves the user on this
						// form.
						switch (mRet)
						{
						// go to the detailed logon page
						case 1:
							activity().enterDetailLogon();
							break;
						// finish the activity
						case 2:
							activity().finishActivity();
							break;
						default:
							break;
						}
					}
				});
	}
}
