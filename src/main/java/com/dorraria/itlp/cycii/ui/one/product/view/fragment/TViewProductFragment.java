/*
 * Shows five labelled text rows for one product: name, model, price, stock and remark. The rows
 * sit inside the scrolling layout of TScrollLinearLayoutFragment. The fragment keeps no product
 * data of its own; on each update it reads TUiData from the host through IViewProductActivity. It
 * also sets the host's title to the product name.
 */
package com.dorraria.itlp.cycii.ui.one.product.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment;
import com.dorraria.itlp.cycii.ui.one.mail.control.scrollliner.TTextCoat;

public final class TViewProductFragment extends TScrollLinearLayoutFragment {

	/**
	 * Host activity, set in onAttach and cleared in onDetach; ui_updateAll reads product data
	 * through it.
	 */
	private IViewProductActivity FActivity;

	private TTextCoat FCtlName;
	private TTextCoat FCtlModle;
	private TTextCoat FCtlPrice;
	private TTextCoat FCtlStock;
	private TTextCoat FCtlRemark;

	@Override
	public void onAttach(Activity aActivity) {
		// Fails fast when attached to a host that cannot supply uiData() and setActivityTitle.
		if(!(aActivity instanceof IViewProductActivity)) {
			throw new IllegalStateException(getClass().getSimpleName() + " must implement IViewProductActivity.");
		}//if
		FActivity = (IViewProductActivity)aActivity;
		super.onAttach(aActivity);
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		if(aSavedInstanceState != null) {
			restoreModelState(aSavedInstanceState);
		}//if
	}

	/**
	 * @see com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment#onCreateChildView()
	 */
	@Override
	protected void onCreateChildView() {
		Context mContext = getActivity();
		// Each row is built with its fixed label and then added in this order. Rows start with no
		// message until onUpdateChildView fills them.
		FCtlName   = new TTextCoat(mContext, "名称");
		FCtlModle  = new TTextCoat(mContext, "型号");
		FCtlPrice  = new TTextCoat(mContext, "单价");
		FCtlStock  = new TTextCoat(mContext, "库存");
		FCtlRemark = new TTextCoat(mContext, "备注");

		addViewCoat(FCtlName);
		addViewCoat(FCtlModle);
		addViewCoat(FCtlPrice);
		addViewCoat(FCtlStock);
		addViewCoat(FCtlRemark);
	}

	@Override
	protected void onUpdateChildView() {
		ui_updateAll();
	}

	@Override
	public void onDetach() {
		FActivity = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}

	private void restoreModelState(Bundle aSavedState) {

	}

	private void saveModelState(Bundle aOutState) {

	}

	private void ui_updateAll() {
		// Skips the update while the fragment has no view, since the row controls belong to the
		// view.
		if(getView() != null) {
			IViewProductActivity.TUiData mUiData = FActivity.uiData();
			String mName = null;
			String mModle = null;
			String mPrice = null;
			String mStock = null;
			String mRemark = null;
			// With no product, every value stays null, and TTextCoat shows a null message as an
			// empty value after the label.
			if(mUiData.Product != null) {
				mName = mUiData.Product.Name;
				mModle = mUiData.Product.Model;
				mPrice = mUiData.Product.Price;
				mStock = mUiData.Product.Stock;
				mRemark = mUiData.Product.Remark;
			}//if
			// The product name becomes the activity title and replaces the fixed title that the
			// host set in onCreate.
			FActivity.setActivityTitle(mName);

			FCtlName.setMessage(mName);
			FCtlModle.setMessage(mModle);
			FCtlPrice.setMessage(mPrice);
			FCtlStock.setMessage(mStock);
			FCtlRemark.setMessage(mRemark);
		}//if
	}

	//~ Static fields/initializers ------------------------

	public static TViewProductFragment newInstance() {
		TViewProductFragment mFragment = new TViewProductFragment();

		return mFragment;
	}
}
