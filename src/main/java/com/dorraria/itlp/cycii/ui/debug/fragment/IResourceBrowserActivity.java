/*
 * Lets a browser fragment hand a chosen resource path back to its host activity.
 */
package com.dorraria.itlp.cycii.ui.debug.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;

public interface IResourceBrowserActivity {

	void displayResourceList(TResPath aResPath);
	void displayResourceDetailInfo(TResPath aResPath);

}
