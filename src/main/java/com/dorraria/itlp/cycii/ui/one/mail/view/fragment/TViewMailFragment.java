/*
 * Displays a mail as a list of labelled header lines plus a web body inside a scrolling linear
 * layout. It reads everything through the host's IViewMailActivity model. When the views update,
 * the header is drawn at once from whatever the model holds, first the locally stored mail. A
 * server fetch of the full content and body HTML is then started through a progress HUD. Its
 * completion writes the results into the shared model and redraws the header and body. A flag set
 * after the first completion, successful or not, stops further fetches in this instance.
 */
package com.dorraria.itlp.cycii.ui.one.mail.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMailAddresses;
import com.dorraria.itlp.cycii.business.mail.TMailContent;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment;
import com.dorraria.itlp.cycii.ui.one.mail.control.scrollliner.TTextCoat;
import com.dorraria.itlp.cycii.ui.one.mail.control.scrollliner.TWebCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TViewMailFragment extends TScrollLinearLayoutFragment {

	/**
	 * Set in onAttach and cleared in onDetach; completion checks it for null because the fetch can
	 * finish after the fragment has been detached.
	 */
	private IViewMailActivity FActivity;

	private final SimpleDateFormat FDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	// Controls
	private TTextCoat FCtlDate;
	private TTextCoat FCtlFrom;
	private TTextCoat FCtlTo;
	private TTextCoat FCtlCc;
	private TTextCoat FCtlBcc;
	private TTextCoat FCtlSubject;
	private TWebCoat FCtlBody;

	/**
	 * Becomes true after any completion of the background fetch, including failures, so
	 * onUpdateChildView starts the fetch only until one has finished.
	 */
	private boolean FBackgroundLoadOkFlag;

	@Override
	public void onAttach(Activity aActivity) {
		// The host type is checked before super.onAttach, so a host without the model fails at
		// attach time rather than at the first uiData() call.
		if (!(aActivity instanceof IViewMailActivity)) {
			throw new IllegalStateException(getClass().getSimpleName()
					+ " must implement IViewMailActivity.");
		}
		FActivity = (IViewMailActivity) aActivity;
		super.onAttach(aActivity);
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		// restore UI data
		if (aSavedInstanceState != null) {
			restoreModelState(aSavedInstanceState);
		}
	}

	@Override
	protected void onCreateChildView() {
		Context mContext = getActivity();
		// Controls
		FCtlDate = new TTextCoat(mContext, "时间");
		FCtlFrom = new TTextCoat(mContext, "发件人");
		FCtlTo = new TTextCoat(mContext, "收件人");
		FCtlCc = new TTextCoat(mContext, "抄送");
		FCtlBcc = new TTextCoat(mContext, "暗送");
		FCtlSubject = new TTextCoat(mContext, "主题");
		// The header lines each get a fixed label; the body coat stays empty until ui_loadBody
		// runs after a successful fetch.
		FCtlBody = new TWebCoat(mContext);
		addViewCoat(FCtlDate);
		addViewCoat(FCtlFrom);
		addViewCoat(FCtlTo);
		addViewCoat(FCtlCc);
		addViewCoat(FCtlBcc);
		addViewCoat(FCtlSubject);
		addViewCoat(FCtlBody);
	};

	@Override
	protected void onUpdateChildView() {
		// The header is drawn from the current model first, so the local mail is visible while the
		// server fetch is running.
		ui_updateAll();
		if (!FBackgroundLoadOkFlag) {
			backgroundLoadMailContent();
		}
	}

	@Override
	public void onDetach() {
		FActivity = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		// save UI data
		saveModelState(aOutState);
	}

	// ------------------------------------------------------------------ //
	// Background load
	// ------------------------------------------------------------------ //

	private void backgroundLoadMailContent() {
		// Without a created view, no fetch is started and the flag stays false, so a later update
		// can still start it.
		if (getView() != null) {
			// The path is copied into a final local so the IProgress callbacks can use it without
			// going through FActivity.
			final TResPath mMailPath = FActivity.uiData().MailPath;
			TUiUtils.progressHudInBackground(getActivity(), "刷新中", null, false, null, new IProgress() {

				private TError FError;
				private TMailContent FMailContent;
				private String FBodyUrl;
				private String FBodyHtmlString;
				private boolean FHasError;

				@Override
				public void executing(Handler aUiHandler) {
					// load mailcontent from server
					FMailContent = TBusiness.mailManager().getServerMailContent(mMailPath, FError);
					// Content that comes back but is not marked InServer counts as a failure: it
					// is dropped and an OtherError is recorded, so completion shows the detailed
					// error toast.
					if (FMailContent != null && !FMailContent.InServer) {
						FMailContent = null;
						TError.makeError(FError, TErrorCode.OtherError, null, null);
					} else if (FMailContent != null && !TError.hasError(FError)) {
						FBodyUrl = FMailContent.BodyUrl;
						FBodyHtmlString = TBusiness.mailManager().getServerMailBodyHtmlString(mMailPath, FBodyUrl, FError);
						// FHasError is cleared only when both fetches succeed; for example,
						// content that arrives with a null body HTML and no recorded error leaves
						// FHasError true and produces the plain error toast.
						if (FBodyHtmlString != null && !TError.hasError(FError)) {
							FHasError = false;
						}
					}
				}

				@Override
				public void completion() {
					try {
						// On failure nothing is written into the model, so the header keeps
						// showing the local mail.
						if (FHasError) {
							if (TError.hasError(FError)) {
								TUiUtils.toastMessage(getActivity(), "刷新邮件时发生错误：" + TUiUtils.goodStringOfError(getActivity(), FError, 2));
							} else {
								TUiUtils.toastMessage(getActivity(), "刷新邮件时发生错误");
							}
							return;
						}
						if (FActivity == null) {
							return;
						}
						FActivity.uiData().MailContent = FMailContent;
						FActivity.uiData().BodyUrl = FBodyUrl;
						FActivity.uiData().BodyHtmlString = FBodyHtmlString;
						// With MailContent now set, the header switches to the server fields,
						// including Cc and Bcc, and then the body is loaded.
						ui_updateAll();
						ui_loadBody();
					} finally {
						// Runs on every exit from completion, including the error return, the
						// detached return and any exception, so no second fetch is started.
						ctrl_setBackgroundLoadOk();
					}
				}

				{// constructor
					// FError starts non-null so the manager calls have an object to record errors
					// in, and FHasError starts true so any path that does not reach full success
					// reports an error.
					FError = new TError();
					FHasError = true;
				}
			});
		}
	}

	// ------------------------------------------------------------------ //
	// Model.implement
	// ------------------------------------------------------------------ //

	private void restoreModelState(Bundle aSavedState) {
	
	}

	private void saveModelState(Bundle aOutState) {

	}

	// ------------------------------------------------------------------ //
	// UI
	// ------------------------------------------------------------------ //

	private void ui_updateAll() {
		if (getView() != null) {
			IViewMailActivity.TUiData mUiData = FActivity.uiData();
			Date mDate = null;
			TMailAddresses mFrom = null;
			TMailAddresses mTo = null;
			TMailAddresses mCc = null;
			TMailAddresses mBcc = null;
			String mSubject = null;
			// Server content takes precedence over the local mail. The local mail supplies no Cc
			// or Bcc, so those lines get null until the server content arrives. If neither exists,
			// every line receives null.
			if (mUiData.MailContent != null) {
				mDate = mUiData.MailContent.Date;
				mFrom = mUiData.MailContent.From;
				mTo = mUiData.MailContent.To;
				mCc = mUiData.MailContent.Cc;
				mBcc = mUiData.MailContent.Bcc;
				mSubject = mUiData.MailContent.Subject;
			} else if (mUiData.Mail != null) {
				mDate = mUiData.Mail.Date;
				mFrom = mUiData.Mail.From;
				mTo = mUiData.Mail.To;
				mCc = null;
				mBcc = null;
				mSubject = mUiData.Mail.Subject;
			}
			// The activity title follows the subject, which can be null.
			FActivity.setActivityTitle(mSubject);
			FCtlDate.setMessage(mDate != null ? FDateFormat.format(mDate) : null);
			FCtlFrom.setMessage(mFrom != null ? mFrom.goodCaption() : null);
			FCtlTo.setMessage(mTo != null ? mTo.goodCaption() : null);
			FCtlCc.setMessage(mCc != null ? mCc.goodCaption() : null);
			FCtlBcc.setMessage(mBcc != null ? mBcc.goodCaption() : null);
			FCtlSubject.setMessage(mSubject);
		}
	}

	private void ui_loadBody() {
		IViewMailActivity.TUiData mUiData = FActivity.uiData();
		// A null or empty BodyUrl clears the body even if HTML text is present, because the HTML
		// is only passed together with its URL.
		if (TBizUtils.isEmptyString(mUiData.BodyUrl)) {
			FCtlBody.loadContent(null, null);
		} else {
			FCtlBody.loadContent(mUiData.BodyUrl, mUiData.BodyHtmlString);
		}
	}

	// ------------------------------------------------------------------ //
	// Controller
	// ------------------------------------------------------------------ //

	private void ctrl_setBackgroundLoadOk() {
		FBackgroundLoadOkFlag = true;
	}

	// ------------------------------------------------------------------ //
	// Static method
	// ------------------------------------------------------------------ //
	public static TViewMailFragment newInstance() {
		// No arguments are stored; the fragment takes all its data from the host's model.
		TViewMailFragment mFragment = new TViewMailFragment();
		return mFragment;
	}
}
