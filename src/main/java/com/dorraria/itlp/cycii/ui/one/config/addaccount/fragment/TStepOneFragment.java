/*
 * Runs the first step of adding a mail account. It validates the typed address, then asks the
 * server in the background whether an account exists for it, and uses the answer to fill the
 * shared uiData() record. When the server returns an account, its settings are copied in with Type
 * 2 and the flow jumps to step three. When the server reports no account, defaults derived from
 * the mail domain are set with Type 0 and the flow goes to step two. ctrl_nextStep must copy the
 * control into uiData first, because the check reads only uiData.
 */
package com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment;

import android.content.Context;
import android.os.Handler;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TResult;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TButtonOneCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TInputMailCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TTitleCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Locale;

public final class TStepOneFragment
		extends TStepBaseFragment {

	private TInputMailCoat FCtlMail;

	@Override
	protected void onCreateChildView() {
		Context mContext = getActivity();

		FCtlMail = new TInputMailCoat(mContext, "我的邮箱");
		addViewCoat(FCtlMail);

		addViewCoat(new TButtonOneCoat(mContext, "下一步", nextStepClickListener()));

		addViewCoat(new TTitleCoat(mContext, "邮箱需要启用 POP3 和 SMTP 服务"));
	}

	@Override
	protected void onUpdateChildView() {
		ui_updateAll();
	}

	@Override
	protected void nextStep() {
		ctrl_nextStep();
	}

	private void ui_updateAll() {
		// With no view there is nothing on screen to fill, so the mail control is left untouched.
		if (getView() == null) {
			return;
		}

		FCtlMail.setInput(uiData().Email);
	}

	private void ctrl_updateUiData() {
		uiData().Email = FCtlMail.getInput();
	}

	private boolean ctrl_checkInput() {
		String mEmail = uiData().Email;

		boolean mRet = false;

		do {
			if (TBizUtils.isEmptyString(mEmail)) {
				alertFailMessage("请输入邮箱地址");
				break;
			}

			mEmail = mEmail.toLowerCase(Locale.getDefault());

			if (TMailAddress.parseOneSimpleEmailString(mEmail) == null) {
				alertFailMessage("邮箱地址格式有误");
				break;
			}

			// 看看是否有同样的邮箱账户
			TResPath mPath = TBusiness.accountManager().localAccountPathByEmail(mEmail);
			if (mPath != null) {
				alertFailMessage("此邮箱已经被添加");
				break;
			}

			mRet = true;
		} while (false);

		return mRet;
	}

	private void ctrl_nextStep() {
		checkStep(1, 0);

		ctrl_updateUiData();

		if (ctrl_checkInput() == false) {
			return;
		}

		TUiUtils.progressHudInBackground(getActivity(), null, "请稍候...", true, null, new IProgress() {

			// Captured once when the progress object is built, so the background work reads a
			// fixed address even if uiData changes meanwhile.
			private String FEmail = uiData().Email;		// 保存一次

			private TResult.TAccountOfServerByEmailResult FRet;
			private TError FError;

			@Override
			public void executing(Handler aUiHandler) {
				FError = new TError();
				// Runs off the UI thread; FRet and FError are read later in completion().
				FRet = TBusiness.accountManager().accountOfServerByEmail(FEmail, FError);
			}

			@Override
			public void completion() {
				// The activity may be gone by the time the background work ends; touching the UI
				// then is skipped.
				if (getActivity() == null) {
					return;
				}

				// Only Ok and ServerAccountNoExist get past these two checks; a server error gets
				// a try-again message, and any other error stops the flow.
				if (FRet.Error == TResult.TServerError.ServerError) {
					alertFailMessage("访问服务器发生问题（%s），无法获取账户信息，请稍后再试！",
							TUiUtils.goodStringOfError(getActivity(), FError, 2));
					return;
				} else if (FRet.Error != TResult.TServerError.Ok &&
						FRet.Error != TResult.TServerError.ServerAccountNoExist) {
					alertFailMessage("发生错误（%s），无法继续！",
							TUiUtils.goodStringOfError(getActivity(), FError, 2));
					return;
				}

				// All three must hold to reuse the server account; an Ok result missing Account or
				// AccountId falls through to the default path below.
				if (FRet.Error == TResult.TServerError.Ok &&
						FRet.Account != null &&
						FRet.AccountId != null) {		// 服务器端有
					IAddAccountActivity.TUiData mData = uiData();
					mData.Type = 2;

					// Keeping the server id lets step three save under the same resource id
					// instead of creating a new one.
					mData.ResId = FRet.AccountId;

					mData.Caption = FRet.Account.Caption;
					mData.Email = FRet.Account.Email;
					mData.Password = FRet.Account.Password;

					mData.UserName = FRet.Account.UserName;

					mData.Pop3Host = FRet.Account.Pop3Host;
					// Ports are stored as strings because step two edits them as text.
					mData.Pop3Port = mData.portToString(FRet.Account.Pop3Port);
					mData.Pop3Ssl = FRet.Account.Pop3HasSsl;

					mData.SmtpHost = FRet.Account.SmtpHost;
					mData.SmtpPort = mData.portToString(FRet.Account.SmtpPort);
					mData.SmtpSsl = FRet.Account.SmtpHasSsl;

					activity().enterStepThree(currStep());
					return;
				}

				IAddAccountActivity.TUiData mData = uiData();
				mData.Type = 0;

				mData.ResId = null;

				String mEmail;
				String mHost;

				// The address is parsed again to get its domain; if parsing fails, the address is
				// kept as typed.
				TMailAddress.TMailParse mMailParse = TMailAddress.parseOneSimpleEmailString(FEmail);
				if (mMailParse == null) {
					mEmail = FEmail;
					mHost = null;
				} else {
					mEmail = mMailParse.Email;
					mHost = mMailParse.Domain;
				}

				mData.Caption = null;
				mData.Email = mEmail;
				mData.Password = null;

				// The user name defaults to the full address.
				mData.UserName = mEmail;

				// 按邮箱域名给出默认的服务器地址
				mData.Pop3Host = "pop." + mHost;
				mData.Pop3Port = mData.portToString(110);
				mData.Pop3Ssl = false;

				mData.SmtpHost = "smtp." + mHost;
				mData.SmtpPort = mData.portToString(25);
				mData.SmtpSsl = false;

				activity().enterStepTwo(currStep());
			}
		});
	}

}
