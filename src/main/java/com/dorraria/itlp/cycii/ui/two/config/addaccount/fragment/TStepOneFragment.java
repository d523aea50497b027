/*
 * Runs the first step of the account flow. It asks for the email address, and in edit mode shows
 * it read-only and offers deletion through the activity's top-bar button. Next validates the
 * address, then looks it up on a server behind a progress display. A found account fills the
 * shared model and jumps to step three. An unknown account fills defaults derived from the domain
 * and goes to step two, and other errors stop on an alert.
 */
package com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TResult;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TButtonOneCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TInputMailCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TTitleCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Locale;

public final class TStepOneFragment extends TStepBaseFragment {

	@Override
	protected void onCreateChildView() {
		
		Context mContext = getActivity();
		
		// input box for email address. 
		FCtlMail = new TInputMailCoat(mContext, "我的邮箱");
		addViewCoat(FCtlMail);
		
		// next step button. 
		addViewCoat(new TButtonOneCoat(mContext, "下一步", nextStepClickListener()));

		// help info. 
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

	
	/////////// PRIVATE ////////////

	private TInputMailCoat FCtlMail;
	
	private void ui_updateAll() { 
		
		if( getView() == null ) {
			return;
		}
		
		FCtlMail.setInput(uiData().Email);
		
		// In edit mode the address cannot change, and the delete callback is handed to the
		// activity's button.
		if( uiData().Modify ) {
			FCtlMail.setReadonly();
			activity().activitySetStepOneButton(FDeleteOnClickListener);
		}
	}
	
	
	private TIosButton.IOnClickListener FDeleteOnClickListener = new TIosButton.IOnClickListener() {
		@Override
		public void onClick( TIosButton aSender ) {
			ctrl_deleteAccount();
		}
	};
	
	private void ctrl_deleteAccount() {
		
		// Deletion needs an existing account, so it does nothing in add mode or without a ResId;
		// the path is the account folder plus that id.
		if( !uiData().Modify || uiData().ResId == null ) {
			return;
		}

		final TResPath mPath = TBusiness.accountManager().getFolderPath().append(uiData().ResId);
		
		TUiUtils.alertQueryMessage(getActivity(), null, "是否删除这个账户？", 
									new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface aDialog, int aWhich ) {
				
				// On success the whole activity closes, since the account being edited no longer
				// exists.
				if( TBusiness.accountManager().deleteAccount(mPath) ) {
					TUiUtils.toastMessage(getActivity(), "删除成功");
					activity().finishActivity();
				}
				else {
					TUiUtils.toastMessage(getActivity(), "删除失败");
				}
			}
		});
	}
	
	
	private void ctrl_updateUiData() {
		
		// The input is copied into the model before validation, so the checks and the lookup both
		// read the model.
		uiData().Email = FCtlMail.getInput();
	}
	
	private boolean ctrl_checkInput() {
		
		String mEmail = uiData().Email;
		if( TBizUtils.isEmptyString(mEmail) ) {
			alertFailMessage("请输入邮箱地址");
			return false;
		}
		
		// Only the lowercased copy is parsed and used for the duplicate lookup; the model keeps
		// the address as typed.
		mEmail = mEmail.toLowerCase(Locale.getDefault());
		if( TMailAddress.parseOneSimpleEmailString(mEmail) == null ) {
			alertFailMessage("邮箱地址格式有误");
			return false;
		}
		
		// Another local account with this address refuses it; the account being modified is not
		// another one.
		TResPath mPath = TBusiness.accountManager().localAccountPathByEmail(mEmail);
		if( mPath != null && !TResId.equalsId(TResPath.lastOfPath(mPath), uiData().ResId) ) {
			alertFailMessage("此邮箱已经被添加");
			return false;
		}

		return true;
	}

	private void ctrl_nextStep() {
		
		// displayStepOne creates this fragment with current step 1 and previous step 0, the values
		// passed here.
		checkStep(1, 0);
		
		ctrl_updateUiData();
		
		if( !ctrl_checkInput() ) {
			return;
		}
		
		TUiUtils.progressHudInBackground(getActivity(), null, "请稍候...", 
											true, null, new IProgress() {
			// The address is captured when the task object is built, before executing runs, so the
			// lookup uses the value just validated.
			private String FEmail = uiData().Email;
			private TError FError;
			private TResult.TAccountOfServerByEmailResult FRet;
			
			public void executing( Handler aUiHandler ) {
				FError = new TError();
				FRet = TBusiness.accountManager().accountOfServerByEmail(FEmail, FError);
			}
			
			public void completion() {
				// A result that arrives after the fragment has been detached is dropped, because
				// alerts and uiData() need an attached activity.
				if( getActivity() == null ) {
					return;
				}
				
				// ServerError gets its own retry message, and any other result except Ok or
				// ServerAccountNoExist is fatal. ServerAccountNoExist, and an Ok lacking the
				// account or its id, fall through to the defaults below.
				if( FRet.Error == TResult.TServerError.ServerError ) {
					
					alertFailMessage("访问服务器发生问题（%s），无法获取账户信息，请稍后再试！", 
										TUiUtils.goodStringOfError(getActivity(), FError, 2));
					
					return;
				}
				else if( FRet.Error != TResult.TServerError.Ok && FRet.Error != TResult.TServerError.ServerAccountNoExist ) {
					
					alertFailMessage("发生错误（%s），无法继续！", 
										TUiUtils.goodStringOfError(getActivity(), FError, 2));

					return;
				}
				
				if( FRet.Error == TResult.TServerError.Ok && FRet.Account != null && FRet.AccountId != null ) {

					// configuration account data with server returns. 
					IAddAccountActivity.TUiData mData = uiData();
					
					// The server's account replaces the model, with its numeric ports stored back
					// as strings; currStep() is 1 here, so step three records 1 as its previous
					// step.
					mData.Type = 2;
					mData.ResId = FRet.AccountId;
					
					mData.Caption = FRet.Account.Caption;
					mData.Email = FRet.Account.Email;
					mData.Password = FRet.Account.Password;
					mData.UserName = FRet.Account.UserName;
					
					mData.Pop3Host = FRet.Account.Pop3Host;
					mData.Pop3Port = mData.portToString(FRet.Account.Pop3Port);
					mData.Pop3Ssl = FRet.Account.Pop3HasSsl;

					mData.SmtpHost = FRet.Account.SmtpHost;
					mData.SmtpPort = mData.portToString(FRet.Account.SmtpPort);
					mData.SmtpSsl = FRet.Account.SmtpHasSsl;

					// goto configuration step three. 
					activity().enterStepThree(currStep());
					
					return;
				}
				
				// configuration account data with default. 
				IAddAccountActivity.TUiData mData = uiData();
				
				// Defaults: Type 0, no ResId, user name equal to the address, and unencrypted POP3
				// on 110 and SMTP on 25.
				mData.Type = 0;
				mData.ResId = null;

				TMailAddress.TMailParse mMailParse = TMailAddress.parseOneSimpleEmailString(FEmail);

				String mEmail;
				String mDomain;
				if( mMailParse == null ) {
					mEmail = FEmail;
					mDomain = null;
				}
				else {
					mEmail = mMailParse.Email;
					mDomain = mMailParse.Domain;
				}

				mData.Caption = null;
				mData.Email = mEmail;
				mData.Password = null;
				mData.UserName = mEmail;

				// Hosts prefix the parsed domain: a Domain of example.com gives pop.example.com
				// and smtp.example.com.
				mData.Pop3Host = "pop." + mDomain;
				mData.Pop3Port = mData.portToString(110);
				mData.Pop3Ssl = false;

				mData.SmtpHost = "smtp." + mDomain;
				mData.SmtpPort = mData.portToString(25);
				mData.SmtpSsl = false;

				// goto configuration step two. 
				activity().enterStepTwo(currStep());
			}
		});
	}
	
}
