/*
 * Callbacks the product fragments use to reach their host activity: four setters that place a
 * bottom button with a listener, and four navigation calls that take a resource path.
 * TProductListActivity implements it, and both fragments reach it through activity().
 */
package com.dorraria.itlp.cycii.ui.two.product.list.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.IListActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

public interface IProductListActivity extends IListActivity
{
	public void setActivityAddGroupButton(final TIosButton.IOnClickListener aListener);

	public void setActivityDeleteGroupButton(final TIosButton.IOnClickListener aListener);

	public void setActivityAddProductButton(final TIosButton.IOnClickListener aListener);

	public void setActivityDeleteProductButton(final TIosButton.IOnClickListener aListener);

	public void displayEditGroup(TResPath aPath);

	public void displayProductList(TResPath aPath);

	public void displayEditProduct(TResPath aPath);

	public void displayViewProduct(TResPath aPath);
}
