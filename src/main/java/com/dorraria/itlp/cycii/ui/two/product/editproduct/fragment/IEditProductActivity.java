/*
 * Declares what the edit-product fragment needs from its activity, plus the UI data both of them
 * share. TUiData is filled by init from a path and edited by the fragment. makeProduct turns it
 * into a new product, and saveState and restoreState carry it through a Bundle across state saves.
 */
package com.dorraria.itlp.cycii.ui.two.product.editproduct.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.IModifyActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyUiData;

import java.util.ArrayList;

public interface IEditProductActivity extends IModifyActivity<IEditProductActivity.TUiData> {

	@Override
	void activityHideSoftInput();

	public static class TUiData extends TModifyUiData {

		public boolean SnapshootOk;
		public TResPath GroupPath;
		public TResPath Path;
		public String GroupName;
		public String Name;
		public String Model;
		public ArrayList<String> Bitmaps = new ArrayList<String>();

		/**
		 * A product path selects edit mode: the group is its parent, and name and model come from
		 * the locally cached product when one exists. Any other path is taken as the group itself
		 * and Path stays null, which marks a new product. In both cases the picture list is
		 * emptied and GroupName is looked up from GroupPath.
		 */
		public void init(TResPath path) {
			if (TResPathUtils.isProductPath(path)) {
				GroupPath = path.parent();
				Path = path;
				GroupName = null;
				Name = null;
				Model = null;
				TProduct product = TBusiness.productManager().getLocalProduct(path);
				if (product != null) {
					Name = product.Name;
					Model = product.Model;
				}
				Bitmaps.clear();
			} else {
				GroupPath = path;
				Path = null;
				GroupName = null;
				Name = null;
				Model = null;
				Bitmaps.clear();
			}
			TProductGroup group = TBusiness.productManager().getProductGroup(GroupPath);
			if (group != null) {
				GroupName = group.Name;
			}
		}

		/**
		 * Builds a fresh product from the edited fields. Each entry in Bitmaps becomes one file
		 * whose Url is that local path and whose Name is null.
		 */
		public TProduct makeProduct() {
			TProduct product = TBusiness.productManager().createProduct();
			product.Name = Name;
			product.Model = Model;
			for (String imageFile : Bitmaps) {
				TProduct.TFile file = new TProduct.TFile();
				file.Name = null;
				file.Url = imageFile;
				product.Files.add(file);
			}
			return product;
		}


		@Override
		protected void restoreState(Bundle savedState) {
			SnapshootOk = savedState.getBoolean("TUiData_SnapshootOk", false);
			GroupPath = TResPath.decodeFromString(savedState.getString("TUiData_GroupPath"));
			Path = TResPath.decodeFromString(savedState.getString("TUiData_Path"));
			GroupName = savedState.getString("TUiData_GroupName");
			Name = savedState.getString("TUiData_Name");
			Model = savedState.getString("TUiData_Model");
			Bitmaps.clear();
			ArrayList<String> fileArray = savedState.getStringArrayList("TUiData_Bitmaps");
			Bitmaps.addAll(fileArray);
		}

		@Override
		protected void saveState(Bundle outState) {
			outState.putBoolean("TUiData_SnapshootOk", SnapshootOk);
			outState.putString("TUiData_GroupPath", TResPath.encodeToString(GroupPath));
			outState.putString("TUiData_Path", TResPath.encodeToString(Path));
			outState.putString("TUiData_GroupName", GroupName);
			outState.putString("TUiData_Name", Name);
			outState.putString("TUiData_Model", Model);
			outState.putStringArrayList("TUiData_Bitmaps", Bitmaps);
		}

	}

}
