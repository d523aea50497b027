/*
 * Runs the final step of adding a mail account: the user enters a caption and a password, then
 * confirms. On confirm, a background task either verifies the password against an existing server
 * account (uiData Type 2) or registers a new server account (other types), and then saves the
 * account locally. ui_updateAll fills the controls from the shared uiData. ctrl_updateUiData
 * writes the inputs back before any check or step change, so the other steps and the task see the
 * latest values. The "手动设置" button stores the inputs and hands control to step two.
 */
package com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.account.TResult.TServerError;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TButtonOneCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TButtonTwoCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TInputPasswordCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TInputTextCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TTitleCoat;
import com.dorraria.itlp.cycii.ui.utils.TProgressBase;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

/**
 * @brief 完成步骤。
 */
public final class TStepThreeFragment extends TStepBaseFragment {

	/**
	 * @see TStepBaseFragment#onCreateChildView()
	 */
	@Override
	protected void onCreateChildView() {
		// The controls are created once here with fixed captions; their contents and visibility
		// are set later by ui_updateAll.
		Context mContext = getActivity();
		FCtlCaption = new TInputTextCoat(mContext, "标题", "用于本地标注和区分邮箱");
		FCtlPassword = new TInputPasswordCoat(mContext, "邮箱密码", "邮箱服务商的密码");
		FCtlNextButton = new TButtonOneCoat(mContext, "完成", nextStepClickListener());
		// Both button rows use nextStepClickListener for "完成", so either one reaches nextStep;
		// ui_updateAll shows only one row at a time.
		FCtlTwoNextButton = new TButtonTwoCoat(mContext, "手动设置", 
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only this two-button row offers manual server setup.
						ctrl_ServerConfig();
					}
				}, "完成", nextStepClickListener());
		// Created with a null title; the text depends on Type and is set in ui_updateAll.
		FCtlDescribe = new TTitleCoat(mContext, null);
		addViewCoat(FCtlCaption);
		addViewCoat(FCtlPassword);
		addViewCoat(FCtlNextButton);
		addViewCoat(FCtlTwoNextButton);
		addViewCoat(FCtlDescribe);
	}

	/**
	 * @see TStepBaseFragment#onUpdateChildView()
	 */
	@Override
	protected void onUpdateChildView() {
		ui_updateAll();
	}

	/**
	 * @see TStepBaseFragment#nextStep()
	 */
	@Override
	protected void nextStep() {
		ctrl_nextStep();
	}

	/**
	 * @brief 输入标题控件。
	 */
	private TInputTextCoat FCtlCaption;
	/**
	 * @brief 输入密码控件。
	 */
	private TInputPasswordCoat FCtlPassword;
	/**
	 * @brief “完成”按钮。
	 */
	private TButtonOneCoat FCtlNextButton;
	/**
	 * @brief “手动设置”、“完成”按钮。
	 */
	private TButtonTwoCoat FCtlTwoNextButton;
	/**
	 * @brief 说明文字。
	 */
	private TTitleCoat FCtlDescribe;
	
	/**
	 * @brief 更新所有控件。
	 * 
	 */
	private void ui_updateAll() {
		// Returns until the fragment has a view, so the controls are filled only after they exist.
		if(getView() == null)
			return;
				
		FCtlCaption.setInput(uiData().Caption);
		// The password is cleared on every update, so it must be typed again, for example after
		// coming back from step two.
		FCtlPassword.setInput(null);
		// Type 0 shows the single "完成" button and no description. Types 1 and 2 show the
		// two-button row with a hint. Any other value throws.
		switch (uiData().Type) {
			case 0:
				FCtlDescribe.setTitle(null);
				FCtlNextButton.setVisibility(View.VISIBLE);
				FCtlTwoNextButton.setVisibility(View.GONE);
				break;
			case 1:
				FCtlDescribe.setTitle("已经推测出收发信设置，" + 
						"如修改，请选择手动设置");
				FCtlNextButton.setVisibility(View.GONE);
				FCtlTwoNextButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				FCtlDescribe.setTitle("邮箱已存在，如修改收发信设置，" + 
						"请选择手动设置");
				FCtlNextButton.setVisibility(View.GONE);
				FCtlTwoNextButton.setVisibility(View.VISIBLE);
				break;
			default:
				throw new RuntimeException("内部错误");
		}
	}
	
	/**
	 * @brief 更新界面数据。
	 * 
	 */
	private void ctrl_updateUiData() {
		// Runs before checking or leaving the step so that uiData holds what was typed; step two
		// and the background task read from it.
		uiData().Caption = FCtlCaption.getInput();
		uiData().Password = FCtlPassword.getInput();
	}
	
	/**
	 * @brief 检查输入。
	 * 
	 * @return 返回0：输入正确。返回1：密码为空。
	 */
	private int ctrl_checkInput() {
		// Returns 1 for a password that TBizUtils.isEmptyString treats as empty.
		if(TBizUtils.isEmptyString(uiData().Password))
			return 1;
		return 0;
	}
	
	/**
	 * @brief 手动服务器配置，启动到步骤二。
	 * 
	 */
	private void ctrl_ServerConfig() {
		// The inputs are stored before entering step two so that the caption survives when this
		// step is shown again.
		checkStep(3, 1);
		ctrl_updateUiData();
		activity().enterStepTwo(currStep());
	}
	
	/**
	 * @brief 执行下一步。
	 * 
	 */
	private void ctrl_nextStep() {
		checkStep(3, 1, 2);
		ctrl_updateUiData();
		// Case 0 (valid input) reaches the default branch and starts the server work; code 1 only
		// shows an alert.
		switch(ctrl_checkInput()) {
			default:
				// Copied into final locals so the anonymous background task can use them without
				// reading uiData again.
				final int mUiDataType = uiData().Type;
				final TResId mAccountResId = uiData().ResId;
				final TAccount mAccount = uiData().createAccount();
				TUiUtils.progressHudInBackground(getActivity(),
						null, "请稍候...", true, null, 
						new TProgressBase() {

							// 执行结果。
							int FRet;
							// 邮箱验证结果。
							private TServerError FVerifyResult;
							// 返回状态。
							private TError FError = new TError();
							// 添加邮箱结果。
							private Object FAddResult;
							
							@Override
							public void executing(Handler aUiHandler) {
								// FRet codes: 0 success, 1 password verification failed, 2
								// registration failed, 3 local save failed, 4 canceled.
								FRet = 0;
								TResId mAccountId = null;
								// For an existing mailbox, the existing ResId becomes the account
								// id once verification returns Ok. Otherwise addServerAccount
								// returns either a TServerError or the new TResId.
								if(mUiDataType == 2) {
									FVerifyResult = TBusiness.accountManager().verifyServerPassword(
											mAccountResId, mAccount, FError);
									if(FVerifyResult != TServerError.Ok)
										FRet = 1;
									else
										mAccountId = mAccountResId;
								}else {
									FAddResult = TBusiness.accountManager().addServerAccount(mAccount, FError);
									if(FAddResult instanceof TServerError)
										FRet = 2;
									else
										mAccountId = (TResId) FAddResult;
								}
								// Cancellation is checked after the server call and overrides any
								// earlier code. For example, a failed verification followed by
								// cancel gives FRet 4 and no alert.
								if(canceled())
									FRet = 4;
								else if(FRet == 0) {
									// The local account is saved under the account folder path
									// extended by the account id.
									TResPath mPath = TBusiness.accountManager().getFolderPath().append(mAccountId);
									boolean mRet = TBusiness.accountManager().saveLocalAccount(
											mPath, mAccount);
									if(!mRet)
										FRet = 3;
								}
							}

							@Override
							public void completion() {
								// If the fragment is no longer attached to an activity, the
								// results are dropped without any message.
								if(getActivity() == null) {
									return;
								}
								// In debug mode, the error detail from FError is appended in
								// brackets. FRet 4 shows nothing, 0 closes the activity, and 3
								// shows a generic failure.
								if(FRet == 1) {
									String mMoreErr = "";
									if(TBusiness.configManager().getDebugMode())
										mMoreErr = "（" + TUiUtils.goodStringOfError(getActivity(),
												FError, 2) + "）";
									if(FVerifyResult == TServerError.ServerError)
										TUiUtils.alertFailMessage(getActivity(), 
												"访问服务器发生问题，无法验证密码，请稍后再试！" + mMoreErr);
									else if(FVerifyResult == TServerError.ServerAccountPasswrodWrong)
										TUiUtils.alertFailMessage(getActivity(), 
												"邮箱无法通过验证，可能是密码不正确或设置不正确！" + mMoreErr);
									else if(FVerifyResult != TServerError.Ok)
										TUiUtils.alertFailMessage(getActivity(), 
												"发生错误，无法验证密码！" + mMoreErr);
								}else if(FRet == 2) {
									String mMoreErr = "";
									if(TBusiness.configManager().getDebugMode())
										mMoreErr = "（" + TUiUtils.goodStringOfError(getActivity(),
												FError, 2) + "）";
									// FRet is 2 only when FAddResult is a TServerError, so this
									// cast matches what executing stored.
									TServerError mAddResult = (TServerError)FAddResult;
									if(mAddResult == TServerError.ServerError)
										TUiUtils.alertFailMessage(getActivity(), 
												"访问服务器发生问题，无法注册账户，请稍后再试！" + mMoreErr);
									else if(mAddResult == TServerError.ServerAccountExist)
										TUiUtils.alertFailMessage(getActivity(), "服务器已经存在此邮箱！");
									else if(mAddResult == TServerError.ServerAccountPasswrodWrong)
										TUiUtils.alertFailMessage(getActivity(),
												"邮箱无法通过验证，可能是密码不正确或设置不正确！" + mMoreErr);
									else if(mAddResult != TServerError.Ok)
										TUiUtils.alertFailMessage(getActivity(), 
												"发生错误，无法注册账户！" + mMoreErr);
								}else if(FRet == 4)
									;
								else if(FRet == 0)
									activity().finishActivity();
								else
									TUiUtils.alertFailMessage(getActivity(), "添加账户失败！");
							}
						}
				);
				break;
			case 1:
				// Input code 1: empty password.
				alertFailMessage("请输入密码");
				break;
		}
	}

} /*TStepThreeFragment*/
