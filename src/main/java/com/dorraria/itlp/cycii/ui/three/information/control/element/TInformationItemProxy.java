/*
 * Binds one information record to a list row that shows an image, a title and a one-line summary.
 * setView must run first, because it looks up the three child views that every other method writes
 * to. setInformation fills the texts, putting placeholder strings in place of a missing record or
 * an empty title. The three image methods swap between the loading placeholder, the no-image
 * placeholder and a loaded bitmap.
 */
package com.dorraria.itlp.cycii.ui.three.information.control.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.information.TInformation;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy2;

public class TInformationItemProxy extends TContainerItemProxy2 {

	public static final int LayoutRes = R.layout.three_control_information_list_item;

	private ImageView FCtlImage;
	private TextView FCtlTitle;
	private TextView FCtlSummary;

	public TInformationItemProxy(Context aContext) {
		super(aContext);
	}

	@Override
	public void setView(View aView) {
		super.setView(aView);
		FCtlImage = (ImageView) findViewById(R.id.informationpic);
		FCtlTitle = (TextView) findViewById(R.id.informationpicTitle);
		FCtlSummary = (TextView) findViewById(R.id.informationpicIntroduct);
	}

	public void setInformation(TInformation aInformation) {
		String mTitle = null;
		String mSummary = null;
		// A null record shows the "no exists or deleted" caption as the title, and the summary is
		// left null.
		if (aInformation != null) {
			mTitle = aInformation.Title;
			if (TBizUtils.isEmptyString(mTitle))
				mTitle = FContext.getString(R.string.three_no_caption);

			mSummary = aInformation.Summary;
			if (mSummary != null && mSummary.length() > 0) {
				// Byte order marks are removed and char 160 (a no-break space) becomes a plain
				// space. Line breaks become spaces, and then the text is trimmed. The "\r\n" pair
				// is replaced before the single characters so that it yields one space, not two,
				// e.g. " A\r\nB " gives "A B".
				mSummary = mSummary.replace("\ufeff", "").replace("\ufffe", "").replace((char) 160, ' ')
						.replace("\r\n", " ").replace("\n\r", " ").replace('\n', ' ').replace('\r', ' ').trim();
			}
		}
		else {
			mTitle = FContext.getString(R.string.three_no_exists_or_deleted);
		}

		FCtlTitle.setText(mTitle);
		FCtlSummary.setText(mSummary);
	}

	public void setImageLoading() {
		FCtlImage.setImageResource(R.drawable.three_activity_information_list_image_loading);
	}

	public void setImageNone() {
		FCtlImage.setImageResource(R.drawable.three_activity_information_list_image_none);
	}

	public void setImage(Bitmap aBitmap) {
		FCtlImage.setImageBitmap(aBitmap);
	}

}
