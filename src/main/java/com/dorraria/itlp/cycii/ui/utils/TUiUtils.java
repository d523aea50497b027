/*
 * Static helpers for the UI layer: running an IProgress through a TProgressQueue behind a progress
 * dialog, toasts and alert dialogs built from strings or resource ids, and display text for
 * errors, byte counts, dates, mailbox types and language codes. The HUD path builds a
 * ProgressDialog and wraps the caller's IProgress in a local TProgress that ties the dialog to the
 * task. It then shows the dialog and queues the wrapper. Thumbnail helpers decode a downsampled
 * bitmap, either from a local file or after the image loader has fetched a URL. Date text picks
 * its format from the context locale, with separate patterns for Chinese.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TAsynImageLoader;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.config.TLang;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TUiUtils {

	/**
	 * Shows the dialog before the work is queued, so it is on screen while executing runs.
	 * aCancelable decides whether a back press can cancel it; touching outside never does.
	 */
	public static void progressHudInBackground(Context aContext, final String aTitle, String aMessage, boolean aCancelable,
			TProgressQueue aProgressQueue,
			final IProgress aProgress) {
		final ProgressDialog mProgressDialog = new ProgressDialog(aContext);

		// Wrapper that is queued instead of aProgress; it forwards executing and completion and
		// owns dismissal of the dialog. FCanceled is written by the cancel listener and read in
		// completion, so a canceled task never reaches the caller's completion.
		final class TProgress implements IProgress, DialogInterface.OnCancelListener {
			private final ProgressDialog FProgressDialog;
			private final IProgress FProgress;
			private boolean FCanceled;

			public TProgress(ProgressDialog aProgressDialog, IProgress aProgress) {
				FProgressDialog = aProgressDialog;
				FProgress = aProgress;
				FCanceled = false;
			}
			/**
			 * Cancel only sets the flag and, if the task implements IProgressCancel, asks it to
			 * stop. Work that has already started still runs through executing.
			 */
			public void onCancel(DialogInterface dialog) {
				FCanceled = true;
				if (aProgress instanceof IProgressCancel) {
					((IProgressCancel)aProgress).cancel();
				}
			}
			/**
			 * An IHudProgress task gets executing twice: the plain form first, then the overload
			 * that also receives the dialog so it can update it.
			 */
			public void executing(Handler aUiHandler) {
				FProgress.executing(aUiHandler);
				if (FProgress instanceof IHudProgress) {
					((IHudProgress)FProgress).executing(aUiHandler, FProgressDialog);
				}
			}
			/**
			 * When canceled, neither the caller's completion nor dismiss runs here, because
			 * cancelling the dialog already closed it.
			 */
			public void completion() {
				if (!FCanceled) {
					try {
						FProgress.completion();
					}
					finally {
						// In finally so the dialog closes even when the caller's completion
						// throws.
						FProgressDialog.dismiss();
					}
				}
			}
		}

		TProgress mProgress = new TProgress(mProgressDialog, aProgress);

		mProgressDialog.setTitle(aTitle);
		mProgressDialog.setMessage(aMessage);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(aCancelable);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The wrapper doubles as the cancel listener, which is how FCanceled gets set.
		mProgressDialog.setOnCancelListener(mProgress);

		// Lets an IHudProgress adjust the dialog before it is shown.
		if (aProgress instanceof IHudProgress) {
			((IHudProgress)aProgress).initDialog(mProgressDialog);
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		progressInBackground(aProgressQueue, mProgress);
	}
	/**
	 * A null queue gets a fresh TProgressQueue just for this task.
	 */
	public static void progressInBackground(TProgressQueue aProgressQueue,
			final IProgress aProgress) {
		TProgressQueue mProgressQueue = aProgressQueue;
		if (mProgressQueue == null) {
			mProgressQueue = new TProgressQueue();
		}

		mProgressQueue.execProgress(aProgress);
	}

	public static void toastMessage(Context aContext, String aMessage) {
		Toast.makeText(aContext, aMessage, Toast.LENGTH_LONG).show();
	}
	/**
	 * aMessage is a format pattern filled from aAgv with the default locale, e.g. "%d mails" with
	 * 3 gives "3 mails".
	 */
	public static void toastMessage(Context aContext, String aMessage, Object ... aAgv) {
		Toast.makeText(aContext, String.format(Locale.getDefault(), aMessage, aAgv), Toast.LENGTH_LONG).show();
	}
	public static void alertFailMessage(Context aContext, String aMessage /*错误提示*/, DialogInterface.OnClickListener aOnClickListener) {
		new AlertDialog.Builder(aContext)
		.setTitle(R.string.ui_fail)
		.setMessage(aMessage)
		.setPositiveButton(R.string.ui_ok, aOnClickListener)
		.create().show();
	}
	public static void alertFailMessage(Context aContext, String aMessage /*错误提示*/) {
		alertFailMessage(aContext, aMessage, (DialogInterface.OnClickListener)null);
	}
	/**
	 * Formats first, then calls the two-argument overload, so the dialog's button has no listener.
	 */
	public static void alertFailMessage(Context aContext, String aMessage /*错误提示*/, Object ... aAgv) {
		alertFailMessage(aContext, String.format(Locale.getDefault(), aMessage, aAgv));
	}
	public static void alertQueryMessage(Context aContext, String aTitle, String aMessage, DialogInterface.OnClickListener aPositiveOnClick) {
		new AlertDialog.Builder(aContext)
		.setTitle(aTitle)
		.setMessage(aMessage)
		.setNegativeButton(R.string.ui_no, null)
		.setPositiveButton(R.string.ui_yes, aPositiveOnClick)
		.create().show();
	}
	public static void alertMessage(Context aContext, String aTitle, String aMessage, DialogInterface.OnClickListener aOnClickListener) {
		new AlertDialog.Builder(aContext)
		.setTitle(aTitle)
		.setMessage(aMessage)
		.setPositiveButton(R.string.ui_ok, aOnClickListener)
		.create().show();
	}

	public static void toastMessage(Context aContext, int aMessageRes) {
		toastMessage(aContext, aContext.getString(aMessageRes));
	}
	public static void alertFailMessage(Context aContext, int aMessageRes   /*错误提示*/) {
		alertFailMessage(aContext, aContext.getString(aMessageRes), (DialogInterface.OnClickListener)null);
	}
	public static void alertFailMessage(Context aContext, int aMessageRes  /*错误提示*/, Object ... aAgv) {
		// The resource variant formats through getString(id, args), which applies the same pattern
		// rules.
		alertFailMessage(aContext, aContext.getString(aMessageRes, aAgv));
	}
	public static void alertQueryMessage(Context aContext, int aTitleRes, int aMessageRes, DialogInterface.OnClickListener aPositiveOnClick) {
		// A title id of 0 means no title: null is passed instead of looking up resource 0.
		alertQueryMessage(aContext, aTitleRes==0 ? null : aContext.getString(aTitleRes), aContext.getString(aMessageRes), aPositiveOnClick);
	}

	/**
	 * Returns the text at the requested level. In debug mode, and only when there is an actual
	 * error, it also logs the level-100 text and prints the exception's stack trace; the result
	 * does not change.
	 */
	public static String goodStringOfError(Context aContext, TError aError, int aLevel) {
	    String mRet = TGoodError.goodStringOfError(aContext, aError, aLevel);
	    if (TBusiness.configManager().getDebugMode() && TError.hasError(aError)) {
		String mRet1 = TGoodError.goodStringOfError(aContext, aError, 100);
		Log.d("goodStringOfError", mRet1);
		if (aError.Exception != null) {
		    aError.Exception.printStackTrace();
		}	    	    	  	    	    
	    }	    
	    return mRet;
	}
	/**
	 * Divides by 1024 per unit and moves to the next unit once the value reaches 512. Example: 600
	 * bytes gives 600/1024 = 0.586, shown as "0.59K". 300 bytes stays "300.0B" because the float
	 * is concatenated as is.
	 */
	public static String goodStringOfByteNumber(long aByteNumber) {
		float mByteNumber = (float)aByteNumber;
		if (mByteNumber < 512) {
			return mByteNumber + "B";
		}
		mByteNumber /= 1024;
		if (mByteNumber < 512) {
			return String.format(Locale.getDefault(), "%.2fK", mByteNumber);
		}
		mByteNumber /= 1024;
		if (mByteNumber < 512) {
			return String.format(Locale.getDefault(), "%.2fM", mByteNumber);
		}
		mByteNumber /= 1024;
		if (mByteNumber < 512) {
			return String.format(Locale.getDefault(), "%.2fG", mByteNumber);
		}
		mByteNumber /= 1024;
		// Values of 512G or more end in terabytes, with no larger unit.
		return String.format(Locale.getDefault(), "%.2fT", mByteNumber);
	}

	/**
	 * Returns null for a null date. Dates in another year show year, month and day; today and
	 * yesterday show a label plus the time; other dates show month, day and time. Chinese locales
	 * use patterns from string resources through SimpleDateFormat, and other locales use DateUtils
	 * flags.
	 */
	public static String goodStringOfDate(Context aContext, Date aDate) {
		if (aDate == null) {
			return null;
		}

		Locale mLocale = getLocaleFromContext(aContext);

		Calendar mCalendar = Calendar.getInstance(mLocale);
		Calendar mNowCalendar = Calendar.getInstance(mLocale);

		mCalendar.setTime(aDate);
		mNowCalendar.setTime(new Date());

		int mYear = mCalendar.get(Calendar.YEAR);
		int mNowYear = mNowCalendar.get(Calendar.YEAR);

		int mMonth = mCalendar.get(Calendar.MONTH);
		int mNowMonth = mNowCalendar.get(Calendar.MONTH);

		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		int mNowDay = mNowCalendar.get(Calendar.DAY_OF_MONTH);
		
		final int MMDATETIME_FORMAT_FLAG = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
		final int YYYYMMDD_FORMAT_FLAG = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | 
				DateUtils.FORMAT_SHOW_YEAR;
		
		// Checked first, so the today and yesterday labels apply only within the current year.
		// These are comparisons of calendar fields, not of elapsed time.
		if (mYear != mNowYear) {
			if (isChineseLocal(mLocale)) {
				SimpleDateFormat mDateFormat = new SimpleDateFormat(aContext.getString(R.string.three_gooddate_year_month_day), mLocale);
				return mDateFormat.format(aDate);
			} else {
				return DateUtils.formatDateTime(aContext, aDate.getTime(), YYYYMMDD_FORMAT_FLAG);
			}
		}
		
		// Reached only when the years match, so today and yesterday are judged by comparing day
		// numbers within one month.
		if (mMonth == mNowMonth) {
			if (mDay == mNowDay) {
				StringBuffer mSb = new StringBuffer(20);
				mSb.append(aContext.getString(R.string.ui_date_today)).append(' ').append(DateUtils.formatDateTime(aContext, aDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
				return mSb.toString();
			}
			
			if (mDay + 1== mNowDay) {
				StringBuffer mSb = new StringBuffer(20);
				mSb.append(aContext.getString(R.string.ui_date_yesterday)).append(' ').append(DateUtils.formatDateTime(aContext, aDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
				return mSb.toString();
			}
		}

		// Chinese output is the resource pattern joined to the localized time with a space. Other
		// locales get a single DateUtils string with abbreviated month, day and time.
		if (isChineseLocal(mLocale)) {
			SimpleDateFormat mDateFormat = new SimpleDateFormat(aContext.getString(R.string.three_gooddate_month_day), mLocale);
			String mDateStr = mDateFormat.format(aDate);
			String mTimeStr = DateUtils.formatDateTime(aContext, aDate.getTime(), DateUtils.FORMAT_SHOW_TIME);

			
			return new StringBuilder(mDateStr).append(' ').append(mTimeStr).toString();
		} else {
			return DateUtils.formatDateTime(aContext, aDate.getTime(), MMDATETIME_FORMAT_FLAG);
		}
	}

	/**
	 * Null maps to the unknown-mailbox string. Folder types without a case here fall back to their
	 * own Caption field.
	 */
	public static String goodStringOfMailBox(Context aContext, TMailFolderType aBoxType) {
		if (aBoxType == null) {
			return aContext.getString(R.string.ui_mailbox_unknown);
		}
		switch (aBoxType) {
		case InBox:
			return aContext.getString(R.string.ui_mailbox_inbox);
		case Inquiry:
			return aContext.getString(R.string.ui_mailbox_inquiry);
		case Draft:
			return aContext.getString(R.string.ui_mailbox_draft);
		case OutBox:
			return aContext.getString(R.string.ui_mailbox_outbox);
		case ThrashBag:
			return aContext.getString(R.string.ui_mailbox_thrash_bag);

		default:
			return aBoxType.Caption;
		}
	}

	/**
	 * Returns the account whose last path segment equals the configured default account id, else
	 * the first account, else null when there are none. With a null visitor it lists Account
	 * resources under the account manager's folder path. The visitor's cursor is moved and is left
	 * on the match or on index 0.
	 */
	public static TResPath defaultAccountPath(IResVisitor aVisitor) {
		IResVisitor mAccountVisitor = aVisitor;
		if (aVisitor == null) {
			mAccountVisitor = TBusiness.resourceManager().list(TBusiness.accountManager().getFolderPath(), TResType.Account, null, null);
		}

		TResPath mPath = null;
		if (mAccountVisitor != null && mAccountVisitor.count()>0) {
			TResId mResId = TBusiness.configManager().DefaultAccountResId;
			// With no configured default the search is skipped and the first account is chosen.
			if (mResId != null) {
				int mCount = mAccountVisitor.count();
				for (int i = 0; i < mCount; i++) {
					mAccountVisitor.moveTo(i);
					mPath = mAccountVisitor.current();
					if (mResId.isEquals(mPath.last())) {
						return mPath;
					}
				}
			}

			mAccountVisitor.moveTo(0);
			mPath = mAccountVisitor.current();
		}
		return mPath;
	}

	/**
	 * A null context falls back to system resources for the density. Adding 0.5 before truncating
	 * rounds the result: 10dp at density 1.5 gives 15.0, so 15; at density 1.33 it gives 13.3 +
	 * 0.5, so 13.
	 */
	public static int dpToPx(Context aContext, int aDp)
	{	    
	    Resources mResources;
	    if(aContext == null) {
		mResources = Resources.getSystem();
	    } else {
		mResources = aContext.getResources();
	    }
	    
	    float scale = TypedValue.applyDimension( 
		    TypedValue.COMPLEX_UNIT_DIP, aDp, mResources.getDisplayMetrics()); 					  	
	    return (int)(scale + 0.5f);	    
	}
	
	/**
	 * Decodes aImageFile downsampled toward the wanted size. Every Throwable is caught, so any
	 * failure returns null.
	 */
	public static Bitmap getThumbnail(String aImageFile, int aWantWidth, int aWantHeight) {
	    Bitmap mRet = null;
	    try {
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		mOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aImageFile, mOptions);		
		int mW = mOptions.outWidth;
		int mH = mOptions.outHeight;
		
		// Ratio of real size to wanted size per axis; e.g. 4000x3000 wanted at 400x300 gives 10
		// and 10.
		double mScaleW = (double)mW/aWantWidth;
		double mScaleH = (double)mH/aWantHeight;
		
		final double MAX_RATIO = 10;
		double mScale;
		// When the two ratios differ by more than a factor of 10, their average is used instead of
		// the smaller one. Example: 4000x100 wanted at 100x100 gives 40 and 1, a factor of 40, so
		// the scale is 20.5 rather than 1.
		if(mScaleW / mScaleH > MAX_RATIO || mScaleH / mScaleW > MAX_RATIO)  {
		    mScale = (mScaleW + mScaleH)/2;
		}else {
		    mScale = Math.min(mScaleW, mScaleH);
		}
		
		mOptions.inJustDecodeBounds = false;
		// Truncated to an int. An image smaller than wanted yields a value below 1, which is
		// raised to 1 so the full size is decoded.
		mOptions.inSampleSize = (int)mScale;
		
		if (mOptions.inSampleSize < 1) {
		    mOptions.inSampleSize = 1;
		}
		
		mRet = BitmapFactory.decodeFile(aImageFile, mOptions);	
	    } catch (Throwable e) {
		
	    }
	    return mRet;
	}
	
	/**
	 * The decoding is done in TThumbnailTask; this method returns at once.
	 */
	public static void asynSetImageViewThumbnail(final ImageView aImageView,
                final String aImageFile, final int aWantWidth, final int aWantHeight) {

    	// 异步调用获取缩略图
        new TThumbnailTask(aImageView, aImageFile, aWantWidth, aWantHeight).execute();
	}
	
    /**
     * If the cached file for the URL already exists, it is thumbnailed straight from disk.
     * Otherwise the image loader fetches it first, and the callback thumbnails the downloaded path
     * only when no error occurred; on an error the view is left unchanged.
     */
    public static void asynSetImageViewThumbnailByUrl(final ImageView imageView, final String url, final int aWantWidth, final int aWantHeight) {
        File file = TAsynImageLoader.getFileByUrl(url);
        if (file.exists()) {
            asynSetImageViewThumbnail(imageView, file.getPath(), aWantWidth, aWantHeight);
        }
        else {
            TAsynImageLoader.instance().loadImageAsyn(url, null, new TAsynImageLoader.ImageCallback() {
                @Override
                public void loadImage(Object aArg, String aBitmapPath, TError aError) {
                    if (!TError.hasError(aError)
                            && imageView != null) {
                        asynSetImageViewThumbnail(imageView, aBitmapPath, aWantWidth, aWantHeight);
                    }
                }
            });
        }
    }
	
	/**
	 * Maps numeric language codes to localized names. 9997 gives the unknown label, and 9999 as
	 * well as any unlisted code give the "other" label.
	 */
	public static String lanuageName(Context aContext, int aLanguage) {
		switch (aLanguage) {
			case 2:
				return aContext.getString(R.string.ui_lang_english);
				
			case 3:
				return aContext.getString(R.string.ui_lang_japanese);
				
			case 4:
				return aContext.getString(R.string.ui_lang_french);
				
			case 13:
				return aContext.getString(R.string.ui_lang_arabic);
				
			case 11:
                return aContext.getString(R.string.ui_lang_spanish);   
                
            case 6:
                return aContext.getString(R.string.ui_lang_russian);
        
			case 1:
				return aContext.getString(R.string.ui_lang_chinese);
				
			case 9997:
                return aContext.getString(R.string.ui_lang_unknown);
                
            case 9999:
                return aContext.getString(R.string.ui_lang_other);
                
			default:
				return aContext.getString(R.string.ui_lang_other);
		}
	}
	
    /**
     * Six languages in a fixed display order, then code -1 for the no-translate choice. Code 1,
     * which lanuageName maps to Chinese, is not offered here.
     */
    public static List<TLang> supportLanguages(Context aContext) {
        List<TLang> mRet = new ArrayList<TLang>(10);
        
        mRet.add(new TLang(2, aContext.getString(R.string.ui_lang_english)));
        mRet.add(new TLang(3, aContext.getString(R.string.ui_lang_japanese)));
        mRet.add(new TLang(6, aContext.getString(R.string.ui_lang_russian)));      
        mRet.add(new TLang(4, aContext.getString(R.string.ui_lang_french)));
        mRet.add(new TLang(11, aContext.getString(R.string.ui_lang_spanish)));
        mRet.add(new TLang(13, aContext.getString(R.string.ui_lang_arabic)));

        // 增加一个无务翻译选择项
        // not translate
        mRet.add(new TLang(-1, aContext.getString(R.string.ui_lang_no_translate)));
        
        return mRet;
    }
	
	/**
	 * A null context, or a null locale in its configuration, falls back to the JVM default locale.
	 */
	public static Locale getLocaleFromContext(Context aContext) {
		Locale mLocale = null;
		if (aContext == null) {
			mLocale = Locale.getDefault();
		} else {
			mLocale = aContext.getResources().getConfiguration().locale;
			if (mLocale == null) {
				mLocale = Locale.getDefault();
			}
		}
		return mLocale;
	}
	/**
	 * Compares only the language code, so every region variant matches; a null locale gives false.
	 */
	public static boolean isChineseLocal(Locale aLocale) {
		if (aLocale == null) {
			return false;
		}
		return TBizUtils.isSameText(aLocale.getLanguage(), Locale.CHINESE.getLanguage());
	}
	public static boolean isEnglishLocal(Locale aLocale) {
		if (aLocale == null) {
			return false;
		}
		return TBizUtils.isSameText(aLocale.getLanguage(), Locale.ENGLISH.getLanguage());
	}
}
