/*
 * Edits the POP3 and SMTP host, port and SSL flag and the user name kept in the shared uiData. The
 * step is reached either from step one or from step three's manual setup, and prevStep decides
 * both the button title and where "next" goes. ui_updateAll copies uiData into the controls, and
 * ctrl_updateUiData copies them back before validation. ctrl_checkInput reports only the first
 * invalid field.
 */
package com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment;

import android.content.Context;

import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TButtonOneCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TInputBooleanCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TInputHostCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TInputIntegerCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TInputMailCoat;
import com.dorraria.itlp.cycii.ui.two.config.control.scrollliner.TTitleCoat;

/**
 * @brief 邮箱服务器设置步骤。
 */
public final class TStepTwoFragment extends TStepBaseFragment {

	
	/**
	 * @see TStepBaseFragment#onCreateChildView()
	 */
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
		
		// The section titles are not kept in fields because ui_updateAll never changes them.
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
	 * @brief 输入 POP3 服务器。
	 */
	private TInputHostCoat FCtlPop3Host;
	/**
	 * @brief 输入 POP3 端口。
	 */
	private TInputIntegerCoat FCtlPop3Port;
	/**
	 * @brief 输入 POP3 SSL 连接标志。
	 */
	private TInputBooleanCoat FCtlPop3Ssl;
	/**
	 * @brief 输入 SMTP 服务器。
	 */
	private TInputHostCoat FCtlSmtpHost;
	/**
	 * @brief 输入 SMTP 端口。
	 */
	private TInputIntegerCoat FCtlSmtpPort;
	/**
	 * @brief 输入 SMTP SSL 连接标志。
	 */
	private TInputBooleanCoat FCtlSmtpSsl;
	/**
	 * @brief 输入用户名。
	 */
	private TInputMailCoat FCtlUserName;
	/**
	 * @brief 下一步。
	 */
	private TButtonOneCoat FCtlNextButton;
	/**
	 * @brief 说明文字。
	 */
	private TTitleCoat FCtlDescribe;
	
	/**
	 * @brief 更新所有控件。
	 * 
	 */
	private void ui_updateAll() {
		// Does nothing until the fragment has a view.
		if(getView() == null)
			return;

		FCtlPop3Host.setInput(uiData().Pop3Host);
		// uiData keeps the port in the form the integer control accepts; it is parsed only during
		// validation through portFromString.
		FCtlPop3Port.setInput(uiData().Pop3Port);
		FCtlPop3Ssl.setCheck(uiData().Pop3Ssl);
		FCtlSmtpHost.setInput(uiData().SmtpHost);
		FCtlSmtpPort.setInput(uiData().SmtpPort);
		FCtlSmtpSsl.setCheck(uiData().SmtpSsl);
		FCtlUserName.setInput(uiData().UserName);
		
		// When coming from step one the button reads "下一步"; when coming from step three it reads
		// "返回". Any other previous step throws.
		switch(prevStep()) {
			case 1:
				FCtlNextButton.setTitle("下一步");
				break;
			case 3:
				FCtlNextButton.setTitle("返回");
				break;
			default:
				throw new RuntimeException("内部错误");
		}
		
		// The description reflects uiData Type: 0 means no settings could be guessed, 1 means
		// guessed settings, 2 means settings already exist. Any other value throws.
		switch (uiData().Type) {
			case 0:
				FCtlDescribe.setTitle("无法推测设置，请根据邮箱服务商提供参数输入");
				break;
			case 1:
				FCtlDescribe.setTitle("已经推测出设置，如不正确，" + 
						"请根据邮箱服务商提供参数输入");
				break;
			case 2:
				FCtlDescribe.setTitle("设置已存在，如修改，" + 
						"请根据邮箱服务商提供参数输入");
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
		// Stores every field before validation so the values survive even when the check fails.
		uiData().Pop3Host = FCtlPop3Host.getInput();
		uiData().Pop3Port = FCtlPop3Port.getInput();
		uiData().Pop3Ssl = FCtlPop3Ssl.getCheck();
		uiData().SmtpHost = FCtlSmtpHost.getInput();
		uiData().SmtpPort = FCtlSmtpPort.getInput();
		uiData().SmtpSsl = FCtlSmtpSsl.getCheck();
		uiData().UserName = FCtlUserName.getInput();
	}

	/**
	 * @brief 检查输入。
	 * 
	 * @return 返回0：输入正确。1：用户名为空。
	 * 		2：收信服务器为空。3：收信端口错误。
	 * 		4：发信服务器为空。5：发信端口错误。
	 */
	private int ctrl_checkInput() {
		// The fields are checked in a fixed order, so a form that is completely blank yields 1
		// (user name). A port for which portFromString returns -1 counts as invalid.
		int mRet = 0;
		if(TBizUtils.isEmptyString(uiData().UserName))
			mRet = 1;
		else if(TBizUtils.isEmptyString(uiData().Pop3Host))
			mRet = 2;
		else if(uiData().portFromString(uiData().Pop3Port) == -1)
			mRet = 3;
		else if(TBizUtils.isEmptyString(uiData().SmtpHost))
			mRet = 4;
		else if(uiData().portFromString(uiData().SmtpPort) == -1)
			mRet = 5;
		return mRet;
	}
	
	/**
	 * @brief 执行下一步：步骤一与三。
	 * 
	 */
	private void ctrl_nextStep() {
		// The step is guarded as step 2 coming from step 1 or step 3, the same two cases handled
		// below.
		checkStep(2, 1, 3);
		ctrl_updateUiData();
		switch(ctrl_checkInput()) {
			default:
				// From step one it moves forward to step three and passes the current step. From
				// step three, exitStep leaves this step with the edited settings already in
				// uiData.
				switch(prevStep()) {
					case 1:
						activity().enterStepThree(currStep());
						break;
					case 3:
						activity().exitStep();
						break;
					default:
						break;
				}
				break;
			// Codes 1 to 5 each show the message for the first invalid field.
			case 1:
				alertFailMessage("请输入用户名");
				break;
			case 2:
				alertFailMessage("请输入收信服务器");
				break;
			case 3:
				alertFailMessage("收信服务器端口号是在 1 - 65535 之间的整数");
				break;
			case 4:
				alertFailMessage("请输入发信服务器");
				break;
			case 5:
				alertFailMessage("发信服务器端口号是在 1 - 65535 之间的整数");
				break;
		}
	}
	
} /*TStepTwoFragment*/
