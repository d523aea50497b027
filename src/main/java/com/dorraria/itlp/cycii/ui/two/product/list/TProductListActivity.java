/*
 * Runs the product browsing screen. It reads an encoded account path from the launching intent and
 * shows a product group list first. When a group is chosen, it pushes a product list for that
 * group. Fragments call back through the IProductListActivity methods to place one of four bottom
 * buttons with their listener, or to start the edit-group, edit-product and view-product
 * activities. The four button objects are created once and reused, and setTopBottomDefault clears
 * all their listeners, so a fragment must set a button again to make it active. newIntent writes
 * the extra that displayFirstFragment expects.
 */
package com.dorraria.itlp.cycii.ui.two.product.list;

import android.content.Context;
import android.content.Intent;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TListActivity;
import com.dorraria.itlp.cycii.ui.two.product.editgroup.TEditProductGroupActivity;
import com.dorraria.itlp.cycii.ui.two.product.editproduct.TEditProductActivity;
import com.dorraria.itlp.cycii.ui.two.product.list.fragment.IProductListActivity;
import com.dorraria.itlp.cycii.ui.two.product.list.fragment.TProductGroupListFragment;
import com.dorraria.itlp.cycii.ui.two.product.list.fragment.TProductListFragment;
import com.dorraria.itlp.cycii.ui.two.product.viewproduct.TViewProductActivity;

public class TProductListActivity extends TListActivity implements IProductListActivity
{
	//constants definition
	// Extras' key names
	private static final String EXTRAS_ACCOUNT_PATH = "AccountPath";

	//control definition
	private TIosButton FCtlAddGroupButton;
	private TIosButton FCtlDeleteGroupButton;
	private TIosButton FCtlAddProductButton;
	private TIosButton FCtlDeleteProductButton;


	//proper methods
	@Override
	protected void onInitField()
	{
		super.onInitField();

		// Each button gets its icon now but a null listener; the setActivity...Button methods
		// attach a listener later.
		FCtlAddGroupButton = new TIosButton(R.drawable.two_activity_product_control_icon_group_add, null);
		FCtlDeleteGroupButton = new TIosButton(R.drawable.two_activity_product_control_icon_group_delete, null);
		FCtlAddProductButton = new TIosButton(R.drawable.two_activity_product_control_icon_product_add, null);
		FCtlDeleteProductButton = new TIosButton(R.drawable.two_activity_product_control_icon_product_delete, null);
	}

	@Override
	protected void displayFirstFragment()
	{
		// 获取到 Intent 传入数据
		Intent mIntent = this.getIntent() ;
		// The string was produced by TResPath.encodeToString in newIntent, and decodeFromString
		// turns it back into a path.
		String mPathString = mIntent.getStringExtra(EXTRAS_ACCOUNT_PATH);
		TResPath mPath = TResPath.decodeFromString(mPathString);

		// The fragment receives the account path, not a folder path; its newInstance looks up the
		// root product folder itself.
		TProductGroupListFragment mFragment = TProductGroupListFragment.newInstance(mPath);
		addFragment(mFragment);
	}

	@Override
	protected void setTopBottomDefault()
	{
		super.setTopBottomDefault();

		// All four buttons lose their listeners here until a fragment sets them again.
		FCtlAddGroupButton.OnClickListener = null;
		FCtlDeleteGroupButton.OnClickListener = null;
		FCtlAddProductButton.OnClickListener = null;
		FCtlDeleteProductButton.OnClickListener = null;
	}

	@Override
	public void setActivityAddGroupButton(final TIosButton.IOnClickListener aListener)
	{
		// The same button object is reused on every call; only its listener is replaced before it
		// is placed at the bottom.
		FCtlAddGroupButton.OnClickListener = aListener;
		setBottomButton(FCtlAddGroupButton);
	}

	@Override
	public void setActivityDeleteGroupButton(final TIosButton.IOnClickListener aListener)
	{
		FCtlDeleteGroupButton.OnClickListener = aListener;
		setBottomButton(FCtlDeleteGroupButton);
	}

	@Override
	public void setActivityAddProductButton(final TIosButton.IOnClickListener aListener)
	{
		FCtlAddProductButton.OnClickListener = aListener;
		setBottomButton(FCtlAddProductButton);
	}

	@Override
	public void setActivityDeleteProductButton(final TIosButton.IOnClickListener aListener)
	{
		FCtlDeleteProductButton.OnClickListener = aListener;
		setBottomButton(FCtlDeleteProductButton);
	}

	@Override
	public void displayEditGroup(TResPath aPath)
	{
		// The path is whatever the fragment passes: the root folder from the group list when
		// adding a group, or the group's own path from the product list when editing it.
		Intent mIntent = TEditProductGroupActivity.newIntent(this, aPath);
		this.startActivity(mIntent);
	}

	@Override
	public void displayProductList(TResPath aPath)
	{
		// The first screen was shown with addFragment; drilling into a group uses pushFragment
		// instead, with null as its second argument.
		TProductListFragment mFragment = TProductListFragment.newInstance(aPath);
		pushFragment(mFragment, null);
	}

	@Override
	public void displayEditProduct(TResPath aPath)
	{
		// The product list passes its group path here, so the new product is created under that
		// group.
		Intent mIntent = TEditProductActivity.newIntent(this, aPath);
		this.startActivity(mIntent);
	}

	@Override
	public void displayViewProduct(TResPath aPath)
	{
		// Called with the path of a tapped product row.
		Intent mIntent = TViewProductActivity.newIntent(this, aPath);
		this.startActivity(mIntent);
	}

	/**
	 * Creates an intent which may be used to start this activity.
	 *
	 * @param aPath
	 *          account path
	 * @return
	 *          intent to pass to startActivity.
	 */
	public static Intent newIntent(Context aContext, final TResPath aPath)
	{
		// The path travels as a string extra, encoded here and decoded in displayFirstFragment.
		Intent mIntent = new Intent(aContext, TProductListActivity.class);
				mIntent.putExtra(EXTRAS_ACCOUNT_PATH, TResPath.encodeToString(aPath));
		return mIntent;
	}

}
