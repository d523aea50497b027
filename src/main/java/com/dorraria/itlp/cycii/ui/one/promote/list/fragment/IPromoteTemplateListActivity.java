package com.dorraria.itlp.cycii.ui.one.promote.list.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;

/**
 * Calls the list fragment makes into its host: set the title, and open one template.
 */
public interface IPromoteTemplateListActivity {

	void setActivityTitle(String aTitle);

	void displayViewPromoteTemplate(TResPath aPath);

}
