/*
 * Callbacks that the information list fragment makes on its host activity: a hint text, opening an
 * item, and going back.
 */
package com.dorraria.itlp.cycii.ui.three.information.list.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.three.common.activity.IListActivity;

public interface IInformationListActivity extends IListActivity {

	void setActivityHint(String aMessage);

	void displayViewInformation(TResPath[] aResPaths, TResPath aResPath);

	void activityPopBackOrFinish();

}
