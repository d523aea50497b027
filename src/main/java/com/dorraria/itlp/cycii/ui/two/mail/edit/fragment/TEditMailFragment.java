/*
 * Mail composer screen that builds recipient, subject, target-language and body editors, fills
 * them from uiData(), and saves or sends the result. On first display, backgroundLoad prepares a
 * new, edited, replied or relayed mail according to uiData().Action and hands it to
 * uiData().initTwoA. ui_updateAll pushes uiData() into the controls, and ctrl_updateUiData copies
 * the controls back before any check, save, send, picker result or state save. Request codes 1, 2
 * and 3 tie the contact picker to To, Cc and Bcc. FNoQueryAtQuit turns off the unsaved-mail prompt
 * once the mail is saved, sent or discarded.
 */
package com.dorraria.itlp.cycii.ui.two.mail.edit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.mail.TMailAddresses;
import com.dorraria.itlp.cycii.business.mail.TMailContent;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.IOnBackPressedListener;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyFragment;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactAddListActivity;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TEditAddressCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TEditContentCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TEditLanguageCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TEditSubjectCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.List;

/**
 * 编辑邮件Fragment
 */
public final class TEditMailFragment extends
		TModifyFragment<IEditMailActivity, IEditMailActivity.TUiData>
		implements IOnBackPressedListener
{
	/** 收件人编辑框 */
	private TEditAddressCoat FCtlTo;
	/** 抄送编辑框 */
	private TEditAddressCoat FCtlCc;
	/** 密送编辑框 */
	private TEditAddressCoat FCtlBcc;
	/** 主题编辑框 */
	private TEditSubjectCoat FCtlSubject;
	/**
	 * Target-language selector; its value travels through uiData().EditWantLanguage.
	 */
	private TEditLanguageCoat FCtlWantLanguage;
	/** 正文编辑框 */
	private TEditContentCoat FCtlBodyContent;

	/**
	 * While false, onBackPressed shows the save prompt. It is set to true only by choosing not to
	 * save or by a successful save or send, so the next finishActivity is not questioned again.
	 */
	private boolean FNoQueryAtQuit;

	/**
	 * The focus listeners post ui_updateCcBcc here instead of calling it directly, which defers it
	 * until the current focus event has been handled.
	 */
	final Handler FHandler = new Handler(); // Handler for deferred Cc/Bcc updates

	/**
	 * 发送按钮点击委托事件
	 */
	private TIosButton.IOnClickListener FSendOnClickListener;

	@Override
	protected void onInitField()
	{
		// Given to the activity's send button on every ui_updateAll.
		FSendOnClickListener = new TIosButton.IOnClickListener()
		{
			@Override
			public void onClick(TIosButton aSender)
			{
				ctrl_send();
			}
		};

		super.onInitField();
	}

	@Override
	protected void onCreateChildView()
	{
		final Context mContext = getActivity();

		// Stretches the child layout to the scroll view's height even when the fields are short.
		scrollView().setFillViewport(true);

		View.OnClickListener mAddAddressOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View aV)
			{
				// The tag is the Integer set further down (1 To, 2 Cc, 3 Bcc) and is reused as the
				// request code, so onActivityResult knows which field receives the picked
				// contacts.
				Object mTag = aV.getTag();
				if (mTag != null || mTag instanceof Integer)
				{
					int mTagInt = (Integer) mTag;
					if (mTagInt >= 1 && mTagInt <= 3)
					{
						// The contact picker is limited to the account at uiData().AccountPath.
						Intent mIntent = TContactAddListActivity.newIntent(getActivity(),
								TContactAddListActivity.class, uiData().AccountPath);
						startActivityForResult(mIntent, mTagInt);
					}
				}
			}
		};

		FCtlTo = new TEditAddressCoat(mContext, linearLayout(), "收件人：",
				mAddAddressOnClickListener);
		FCtlCc = new TEditAddressCoat(mContext, linearLayout(), "抄送/暗送：",
				mAddAddressOnClickListener);
		FCtlBcc = new TEditAddressCoat(mContext, linearLayout(), "暗送：",
				mAddAddressOnClickListener);
		FCtlSubject = new TEditSubjectCoat(mContext, linearLayout(), "主题：");

		FCtlWantLanguage = new TEditLanguageCoat(
				getActivity(),
				mContext, linearLayout(), "翻译成：");
		FCtlBodyContent = new TEditContentCoat(mContext, linearLayout());

		// The tag doubles as the request code for the contact picker
		FCtlTo.setTag(1);
		FCtlCc.setTag(2);
		FCtlBcc.setTag(3);

		// Bcc starts hidden, and Cc carries the combined Cc/Bcc title until ui_updateCcBcc decides
		// to show both.
		FCtlBcc.setVisibility(false);
		// Gaining or losing focus on either Cc or Bcc re-evaluates whether the two fields are
		// collapsed into one.
		FCtlCc.setInputOnFocusChange(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View aV, boolean aHasFocus)
			{
				FHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						ui_updateCcBcc();
					}
				});
			}
		});
		FCtlBcc.setInputOnFocusChange(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View aV, boolean aHasFocus)
			{
				FHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						ui_updateCcBcc();
					}
				});
			}
		});

		addViewCoat(FCtlTo);
		addViewCoat(FCtlCc);
		addViewCoat(FCtlBcc);
		addViewCoat(FCtlSubject);
		addViewCoat(FCtlWantLanguage);
		addViewCoat(FCtlBodyContent);
	}

	@Override
	protected void onUpdateChildView()
	{
		ui_updateAll();
		// SnapshootOk false means uiData() has not been filled yet, so the mail is loaded.
		// Otherwise the existing uiData() is shown as it is.
		if (!uiData().SnapshootOk)
		{
			backgroundLoad();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode >= 1
				&& requestCode <= 3)
		{
			// Copies what the user has typed into uiData() first, because ui_updateAll below
			// repaints every control from uiData() and would otherwise discard those edits.
			ctrl_updateUiData();

			TEditAddressCoat mAddressCoat = null;
			TMailAddresses mAddresses = null;

			switch (requestCode)
			{
				case 1:
					mAddressCoat = FCtlTo;
					mAddresses = uiData().EditTo;
					break;
				case 2:
					mAddressCoat = FCtlCc;
					mAddresses = uiData().EditCc;
					break;
				case 3:
					mAddressCoat = FCtlBcc;
					mAddresses = uiData().EditBcc;
					break;
			}

			if (mAddressCoat != null)
			{
				// The picker returns its selection as a serializable List<TContact> under
				// "ContactList".
				@SuppressWarnings("unchecked")
				List<TContact> mContactList = (List<TContact>)data.getExtras().getSerializable("ContactList");
				if (mContactList != null)
				{
					TMailAddress.TMailParse mParse;
					for (TContact mContact : mContactList)
					{
						// Each contact email is parsed. Entries that do not parse are skipped, and
						// only the address is added, with a null name.
						mParse = TMailAddress.parseOneSimpleEmailString(mContact.getEmail());
						if (mParse != null)
							mAddresses.addMail(mParse.Email, null);
					}
				}
				// Picking a contact that is already listed leaves a single entry.
				mAddresses.removeDuplicates();
				ui_updateAll();
			}
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// Returning false lets the activity handle back normally. Returning true consumes the
		// press while the dialog decides.
		if (FNoQueryAtQuit)
			return false;

		(new AlertDialog.Builder(getActivity())
				.setMessage("邮件未发送，是否保存到草稿箱")
				.setNegativeButton("取消", null))
				.setNeutralButton("不保存", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int aWhich)
					{
						FNoQueryAtQuit = true;
						activity().finishActivity();
					}
				})
				.setPositiveButton("保存", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int aWhich)
					{
						ctrl_save();
					}
				}).create().show();
		return true;
	}

	protected void backgroundLoad()
	{
		// The action and both paths are captured into finals for use by the anonymous IProgress.
		final int mAction = uiData().Action;
		final TResPath mAccountPath = uiData().AccountPath;
		final TResPath mOriginPath = uiData().OriginPath;

		TUiUtils.progressHudInBackground(getActivity(), null, "请稍后", false, null, new IProgress()
		{
			private TAccount FAccount;
			private TMail FMail;
			private TMailContent FMailContent;
			private String FOriginHtmlBody;
			private String FHtmlBody;

			// FHasError starts true, and each exec branch clears it only after all its steps
			// succeed. Any early return, or a missing account, therefore makes completion report
			// FError and close the screen.
			private TError FError = new TError();
			private boolean FHasError = true;

			// New mail: an empty HTML body skeleton, no origin, and WantLanguage -1.
			private void execNew()
			{
				FMail = TBusiness.mailManager().createMail();
				FMailContent = TBusiness.mailManager().createMailContent();
				FOriginHtmlBody = "";
				FHtmlBody = "\r\n<HTML>\r\n  <HEAD>\r\n    <META http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />\r\n  </HEAD>\r\n  <BODY>\r\n  </BODY>\r\n</HTML>";
				FMail.OriginType = TMail.TMailOriginType.NewCreate;
				FMail.OriginId = null;
				FMail.SeenFlag = true;
				FMail.Language = 1;
				FMail.WantLanguage = -1;

				FHasError = false;
			}

			// Edit: reloads the stored mail itself, prefetching it if it is not cached locally.
			// The content must report InServer, and its body HTML is fetched. No quoted original
			// is kept.
			private void execEdit()
			{
				FMail = TBusiness.mailManager().getLocalMail(mOriginPath);
				if (FMail == null)
				{
					TBusiness.mailManager().prefetchLocalMail(mOriginPath, FError);
					FMail = TBusiness.mailManager().getLocalMail(mOriginPath);
					if (FMail == null)
						return;
				}

				FMailContent = TBusiness.mailManager().getServerMailContent(mOriginPath, FError);
				if (FMailContent == null || !FMailContent.InServer)
					return;

				FHtmlBody = TBusiness.mailManager().getServerMailBodyHtmlString(mOriginPath, FMailContent.BodyUrl, FError);
				if (FHtmlBody == null)
					return;

				FOriginHtmlBody = "";
				FHasError = false;
			}

			// Reply: builds a new mail addressed to the original's ReplyTo. It prefixes the
			// subject with "Re: " and quotes the original's Summary, not its full body, below a
			// separator line.
			private void execReply()
			{
				TMail mOriginMail = TBusiness.mailManager().getLocalMail(mOriginPath);
				if (mOriginMail == null)
				{
					TBusiness.mailManager().prefetchLocalMail(mOriginPath, FError);
					mOriginMail = TBusiness.mailManager().getLocalMail(mOriginPath);
					if (mOriginMail == null)
						return;
				}

				TMailContent mOriginMailContent = TBusiness.mailManager().getServerMailContent(mOriginPath, FError);
				if (mOriginMailContent == null)
					return;

				FMail = TBusiness.mailManager().createMail();
				FMailContent = TBusiness.mailManager().createMailContent();
				FMailContent.To.clearAndAddMailAddress(mOriginMailContent.ReplyTo);
				FMailContent.Subject = "Re: " + TBizUtils.stringOfNotNull(mOriginMailContent.Subject);
				FMail.OriginType = TMail.TMailOriginType.Reply;
				// The origin is identified by the Id of the last element of the origin path.
				FMail.OriginId = mOriginPath.last().Id;
				FMail.SeenFlag = true;
				FMail.Language = 1;

				// Only these foreign languages are kept as the translation target
				int mForeignLanguage = mOriginMail.CurrForeignLanguage;
				if (mForeignLanguage == 2
						|| mForeignLanguage == 3
						|| mForeignLanguage == 6
						|| mForeignLanguage == 4
						|| mForeignLanguage == 11
						|| mForeignLanguage == 13)
					FMail.WantLanguage = mForeignLanguage;
				else
					FMail.WantLanguage = -1;

				FOriginHtmlBody = mOriginMail.Summary;
				FHtmlBody = "\r\n<HTML>\r\n  <HEAD>\r\n    <META http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />\r\n  </HEAD>\r\n  <BODY><br><br>----------------------<br>"
						+ FOriginHtmlBody + "\r\n  </BODY>\r\n</HTML>";

				FHasError = false;
			}

			// Relay: fetches the original's full body HTML and quotes it under a separator. The
			// subject gets "Fw: ", and no recipients are preset.
			private void execRelay()
			{
				TMail mOriginMail = TBusiness.mailManager().getLocalMail(mOriginPath);
				if (mOriginMail == null)
				{
					TBusiness.mailManager().prefetchLocalMail(mOriginPath, FError);
					mOriginMail = TBusiness.mailManager().getLocalMail(mOriginPath);
					if (mOriginMail == null)
						return;
				}

				TMailContent mOriginMailContent = TBusiness.mailManager().getServerMailContent(mOriginPath, FError);
				if (mOriginMailContent == null)
					return;

				String mHtmlBody = TBusiness.mailManager().getServerMailBodyHtmlString(
						mOriginPath, mOriginMailContent.BodyUrl, FError);
				if (mHtmlBody == null)
					return;

				FMail = TBusiness.mailManager().createMail();
				FMailContent = TBusiness.mailManager().createMailContent();
				FMailContent.Subject = "Fw: " + TBizUtils.stringOfNotNull(mOriginMailContent.Subject);
				FMail.OriginType = TMail.TMailOriginType.Relay;
				FMail.OriginId = mOriginPath.last().Id;
				FMail.SeenFlag = true;
				FMail.Language = 1;

				int mForeignLangugae = mOriginMail.CurrForeignLanguage;
				if (mForeignLangugae == 2
						|| mForeignLangugae == 3
						|| mForeignLangugae == 6
						|| mForeignLangugae == 4
						|| mForeignLangugae == 11
						|| mForeignLangugae == 13)
					FMail.WantLanguage = mForeignLangugae;
				else
					FMail.WantLanguage = -1;

				FOriginHtmlBody = mHtmlBody;
				FHtmlBody = "\r\n<HTML>\r\n  <HEAD>\r\n    <META http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />\r\n  </HEAD>\r\n  <BODY><br><br>----------------------<br>"
						+ FOriginHtmlBody + "<br>\r\n  </BODY>\r\n</HTML>";
				FHasError = false;
			}

			@Override
			public void executing(Handler aUiHandler)
			{
				TError.makeOk(FError);
				// Without a local account for mAccountPath no branch runs, so FHasError remains
				// true.
				FAccount = TBusiness.accountManager().getLocalAccount(mAccountPath);
				if (FAccount != null)
				{
					switch (mAction)
					{
						case 1:
							execEdit();
							break;
						case 2:
							execReply();
							break;
						case 3:
							execRelay();
							break;
						default:
							execNew();
							break;
					}

					// The account address becomes the sender on both the mail and its content, but
					// only when loading succeeded, since FMail may be null otherwise.
					if (!FHasError)
					{
						FMail.From.addMail(FAccount.Email, null);
						FMailContent.From.addMail(FAccount.Email, null);
					}
				}
			}

			@Override
			public void completion()
			{
				// On failure the screen closes after the toast. On success uiData() takes the
				// loaded mail and the controls are refreshed.
				if (FHasError)
				{
					toastMessage("发生错误！（%s）", TUiUtils.goodStringOfError(getActivity(), FError, 2));
					activity().finishActivity();
				}
				else
				{
					uiData().initTwoA(FMail, FMailContent, FOriginHtmlBody, FHtmlBody);
					ui_updateAll();
				}
			}
		});
	}

	@Override
	protected void saveModelState(Bundle aOutState)
	{
		// Only copies the control contents into uiData(); nothing is written to aOutState here.
		ctrl_updateUiData();
	}

	private void ui_updateAll()
	{
		// Action 1 (edit) has no case of its own and gets the generic title.
		switch (uiData().Action)
		{
			case 0:
				activity().setActivityTitle("新邮件");
				break;
			case 2:
				activity().setActivityTitle("回复邮件");
				break;
			case 3:
				activity().setActivityTitle("转发邮件");
				break;
			default:
				activity().setActivityTitle("写邮件");
				break;
		}
		FCtlTo.setAddresses(uiData().EditTo);
		FCtlCc.setAddresses(uiData().EditCc);
		FCtlBcc.setAddresses(uiData().EditBcc);
		FCtlSubject.setInput(uiData().EditSubject);
		FCtlWantLanguage.setLanuage(uiData().EditWantLanguage);

		// The body is edited as plain text derived from uiData(), not as the HTML prepared by
		// backgroundLoad.
		FCtlBodyContent.setInput(uiData().plainContent());

		ui_updateCcBcc();

		activity().setActivitySendButton(FSendOnClickListener);
	}

	private void ui_updateCcBcc()
	{
		// Cc and Bcc collapse into one field only while neither has focus and both are empty.
		// Typing in Cc or focusing it reveals Bcc.
		if (!FCtlCc.hasFocus()
				&& !FCtlBcc.hasFocus()
				&& FCtlCc.isEmpty()
				&& FCtlBcc.isEmpty())
		{
			FCtlBcc.setVisibility(false);
			FCtlCc.setTitle("抄送/暗送：");
		}
		else
		{
			FCtlBcc.setVisibility(true);
			FCtlCc.setTitle("抄送：");
		}
	}

	private void ctrl_updateUiData()
	{
		// Snapshot of every control into uiData(); ctrl_checkInput, ctrl_save and ctrl_send read
		// uiData(), so this must run before them.
		uiData().EditTo = FCtlTo.getInput();
		uiData().EditCc = FCtlCc.getInput();
		uiData().EditBcc = FCtlBcc.getInput();
		uiData().EditSubject = FCtlSubject.getInput();
		uiData().EditWantLanguage = FCtlWantLanguage.getLanuage();
		uiData().setPlainContent(FCtlBodyContent.getInput());
	}

	/**
	 * @return -1 on invalid input, 1 if the subject is empty, otherwise 0
	 */
	private int ctrl_checkInput(boolean aCheckAddress)
	{
		// Address formats are checked in the order To, Cc, Bcc. The first bad field shows a toast
		// and returns -1, and then at least one recipient in any field is required.
		if (aCheckAddress)
		{
			if (!FCtlTo.checkAddresses())
			{
				toastMessage("收件人地址格式有误");
				return -1;
			}
			if (!FCtlCc.checkAddresses())
			{
				toastMessage("抄送人地址格式有误");
				return -1;
			}
			if (!FCtlBcc.checkAddresses())
			{
				toastMessage("暗送人地址格式有误");
				return -1;
			}

			if (uiData().EditTo.isEmpty()
					&& uiData().EditCc.isEmpty()
					&& uiData().EditBcc.isEmpty())
			{
				toastMessage("没有填写收信地址");
				return -1;
			}
		}

		// For example, valid recipients with an empty subject give 1, so the caller asks for
		// confirmation. A non-empty subject gives 0.
		return TBizUtils.isEmptyString(uiData().EditSubject) ? 1 : 0;
	}

	private void ctrl_inner_save()
	{
		// The mail and content are built from uiData() before the progress starts, so later edits
		// do not affect this save.
		final TResPath mSavePath = uiData().SavePath;
		final TMail mMail = uiData().makeMail();
		final TMailContent mMailContent = uiData().makeMailContent(false);

		TUiUtils.progressHudInBackground(getActivity(), null, "保存中...", false, null, new IProgress()
		{
			private TError FError;
			private boolean FRet;

			@Override
			public void executing(Handler aUiHandler)
			{
				FError = new TError();
				FRet = TBusiness.mailManager().saveMail(mSavePath, mMail, mMailContent, FError);
			}

			@Override
			public void completion()
			{
				// A failed save keeps the screen open with an alert. Success suppresses the back
				// prompt and closes.
				if (!FRet)
					alertFailMessage("保存失败！（%s）", TUiUtils.goodStringOfError(getActivity(), FError, 2));
				else
				{
					FNoQueryAtQuit = true;
					activity().finishActivity();
				}
			}
		});
	}

	private void ctrl_inner_send()
	{
		final TResPath mSavePath = uiData().SavePath;
		final TMail mMail = uiData().makeMail();
		// Same flow as saving, but it calls sendMail with makeMailContent(true).
		final TMailContent mMailContent = uiData().makeMailContent(true);

		TUiUtils.progressHudInBackground(getActivity(), null, "发送中...", false, null, new IProgress()
		{
			private TError FError;
			private boolean FRet;

			@Override
			public void executing(Handler aUiHandler)
			{
				FError = new TError();
				FRet = TBusiness.mailManager().sendMail(mSavePath, mMail, mMailContent, FError);
			}

			@Override
			public void completion()
			{
				if (!FRet)
					alertFailMessage("发送失败！（%s）", TUiUtils.goodStringOfError(getActivity(), FError, 2));
				else
				{
					FNoQueryAtQuit = true;
					activity().finishActivity();
				}
			}
		});
	}

	private void ctrl_save()
	{
		ctrl_updateUiData();
		// Saving skips the address checks, so a draft may have no recipients. The result is then
		// only 0 or 1, and 1 asks before saving a subject-less mail.
		if (ctrl_checkInput(false) == 1)
		{
			TUiUtils.alertQueryMessage(getActivity(), null, "保存没有主题的邮件吗？",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface aDialog,
								int aWhich)
						{
							ctrl_inner_save();
						}
					});
		}
		else
			ctrl_inner_save();
	}

	private void ctrl_send()
	{
		ctrl_updateUiData();
		int mRet = ctrl_checkInput(true);
		// -1 has already shown a toast, so sending stops here.
		if (mRet < 0)
			return;

		// 1 asks before sending a mail without a subject. 0 sends immediately.
		if (ctrl_checkInput(true) == 1)
		{
			TUiUtils.alertQueryMessage(getActivity(), null, "发送没有主题的邮件吗？",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface aDialog,
								int aWhich)
						{
							ctrl_inner_send();
						}
					});
		}
		else
			ctrl_inner_send();
	}

	/**
	 * TEditMailFragment.newInstance
	 *
	 * @return	TEditMailFragment		创建的Fragment
	 */
	public static TEditMailFragment newInstance()
	{
		// Sets no arguments on the new fragment.
		TEditMailFragment mFragment = new TEditMailFragment();

		return mFragment;
	}
}
