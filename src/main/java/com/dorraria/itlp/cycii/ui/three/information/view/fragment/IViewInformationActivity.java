/*
 * Holds the screen state shared by the information activity and its fragment: the item's path, its
 * information record, its loaded content and a flag marking that the background load finished.
 * Only the path is written to the saved-state bundle. On restore, init rebuilds Information from
 * the information manager and clears Content.
 */
package com.dorraria.itlp.cycii.ui.three.information.view.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.information.TInformation;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.three.common.activity.IModifyActivity;
import com.dorraria.itlp.cycii.ui.three.common.activity.TModifyUiData;

public interface IViewInformationActivity extends IModifyActivity<IViewInformationActivity.TUiData> {
	
	static class TUiData extends TModifyUiData {

		public TResPath Path;

		public TInformation Information;

		public String Content;

		/* control use 
		 * 标识该功能是否可用，用来表示对后台信息的加载完成,
		 * 只有当TUiData中的数据加载成功后，BackgroundLoadOk才可能为真
		 * 否则，如果系统销毁，是无法重载TUiData中的数据的
		 */
		public boolean BackgroundLoadOk;

		/**
		 * A path that is not an information path leaves every field null, so the fragment then has
		 * no path and no record. Content is cleared in both branches because only the fragment's
		 * background load fills it.
		 */
		public void init(TResPath aPath) {
			if (TResPathUtils.isInformationPath(aPath)) {
				Path = aPath;
				Information = TBusiness.informationManager().getInformation(aPath);
				Content = null;
			}
			else {
				Path = null;
				Information = null;
				Content = null;
			}
		}
		
		@Override
		protected void restoreState(Bundle aSavedState) {
			TResPath mPath = TResPath.decodeFromString(aSavedState.getString("TUiData_Path"));
			Path = mPath;
			init(mPath);
		}

		@Override
		protected void saveState(Bundle aOutState) {
			aOutState.putString("TUiData_Path", TResPath.encodeToString(Path));
		}

	}

}
