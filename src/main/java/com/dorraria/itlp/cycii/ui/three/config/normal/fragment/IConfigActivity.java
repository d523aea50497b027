/*
 * Navigation requests that TConfigActivity carries out by starting one activity per method.
 */
package com.dorraria.itlp.cycii.ui.three.config.normal.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;

public interface IConfigActivity {

	void displayResourceBrower();

	void displayDebugTest();

	// 显示添加帐号
	void displayAddAccount();

	// 显示编辑帐号
	void displayEditAccount(TResPath aPath);

	void displayGYDebugTest();
}
