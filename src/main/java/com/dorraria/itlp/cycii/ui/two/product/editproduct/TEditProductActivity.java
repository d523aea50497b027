/*
 * Hosts the product edit screen. newIntent stores the resource path as an encoded string extra.
 * displayFirstFragment decodes that extra, fills the shared UI data from it and shows one edit
 * fragment.
 */
package com.dorraria.itlp.cycii.ui.two.product.editproduct;

import android.content.Context;
import android.content.Intent;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyActivity;
import com.dorraria.itlp.cycii.ui.two.product.editproduct.fragment.IEditProductActivity;
import com.dorraria.itlp.cycii.ui.two.product.editproduct.fragment.TEditProductFragment;

public class TEditProductActivity extends TModifyActivity<IEditProductActivity.TUiData> implements IEditProductActivity {

	@Override
	protected void onInitField() {
		super.onInitField();
		// The UI data must exist before displayFirstFragment calls uiData().init on it.
		setUiData(new TUiData());
	}

	@Override
	protected void displayFirstFragment() {
		String path = getIntent().getStringExtra("Path");
		TResPath resPath = TResPath.decodeFromString(path);
		uiData().init(resPath);
		TEditProductFragment fragment = TEditProductFragment.newInstance();
		addFragment(fragment);
	}

	@Override
	public void activityHideSoftInput() {
		hideSoftInput();
	}

	public static Intent newIntent(Context context, TResPath path) {
		Intent intent = new Intent(context, TEditProductActivity.class);
		// The "Path" key must match the one read back in displayFirstFragment.
		intent.putExtra("Path", TResPath.encodeToString(path));
		return intent;
	}

}
