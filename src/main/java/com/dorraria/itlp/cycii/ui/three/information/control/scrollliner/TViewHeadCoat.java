/*
 * Renders the header of an information view, with the title on the first line and the source
 * followed by the publish time on the second. The constructor calls setInformation(null), so the
 * header shows its placeholder texts until a record is set.
 */
package com.dorraria.itlp.cycii.ui.three.information.control.scrollliner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.information.TInformation;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TViewHeadCoat extends TViewCoat {

	/**
	 * Format for the publish time appended to the subtitle. It is shared by all instances.
	 */
	private static final SimpleDateFormat cDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private final Context FContext;
	private final TextView FTitle;
	private final TextView FSubTitle;

	public TViewHeadCoat(Context aContext, ViewGroup aContainer) {
		super(aContext, aContainer, R.layout.three_control_information_list_view_head);

		FContext = aContext;
		FTitle = (TextView) FView.findViewById(R.id.text1);
		FSubTitle = (TextView) FView.findViewById(R.id.text2);
		setInformation(null);
	}

	public void setInformation(TInformation aInformation) {
		String mTitle = null;
		String mSubTitle = null;
		if (aInformation != null) {
			mTitle = aInformation.Title;
			// An empty publish source falls back to the "unknown origin" text, so the date is
			// always preceded by some source label.
			if (!TBizUtils.isEmptyString(aInformation.PublishSource)) {
				mSubTitle = aInformation.PublishSource;
			}
			else {
				mSubTitle = FContext.getString(R.string.three_unknown_origin);
			}
			if (aInformation.PublishDate != null) {
				// Two spaces separate the source from the date, e.g. a source "Daily" followed by
				// a date formatted as "yyyy-MM-dd HH:mm".
				if (!TBizUtils.isEmptyString(mSubTitle))
					mSubTitle += "  ";

				mSubTitle += cDateFormat.format(aInformation.PublishDate);
			}

		}
		// Also covers a null record, whose title is still null at this point.
		if (TBizUtils.isEmptyString(mTitle))
			mTitle = FContext.getString(R.string.three_no_caption);

		if (TBizUtils.isEmptyString(mSubTitle))
			mSubTitle = FContext.getString(R.string.three_unknown_origin);

		FTitle.setText(mTitle);
		FSubTitle.setText(mSubTitle);
	}

}
