package com.dorraria.itlp.cycii.ui.two.mail.view.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.mail.TMailContent;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.IModifyActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyUiData;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

import java.util.ArrayList;
import java.util.List;

public interface IViewMailActivity extends IModifyActivity<IViewMailActivity.TUiData> {

	/**
	 * State shared by the viewer and its fragment: the mail shown and the paths that previous and
	 * next move through. Only the paths are saved; the rest is loaded again.
	 */
	static class TUiData extends TModifyUiData {

		public TResPath Path;

		public List<TResPath> Paths = new ArrayList<TResPath>();

		public TMail Mail;

		public TMailContent MailContent;

		public String BodyUrl;

		public String BodyHtmlString;

		public TMailContent ForeignMailContent;

		public String ForeignBodyUrl;

		public String ForeignBodyHtmlString;

		public boolean BackgroundLoadOk;

		/**
		 * Shows another mail: its local mail is read and everything loaded for the last one is
		 * dropped.
		 */
		public void setPath(TResPath aPath) {
			Path = aPath;
			Mail = aPath == null ? null : TBusiness.mailManager().getLocalMail(aPath);
			MailContent = null;
			BodyUrl = null;
			BodyHtmlString = null;
			ForeignMailContent = null;
			ForeignBodyUrl = null;
			ForeignBodyHtmlString = null;
			BackgroundLoadOk = false;
		}

		/**
		 * Without a list of paths the mail is the only one, so previous and next stay put.
		 */
		public void init(TResPath[] aPaths, TResPath aPath) {
			Paths = new ArrayList<TResPath>();
			if (aPaths != null)
				for (TResPath mPath : aPaths)
					Paths.add(mPath);
			else if (aPath != null)
				Paths.add(aPath);
			setPath(aPath);
		}

		@Override
		protected void restoreState(Bundle aSavedState) {
			init(com.dorraria.itlp.cycii.ui.three.mail.view.fragment.IViewMailActivity.TUiData.decodePaths(aSavedState.getStringArray("TUiData_Paths")),
					TResPath.decodeFromString(aSavedState.getString("TUiData_Path")));
		}

		@Override
		protected void saveState(Bundle aOutState) {
			aOutState.putStringArray("TUiData_Paths", com.dorraria.itlp.cycii.ui.three.mail.view.fragment.IViewMailActivity.TUiData.encodePaths(Paths));
			aOutState.putString("TUiData_Path", TResPath.encodeToString(Path));
		}
	}

	void setActivityButtonForView(TIosButton.IOnClickListener aPrevListener, TIosButton.IOnClickListener aNextListener);

}
