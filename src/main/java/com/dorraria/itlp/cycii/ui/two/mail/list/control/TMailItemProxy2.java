/*
 * Binds one mail row of a list and keeps its look in step with swipe, edit and check state. After
 * setView looks up the child views, setMail fills date, sender or recipient, subject, summary and
 * the attachment and unread icons from a TMail, or shows a "deleted or missing" row when the mail
 * is null. The timeline image on the row's edge tracks how far the row is swiped and is reset when
 * a swipe closes, edit mode changes or the check state changes. Two static calendars are shared by
 * every row and overwritten on each setMail call.
 */
package com.dorraria.itlp.cycii.ui.two.mail.list.control;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy2;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TMailItemProxy2 extends TContainerItemProxy2 {
	/**
	 * Shared by all instances; setMail resets both before reading them, so their values only hold
	 * within one call.
	 */
	private static final Calendar FNowCalendar = Calendar.getInstance(Locale.getDefault());
	private static final Calendar FCalendar = Calendar.getInstance(Locale.getDefault());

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

	public TMailItemProxy2(Context aContext) {
		super(aContext);
	}	// TMailItemProxy2

	@Override
	public void setView(View aView) {
		super.setView(aView);

		FCtlTimeLine = (ImageView)findViewById(R.id.timeLine);
		FCtlCheck = (CheckedTextView)findViewById(R.id.mailCheck);

		FCtlYear = (TextView)findViewById(R.id.year);
		FCtlDate = (TextView)findViewById(R.id.date);
		FCtlTime = (TextView)findViewById(R.id.time);
		FCtlAttachment = (ImageView)findViewById(R.id.attachment);
		FCtlReaded = (ImageView)findViewById(R.id.readed);
		FCtlFromTo = (TextView)findViewById(R.id.text1);
		FCtlSubject = (TextView)findViewById(R.id.subject);
		FCtlSummary = (TextView)findViewById(R.id.summary);
	}	// setView()

	@Override
	public void swipeCloseEnd() {
		super.swipeCloseEnd();

		FCtlTimeLine.setImageResource(R.drawable.two_activity_mail_control_list_item_mail_timeline_0);
	}	// swipeCloseEnd()

	@Override
	public void setSwipeOffset(float aOffset) {
		super.setSwipeOffset(aOffset);

		int mRes;
		// The open width is split into four steps and the offset is rounded to the nearest step.
		// With an open width of 200, each step is 50: an offset of -120 gives -2.4, rounds to -2
		// and picks timeline_2, while 260 gives 5.2, rounds to 5 and falls to the default branch's
		// timeline_i.
		float mStepWidth = swipeOpenWidth() / 4.0F;
		float mStep = aOffset / mStepWidth;
		int mIntStep = Math.round(mStep);
		switch (mIntStep) {
		case 0:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_0;
			break;
		case 1:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_i;
			break;
		case 2:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_i;
			break;
		case 3:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_i;
			break;
		case 4:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_i;
			break;
		case -1:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_1;
			break;
		case -2:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_2;
			break;
		case -3:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_3;
			break;
		case -4:
			mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_4;
			break;
		default:
			// The default branch only sees steps beyond four either way, so large positive offsets
			// keep timeline_i and large negative ones stay at timeline_4.
			if (mIntStep > 1) {
				mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_i;
			} else if (mIntStep < -4) {
				mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_4;
			} else {	// if
				mRes = R.drawable.two_activity_mail_control_list_item_mail_timeline_0;
			}	// if
			break;
		}

		FCtlTimeLine.setImageResource(mRes);
	}	// setSwipeOffset()

	@Override
	public void setEditState(boolean aEdit) {
		super.setEditState(false);

		// In edit mode the checkbox takes the space of the time and attachment icon; INVISIBLE
		// rather than GONE keeps the row layout from shifting.
		FCtlTime.setVisibility(aEdit ? View.INVISIBLE : View.VISIBLE);
		FCtlAttachment.setVisibility(aEdit ? View.INVISIBLE : View.VISIBLE);

		FCtlCheck.setVisibility(aEdit ? View.VISIBLE : View.INVISIBLE);

		FCtlTimeLine.setImageResource(R.drawable.two_activity_mail_control_list_item_mail_timeline_0);
	}	// setEditState()

	@Override
	public void setCheck(boolean aCheck) {
		// The timeline image follows the check state, using the same image as a full step-four
		// swipe for a checked row.
		if (aCheck) {
			FCtlCheck.setChecked(true);
			FCtlTimeLine.setImageResource(R.drawable.two_activity_mail_control_list_item_mail_timeline_4);
		} else {
			FCtlCheck.setChecked(false);
			FCtlTimeLine.setImageResource(R.drawable.two_activity_mail_control_list_item_mail_timeline_0);
		}	// if
	}	// setCheck()

	public void setMail(boolean aSend, TMail aMail) {
		String mYear = null;
		// Defaults are what a mail with no date shows: placeholder date, no year or time, no
		// attachment icon and the read icon.
		String mDate = "--/--";
		String mTime = null;
		int mAttachmentRes = 0;
		int mReadedRes = R.drawable.two_activity_mail_control_list_item_mail_readed;

		String mFromTo;
		String mSubject = null;
		String mSummary = null;

		if (aMail != null) {
			if (aMail.Date != null) {
				FNowCalendar.setTime(new Date());
				FCalendar.setTime(aMail.Date);
				int mYearInt = FCalendar.get(Calendar.YEAR);
				// The year is shown only for mail from another calendar year than now; the month
				// is zero-based in Calendar, so March 5 formats as "3/5".
				if (mYearInt != FNowCalendar.get(Calendar.YEAR)) {
					mYear = String.format(Locale.getDefault(), "%d年", mYearInt);
				}	// if
				mDate = String.format(Locale.getDefault(), "%d/%d", FCalendar.get(Calendar.MONTH) + 1, FCalendar.get(Calendar.DAY_OF_MONTH));
				// Calendar.HOUR_OF_DAY is the 24-hour field, so 14:07 shows as "14:07".
				mTime = String.format(Locale.getDefault(), "%d:%02d", FCalendar.get(Calendar.HOUR_OF_DAY), FCalendar.get(Calendar.MINUTE));
			}	// if

			if (aMail.HasAttachment)
				mAttachmentRes = R.drawable.two_activity_mail_control_list_item_mail_attachment;

			if (!aMail.SeenFlag) {
				mReadedRes = R.drawable.two_activity_mail_control_list_item_mail_noread;
			}	// if

			// Sent mail shows the recipient's caption and received mail the sender's.
			if (aSend) {
				mFromTo = aMail.To.goodCaption();
			} else {
				mFromTo = aMail.From.goodCaption();
			}	// if

			mSubject = aMail.Subject;
			if (TBizUtils.isEmptyString(mSubject)) {
				mSubject = FContext.getString(R.string.two_mail_no_subject);
			}	// if

			mSummary = aMail.Summary;
			if ((mSummary != null) && (mSummary.length() > 0))
				mSummary = mSummary.replace("\uFEFF", "").replace("\uFFFE", "").replace("\u00A0", " ")
							.replace("\r\n", " ").replace("\n\r", " ").replace('\n', ' ').replace('\r', ' ').trim();
		} else {
			// 邮件已经删除或不存在
			mDate = "";
			mFromTo = FContext.getString(R.string.two_no_exists_or_deleted);
		}	// if

		FCtlYear.setText(mYear);

		FCtlDate.setText(mDate);
		FCtlTime.setText(mTime);

		// Zero means no attachment, so the image is cleared, which stops a recycled row from
		// keeping an old icon.
		if (mAttachmentRes == 0) {
			FCtlAttachment.setImageDrawable(null);
		} else {
			FCtlAttachment.setImageResource(mAttachmentRes);
		}	// if

		FCtlReaded.setImageResource(mReadedRes);

		FCtlFromTo.setText(mFromTo);
		FCtlSubject.setText(mSubject);
		FCtlSummary.setText(mSummary);
	}	// setMail()
}	// class TMailItemProxy2
