/*
 * Lets a list screen drive its host activity's title, bar buttons, popup menus and closing without
 * depending on a concrete activity class.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity;

import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

public interface IListActivity
{
	void setActivityEditButton(TIosButton.IOnClickListener aListener);

	void setActivityCancelButton(TIosButton.IOnClickListener aListener);
	
	void setActivityButtonsDefault();

	void setActivityTitle(String aTitle);
	
	void activityPopupMenu(Object aAnchor, TIosButton... aButtons);
	
	void finishActivity();
}
