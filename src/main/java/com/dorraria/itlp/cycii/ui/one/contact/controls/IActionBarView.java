/*
 * Lets a screen hand out its title bar to code that needs it.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

public interface IActionBarView {
	/**
	 * 标题栏获取接口 具体的Activity需要按照标题栏重写自己的标题栏，不然就获取不到了。
	 * 请参照系统的TTitleActionBar
	 */
	TTitleActionBar getTitleActionBar();
}
