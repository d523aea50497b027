/*
 * Displays one mail inside its host activity and loads the mail's full content in the background.
 * The user can step to the previous or next mail in a list of paths. The view coats are built once
 * in onCreateChildView. ui_updateAll fills them from the shared TUiData, preferring server content
 * over the locally cached mail. backgroundLoadMailContent gathers local mail, server content, body
 * HTML and a foreign-language body in executing; completion then copies them into TUiData only if
 * the shown path is still the one requested. FHeadExpand switches the header between a one-line
 * summary and the full address, date and attachment rows.
 */
package com.dorraria.itlp.cycii.ui.two.mail.view.fragment;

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
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyFragment;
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

public final class TViewMailFragment extends TModifyFragment<IViewMailActivity, IViewMailActivity.TUiData> {
    /**
     * Formats the mail date for the date row in the device's default locale; it is only used
     * inside ui_updateAll.
     */
    private final SimpleDateFormat                     FDateFormat;
    private TViewSubjectCoat                           FCtlSubject;
    private TViewSimpleInfoCoat                        FCtlSimpleInfo;
    private TViewAddressCoat                           FCtlFrom;
    private TViewAddressCoat                           FCtlTo;
    private TViewAddressCoat                           FCtlCc;
    private TViewAddressCoat                           FCtlBcc;
    private TViewMessageCoat                           FCtlDate;
    private TViewMessageCoat                           FCtlAttachment;
    /**
     * Holds one row per attachment and grows to the largest attachment count seen so far; it never
     * shrinks, so rows beyond the current count are hidden instead of removed.
     */
    private java.util.ArrayList<TViewAttachmentCoat>   FCtlAttachmentList;
    private TViewBodyContentCoat                       FCtlBody;
    /**
     * Both listeners are created in onInitField and handed to the activity again on every
     * ui_updateAll.
     */
    private TIosButton.IOnClickListener                FCtlPrevClickListener;
    private TIosButton.IOnClickListener                FCtlNextClickListener;

    /**
     * Starts false, so a newly opened mail shows the compact summary row rather than the full
     * header.
     */
    private boolean                                    FHeadExpand;

    public TViewMailFragment() {
        FDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        FCtlAttachmentList = new ArrayList<TViewAttachmentCoat>();
        FHeadExpand = false;
    }

    @Override
    protected void onInitField() {

        // The view is redrawn and a fresh load is started only when ctrl_prevMail actually moved
        // to another path; on the first mail of the list the tap does nothing.
        FCtlPrevClickListener = new TIosButton.IOnClickListener() {
            @Override
            public void onClick(TIosButton aSender) {
                if (ctrl_prevMail()) {
                    ui_updateAll();
                    backgroundLoadMailContent();
                }
            }
        };

        // Same as the previous-mail handler; on the last mail of the list ctrl_nextMail returns
        // false and nothing changes.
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

    @Override
    protected void onCreateChildView() {
        setPadding(0, 8, 0, 8);

        final Context mContext = getActivity();
        FCtlSubject = new TViewSubjectCoat(mContext, linearLayout());
        // Tapping the summary row expands the header; the From row's own listener collapses it
        // again, so the two rows act as a toggle pair.
        FCtlSimpleInfo = new TViewSimpleInfoCoat(mContext, linearLayout(), new View.OnClickListener() {
            @Override
            public void onClick(View aV) {
                ctrl_setHeadExpand(true);
                ui_updateAll();
            }
        });
        FCtlFrom = new TViewAddressCoat(mContext, linearLayout(), "发件人：", new View.OnClickListener() {
            @Override
            public void onClick(View aV) {
                ctrl_setHeadExpand(false);
                ui_updateAll();
            }
        });
        FCtlTo = new TViewAddressCoat(mContext, linearLayout(), "收件人：");
        FCtlCc = new TViewAddressCoat(mContext, linearLayout(), "　抄送：");
        FCtlBcc = new TViewAddressCoat(mContext, linearLayout(), "　暗送：");
        FCtlDate = new TViewMessageCoat(mContext, linearLayout(), "　时间：");
        FCtlAttachment = new TViewMessageCoat(mContext, linearLayout(), R.drawable.two_activity_mail_control_list_item_mail_attachment, "　附件：");
        FCtlBody = new TViewBodyContentCoat(mContext, linearLayout());

        // The order of these calls is the vertical order of the header, a divider line, and then
        // the body.
        addViewCoat(FCtlSubject);
        addViewCoat(FCtlSimpleInfo);
        addViewCoat(FCtlFrom);
        addViewCoat(FCtlTo);
        addViewCoat(FCtlCc);
        addViewCoat(FCtlBcc);
        addViewCoat(FCtlDate);
        addViewCoat(FCtlAttachment);
        addViewCoat(new TViewLineCoat(mContext, linearLayout()));
        addViewCoat(FCtlBody);
    }

    @Override
    protected void onUpdateChildView() {
        ui_updateAll();

        // BackgroundLoadOk is set in completion's finally block even when the load failed, so
        // after any finished attempt this branch only pushes the stored body into the body view
        // and does not fetch again.
        if (!uiData().BackgroundLoadOk) {
            backgroundLoadMailContent();
        } else {
            ui_loadBody();
        }
    }

    private void backgroundLoadMailContent() {
        // Captured before the load starts so that completion can tell whether the user navigated
        // away in the meantime.
        final TResPath mMailPath = uiData().Path;

        TUiUtils.progressHudInBackground(getActivity(), null, "刷新中", false, null, new IProgress() {
            private TMail        FMail;
            private TError       FError;
            private TMailContent FMailContent;
            private String       FBodyUrl;
            private String       FBodyHtmlString;

            private TMailContent FForeignMailContent;
            private String       FForeignBodyUrl;
            private String       FForeignBodyHtmlString;

            // Starts true and is cleared only at the end of executing, so every early return
            // counts as a failed load.
            private boolean      FHasError = true;

            {
                FError = new TError();
            }

            @Override
            public void executing(Handler aUiHandler) {

                // Tries the local store first; if the mail is missing it prefetches once and
                // retries, and a second miss records OtherError.
                FMail = TBusiness.mailManager().getLocalMail(mMailPath);
                if (FMail == null) {
                    TBusiness.mailManager().prefetchLocalMail(mMailPath, FError);
                    if ((FMail = TBusiness.mailManager().getLocalMail(mMailPath)) == null) {
                        TError.makeError(FError, TErrorCode.OtherError, null, null);
                        return;
                    }
                }

                // 查询网络传输数据
                FMailContent = TBusiness.mailManager().getServerMailContent(mMailPath, FError);
                // Content that the server reports as not held there is treated as a failure, even
                // when no error code was set.
                if ((FMailContent != null) && (!FMailContent.InServer)) {
                    FMailContent = null;
                    TError.makeError(FError, TErrorCode.OtherError, null, null);
                    return;
                }
                if ((FMailContent == null) || TError.hasError(FError)) {
                    return;
                }

                // 查询网络传输数据
                FBodyUrl = FMailContent.BodyUrl;
                // An empty BodyUrl gives an empty body without a network request; a null result
                // from a real fetch means failure.
                if (TBizUtils.isEmptyString(FBodyUrl)) {
                    FBodyHtmlString = "";
                } else {
                    FBodyHtmlString = TBusiness.mailManager().getServerMailBodyHtmlString(mMailPath, FBodyUrl, FError);
                }
                if ((FBodyHtmlString == null) || TError.hasError(FError)) {
                    return;
                }

                // A value of -1 means no language is set. Foreign content uses its own mError so
                // its failures never reach FError; any failure is thrown into the catch and
                // replaced by a placeholder message naming the language.
                if (FMail.CurrForeignLanguage != -1) {
                    try {
                        TError mError = new TError();
                        FForeignMailContent = TBusiness.mailManager().getServerMailForeignContent(mMailPath, FMail, mError);
                        if ((FForeignMailContent != null) && (!FForeignMailContent.InServer)) { throw new RuntimeException(); }
                        if ((FForeignMailContent == null) || (TError.hasError(mError))) { throw new RuntimeException(); }

                        FForeignBodyUrl = FForeignMailContent.BodyUrl;
                        FForeignBodyHtmlString = TBusiness.mailManager().getServerMailForeignBodyHtmlString(mMailPath, FForeignBodyUrl, mError);
                        if ((FForeignBodyHtmlString == null) || (TError.hasError(mError))) { throw new RuntimeException(); }
                    } catch (Exception e) {
                        FForeignMailContent = null;
                        // The placeholder URL is non-empty so that ui_loadBody passes the
                        // placeholder HTML to loadForeignContent instead of clearing the foreign
                        // pane.
                        FForeignBodyUrl = "http://localhost";
                        FForeignBodyHtmlString = String.format(Locale.getDefault(), "<没有找到 %s 内容>", stringOfLanguage(FMail.CurrForeignLanguage));
                    }
                } else if (FMail.WantLanguage != -1) {
                    FForeignMailContent = null;
                    FForeignBodyUrl = "http://localhost";
                    FForeignBodyHtmlString = String.format(Locale.getDefault(), "<要求翻译成 %s >", stringOfLanguage(FMail.WantLanguage));
                } else {
                    FForeignMailContent = null;
                    FForeignBodyUrl = "http://localhost";
                    FForeignBodyHtmlString = "<没有外文内容>";
                }

                // Cleared before the read-state change, which is passed a null error holder, so a
                // failure there does not turn a loaded mail into an error.
                FHasError = false;

                // 更新邮件已读状况
                TBusiness.mailManager().changeMailsReadedState(new TResPath[] { mMailPath }, true, null);
            }

            @Override
            public void completion() {
                try {
                    // The detailed toast needs an error code in FError; a fetch that returned null
                    // without setting one only gets the generic message.
                    if (FHasError) {
                        if (TError.hasError(FError)) {
                            toastMessage("刷新邮件时发生错误：" + TUiUtils.goodStringOfError(getActivity(), FError, 2));
                        } else {
                            toastMessage("刷新邮件时发生错误");
                        }

                        return;
                    }

                    // A load that finishes after navigation moved to another mail is dropped.
                    if (!TResPath.equalsPath(mMailPath, uiData().Path)) {
                        return;
                    }

                    // Results are written to TUiData only here, on the completion side, after the
                    // path check has passed.
                    uiData().Mail = FMail;
                    uiData().MailContent = FMailContent;
                    uiData().BodyUrl = FBodyUrl;
                    uiData().BodyHtmlString = FBodyHtmlString;

                    uiData().ForeignMailContent = FForeignMailContent;
                    uiData().ForeignBodyUrl = FForeignBodyUrl;
                    uiData().ForeignBodyHtmlString = FForeignBodyHtmlString;

                    // A newly loaded mail starts with the foreign pane hidden, even if the
                    // previous mail had it open.
                    FCtlBody.setForeignVisiable(false);

                    ui_updateAll();
                    ui_loadBody();
                } finally {
                    // Runs on every exit path, including the error and stale-path returns, so the
                    // next onUpdateChildView does not refetch.
                    ctrl_setBackgroundLoadOk();
                }
            }

            private String stringOfLanguage(int aLanguage) {
                String mStringOfLanguage;

                // Maps a language code to a display name; a code not listed here, such as 5, falls
                // back to the generic foreign-language label.
                switch (aLanguage) {
                case 1:
                    mStringOfLanguage = "中文";
                    break;
                case 2:
                    mStringOfLanguage = "英语";
                    break;
                case 3:
                    mStringOfLanguage = "日语";
                    break;
                case 6:
                    mStringOfLanguage = "俄语";
                    break;
                case 11:
                    mStringOfLanguage = "西班牙语";
                    break;
                case 4:
                    mStringOfLanguage = "法语";
                    break;
                case 13:
                    mStringOfLanguage = "阿拉伯语";
                    break;
                default:
                    mStringOfLanguage = "外语";
                    break;
                }

                return mStringOfLanguage;
            }
        });
    }

    private void ui_updateAll() {
        activity().setActivityTitle("邮件");

        Date mDate = null;
        String mFromTo = null;
        TMailAddresses mFrom = null;
        TMailAddresses mTo = null;
        TMailAddresses mCc = null;
        TMailAddresses mBcc = null;

        String mSubject = null;
        int mAttachmentCount = 0;

        boolean mShowForeignButton = false;

        // Server content takes priority. The cached mail fallback has no Cc or Bcc and counts zero
        // attachments, so the header shows less until the background load finishes.
        if (uiData().MailContent != null) {
            mDate = uiData().MailContent.Date;
            mFrom = uiData().MailContent.From;
            mTo = uiData().MailContent.To;
            mCc = uiData().MailContent.Cc;
            mBcc = uiData().MailContent.Bcc;

            mSubject = uiData().MailContent.Subject;
            mAttachmentCount = uiData().MailContent.Attachments.count();

            // An empty subject is shown as a placeholder so the subject row is never blank.
            if (TBizUtils.isEmptyString(mSubject)) {
                mSubject = "<没有主题>";
            }
        } else if (uiData().Mail != null) {
            mDate = uiData().Mail.Date;
            mFrom = uiData().Mail.From;
            mTo = uiData().Mail.To;
            mCc = null;
            mBcc = null;

            mSubject = uiData().Mail.Subject;
            mAttachmentCount = 0;

            if (TBizUtils.isEmptyString(mSubject)) {
                mSubject = "<没有主题>";
            }
        }

        if (mFrom != null) {
            mFromTo = mFrom.goodCaption();
        }

        TMailFolderType mBoxType = TBusiness.mailManager().getFolderType(uiData().Path);
        // For drafts, the outbox and mails being sent, the summary shows the recipients instead of
        // the sender; with no recipients it is left empty.
        if (mBoxType == TMailFolderType.Draft || mBoxType == TMailFolderType.OutBox || mBoxType == TMailFolderType.Sending) {
            // 草稿箱、发件箱显示收件人
            if (mTo != null) {
                mFromTo = mTo.goodCaption();
            } else {
                mFromTo = null;
            }
        }

        // The foreign button appears when either a current foreign language or a wanted language
        // is set.
        if (uiData().Mail != null) {
            if (uiData().Mail.CurrForeignLanguage != -1) {
                mShowForeignButton = true;
            } else if (uiData().Mail.WantLanguage != -1) {
                mShowForeignButton = true;
            }
        }

        FCtlSubject.setTitle(mSubject);
        FCtlSimpleInfo.setInfo(mFromTo, (mAttachmentCount > 0));
        FCtlFrom.setAddresses(mFrom);
        FCtlTo.setAddresses(mTo);
        FCtlCc.setAddresses(mCc);
        FCtlBcc.setAddresses(mBcc);
        FCtlDate.setMessage((mDate != null) ? FDateFormat.format(mDate) : null);
        FCtlAttachment.setMessage((mAttachmentCount <= 0) ? "没有附件" : String.format(Locale.getDefault(), "共 %d 个附件", mAttachmentCount));

        // When the button is hidden, the foreign pane is closed too, so it cannot stay open with
        // no way to toggle it.
        if (!mShowForeignButton) {
            FCtlBody.setForeignVisiable(false);
        }

        FCtlBody.setForeignButtonVisiable(mShowForeignButton);

        // In expanded mode the Cc and Bcc rows decide their visibility from their address objects,
        // and the attachment row shows only when there is at least one attachment.
        if (FHeadExpand) {
            FCtlSimpleInfo.setVisibility(View.GONE);
            FCtlFrom.setVisibility(View.VISIBLE);
            FCtlTo.setVisibility(View.VISIBLE);
            FCtlCc.setVisibility(mCc);
            FCtlBcc.setVisibility(mBcc);
            FCtlDate.setVisibility(View.VISIBLE);
            FCtlAttachment.setVisibility((mAttachmentCount > 0));
        } else {
            FCtlSimpleInfo.setVisibility(View.VISIBLE);
            FCtlFrom.setVisibility(View.GONE);
            FCtlTo.setVisibility(View.GONE);
            FCtlCc.setVisibility(View.GONE);
            FCtlBcc.setVisibility(View.GONE);
            FCtlDate.setVisibility(View.GONE);
            FCtlAttachment.setVisibility(View.GONE);
        }

        // Creates only the missing rows; the first attachment row ever created is flagged through
        // its last argument.
        if (FCtlAttachmentList.size() < mAttachmentCount) {
            for (int i = FCtlAttachmentList.size(); i < mAttachmentCount; i++) {
                TViewAttachmentCoat mAttachmentCoat = new TViewAttachmentCoat(getActivity(), linearLayout(), (i == 0));
                FCtlAttachmentList.add(mAttachmentCoat);
                addViewCoat(mAttachmentCoat);
            }
        }

        // Each visible row receives the content and its index, so row i shows attachment i.
        for (int i = 0; i < mAttachmentCount; i++) {
            TViewAttachmentCoat mAttachmentCoat = FCtlAttachmentList.get(i);
            mAttachmentCoat.setVisibility(true);
            mAttachmentCoat.setAttachment(uiData().MailContent, i);
        }

        // Hides rows left over from an earlier mail; for example, after a mail with 3 attachments,
        // showing one with 1 hides rows 1 and 2.
        for (int i = mAttachmentCount, mCount = FCtlAttachmentList.size(); i < mCount; i++) {
            FCtlAttachmentList.get(i).setVisibility(false);
        }

        activity().setActivityButtonForView(FCtlPrevClickListener, FCtlNextClickListener);
    }

    /**
     * An empty URL passes nulls, so the body view is cleared instead of keeping the previous
     * mail's body.
     */
    private void ui_loadBody() {
        final IViewMailActivity.TUiData mUiData = activity().uiData();

        if (TBizUtils.isEmptyString(mUiData.BodyUrl)) {
            FCtlBody.loadChineseContent(null, null);
        } else {
            FCtlBody.loadChineseContent(mUiData.BodyUrl, mUiData.BodyHtmlString);
        }

        if (TBizUtils.isEmptyString(mUiData.ForeignBodyUrl)) {
            FCtlBody.loadForeignContent(null, null);
        } else {
            FCtlBody.loadForeignContent(mUiData.ForeignBodyUrl, mUiData.ForeignBodyHtmlString);
        }
    }

    private void ctrl_setBackgroundLoadOk() {
        uiData().BackgroundLoadOk = true;
    }

    private void ctrl_setHeadExpand(boolean aExpand) {
        FHeadExpand = aExpand;
    }

    /**
     * Finds the current path in Paths. A path not in the list, or the last entry, gives false. For
     * example, with 5 paths the current index 2 moves to 3, while index 4 stays put.
     */
    private boolean ctrl_nextMail() {
        int mIndex = uiData().Paths.indexOf(uiData().Path);
        if (mIndex < 0) { return false; }

        if (mIndex >= uiData().Paths.size() - 1) { return false; }

        TResPath mPath = uiData().Paths.get(mIndex + 1);
        uiData().setPath(mPath);
        return true;
    }

    /**
     * Mirror of ctrl_nextMail. The first entry, or a path not in the list, gives false; otherwise
     * the path moves to the entry before it.
     */
    private boolean ctrl_prevMail() {
        int mIndex = uiData().Paths.indexOf(uiData().Path);
        if (mIndex < 0) { return false; }

        if (mIndex <= 0) { return false; }

        TResPath mPath = uiData().Paths.get(mIndex - 1);
        uiData().setPath(mPath);
        return true;
    }

    /**
     * Creates the fragment with no arguments; all of its data comes from the activity's TUiData.
     */
    public static TViewMailFragment newInstance() {
        TViewMailFragment mFragment = new TViewMailFragment();

        return mFragment;
    }
}
