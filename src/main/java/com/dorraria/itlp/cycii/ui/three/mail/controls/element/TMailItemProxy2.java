/*
 * Binds one row of a mail list. setView looks up the row's child views, setMail fills them from a
 * mail, and the swipe, edit and check callbacks switch the row's timeline image. Closing a swipe,
 * toggling edit mode and unchecking all reset that image to the first frame. Checking shows the
 * same frame as a swipe of four steps.
 */
package com.dorraria.itlp.cycii.ui.three.mail.controls.element;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy2;

public class TMailItemProxy2 extends TContainerItemProxy2 {

	public TMailItemProxy2(Context aContext) {
		super(aContext);
	}




	private ImageView FCtlTimeLine;
	private CheckedTextView FCtlCheck;
	private TextView FCtlYear;
	private TextView FCtlDate;
	private TextView FCtlTime;
	private ImageView FCtlAttachment;
	private ImageView FCtlReaded;
	private TextView FCtlFromTo;
	private TextView FCtlSubject;
	private TextView FCtlSummary;
	/**
	 * Created on first use in setMail and reused for every later mail bound through this proxy.
	 */
	private Time FAndroidNowTime;
	private Time FAndroidTime;


	// controls

	@Override
	public void setView(View aView) {
		super.setView(aView);
		FCtlTimeLine = (ImageView) findViewById(R.id.timeLine);
		FCtlCheck = (CheckedTextView) findViewById(R.id.mailCheck);
		FCtlYear = (TextView) findViewById(R.id.year);
		FCtlDate = (TextView) findViewById(R.id.date);
		FCtlTime = (TextView) findViewById(R.id.time);
		FCtlAttachment = (ImageView) findViewById(R.id.attachment);
		FCtlReaded = (ImageView) findViewById(R.id.readed);
		FCtlFromTo = (TextView) findViewById(R.id.text1);
		FCtlSubject = (TextView) findViewById(R.id.subject);
		FCtlSummary = (TextView) findViewById(R.id.summary);
	}


	@Override
	public void swipeCloseEnd() {
		super.swipeCloseEnd();
		FCtlTimeLine.setImageResource(R.drawable.two_activity_mail_control_list_item_mail_timeline_0);
	}


	@Override
	public void setSwipeOffset(float aOffset) {
		super.setSwipeOffset(aOffset);
		// The open width is split into four steps and the offset is rounded to the nearest step.
		// For example, with an open width of 200, an offset of -130 gives -130 / 50 = -2.6,
		// rounded to -3, which picks timeline_3. An offset of +60 gives 1.2, rounded to 1, which
		// picks timeline_i.
		float mStepWidth = (float)swipeOpenWidth() / 4.0f;
		float mStep = aOffset / mStepWidth;
		int mIntStep = Math.round(mStep);
		int mRes;
		switch (mIntStep) {
		case -4:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_4;
			break;
		case -3:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_3;
			break;
		case -2:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_2;
			break;
		case -1:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_1;
			break;
		case 0:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_0;
			break;
		case 1:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_i;
			break;
		// Offsets past either end clamp to the end frames: any step above 1 shows timeline_i and
		// any step below -4 shows timeline_4.
		default:
			if (mIntStep > 1) {
				mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_i;
			} else if (mIntStep < -4) {
				mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_4;
			} else {
				mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_0;
			}
			break;
		}
		FCtlTimeLine.setImageResource(mRes);
	}


	@Override
	public void setEditState(boolean aEdit) {
		super.setEditState(false);
		FCtlTime.setVisibility(aEdit ? View.INVISIBLE : View.VISIBLE);
		FCtlAttachment.setVisibility(aEdit ? View.INVISIBLE : View.VISIBLE);
		// Edit mode swaps the time and attachment icon for the check box. INVISIBLE keeps the
		// hidden views' space, so the row layout does not shift.
		FCtlCheck.setVisibility(aEdit ? View.VISIBLE : View.INVISIBLE);
		FCtlTimeLine.setImageResource(R.drawable.two_activity_mail_control_list_item_mail_timeline_0);
	}


	@Override
	public void setCheck(boolean aCheck) {
		if (aCheck) {
			FCtlCheck.setChecked(aCheck);
			FCtlTimeLine.setImageResource(R.drawable.two_activity_mail_control_list_item_mail_timeline_4);
		} else {
			FCtlCheck.setChecked(aCheck);
			FCtlTimeLine.setImageResource(R.drawable.two_activity_mail_control_list_item_mail_timeline_0);
		}
	}


	public void setMail(boolean aSend, TMail aMail) {
		String mYear = null;
		// These are the defaults for a mail without a date: the empty month-day placeholder
		// string, no year and no time.
		String mDate = FContext.getString(R.string.three_gooddate_empty_month_day);
		String mTime = null;
		// Zero means no attachment icon, and it is turned into a cleared drawable further down.
		int mAttachmentRes = 0;
		int mReadedRes = R.drawable.two_activity_mail_control_list_item_mail_readed;
		String mFromTo;
		String mSubject = null;
		String mSummary = null;
		if (aMail != null) {
			if (aMail.Date != null) {
				if (FAndroidNowTime == null) {
					FAndroidNowTime = new Time();
				}
				if (FAndroidTime == null) {
					FAndroidTime = new Time();
				}
				FAndroidNowTime.setToNow();
				FAndroidTime.set(aMail.Date.getTime());
				// The year is shown only for a mail from a year other than the current one. A mail
				// from this year leaves the year view empty.
				if (FAndroidTime.year != FAndroidNowTime.year) {
					mYear = FAndroidTime.format(FContext.getString(R.string.three_gooddate_year));
				}
				mDate = FAndroidTime.format(FContext.getString(R.string.three_gooddate_number_month_day));
				String mTimeFormat = FContext.getString(R.string.three_gooddate_hour_minute_24);
				mTime = FAndroidTime.format(mTimeFormat);
			}
			if (aMail.HasAttachment) {
				mAttachmentRes = R.drawable.two_activity_mail_control_list_item_mail_attachment;
			}
			if (!aMail.SeenFlag) {
				mReadedRes = R.drawable.two_activity_mail_control_list_item_mail_noread;
			}
			if (aSend) {
				// Sent mail shows the recipient, and received mail shows the sender.
				mFromTo = aMail.To.goodCaption();
			} else {
				mFromTo = aMail.From.goodCaption();
			}
			mSubject = aMail.Subject;
			if (TBizUtils.isEmptyString(mSubject)) {
				mSubject = FContext.getString(R.string.two_mail_no_subject);
			}
			
			mSummary = aMail.Summary;
			if(mSummary != null && mSummary.length() > 0){
				// Byte-order marks are dropped and non-breaking spaces become plain spaces. CRLF
				// and LFCR pairs are replaced before lone CR and LF, so each pair becomes one
				// space: "a\r\nb" gives "a b" rather than "a  b".
				mSummary = mSummary.replace("\uFEFF","" ).replace("\uFFFE","" ).replace("\u00A0"," ");
				mSummary = mSummary.replace("\r\n", " ");
				mSummary = mSummary.replace("\n\r", " ");
				mSummary = mSummary.replace('\n', ' ');
				mSummary = mSummary.replace('\r', ' ');
				mSummary = mSummary.trim();
			}
		} else {
			// A null mail shows an empty date and a missing-or-deleted caption. Year, time,
			// subject and summary stay null, which clears those views.
			mDate = "";
			mFromTo = FContext.getString(R.string.two_no_exists_or_deleted);
		}
		FCtlYear.setText(mYear);
		FCtlDate.setText(mDate);
		FCtlTime.setText(mTime);
		if (mAttachmentRes == 0) {
			FCtlAttachment.setImageDrawable(null);
		} else {
			FCtlAttachment.setImageResource(mAttachmentRes);
		}
		FCtlReaded.setImageResource(mReadedRes);
		FCtlFromTo.setText(mFromTo);
		FCtlSubject.setText(mSubject);
		FCtlSummary.setText(mSummary);
	}

}
