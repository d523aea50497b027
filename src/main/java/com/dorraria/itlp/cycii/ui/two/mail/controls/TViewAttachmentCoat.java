/*
 * Shows one mail attachment as a row with a type icon, name and size, and lets the user open or
 * download it. setAttachment stores the mail content and index and fills the row. The shared click
 * handler later reads those same two fields, so the row acts on whichever pair was set last. A tap
 * fetches the attachment file through the mail manager under a progress HUD and hands it to a
 * viewer app. A long press on a mail held in the server queues a system download instead, and
 * setBorder swaps the border background while keeping the current padding.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMailContent;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.third.javax.activation.FileTypeMap;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.io.File;
import java.util.Locale;

public final class TViewAttachmentCoat
	extends TViewCoat
{
	private Context
		FContext;
	private View
		FCtlBorder;
	private View
		FCtlCleck;
	private ImageView
		FCtlIcon;
	private TextView
		FCtlName;
	private TextView
		FCtlSize;

	/**
	 * Index into FMailContent.Attachments. It is stored even when out of range, so every reader
	 * rechecks that 0 <= index < count before using it.
	 */
	private int
			FAttachmentIndex;
	private TMailContent
			FMailContent;

	/**
	 * Picks a drawable from the text after the name's last dot, lowercased with the default
	 * locale, and falls back to the generic icon. For example, "Report.PDF" gives "pdf" and the
	 * pdf icon, and "data.tar.gz" gives "gz" and the generic icon. A null name, a name with no
	 * dot, or a name ending in a dot also gives the generic icon.
	 */
	private int iconOfAttachment(String aFileName) {
		int mIconRes = R.drawable.two_icon_file_other;

		if (!TBizUtils.isEmptyString(aFileName)) {
			int mDotPos = aFileName.lastIndexOf(".");
			if (mDotPos >= 0) {
				String mFileExt = aFileName.substring(mDotPos + 1);

				if (!TBizUtils.isEmptyString(mFileExt)) {
					mFileExt = mFileExt.toLowerCase(Locale.getDefault());

					if (mFileExt.equals("avi")) {
						mIconRes = R.drawable.two_icon_file_avi;
					}
					else if (mFileExt.equals("bmp")) {
						mIconRes = R.drawable.two_icon_file_bmp;
					}
					else if (mFileExt.equals("docx")) {
						mIconRes = R.drawable.two_icon_file_docx;
					}
					else if (mFileExt.equals("eml")) {
						mIconRes = R.drawable.two_icon_file_eml;
					}
					else if (mFileExt.equals("fla")) {
						mIconRes = R.drawable.two_icon_file_fla;
					}
					else if (mFileExt.equals("gif")) {
						mIconRes = R.drawable.two_icon_file_gif;
					}
					else if (mFileExt.equals("htm")) {
						mIconRes = R.drawable.two_icon_file_html;
					}
					else if (mFileExt.equals("html")) {
						mIconRes = R.drawable.two_icon_file_html;
					}
					else if (mFileExt.equals("jpg")) {
						mIconRes = R.drawable.two_icon_file_jpeg;
					}
					else if (mFileExt.equals("jpeg")) {
						mIconRes = R.drawable.two_icon_file_jpeg;
					}
					else if (mFileExt.equals("mov")) {
						mIconRes = R.drawable.two_icon_file_mov;
					}
					else if (mFileExt.equals("mp3")) {
						mIconRes = R.drawable.two_icon_file_mp3;
					}
					else if (mFileExt.equals("pdf")) {
						mIconRes = R.drawable.two_icon_file_pdf;
					}
					else if (mFileExt.equals("png")) {
						mIconRes = R.drawable.two_icon_file_png;
					}
					else if (mFileExt.equals("ppt")) {
						mIconRes = R.drawable.two_icon_file_ppt;
					}
					else if (mFileExt.equals("rar")) {
						mIconRes = R.drawable.two_icon_file_rar;
					}
					else if (mFileExt.equals("txt")) {
						mIconRes = R.drawable.two_icon_file_text;
					}
					else if (mFileExt.equals("text")) {
						mIconRes = R.drawable.two_icon_file_text;
					}
					else if (mFileExt.equals("url")) {
						mIconRes = R.drawable.two_icon_file_url;
					}
					else if (mFileExt.equals("wma")) {
						mIconRes = R.drawable.two_icon_file_wma;
					}
					else if (mFileExt.equals("wmv")) {
						mIconRes = R.drawable.two_icon_file_wmv;
					}
					else if (mFileExt.equals("xlsx")) {
						mIconRes = R.drawable.two_icon_file_xlsx;
					}
					else if (mFileExt.equals("zip")) {
						mIconRes = R.drawable.two_icon_file_zip;
					}
				}
			}
		}
		
		return mIconRes;
	}

	/**
	 * One instance serves both tap and long press on the clickable row, and it reads the outer
	 * FMailContent and FAttachmentIndex when each event arrives.
	 */
	private final class TOnClickListener
		implements View.OnClickListener,
					View.OnLongClickListener
	{
		@Override
		public void onClick(View aV) {
			// With null content or an out-of-range index, the tap does nothing.
			if (FMailContent != null
					&& FAttachmentIndex >= 0
					&& FAttachmentIndex < FMailContent.Attachments.count()) {
				TUiUtils.progressHudInBackground(FContext, null,
											  FContext.getString(R.string.two_attachment_downloading),
											  false,
											  null,
											  new IProgress() {
																	  // FRet and FError are shared between the two
																	  // callbacks: executing fills them and completion
																	  // reads them, so completion must run after
																	  // executing.
																	  private File				FRet;
																	  private TError			FError
																	  										= new TError();

																	  @Override
																	  public void executing(Handler aUiHandler) {
																		  FRet = TBusiness
																				  .mailManager()
																				  .getMailAttachmentFile(FMailContent,
																									   FAttachmentIndex,
																									   FError);
																	  }

																	  @Override
																	  public void completion() {
																		  // A null file means the fetch failed, and the alert
																		  // text is built from the error that
																		  // getMailAttachmentFile filled in.
																		  if (FRet == null) {
																			  TUiUtils
																					  .alertFailMessage(FContext,
																										R.string.two_attachment_downloading_fail,
																										new Object[] { TUiUtils
																												.goodStringOfError(FContext,
																																  FError,
																																   2) });
																		  }
																		  else {
																			  try {
																				  // The MIME type comes from the file path through the
																				  // default FileTypeMap, so the viewer chosen depends
																				  // on the file's extension.
																				  String mMimeType =
																						  FileTypeMap
																								  .getDefaultFileTypeMap()
																								  .getContentType(
																										  FRet.getAbsolutePath());

																				  Intent mIntent = new Intent();
																				  // NEW_TASK is needed because FContext need not be an
																				  // Activity, and starting an activity from a
																				  // non-Activity context without this flag throws.
																				  mIntent
																						  .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																				  mIntent
																						  .setAction(Intent.ACTION_VIEW);
																				  mIntent.setDataAndType(Uri
																										 .fromFile(FRet),
																										 mMimeType);

																				  // This throws if no installed app can view the type;
																				  // the catch below tells the user the file cannot open.
																				  FContext.startActivity(mIntent);
																			  }
																			  catch (Exception ex) {
																				  // Any exception while building or starting the
																				  // intent ends in the generic internal error toast.
																				  TUiUtils.toastMessage(FContext, R.string.two_internal_error);
																			  }
																		  }
																	  }
																  });
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public boolean onLongClick(View aV) {
			// Stays false unless the mail is in the server, so a long press on a local mail is
			// left unconsumed.
			boolean mHandle = false;

			if (FMailContent != null && FAttachmentIndex >= 0
					&& FAttachmentIndex < FMailContent.Attachments.count()) {
				TMailContent.TAttachment mAttachment = FMailContent.Attachments
						.at(FAttachmentIndex);
				// Only mails held in the server are downloaded here, from the attachment's
				// ServerUrl, through the system DownloadManager.
				if (FMailContent.InServer) {
					try {
						DownloadManager.Request mDownRequest = new DownloadManager.Request(
								Uri.parse(mAttachment.ServerUrl));

						// The name is cut to its last path part so the file lands directly in
						// Downloads: "a/b/report.pdf" becomes "report.pdf". An empty name, ".", or
						// "dir/.." falls back to the default name string.
						String mName = mAttachment.Name;
						if (!TBizUtils.isEmptyString(mName)) {
							mName = new File(mName).getName();
						}
						if (TBizUtils.isEmptyString(mName)
								|| mName.equals(".")
								|| mName.equals("..")) {
							mName = FContext.getString(R.string.two_name);
						}

						mDownRequest.setDestinationInExternalPublicDir(
								Environment.DIRECTORY_DOWNLOADS, mName);
						mDownRequest.setTitle(FContext
								.getString(R.string.two_attachment_of_cyc)
								+ mName);
						// 当下载完成时，通知栏就会出现持续一段时间的通知
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mDownRequest
									.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						}
						else {
							mDownRequest
									.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
						}

						DownloadManager mDownloadManager = (DownloadManager)FContext
								.getSystemService(Context.DOWNLOAD_SERVICE);
						mDownloadManager.enqueue(mDownRequest);
						TUiUtils.toastMessage(FContext, R.string.two_begin_downloading);
						// Clears the row's pressed look once the download is queued.
						FCtlCleck.setPressed(false);
					}
					catch (Exception ex) {
						// Any exception, such as an unparsable URL, is shown as a download-failed
						// alert with the exception text, and the long press still counts as
						// handled.
						TUiUtils.alertFailMessage(FContext,
												  R.string.two_attachment_downloading_fail,
												  new Object[] { TBizUtils.stringByException(ex) });
					}

					mHandle = true;
				}
			}

			return mHandle;
		}
	}

	/**
	 * Inflates the row layout and attaches the shared listener to the clickable container. The row
	 * starts empty: setAttachment(null, 0) shows the generic icon, the internal error text and no
	 * size until real content is set.
	 */
	public TViewAttachmentCoat(Context aContext, ViewGroup aRoot, boolean aTopBorder) {
		super(aContext,
			 aRoot,
			 R.layout.two_activity_view_mail_control_cost_attachment);
		FContext = aContext;
		FCtlBorder = FView.findViewById(R.id.frame1);
		FCtlCleck = FView.findViewById(R.id.linear1);
		FCtlIcon = (ImageView)FView.findViewById(R.id.image1);
		FCtlName = (TextView)FView.findViewById(R.id.text1);
		FCtlSize = (TextView)FView.findViewById(R.id.text2);

		TOnClickListener mOnClickListener = new TOnClickListener();

		FCtlCleck.setOnClickListener(mOnClickListener);
		FCtlCleck.setOnLongClickListener(mOnClickListener);

		setBorder(aTopBorder);
		setAttachment(null, 0);
	}

	public void setBorder(boolean aTop) {
		// Padding is read before the background changes because setting a background drawable can
		// replace a view's padding with the drawable's. It is written back only when some side is
		// non-zero, so an all-zero padding leaves the drawable's padding in place.
		int mL = FCtlBorder.getPaddingLeft();
		int mT = FCtlBorder.getPaddingTop();
		int mR = FCtlBorder.getPaddingRight();
		int mB = FCtlBorder.getPaddingBottom();

		if (aTop) {
			FCtlBorder
					.setBackgroundResource(R.drawable.two_activity_mail_control_attachment_coat_border_top);
		}
		else {
			FCtlBorder
					.setBackgroundResource(R.drawable.two_activity_mail_control_attachment_coat_border_bottom);
		}

		if (mL != 0 || mT != 0 || mR != 0 || mB != 0) {
			FCtlBorder.setPadding(mL, mT, mR, mB);
		}
	}

	/**
	 * Fills the row from attachment aIndex of aMailContent. If the content is null or the index is
	 * out of range, it shows the error placeholder, but it still stores both values.
	 */
	public void setAttachment(TMailContent aMailContent, int aIndex) {
		FMailContent = aMailContent;
		FAttachmentIndex = aIndex;
		if (FMailContent != null
				&& FAttachmentIndex >= 0
				&& FAttachmentIndex < FMailContent.Attachments.count()) {
			TMailContent.TAttachment mAttachment = FMailContent.Attachments
					.at(FAttachmentIndex);

			if (TBizUtils.isEmptyString(mAttachment.Name)) {
				FCtlName.setText(R.string.two_name);
			}
			else {
				FCtlName.setText(mAttachment.Name);
			}

			FCtlIcon.setImageResource(iconOfAttachment(mAttachment.Name));

			// A negative size means the size is unknown, so the size text is left blank; otherwise
			// goodStringOfByteNumber formats it.
			if(mAttachment.Size<0){
				FCtlSize.setText(null);
			}
			else {
				String mSize = TUiUtils.goodStringOfByteNumber(mAttachment.Size);
				FCtlSize.setText(mSize);
			}
		}
		else {
			FCtlIcon.setImageResource(iconOfAttachment(null));
			FCtlName.setText(R.string.two_internal_error);
			FCtlSize.setText(null);
		}
	}
}
