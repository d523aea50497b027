/*
 * Shows one product read-only. newIntent stores the product's TResPath as an encoded string extra.
 * When the first fragment is displayed, that path is decoded, loaded into the shared UI data, and
 * a TViewProductFragment is added to show it.
 */
package com.dorraria.itlp.cycii.ui.two.product.viewproduct;

import android.content.Context;
import android.content.Intent;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyActivity;
import com.dorraria.itlp.cycii.ui.two.product.editproduct.TEditProductActivity;
import com.dorraria.itlp.cycii.ui.two.product.viewproduct.fragment.IViewProductActivity;
import com.dorraria.itlp.cycii.ui.two.product.viewproduct.fragment.TViewProductFragment;

public class TViewProductActivity extends TModifyActivity<IViewProductActivity.TUiData>
		implements IViewProductActivity {

	@Override
	protected void onInitField() {
		super.onInitField();
		setUiData(new IViewProductActivity.TUiData());
	}

	@Override
	protected void displayFirstFragment() {
		// The "Path" key and the TResPath string encoding must match what newIntent writes.
		TResPath aPath = TResPath.decodeFromString(getIntent().getStringExtra("Path"));
		uiData().init(aPath);
		TViewProductFragment mFragment = TViewProductFragment.newInstance();
		addFragment(mFragment);		
	}

	@Override
	public void displayEditProduct(TResPath aPath) {
		if (aPath != null) {
			// The view is finished before the editor starts. Backing out of the editor therefore
			// skips this screen. A null path does nothing.
			finish();
			
			Intent mIntent = TEditProductActivity.newIntent(this, aPath);
			startActivity(mIntent);
		}
	}

    public static Intent newIntent(Context aContext, TResPath aPath)
    {
    	Intent mIntent = new Intent(aContext, TViewProductActivity.class);
		mIntent.putExtra("Path", TResPath.encodeToString(aPath));		
		return mIntent;
    }
	
}
