/*
 * A host contract for edit screens that also returns a typed TModifyUiData subclass as shared
 * state, and adds a save button, soft keyboard hiding and back-or-finish navigation.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity;

import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

public interface IModifyActivity<TUiData extends TModifyUiData>
{
	TUiData uiData();

	void setActivitySaveButton(TIosButton.IOnClickListener aListener);

	void setActivityEditButton(TIosButton.IOnClickListener aListener);
	
	void setActivityTitle(String aTitle);

	void activityHideSoftInput();

	void activitypopBackOrFinish();

	void setActivityButtonsDefault();
	
	void activityPopupMenu(Object aAnchor, TIosButton... aButtons);
	
	void finishActivity();
	
}
