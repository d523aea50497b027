/*
 * Full account logon form: it collects email, username, password and the POP3 and SMTP host, port
 * and SSL settings, validates them and runs the logon under a progress HUD. Values move between
 * the form controls and the shared uiData() model. onUpdateChildView pushes model values into the
 * controls, while saveModelState and the complete action pull the control values back. The logon
 * result and error are handed to uiData().logonUi, and its return code decides whether the
 * activity closes.
 */
package com.dorraria.itlp.cycii.ui.three.config.addaccount.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TButtonAloneCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLine2Coat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonBlankRowCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonInputHostCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonInputMailCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonInputPassword2Coat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonInputPortCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonInputSslCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TLogonInputUsernameCoat;
import com.dorraria.itlp.cycii.ui.three.config.control.scrollliner.TTitleCoat;
import com.dorraria.itlp.cycii.ui.utils.TProgressBase;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Locale;

public final class TDetailLogonFragment extends TBaseFragment
{
	/**
	 * The controls are kept so the model sync methods can read and write them. They are assigned
	 * only in onCreateChildView, so every method that uses them depends on that having run.
	 */
	private TLogonInputMailCoat FCtlMail;
	private TLogonInputUsernameCoat FCtlUsername;
	private TLogonInputPassword2Coat FCtlPassword;

	private TLogonInputHostCoat FCtlPop3Host;
	private TLogonInputPortCoat FCtlPop3Port;
	private TLogonInputSslCoat FCtlPop3Ssl;

	private TLogonInputHostCoat FCtlSmtpHost;
	private TLogonInputPortCoat FCtlSmtpPort;
	private TLogonInputSslCoat FCtlSmtpSsl;

	@Override
	protected void onCreateChildView()
	{
		Context mContext = getActivity();
		scrollView().setBackgroundResource(R.drawable.three_activity_config_logon_bk);

		// Mail, username, password
		addViewCoat(new TTitleCoat(mContext, linearLayout(), R.string.three_account_info));
		FCtlMail = addViewCoatT(new TLogonInputMailCoat(mContext, linearLayout(), true));
		addViewCoat(new TLine2Coat(mContext, linearLayout()));
		FCtlUsername = addViewCoatT(new TLogonInputUsernameCoat(mContext, linearLayout()));
		addViewCoat(new TLine2Coat(mContext, linearLayout()));
		FCtlPassword = addViewCoatT(new TLogonInputPassword2Coat(mContext, linearLayout()));

		// POP3
		addViewCoat(new TTitleCoat(mContext, linearLayout(), R.string.three_receive_server_config));
		FCtlPop3Host = addViewCoatT(new TLogonInputHostCoat(mContext, linearLayout(), R.string.three_pop3_host));
		addViewCoat(new TLine2Coat(mContext, linearLayout()));
		FCtlPop3Port = addViewCoatT(new TLogonInputPortCoat(mContext, linearLayout()));
		addViewCoat(new TLine2Coat(mContext, linearLayout()));
		FCtlPop3Ssl = addViewCoatT(new TLogonInputSslCoat(mContext, linearLayout()));

		// SMTP
		addViewCoat(new TTitleCoat(mContext, linearLayout(), R.string.three_send_server_config));
		FCtlSmtpHost = addViewCoatT(new TLogonInputHostCoat(mContext, linearLayout(), R.string.three_smtp_host));
		addViewCoat(new TLine2Coat(mContext, linearLayout()));
		FCtlSmtpPort = addViewCoatT(new TLogonInputPortCoat(mContext, linearLayout()));
		addViewCoat(new TLine2Coat(mContext, linearLayout()));
		FCtlSmtpSsl = addViewCoatT(new TLogonInputSslCoat(mContext, linearLayout()));

		// Bottom
		addViewCoat(new TLogonBlankRowCoat(mContext, linearLayout()));
		// Complete
		addViewCoat(new TButtonAloneCoat(mContext, linearLayout(), R.string.three_logon_wide, completeClickListener()));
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
		// Copies the control values into uiData() so the model holds what was typed when state is
		// saved. Nothing is written into aOutState itself.
		ctrl_updateUiData();
	}

	@Override
	protected void completeExecute()
	{
		ctrl_Complate();
	}

	private void ui_updateAll()
	{
		// Nothing is refreshed while the fragment has no view.
		if(getView()==null)
		{
			return;
		}

		FCtlMail.setInput(uiData().Email);
		FCtlUsername.setInput(uiData().UserName);
		// The password is always cleared rather than restored from the model, so the user has to
		// type it again after every refresh.
		FCtlPassword.setInput(null);

		FCtlPop3Host.setInput(uiData().Pop3Host);
		FCtlPop3Port.setInput(uiData().Pop3Port);
		FCtlPop3Ssl.setCheck(uiData().Pop3Ssl);

		FCtlSmtpHost.setInput(uiData().SmtpHost);
		FCtlSmtpPort.setInput(uiData().SmtpPort);
		FCtlSmtpSsl.setCheck(uiData().SmtpSsl);

		// When editing an existing account the email is locked. This pairs with the duplicate
		// check in ctrl_checkInput, which accepts a match on the account's own path.
		if(uiData().isModify())
		{
			FCtlMail.setReadonly();
		}
	}

	private void ctrl_updateUiData()
	{
		// The model's server configuration is cleared first, and then each field below is
		// overwritten from the form.
		uiData().clearServerConfig();
		uiData().Email = FCtlMail.getInput();
		uiData().UserName = FCtlUsername.getInput();
		uiData().Password = FCtlPassword.getInput();

		uiData().Pop3Host = FCtlPop3Host.getInput();
		uiData().Pop3Port = FCtlPop3Port.getInput();
		uiData().Pop3Ssl = FCtlPop3Ssl.getCheck();

		uiData().SmtpHost = FCtlSmtpHost.getInput();
		uiData().SmtpPort = FCtlSmtpPort.getInput();
		uiData().SmtpSsl = FCtlSmtpSsl.getCheck();
	}

	private boolean ctrl_checkInput()
	{
		// The do/while(false) block runs once. Each failing check shows one alert and breaks out
		// with mRet still false, so only the first problem found is reported. The checks run in
		// this order: email, username, password, POP3 host and port, then SMTP host and port.
		boolean mRet = false;

		String mEmail;
		TResPath mAccountPath;

		do
		{
			// email
			mEmail = uiData().Email;
			if(TBizUtils.isEmptyString(mEmail))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_please_input_mail);
				break;
			}

			// Only the local copy is lowercased. uiData().Email keeps the case the user typed,
			// while the format parse and the duplicate lookup use the lowercase form.
			mEmail = mEmail.toLowerCase(Locale.getDefault());
			if(TMailAddress.parseOneSimpleEmailString(mEmail) == null)
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_mail_format_error);
				break;
			}

			// A non-null path means another account with this email already exists locally; the
			// account being modified is not that.
			mAccountPath = TBusiness.accountManager().localAccountPathByEmail(mEmail);
			if(mAccountPath != null && !TResPath.equalsPath(mAccountPath, uiData().OrginPath))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_already_logon);
				break;
			}

			// username
			if(TBizUtils.isEmptyString(uiData().UserName))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_please_input_username);
				break;
			}

			// password
			if(TBizUtils.isEmptyString(uiData().Password))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_please_input_password);
				break;
			}

			// pop3 host
			if(TBizUtils.isEmptyString(uiData().Pop3Host))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_please_input_receive_host);
				break;
			}
			// pop3 port
			if(TBizUtils.isEmptyString(uiData().Pop3Port))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_please_input_receive_port);
				break;
			}
			// An empty port is caught just above with its own message. A non-empty value that
			// portFromString maps to -1 gets the shared port error.
			if(uiData().portFromString(uiData().Pop3Port) == -1)
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_tcpip_port_error);
				break;
			}
			// smtp host
			if(TBizUtils.isEmptyString(uiData().SmtpHost))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_please_input_send_host);
				break;
			}
			// smtp port
			if(TBizUtils.isEmptyString(uiData().SmtpPort))
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_please_input_send_pot);
				break;
			}
			if(uiData().portFromString(uiData().SmtpPort) == -1)
			{
				TUiUtils.alertFailMessage(getActivity(), R.string.three_tcpip_port_error);
				break;
			}

			mRet = true;
		}
		while (false);

		return mRet;
	}

	private void ctrl_Complate()
	{
		// The model has to be refreshed from the controls first, because ctrl_checkInput reads
		// uiData() and not the controls.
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
				new TProgressBase()
				{
					// executing stores its result and error in these fields, and completion passes
					// both on to logonUi.
					private Object FRet;
					private TError FError;

					// This adapter is handed to logonExecuting so it can poll whether this
					// progress task has been cancelled.
					private final IAddAccountActivity.ICanceled FCanceled = new IAddAccountActivity.ICanceled()
					{
						@Override
						public boolean canceled()
						{
							return inner_canceled();
						}
					};

					// Inside the anonymous ICanceled, a bare canceled() would resolve to its own
					// method and recurse forever. This helper reaches the progress task's
					// canceled() instead.
					private boolean inner_canceled()
					{
						return canceled();
					}

					@Override
					public void executing(Handler aUiHandler)
					{
						// A fresh TError is made for each run. logonExecuting gets null as the
						// account here, whereas the simple form creates one.
						FError = new TError();
						FRet = uiData().logonExecuting(null, FCanceled, FError);
					}

					@Override
					public void completion()
					{
						// If the fragment has been detached by the time the logon ends, the result
						// is dropped because there is no activity to show it in.
						if(getActivity() == null)
						{
							return;
						}
						int mRet = uiData().logonUi(getActivity(), null, FRet, FError);
						// Any code other than 2 leaves this form open, so the user can change the
						// settings and try again.
						switch (mRet)
						{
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
