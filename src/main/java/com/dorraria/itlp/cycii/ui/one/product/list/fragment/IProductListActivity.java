/*
 * Callbacks the hosting activity must provide; both list fragments check for it when attached.
 */
package com.dorraria.itlp.cycii.ui.one.product.list.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;

/** 分组列表。或产品列表都需要Activity实现此接口 */
public interface IProductListActivity {
	void setActivityTitle(String aTitle);

	void displayProductList(TResPath aPath);

	void displayViewProduct(TResPath aPath);

}
