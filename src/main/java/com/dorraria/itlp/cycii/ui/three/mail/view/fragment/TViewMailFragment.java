/*
 * Shows one mail as a stack of view coats: a subject, a collapsible header (a one-line summary, or
 * From/To/Cc/Bcc/date/attachment rows), per-attachment rows, and a body pane with a main and a
 * foreign-language side. All mail data lives in the activity's uiData(). ui_updateAll renders the
 * header from whatever uiData holds, and backgroundLoadMailContent fetches the full content off
 * the UI thread, then copies it into uiData and reloads the body. The prev/next listeners move
 * uiData().Path through Paths and repeat both steps. BackgroundLoadOk is set after every load
 * attempt, so a later onUpdateChildView only refills the body from uiData instead of fetching
 * again.
 */
package com.dorraria.itlp.cycii.ui.three.mail.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.mail.TMailAddresses;
import com.dorraria.itlp.cycii.business.mail.TMailContent;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.three.common.activity.TModifyFragment;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TViewAddressCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TViewAttachmentCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TViewBodyContentCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TViewLineCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TViewMessageCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TViewSimpleInfoCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TViewSubjectCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public final class TViewMailFragment extends TModifyFragment<IViewMailActivity, IViewMailActivity.TUiData> {
	
	//===========================================================================
	// Empty Constructor
	//---------------------------------------------------------------------------
	public TViewMailFragment() {
		super();
	}
	//---------------------------------------------------------------------------
	public static TViewMailFragment newInstance() {
		// Takes no arguments; the mail to show is read later through uiData(), not from fragment
		// arguments.
		TViewMailFragment mFragment = new TViewMailFragment();
		return mFragment;
	}

	private TViewSubjectCoat FCtlSubject;
	private TViewSimpleInfoCoat FCtlSimpleInfo;
	private TViewAddressCoat FCtlFrom;
	private TViewAddressCoat FCtlTo;
	private TViewAddressCoat FCtlCc;
	private TViewAddressCoat FCtlBcc;
	private TViewMessageCoat FCtlDate;
	private TViewMessageCoat FCtlAttachment;
	private TViewBodyContentCoat FCtlBody;
	
	/**
	 * Created in onInitField and handed to the activity again at the end of every ui_updateAll.
	 */
	private TIosButton.IOnClickListener FCtlPrevClickListener;
	private TIosButton.IOnClickListener FCtlNextClickListener;

	@Override
	protected void onInitField() {
		// Re-render and reload only when the path actually moved; at either end of Paths the tap
		// does nothing.
		FCtlPrevClickListener = new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				if (ctrl_prevMail()) {
					ui_updateAll();
					backgroundLoadMailContent();
				}
			}
		};
		
		FCtlNextClickListener = new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				if (ctrl_nextMail()) {
					ui_updateAll();
					backgroundLoadMailContent();
				}

			}
		};
	}
	
	/**
	 * Grows on demand in ui_updateAll and is never shrunk; rows beyond the current mail's
	 * attachment count are hidden instead of removed.
	 */
	private ArrayList<TViewAttachmentCoat> FCtlAttachmentList = new ArrayList<>();

	@Override
	protected void onCreateChildView() {
		setPadding(0, 8, 0, 8);
		Context mContext = getActivity();

		FCtlSubject = new TViewSubjectCoat(mContext, linearLayout());

		FCtlSimpleInfo = new TViewSimpleInfoCoat(mContext, linearLayout(), new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
				// Tapping the collapsed summary expands the header; tapping the From row collapses
				// it again.
				ctrl_setHeadExpand(true);
				ui_updateAll();
			}
		});

		FCtlFrom = new TViewAddressCoat(mContext, linearLayout(), getString(R.string.three_mail_from), new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				ctrl_setHeadExpand(false);
				ui_updateAll();
			}
		});

		FCtlTo = new TViewAddressCoat(mContext, linearLayout(), getString(R.string.three_mail_send));

		FCtlCc = new TViewAddressCoat(mContext, linearLayout(), getString(R.string.therr_view_mail_cc));

		FCtlBcc = new TViewAddressCoat(mContext, linearLayout(), getString(R.string.three_view_mail_bcc));

		FCtlDate = new TViewMessageCoat(mContext, linearLayout(), getString(R.string.three_view_mail_date));

		FCtlAttachment = new TViewMessageCoat(mContext, linearLayout(),
				R.drawable.two_activity_mail_control_list_item_mail_attachment,
				getString(R.string.three_view_mail_attachment));

		FCtlBody = new TViewBodyContentCoat(mContext, linearLayout());

		// Per-attachment coats are added later by ui_updateAll, so they come after everything
		// registered here.
		addViewCoat(FCtlSubject);
		addViewCoat(FCtlSimpleInfo);
		addViewCoat(FCtlFrom);
		addViewCoat(FCtlTo);
		addViewCoat(FCtlCc);
		addViewCoat(FCtlBcc);
		addViewCoat(FCtlDate);
		addViewCoat(FCtlAttachment);
		// This row is not kept in a field because nothing updates it after creation.
		addViewCoat(new TViewLineCoat(mContext, linearLayout()));
		addViewCoat(FCtlBody);
	}

	@Override
	protected void onUpdateChildView() {
		ui_updateAll();
		// The first display starts the network load; later redisplays reuse the strings already in
		// uiData and only refill the body panes.
		if (!uiData().BackgroundLoadOk)
			backgroundLoadMailContent();
		else
			ui_loadBody();
	}

	/**
	 * Minute precision in the device locale; used only for the header date row.
	 */
	private final SimpleDateFormat FDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * Starts false, so every mail first shows the collapsed summary; kept in the fragment, not in
	 * uiData.
	 */
	private boolean FHeadExpand;

	private void backgroundLoadMailContent() {
		// Captured so completion can tell whether the user navigated to another mail while this
		// load was running.
		final TResPath mMailPath = uiData().Path;
		// executing does the blocking fetches and fills the fields below; completion applies them.
		// FHasError starts true and is cleared only once the main body has been got, so every
		// early return counts as a failure.
		TUiUtils.progressHudInBackground(getActivity(), null, getString(R.string.three_refreshing), false, null, new IProgress() {
			private TMail FMail;
			private TMailContent FMailContent;
			private String FBodyHtmlString;
			private String FBodyUrl;
			private TError FError = new TError();
			private boolean FHasError = true;
			private TMailContent FForeignMailContent;
			private String FForeignBodyUrl;
			private String FForeignBodyHtmlString;
			
			// Maps a mail language code to a display name; a code with no case here falls back to
			// the generic foreign-language string.
			private String stringOfLanguage(int aLanguage) {
				String mLanguage;
				switch (aLanguage) {
					case 1:
						mLanguage = getString(R.string.three_chinese);
						break;
					case 2:
						mLanguage = getString(R.string.three_english);
						break;
					case 3:
						mLanguage = getString(R.string.three_japanese);
						break;
					case 4:
						mLanguage = getString(R.string.three_french);
						break;
					case 6:
						mLanguage = getString(R.string.three_russian);
						break;
					case 11:
						mLanguage = getString(R.string.three_spanish);
						break;
					case 13:
						mLanguage = getString(R.string.three_arabic);
						break;
					default:
						mLanguage = getString(R.string.three_language_foreign);
						break;
				}
				return mLanguage;
			}

			@Override
			public void executing(Handler aUiHandler) {
				// 如果本地没有，则下载下来。
				FMail = TBusiness.mailManager().getLocalMail(mMailPath);
				// The mail must exist locally before its content is requested; if a prefetch still
				// leaves it missing, the load ends as an error.
				if (FMail == null) {
					TBusiness.mailManager().prefetchLocalMail(mMailPath, FError);
					FMail = TBusiness.mailManager().getLocalMail(mMailPath);
					if (FMail == null) {
						TError.makeError(FError, TErrorCode.OtherError, null, null);
						return;
					}
				}

				// 下载邮件内容
				FMailContent = TBusiness.mailManager().getServerMailContent(mMailPath, FError);
				// Content that the server reports as not held there is treated as a failure, even
				// if FError is clear.
				if ((FMailContent != null) && !FMailContent.InServer) {
					FMailContent = null;
					TError.makeError(FError, TErrorCode.OtherError, null, null);
				} else if ((FMailContent != null) && !TError.hasError(FError)) {
					FBodyUrl = FMailContent.BodyUrl;
					// A mail with no body URL gets an empty body string, which still counts as
					// success.
					if (TBizUtils.isEmptyString(FBodyUrl))
						FBodyHtmlString = "";
					else
						FBodyHtmlString = TBusiness.mailManager().getServerMailBodyHtmlString(mMailPath, FBodyUrl, FError);
					if ((FBodyHtmlString != null) && !TError.hasError(FError)) {
						// The foreign pane is chosen in order: an existing translation, then a
						// requested one, then a "no foreign content" message.
						if (FMail.CurrForeignLanguage != -1) {
							// 有外文
							try {
								// A separate error object keeps a failed translation from failing
								// the whole load; every foreign failure is funnelled into the
								// catch.
								TError mError = new TError();
								FForeignMailContent = TBusiness.mailManager().getServerMailForeignContent(mMailPath, FMail, mError);
								if ((FForeignMailContent != null) && !FForeignMailContent.InServer) {
									throw new RuntimeException();
								}
								if ((FForeignMailContent != null) && !TError.hasError(mError)) {
									FForeignBodyUrl = FForeignMailContent.BodyUrl;
									FForeignBodyHtmlString = TBusiness.mailManager().getServerMailForeignBodyHtmlString(mMailPath, FForeignBodyUrl, mError);
									if ((FForeignBodyHtmlString == null) || TError.hasError(mError))
										throw new RuntimeException();
								} else {
									throw new RuntimeException();
								}
							} catch (Exception e) {
								// Each fallback branch sets a non-empty URL so ui_loadBody passes
								// the message string to the foreign pane rather than clearing it.
								FForeignMailContent = null;
								FForeignBodyUrl = "http://localhost";  // 想办法迫使它加载数据？
								FForeignBodyHtmlString = getString(R.string.three_no_find_content, stringOfLanguage(FMail.CurrForeignLanguage));
							}
						} else if (FMail.WantLanguage != -1) {
							FForeignMailContent = null;
							FForeignBodyUrl = "http://localhost";  // 想办法迫使它加载数据？
							FForeignBodyHtmlString = getString(R.string.three_need_translate_to, stringOfLanguage(FMail.WantLanguage));							
						} else {
							FForeignMailContent = null;
							FForeignBodyUrl = "http://localhost";  // 想办法迫使它加载数据？
							FForeignBodyHtmlString = getString(R.string.three_no_foreign_content);							
						}
						// Reached only after the main body succeeded; the mail is marked read
						// here, with no error object to report a failure of that call.
						FHasError = false;
						TBusiness.mailManager().changeMailsReadedState(new TResPath[] {mMailPath}, true, null);
					}
				}
			}

			@Override
			public void completion() {
				try {
					// FHasError with an empty FError happens, for example, when the server returns
					// no content or no body HTML without setting an error; the user then sees the
					// second, generic message.
					if (FHasError) {
						if (TError.hasError(FError)) {
							toastMessage(getString(R.string.three_refresh_mail_fail) + TUiUtils.goodStringOfError(getActivity(), FError, 2));
						} else {
							toastMessage(getString(R.string.three_refresh_mail_fail_2));
						}
					} else if (TResPath.equalsPath(mMailPath, uiData().Path)) {
						// A load that finishes after navigation moved to another mail is dropped.
						uiData().Mail = FMail;
						uiData().MailContent = FMailContent;
						uiData().BodyUrl = FBodyUrl;
						uiData().BodyHtmlString = FBodyHtmlString;
						uiData().ForeignMailContent = FForeignMailContent;
						uiData().ForeignBodyUrl = FForeignBodyUrl;
						uiData().ForeignBodyHtmlString = FForeignBodyHtmlString;
						// Each fresh load resets the body to its main side.
						FCtlBody.setForeignVisiable(false);
						ui_updateAll();
						ui_loadBody();
					}
				} finally {
					// 无论是否成功，都标记为已加载
					ctrl_setBackgroundLoadOk();
				}
			}
		});	
	}

	/**
	 * Prefers MailContent, which carries Cc, Bcc and attachments; otherwise falls back to the
	 * list-level Mail header with no Cc/Bcc and zero attachments. With neither, all rows are
	 * cleared and the subject is null.
	 */
	private void ui_updateAll() {
		activity().setActivityTitle(getString(R.string.three_mail));

		String mSubject = null;
		TMailAddresses mFrom = null;
		TMailAddresses mTo = null;
		TMailAddresses mCc = null;
		TMailAddresses mBcc = null;
		Date mDate = null;
		int mAttachmentCount = 0;
		boolean mShowForeignButton = false;
		
		if (uiData().MailContent != null) {
			mDate = uiData().MailContent.Date;
			mFrom = uiData().MailContent.From;
			mTo = uiData().MailContent.To;
			mCc = uiData().MailContent.Cc;
			mBcc = uiData().MailContent.Bcc;
			mSubject = uiData().MailContent.Subject;
			mAttachmentCount = uiData().MailContent.Attachments.count();
			if (TBizUtils.isEmptyString(mSubject))
				mSubject = getString(R.string.three_no_subject);
		} else if (uiData().Mail != null) {
			mDate = uiData().Mail.Date;
			mFrom = uiData().Mail.From;
			mTo = uiData().Mail.To;
			mCc = null;
			mBcc = null;
			mSubject = uiData().Mail.Subject;
			mAttachmentCount = 0;
			if (TBizUtils.isEmptyString(mSubject))
				mSubject = getActivity().getString(R.string.three_no_subject);
		}
		
		// The summary shows the sender, except in draft, outbox and sending folders, where it
		// shows the recipients instead.
		String mFromTo = (mFrom != null) ? mFrom.goodCaption() : null;
		TMailFolderType mBoxType = TBusiness.mailManager().getFolderType(uiData().Path);
		if (mBoxType == TMailFolderType.Draft || mBoxType == TMailFolderType.OutBox || mBoxType == TMailFolderType.Sending) {
			mFromTo = (mTo != null) ? mTo.goodCaption() : null;
		}
		
		// The foreign button shows when a translation exists or was requested; hiding the button
		// also hides the foreign side.
		if (uiData().Mail != null) {
			mShowForeignButton = false;
			if (uiData().Mail.CurrForeignLanguage != -1) {
				mShowForeignButton = true;
			} else if (uiData().Mail.WantLanguage != -1)
				mShowForeignButton = true;
		}

		FCtlSubject.setTitle(mSubject);
		FCtlSimpleInfo.setInfo(mFromTo, (mAttachmentCount > 0));
		FCtlFrom.setAddresses(mFrom);
		FCtlTo.setAddresses(mTo);
		FCtlCc.setAddresses(mCc);
		FCtlBcc.setAddresses(mBcc);
		FCtlDate.setMessage((mDate != null) ? FDateFormat.format(mDate) : null);
		FCtlAttachment.setMessage((mAttachmentCount <= 0)
			? getString(R.string.three_mail_no_attachment)
			: String.format(Locale.getDefault(), getActivity().getString(R.string.three_mail_attachment_number), mAttachmentCount));
		if (!mShowForeignButton)
			FCtlBody.setForeignVisiable(false);
		FCtlBody.setForeignButtonVisiable(mShowForeignButton);

		if (FHeadExpand) {
			FCtlSimpleInfo.setVisibility(View.GONE);
			FCtlFrom.setVisibility(View.VISIBLE);
			FCtlTo.setVisibility(View.VISIBLE);
			// Cc and Bcc rows take the address object itself, so their visibility depends on those
			// values, while attachments show only when there is at least one.
			FCtlCc.setVisibility(mCc);
			FCtlBcc.setVisibility(mBcc);
			FCtlDate.setVisibility(View.VISIBLE);
			FCtlAttachment.setVisibility(mAttachmentCount > 0);
		} else {
			FCtlSimpleInfo.setVisibility(View.VISIBLE);
			FCtlFrom.setVisibility(View.GONE);
			FCtlTo.setVisibility(View.GONE);
			FCtlCc.setVisibility(View.GONE);
			FCtlBcc.setVisibility(View.GONE);
			FCtlDate.setVisibility(View.GONE);
			FCtlAttachment.setVisibility(View.GONE);
		}
		
		// 动态创建UI，以及赋值
		if (FCtlAttachmentList.size() < mAttachmentCount) {
			for (int i = FCtlAttachmentList.size(); i < mAttachmentCount; i++) {
				TViewAttachmentCoat mAttachmentCoat = new TViewAttachmentCoat(getActivity(), linearLayout(), (i == 0));  // 仅仅第一个显示标题
				FCtlAttachmentList.add(mAttachmentCoat);
				addViewCoat(mAttachmentCoat);
			}
		}
		
		// 打开所有使用的，赋值
		for (int i = 0; i < mAttachmentCount; i++) {
			TViewAttachmentCoat mAttachmentCoat = FCtlAttachmentList.get(i);
			mAttachmentCoat.setVisibility(true);
			// mAttachmentCount is non-zero only on the MailContent branch above, so MailContent is
			// non-null here.
			mAttachmentCoat.setAttachment(uiData().MailContent, i);
		}
		// 不用的，隐藏
		for (int i = mAttachmentCount, mCount = FCtlAttachmentList.size(); i < mCount; i++) {
			FCtlAttachmentList.get(i).setVisibility(false);
		}
		
		// Re-registered on every render, so the activity's buttons always point at this fragment's
		// listeners.
		activity().setActivityButtonForView(FCtlPrevClickListener, FCtlNextClickListener);
	}
	
	private void ui_loadBody() {
		IViewMailActivity.TUiData mUiData = activity().uiData();
		// An empty URL clears the pane by passing null for both arguments; the same rule applies
		// to the foreign side.
		if (TBizUtils.isEmptyString(mUiData.BodyUrl))
			FCtlBody.loadChineseContent(null, null);
		else
			FCtlBody.loadChineseContent(mUiData.BodyUrl, mUiData.BodyHtmlString);
		if (TBizUtils.isEmptyString(mUiData.ForeignBodyUrl))
			FCtlBody.loadForeignContent(null, null);
		else
			FCtlBody.loadForeignContent(mUiData.ForeignBodyUrl, mUiData.ForeignBodyHtmlString);
	}
	
	/**
	 * Called from a finally block, so failed loads also set it and a later onUpdateChildView will
	 * not retry.
	 */
	private void ctrl_setBackgroundLoadOk() {
		uiData().BackgroundLoadOk = true;
	}
	
	private void ctrl_setHeadExpand(boolean aExpand) {
		FHeadExpand = aExpand;
	}
	
	private boolean ctrl_nextMail() {
		// indexOf gives -1 when the current path is not in Paths. Example: with 5 paths and index
		// 2, this moves to index 3; at index 4 it returns false.
		int mIndex = uiData().Paths.indexOf(uiData().Path);
		if (mIndex < 0)
			return false;
		if (mIndex >= uiData().Paths.size() - 1)
			return false;
		TResPath mPath = uiData().Paths.get(mIndex + 1);
		uiData().setPath(mPath);
		return true;
	}
	
	private boolean ctrl_prevMail() {
		int mIndex = uiData().Paths.indexOf(uiData().Path);
		if (mIndex < 0)
			return false;
		// Only index 0 reaches this check, since negatives returned above; the first mail has no
		// previous one.
		if (mIndex <= 0)
			return false;
		TResPath mPath = uiData().Paths.get(mIndex - 1);
		uiData().setPath(mPath);
		return true;
	}
	
}
