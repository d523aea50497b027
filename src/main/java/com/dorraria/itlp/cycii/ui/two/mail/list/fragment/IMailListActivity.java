/*
 * Callbacks the mail list fragment needs from its host activity: leaving, filling the toolbar in
 * normal or edit mode, showing the bottom hint, opening other screens, receiving mail and starting
 * a search. The search text comes back through ISearch.
 */
package com.dorraria.itlp.cycii.ui.two.mail.list.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.IListActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

public interface IMailListActivity extends IListActivity {
	public void activityPopBackOrFinish();
	
	public void setActivityNormalToolbar(final TIosButton.IOnClickListener aReceiveMailListener , final TIosButton.IOnClickListener aWriteMailListener);
	public void setActivityEditToolbar(final TIosButton.IOnClickListener aSelectListener , final TIosButton.IOnClickListener aReadedListener , final TIosButton.IOnClickListener aDeleteListener);
	public void setActivityHint(String aMessage);
	
	public void displayMailList(TResPath aPath);
	/**
	 * The fragment passes all the listed paths as aPaths and the clicked row as aPath.
	 */
	public void displayViewOrEditMail(final TResPath[] aPaths , final TResPath aPath);
	public void displayEditMail(TResPath aPath , int aAction);
	
	public void receiveMail(final TResPath aPath);
	
	public void search(final ISearch aSearch);
}
