/*
 * Sets the contract between the promote template fragment and its host activity: the host owns a
 * TUiData and can change its title. TUiData holds the template path and the template fetched from
 * the local promote manager. Only the encoded path is written to a Bundle, and restoring decodes
 * it and runs init again, so the template is reloaded rather than stored.
 */
package com.dorraria.itlp.cycii.ui.one.promote.view.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.promote.TPromoteTemplate;
import com.dorraria.itlp.cycii.business.type.TResPath;

public interface IViewPromoteTemplateActivity
{
	/************************************************************************/
	/* 类                                                                   */
	/************************************************************************/
	class TUiData
	{
		public void init(TResPath aPromoteTemplatePath)
		{
			PromoteTemplatePath = aPromoteTemplatePath;
			PromoteTemplate = TBusiness.promoteManager().getLocalPromoteTemplate(PromoteTemplatePath);
		}
		
		public void restoreState(Bundle aSavedState)
		{
			TResPath mPath = TResPath.decodeFromString(aSavedState.getString("PromoteTemplatePath"));
			init(mPath);
		}

		public void saveState(Bundle aOutState)
		{
			aOutState.putString("PromoteTemplatePath", 
					TResPath.encodeToString(PromoteTemplatePath));
		}
		
		public TResPath				PromoteTemplatePath = null;
		public TPromoteTemplate		PromoteTemplate     = null;
	}

	/************************************************************************/
	/* 方法                                                                 */
	/************************************************************************/
	TUiData								uiData();

	void								setActivityTitle(String aTitle);
}
