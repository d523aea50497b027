/*
 * Shows and edits the POP3 and SMTP host, port and SSL settings plus the user name, all held in
 * uiData(). On continue, it writes the controls back into uiData, validates them in a fixed order,
 * and then leaves depending on where it was entered from. Coming from step one it moves forward to
 * step three; coming from step three it returns there through exitStep. The button title and the
 * description line are chosen from prevStep() and uiData().Type.
 */
package com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment;

import android.content.Context;

import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TButtonOneCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TInputBooleanCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TInputHostCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TInputIntegerCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TInputMailCoat;
import com.dorraria.itlp.cycii.ui.one.config.control.scrollliner.TTitleCoat;

public final class TStepTwoFragment
		extends TStepBaseFragment {

	private TTitleCoat FCtlDescribe;

	private TInputHostCoat FCtlPop3Host;
	private TInputIntegerCoat FCtlPop3Port;
	private TInputBooleanCoat FCtlPop3Ssl;

	private TInputHostCoat FCtlSmtpHost;
	private TInputIntegerCoat FCtlSmtpPort;
	private TInputBooleanCoat FCtlSmtpSsl;

	private TInputMailCoat FCtlUserName;

	private TButtonOneCoat FCtlNextButton;

	@Override
	protected void onCreateChildView() {
		Context mContext = getActivity();

		FCtlPop3Host = new TInputHostCoat(mContext, "收信服务器（POP3）", "多数是 'pop.' 加 '@' 之后部分");
		FCtlPop3Port = new TInputIntegerCoat(mContext, "端口", "多数是 110");
		FCtlPop3Ssl = new TInputBooleanCoat(mContext, "SSL 安全连接");

		FCtlSmtpHost = new TInputHostCoat(mContext, "发信服务器（SMTP）", "多数是 'smtp.' 加 '@' 之后部分");
		FCtlSmtpPort = new TInputIntegerCoat(mContext, "端口", "多数是 25");
		FCtlSmtpSsl = new TInputBooleanCoat(mContext, "SSL 安全连接");

		FCtlUserName = new TInputMailCoat(mContext, "用户名", "多数是'@'之前部分");
		FCtlNextButton = new TButtonOneCoat(mContext, "下一步", nextStepClickListener());

		FCtlDescribe = new TTitleCoat(mContext, null);

		addViewCoat(new TTitleCoat(mContext, "收信参数"));
		addViewCoat(FCtlPop3Host);
		addViewCoat(FCtlPop3Port);
		addViewCoat(FCtlPop3Ssl);

		addViewCoat(new TTitleCoat(mContext, "发信参数"));
		addViewCoat(FCtlSmtpHost);
		addViewCoat(FCtlSmtpPort);
		addViewCoat(FCtlSmtpSsl);

		addViewCoat(new TTitleCoat(mContext, null));
		addViewCoat(FCtlUserName);
		addViewCoat(FCtlNextButton);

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

		FCtlPop3Host.setInput(uiData().Pop3Host);
		FCtlPop3Port.setInput(uiData().Pop3Port);
		FCtlPop3Ssl.setCheck(uiData().Pop3Ssl);

		FCtlSmtpHost.setInput(uiData().SmtpHost);
		FCtlSmtpPort.setInput(uiData().SmtpPort);
		FCtlSmtpSsl.setCheck(uiData().SmtpSsl);

		FCtlUserName.setInput(uiData().UserName);

		// Entered from step one the button reads as next; entered from step three it reads as
		// back. Any other previous step throws.
		switch (prevStep()) {
			case 1: {
				FCtlNextButton.setTitle("下一步");
			}
			break;

			case 3:
				FCtlNextButton.setTitle("返回");
				break;

			default:
				throw new RuntimeException("内部错误");
		}

		switch (uiData().Type) {
			case 0: {
				FCtlDescribe.setTitle("无法推测设置，请根据邮箱服务商提供参数输入");
			}
			break;

			case 1: {
				FCtlDescribe.setTitle("已经推测出设置，如不正确，请根据邮箱服务商提供参数输入");
			}
			break;

			case 2: {
				FCtlDescribe.setTitle("设置已存在，如修改，请根据邮箱服务商提供参数输入");
			}
			break;

			default:
				throw new RuntimeException("内部错误");
		}
	}

	private void ctrl_updateUiData() {
		uiData().Pop3Host = FCtlPop3Host.getInput();
		uiData().Pop3Port = FCtlPop3Port.getInput();
		uiData().Pop3Ssl = FCtlPop3Ssl.getCheck();

		uiData().SmtpHost = FCtlSmtpHost.getInput();
		uiData().SmtpPort = FCtlSmtpPort.getInput();
		uiData().SmtpSsl = FCtlSmtpSsl.getCheck();

		uiData().UserName = FCtlUserName.getInput();
	}

	/**
	 * Returns the first failing check: 1 user name, 2 POP3 host, 3 POP3 port, 4 SMTP host, 5 SMTP
	 * port; 0 means everything passed.
	 */
	private int ctrl_checkInput() {
		int mRet = 0;	//  0, 输入无错误；

		do {
			// 下面检查是用户名输入
			if (TBizUtils.isEmptyString(uiData().UserName)) {
				mRet = 1;
				break;
			}

			// 下面是收信服务器部分
			if (TBizUtils.isEmptyString(uiData().Pop3Host)) {
				mRet = 2;
				break;
			}

			// A result of -1 marks the port text as unusable; the parsed value itself is not
			// stored here, since uiData keeps the string.
			int mPop3Port = uiData().portFromString(uiData().Pop3Port);
			if (mPop3Port == -1) {
				mRet = 3;
				break;
			}

			// 下面是发信服务器部分
			if (TBizUtils.isEmptyString(uiData().SmtpHost)) {
				mRet = 4;
				break;
			}

			int mSmtpPort = uiData().portFromString(uiData().SmtpPort);
			if (mSmtpPort == -1) {
				mRet = 5;
				break;
			}
		} while (false);

		return mRet;
	}

	private void ctrl_nextStep() {
		checkStep(2, 1, 3);

		// The controls are copied into uiData before checking, because ctrl_checkInput reads only
		// uiData.
		ctrl_updateUiData();

		int mCheckCode = ctrl_checkInput();

		switch (mCheckCode) {
			case 1: {
				alertFailMessage("请输入用户名");
			}
			break;

			case 2: {
				alertFailMessage("请输入收信服务器");
			}
			break;

			case 3: {
				alertFailMessage("收信服务器端口号是在 1 - 65535 之间的整数");
			}
			break;

			case 4: {
				alertFailMessage("请输入发信服务器");
			}
			break;

			case 5: {
				alertFailMessage("发信服务器端口号是在 1 - 65535 之间的整数");
			}
			break;

			default: {
				// Any previous step other than 1 or 3 does nothing here, so the screen stays as it
				// is.
				switch (prevStep()) {
					case 1: {
						activity().enterStepThree(currStep());
					}
					break;

					case 3: {
						activity().exitStep();
					}
					break;

					default:
						break;
				}
			}
			break;
		}
	}

}
