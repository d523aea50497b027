/*
 * Shows one product: the caller passes a product path in an Intent extra, and the activity loads
 * that product into a TUiData it owns. It then hosts a TViewProductFragment that reads the data
 * back through uiData() and sets the title through setActivityTitle. Only the path is saved across
 * recreation; the product is reloaded from it.
 */
package com.dorraria.itlp.cycii.ui.one.product.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.one.product.view.fragment.IViewProductActivity;
import com.dorraria.itlp.cycii.ui.one.product.view.fragment.TViewProductFragment;

public class TViewProductActivity extends TFragmentActivity implements IViewProductActivity {

	/**
	 * Shared with the fragment through uiData(), which reads Product from it on every UI update.
	 */
	private TUiData FUiData = new TUiData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty_for_fragment);

		// Init title
		setTitle("产品");
		// Init fragment
		if (savedInstanceState == null) {
			// On a fresh start the path is read and the fragment is added. On recreation the
			// FragmentManager restores the fragment it already added, so adding it again would
			// stack a second copy; only the data needs restoring.
			displayProduct();
		}
		else {
			restoreModelState(savedInstanceState);
		}//if
	}

	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}

	/**
	 * @see com.dorraria.itlp.cycii.ui.one.product.view.fragment.IViewProductActivity#uiData()
	 */
	@Override
	public IViewProductActivity.TUiData uiData() {
		return FUiData;
	}

	/**
	 * @see com.dorraria.itlp.cycii.ui.one.product.view.fragment.IViewProductActivity#setActivityTitle(java.lang.String)
	 */
	@Override
	public void setActivityTitle(String aTitle) {
		setTitle(aTitle);
	}

	private void displayProduct() {
		// Reads the "ProductPath" extra written by newIntent. init runs before the fragment is
		// added, so the fragment finds Product already loaded.
		TResPath mPath = TResPath.decodeFromString(getIntent().getStringExtra("ProductPath"));
		uiData().init(mPath);

		TViewProductFragment mFragment = TViewProductFragment.newInstance();

		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		mFt.add(R.id.container, mFragment);
		mFt.commit();
	}

	private void restoreModelState(Bundle aSavedState) {
		// Re-runs init with the saved path, so the product is reloaded rather than taken from the
		// Bundle.
		uiData().restoreState(aSavedState);
	}

	private void saveModelState(Bundle aOutState) {
		uiData().saveState(aOutState);
	}

	//~ Intent builders ------------------------

	public static Intent newIntent(Context aContext, TResPath aPath) {
		Intent mIntent = new Intent(aContext, TViewProductActivity.class);
		// Encodes the path under the same "ProductPath" key that displayProduct decodes.
		mIntent.putExtra("ProductPath", TResPath.encodeToString(aPath));
		return mIntent;
	}

}
