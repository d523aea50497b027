/*
 * Defines the contract between the product view fragment and its host activity, plus the UI data
 * they share. TUiData holds the product path, its display fields and the loaded image paths, and
 * is filled from the product manager by init. Only the path goes into the saved Bundle. On
 * restore, everything else is looked up again through init.
 */
package com.dorraria.itlp.cycii.ui.two.product.viewproduct.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.IModifyActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyUiData;

import java.util.ArrayList;

public interface IViewProductActivity
	extends IModifyActivity<IViewProductActivity.TUiData>
{
	
	static class TUiData extends TModifyUiData
	{
		public TResPath Path;
		public String GroupName;
		public String Name;
		public String Model;

		/**
		 * Holds absolute image file paths, filled by the fragment's background load. BitmapsLoaded
		 * records that the load finished so it is not repeated.
		 */
		public ArrayList<String> Bitmaps = new ArrayList<String>();
		public boolean BitmapsLoaded = false;

		public TProduct Product;

		public void init(TResPath aPath)
		{
			TResPath mGroupPath = null;

			if (TResPathUtils.isProductPath(aPath)) {

				mGroupPath = aPath.parent();

				Path = aPath;
				GroupName = null;
				Name = null;
				Model = null;
				Bitmaps.clear();

				Product = TBusiness.productManager().getLocalProduct(aPath);

				// Name and Model stay null when no local product exists for the path.
				if (Product != null) {
					Name = Product.Name;
					Model = Product.Model;
				}

			}
			else {
				Path = null;
				GroupName = null;
				Name = null;
				Model = null;
				Bitmaps.clear();
			}

			// The group is looked up from the product path's parent. GroupName stays null when no
			// group is returned.
			TProductGroup Group = TBusiness.productManager().getProductGroup(mGroupPath);

			if (Group != null) {
				GroupName = Group.Name;
			}
		}

		@Override
		protected void restoreState(Bundle aSavedState)
		{
			TResPath aPath = TResPath.decodeFromString(aSavedState.getString("TUiData_Path"));
			Path = aPath;

			// 根据 Path，重新从数据库中获取
            init(aPath);
		}

		@Override
		protected void saveState(Bundle aOutState)
		{
			aOutState.putString("TUiData_Path", TResPath.encodeToString(Path));
		}
	}

	public void displayEditProduct(TResPath aPath);

}
