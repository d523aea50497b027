/*
 * Defines the contract between the product fragment and its host activity. The host owns a TUiData
 * holding a product path and the product loaded for it. The fragment reads that data and pushes
 * the title back to the host.
 */
package com.dorraria.itlp.cycii.ui.one.product.view.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.type.TResPath;

public interface IViewProductActivity {

	public static class TUiData {
		public TResPath ProductPath;
		public TProduct Product;

		public void init(TResPath aProductPath) {
			ProductPath = aProductPath;
			// The fragment treats a null Product as a product with every field empty.
			Product = TBusiness.productManager().getLocalProduct(ProductPath);
		}

		public void restoreState(Bundle aSavedState) {
			TResPath mPath = TResPath.decodeFromString(aSavedState.getString("ProductPath"));
			init(mPath);
		}

		public void saveState(Bundle aOutState) {
			// Saves only the path; restoreState decodes it and calls init to load the product
			// again.
			aOutState.putString("ProductPath", TResPath.encodeToString(ProductPath));
		}
	}

	TUiData uiData();

	void setActivityTitle(String aTitle);

}
