/*
 * Hosts the product browsing screens in one container. It starts with a product group list for the
 * account path passed through newIntent, swaps in a product list when a group is chosen, and opens
 * a separate activity for a single product. Both fragments call back through IProductListActivity,
 * which this class implements.
 */
package com.dorraria.itlp.cycii.ui.one.product.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.one.product.list.fragment.IProductListActivity;
import com.dorraria.itlp.cycii.ui.one.product.list.fragment.TProductGroupListFragment;
import com.dorraria.itlp.cycii.ui.one.product.list.fragment.TProductListFragment;
import com.dorraria.itlp.cycii.ui.one.product.view.TViewProductActivity;

/** 用来显示产品列表或产品分组列表 */
public class TProductListActivity extends TFragmentActivity  implements IProductListActivity {

	/**
	 * Extra key under which newIntent stores the encoded account path and displaypProductGroup
	 * reads it back.
	 */
	private static final String K_AccountPath = "AccountPath";

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		setContentView(R.layout.activity_empty_for_fragment);

		setTitle("产品");

		// On recreation the fragment manager restores the fragments it already held, so the group
		// list is added only on a first start; adding it again would stack a second copy in the
		// container.
		if (aSavedInstanceState == null) {
			// 初始显示分组列表
			displaypProductGroup();
		} else {
			restoreModelState(aSavedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}

	@Override
	public void setActivityTitle(String aTitle) {
		setTitle(aTitle);
	}

	/**
	 * Called by the group list fragment when a group row is tapped, with that group's path.
	 */
	@Override
	public void displayProductList(TResPath aPath) {
		TProductListFragment mFragment = TProductListFragment.newInstance(aPath);
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		// 替换目前显示的Frament
        mFt.replace(R.id.container, mFragment);
        mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // 做为此次Transaction操作的入栈操作。
        // 这样， back会显示原来状态，
        mFt.addToBackStack(null);
		mFt.commit();
	}

	@Override
	public void displayViewProduct(TResPath aPath) {
        Intent mIntent = TViewProductActivity.newIntent(this, aPath);
        startActivity(mIntent);
	}

	private void restoreModelState(Bundle aSavedState) {
	}

	private void saveModelState(Bundle aOutState) {
	}

	/**
	 * Decodes the account path from the launching intent and adds the group list with no back
	 * stack entry, so it stays as the base screen under any product list.
	 */
	private void displaypProductGroup() {
		TResPath mPath = TResPath.decodeFromString(getIntent()
				.getStringExtra(K_AccountPath));

		TProductGroupListFragment mFragment = TProductGroupListFragment
				.newInstance(mPath);

		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
        mFt.add(R.id.container, mFragment);
        mFt.commit();
	}

	/**
	 * The path travels as an encoded string, matching the decode in displaypProductGroup.
	 */
	public static Intent newIntent(Context aContext, TResPath aPath) {
        Intent mIntent = new Intent(aContext, TProductListActivity.class);
        mIntent.putExtra(K_AccountPath, TResPath.encodeToString(aPath));
        return mIntent;
    }
}
