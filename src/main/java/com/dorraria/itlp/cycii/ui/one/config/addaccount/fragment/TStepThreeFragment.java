/*
 * Runs the final step of adding a mail account: it collects a caption and the password, then saves
 * the account built from uiData() on a background thread and closes the activity on success. The
 * layout depends on uiData().Type. Type 0 shows a single finish button. Types 1 and 2 show a pair
 * whose manual-settings button copies the typed fields into uiData and returns to step two. The
 * password field is cleared on every refresh, so the user must type it before finishing.
 */
package com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TButtonOneCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TButtonTwoCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TInputHostCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TInputPasswordCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TTitleCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public final class TStepThreeFragment
		extends TStepBaseFragment {

	private TInputHostCoat FCtlCaption;
	private TInputPasswordCoat FCtlPassword;

	private TButtonOneCoat FCtlNextButton;
	private TButtonTwoCoat FCtlTwoNextButton;

	private TTitleCoat FCtlDescribe;

	@Override
	protected void onCreateChildView() {
		Context mContext = getActivity();

		FCtlCaption = new TInputHostCoat(mContext, "标题", "用于本地标注和区分邮箱");
		FCtlPassword = new TInputPasswordCoat(mContext, "邮箱密码", "邮箱服务商的密码");

		FCtlNextButton = new TButtonOneCoat(mContext, "完成", nextStepClickListener());
		FCtlTwoNextButton = new TButtonTwoCoat(mContext, "手动设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctrl_ServerConfig();
			}
		}, "完成", nextStepClickListener());

		FCtlDescribe = new TTitleCoat(mContext, null);

		addViewCoat(FCtlCaption);
		addViewCoat(FCtlPassword);

		addViewCoat(FCtlNextButton);
		addViewCoat(FCtlTwoNextButton);

		addViewCoat(FCtlDescribe);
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
		if (getView() == null) {
			return;
		}

		FCtlCaption.setInput(uiData().Caption);
		// Any password already in uiData, such as one copied from the server for Type 2, is not
		// shown; ctrl_updateUiData later overwrites it with this field's contents.
		FCtlPassword.setInput(null);

		switch (uiData().Type) {
			case 0: {
				FCtlDescribe.setTitle(null);
				FCtlNextButton.setVisibility(View.VISIBLE);
				FCtlTwoNextButton.setVisibility(View.GONE);
			}
			break;

			case 1: {
				FCtlDescribe.setTitle("已经推测出收发信设置，如修改，请选择手动设置");
				FCtlNextButton.setVisibility(View.GONE);
				FCtlTwoNextButton.setVisibility(View.VISIBLE);
			}
			break;

			case 2: {
				FCtlDescribe.setTitle("邮箱已存在，如修改收发信设置，请选择手动设置");
				FCtlNextButton.setVisibility(View.GONE);
				FCtlTwoNextButton.setVisibility(View.VISIBLE);
			}
			break;

			default:
				// Only Types 0, 1 and 2 are handled; any other value fails loudly.
				throw new RuntimeException("内部错误");
		}
	}

	private void ctrl_updateUiData() {
		uiData().Caption = FCtlCaption.getInput();
		uiData().Password = FCtlPassword.getInput();
	}

	/**
	 * Returns 0 when input is usable, 1 when the password is empty; ctrl_nextStep maps the code to
	 * an alert.
	 */
	private int ctrl_checkInput() {
		int mRet = 0;	//  0, 输入无错误；

		do {
			// 下面检查是密码输入
			if (TBizUtils.isEmptyString(uiData().Password)) {
				mRet = 1;
				break;
			}
		} while (false);

		return mRet;
	}

	private void ctrl_ServerConfig() {
		checkStep(3, 1);

		// Saving the typed caption into uiData first lets it survive the trip to step two and
		// back.
		ctrl_updateUiData();

		activity().enterStepTwo(currStep());
	}

	private void ctrl_nextStep() {
		checkStep(3, 1, 2);

		ctrl_updateUiData();

		int mCheckCode = ctrl_checkInput();

		switch (mCheckCode) {
			case 1: {
				alertFailMessage("请输入密码");
			}
			break;

			default: {
				TUiUtils.progressHudInBackground(getActivity(), null, "请稍候...", true, null, new IProgress() {

					private int FResult;

					@Override
					public void executing(Handler aUiHandler) {
						FResult = 0;

						TResPath mPath;
						// A null ResId, as set by step one for Type 0, means a new account gets a
						// fresh UUID-based id under the account folder. Otherwise the known id is
						// reused, so the save targets that same path.
						if (uiData().ResId == null) {				// 这是新账户
							mPath = TBusiness.accountManager().getFolderPath().append(TResId.createResIdOfUuid(TResType.Account));
						} else {
							mPath = TBusiness.accountManager().getFolderPath().append(uiData().ResId);
						}

						// 保存到本地
						TAccount mAccount = uiData().createAccount();
						// The account is built from uiData at this moment, so every field copied
						// in by earlier steps ends up in the saved record.
						boolean mRet = TBusiness.accountManager().saveLocalAccount(mPath, mAccount);
						if (mRet) {
							// FResult stays 0 unless the save reports success; completion() reads
							// it on the UI thread.
							FResult = 1;
						}
					}

					@Override
					public void completion() {
						if (getActivity() == null) {
							return;
						}
						if (FResult == 0) {
							alertFailMessage("失败");
						} else {
							activity().finishActivity();
						}
					}
				});
			}
			break;
		}
	}

}
