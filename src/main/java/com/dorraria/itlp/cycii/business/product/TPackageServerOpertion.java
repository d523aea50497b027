/*
 * Turns resource paths into account, group and product ids and passes them to the TCyCenterSever
 * singleton to read, save and delete product groups and products. Most methods first reset aError
 * with TError.makeOk, then check the path kind with TResPathUtils and derive the account path. A
 * bad path is reported through TError.makeError with ParamError, and the value handed to makeError
 * is what the caller gets back. The account id sent to the server is always the Id of the last
 * element of the derived account path. The server call receives the same aError, so server
 * failures reach the caller there.
 */
package com.dorraria.itlp.cycii.business.product;

import android.graphics.Bitmap;

import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.util.ArrayList;
import java.util.List;

final class TPackageServerOpertion {

	/**
	 * Outcome of a listing call: Ret is the success flag, and the factory used decides which lists
	 * are filled; create leaves both lists null.
	 */
	static final class TResult {
		public boolean Ret;
		public List<String> IdList;
		public List<TProductGroup> ProductGroupList;

		/**
		 * Every setter clears first, so a result never keeps a list from an earlier setter.
		 */
		private void clear() {
			Ret = false;
			IdList = null;
			ProductGroupList = null;
		}

		private TResult set(boolean aRet) {
			clear();
			Ret = aRet;
			return this;
		}

		/**
		 * The lists are stored as given, not copied.
		 */
		private TResult setGroup(boolean aRet, List<String> aIdList, List<TProductGroup> aProductGroupList) {
			clear();
			Ret = aRet;
			IdList = aIdList;
			ProductGroupList = aProductGroupList;
			return this;
		}

		private TResult setProduct(boolean aRet, List<String> aIdList) {
			clear();
			Ret = aRet;
			IdList = aIdList;
			return this;
		}

		private static TResult create(boolean aRet) {
			return new TResult().set(aRet);
		}

		private static TResult createGroup(boolean aRet, List<String> aIdList, List<TProductGroup> aProductGroupList) {
			return new TResult().setGroup(aRet, aIdList, aProductGroupList);
		}

		private static TResult createProduct(boolean aRet, List<String> aIdList) {
			return new TResult().setProduct(aRet, aIdList);
		}
	}

	/**
	 * Accepts only a product folder path. Success needs both server lists non-null, non-empty and
	 * of equal size: 3 ids with 3 groups gives Ret true, while 3 ids with 2 groups, or an empty
	 * list, gives Ret false with no ParamError; aError then holds whatever the server left in it.
	 */
	static TResult getGroups(TResPath aPath, TError aError) {
		TError.makeOk(aError);

		TResult mResult = null;

		if (!TResPathUtils.isProductFolderPath(aPath))
			return TError.makeError(TResult.create(false), aError, TErrorCode.ParamError, null, null);

		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
		if (null == mAccountPath)
			return TError.makeError(TResult.create(false), aError, TErrorCode.ParamError, null, null);

		TCyCenterSever.TResult mRet = TCyCenterSever.instance().getProductGroups(mAccountPath.last().Id, aError);
		if (mRet.Ret
			&& null != mRet.IdList
			&& null != mRet.ProductGroupList
			&& 0 != mRet.IdList.size()
			&& 0 != mRet.ProductGroupList.size()
			&& mRet.IdList.size() == mRet.ProductGroupList.size()
		) {
			mResult = TResult.createGroup(true, mRet.IdList, mRet.ProductGroupList);
		} else {
			mResult = TResult.create(false);
		}

		return mResult;
	}

	/**
	 * Accepts only a product group path and asks for that group's products, using the last path
	 * element as the group id. Unlike getGroups, a successful server result passes its IdList
	 * through with no null or size check, and ProductGroupList stays null.
	 */
	static TResult getProducts(TResPath aPath, TError aError) {
		TError.makeOk(aError);

		TResult mResult = null;

		if (!TResPathUtils.isProductGroupPath(aPath))
			return TError.makeError(TResult.create(false), aError, TErrorCode.ParamError, null, null);

		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
		if (null == mAccountPath)
			return TError.makeError(TResult.create(false), aError, TErrorCode.ParamError, null, null);

		TCyCenterSever.TResult mRet = TCyCenterSever.instance().getProducts(mAccountPath.last().Id, aPath.last().Id, aError);
		if (!mRet.Ret) {
			mResult = TResult.create(false);
		} else {
			mResult = TResult.createProduct(true, mRet.IdList);
		}

		return mResult;
	}

	/**
	 * Returns the server's product for a product path; a path of another kind gives null with
	 * ParamError.
	 */
	static TProduct getProduct(TResPath aPath, TError aError) {
		TError.makeOk(aError);

		if (!TResPathUtils.isProductPath(aPath))
			return TError.makeError(null, aError, TErrorCode.ParamError, null, null);

		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
		if (null == mAccountPath)
			return TError.makeError(null, aError, TErrorCode.ParamError, null, null);

		return TCyCenterSever.instance().getProduct(mAccountPath.last().Id, aPath.last().Id, aError);
	}

	/**
	 * A folder path means create, with a null group id sent to the server; a group path means
	 * modify that group. The server id is returned with "n" for a create or "m" for a modify in
	 * front, so a server id of "17" from a group path becomes "m17". A null server id is returned
	 * as null without a prefix.
	 */
	static String saveGroup(TResPath aPath, TProductGroup aGroup, TError aError) {
		TError.makeOk(aError);

		String mGroupId = null;

		if (TResPathUtils.isProductFolderPath(aPath)) {
			mGroupId = null;
		} else if (TResPathUtils.isProductGroupPath(aPath)) {
			mGroupId = aPath.last().Id;
		} else {
			return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		}

		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
		if (null == mAccountPath) {
			return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		}

		String mNewGroupId = TCyCenterSever.instance().saveProductGroup(mAccountPath.last().Id, mGroupId, aGroup, aError);
		if (null == mNewGroupId)
			return null;

		if (null == mGroupId) {
			return "n" + mNewGroupId;	// create
		} else {
			return "m" + mNewGroupId;	// modify
		}
	}

	/**
	 * Every selected path must be a group path whose parent equals the first path's parent. One
	 * bad entry rejects the whole batch before any server call, so no ids are sent at all.
	 */
	static boolean deleteGroups(TResPath[] aSelectPaths, TError aError) {
		TError.makeOk(aError);

		if (null == aSelectPaths || 0 == aSelectPaths.length) {
			return TError.makeError(false, aError, TErrorCode.ParamError, null, null);
		}

		// The first selection's parent is the reference folder, and the account id is derived from
		// it.
		TResPath mFolderPath = aSelectPaths[0].parent();
		TResPath mAccountPath = TResPathUtils.accountPathFromPath(mFolderPath);
		if (null == mAccountPath) {
			return TError.makeError(false, aError, TErrorCode.ParamError, null, null);
		}

		List<String> mGroupIds = new ArrayList<String>(aSelectPaths.length);

		for (TResPath mPath : aSelectPaths) {

			if (!TResPathUtils.isProductGroupPath(mPath)) {
				return TError.makeError(false, aError, TErrorCode.ParamError, null, null);
			}

			TResPath mParentPath = mPath.parent();
			if (!TResPath.equalsPath(mFolderPath, mParentPath)) {
				return TError.makeError(false, aError, TErrorCode.ParamError, null, null);
			}

			mGroupIds.add(mPath.last().Id);
		}

		return TCyCenterSever.instance().deleteProductGroups(mAccountPath.last().Id, mGroupIds, aError);
	}

	/**
	 * A group path creates a product in that group. A product path modifies it and takes the group
	 * id from its parent path. The return value is prefixed "n" or "m" as in saveGroup.
	 */
	static String saveProduct(TResPath aPath, TProduct aProduct, TError aError) {
		TError.makeOk(aError);

		String mGroupId = null;
		String mProductId = null;

		if (TResPathUtils.isProductGroupPath(aPath)) {
			// create
			mGroupId = aPath.last().Id;
		} else if (TResPathUtils.isProductPath(aPath)) {
			// modify
			mGroupId = aPath.parent().last().Id;
			mProductId = aPath.last().Id;
		} else {
			return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		}

		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
		if (null == mAccountPath) {
			return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		}

		String mNewProductId = TCyCenterSever.instance().saveProduct(mAccountPath.last().Id, mGroupId, mProductId, aProduct, aError);
		if (null == mNewProductId)
			return null;

		if (null == mProductId) {
			return "n" + mNewProductId;
		} else {
			return "m" + mNewProductId;
		}
	}

	/**
	 * Same batch rule as deleteGroups: each path must be a product path under the first path's
	 * parent group, otherwise nothing is sent.
	 */
	static boolean deleteProducts(TResPath[] aSelectPaths, TError aError) {
		TError.makeOk(aError);

		if (null == aSelectPaths || 0 == aSelectPaths.length) {
			return TError.makeError(false, aError, TErrorCode.ParamError, null, null);
		}

		TResPath mGroupPath = aSelectPaths[0].parent();
		TResPath mAccountPath = TResPathUtils.accountPathFromPath(mGroupPath);
		if (null == mAccountPath) {
			return TError.makeError(false, aError, TErrorCode.ParamError, null, null);
		}

		List<String> mProductIds = new ArrayList<String>(aSelectPaths.length);

		for (TResPath mPath : aSelectPaths) {

			if (!TResPathUtils.isProductPath(mPath)) {
				return TError.makeError(false, aError, TErrorCode.ParamError, null, null);
			}

			TResPath mParentPath = mPath.parent();
			if (!TResPath.equalsPath(mGroupPath, mParentPath)) {
				return TError.makeError(false, aError, TErrorCode.ParamError, null, null);
			}

			mProductIds.add(mPath.last().Id);
		}

		return TCyCenterSever.instance().deleteProducts(mAccountPath.last().Id, mProductIds, aError);
	}

	/**
	 * Forwards the URL to the server after resetting aError.
	 */
	static Bitmap getImageBitmap(String aUrl, TError aError) {
		TError.makeOk(aError);
		return TCyCenterSever.instance().getImageBitmap(aUrl, aError);
	}

	/**
	 * Checks no path kind: any path from which an account path can be derived works. Returns null,
	 * with ParamError set, when it cannot.
	 */
	static List<TProductGroup> getAllProductGroupList(TResPath aPath, TError aError) {
		List<TProductGroup> mProductGroupList = null;
		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
		if (null == mAccountPath) {
			TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		} else {
			mProductGroupList = TCyCenterSever.instance().getAllProductGroupList(mAccountPath.last().Id, aError);
		}
		return mProductGroupList;
	}

	/**
	 * Requires a group path and uses its last element as the group id. Either failed check returns
	 * null with ParamError.
	 */
	static List<TProduct> getProductListByGroupId(TResPath aPath, TError aError) {
		List<TProduct> mProductList = null;
		if (!TResPathUtils.isProductGroupPath(aPath)) {
			TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		} else {
			TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
			if (null == mAccountPath) {
				TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			} else {
				mProductList = TCyCenterSever.instance().getProductListByGroupId(mAccountPath.last().Id, aPath.last().Id, aError);
			}
		}
		return mProductList;
	}

	/**
	 * The product id comes from pid, not from the path; aPath is used only to find the account.
	 */
	static TProduct getProductById(TResPath aPath, String pid, TError aError) {
		TProduct mProduct = null;
		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
		if (null == mAccountPath) {
			TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		} else {
			mProduct = TCyCenterSever.instance().getProductById(mAccountPath.last().Id, pid, aError);
		}
		return mProduct;
	}
}
