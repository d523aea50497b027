/*
 * Defines the contract between the mail viewer fragment and its host, plus the model they share:
 * the mail path, the locally stored mail, and server content with its body URL and HTML filled in
 * later by the fragment.
 */
package com.dorraria.itlp.cycii.ui.one.mail.view.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.mail.TMailContent;
import com.dorraria.itlp.cycii.business.type.TResPath;

public interface IViewMailActivity {

	public static class TUiData {
		public TResPath MailPath;
		public TMail Mail;
		public TMailContent MailContent;

		public String BodyUrl;
		public String BodyHtmlString;

		public void init(TResPath aPath) {
			MailPath = aPath;
			Mail = TBusiness.mailManager().getLocalMail(MailPath);
			MailContent = null;
		}

		/**
		 * Only MailPath survives a save and restore; init re-reads the local Mail and leaves
		 * MailContent null, so server content and body must be fetched again.
		 */
		public void restoreState(Bundle aSavedState) {
			TResPath mPath = TResPath.decodeFromString(aSavedState.getString("MailPath"));
			init(mPath);
		}

		public void saveState(Bundle aOutState) {
			aOutState.putString("MailPath", TResPath.encodeToString(MailPath));
		}
	}

	TUiData uiData();

	void setActivityTitle(String aTitle);
}
