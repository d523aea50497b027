/*
 * Turns resource paths into plain account, category and item id strings and forwards each request
 * to the TCyCenterSever singleton. Every method resets aError to ok before validating its input,
 * so a path of the wrong kind shows up as a parameter error instead of a server call.
 */
package com.dorraria.itlp.cycii.business.information;

import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.IListProc;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.util.List;

final class TPackageServerOpertion {
	
	static final class TResult {
		public final int Error;
		public final List<TResId> ResIds;
		public final boolean HasMore;
		
		private TResult(int aError, List<TResId> aResIds, boolean aHasMore) {
			Error = aError;
			ResIds = aResIds;
			HasMore = aHasMore;
		}
	}
	
	static boolean getCategorys(TResPath aPath, TError aError, IListProc<TInformationCategory> aListProc) {
		TError.makeOk(aError);
		String mAccountId = null;

		// The account id stays null when no account part can be derived from the path, and is
		// passed to the server as null.
		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
		if (mAccountPath != null) {
			mAccountId = mAccountPath.last().Id;
		}
		
		return TCyCenterSever.instance().getInformationCategorys(mAccountId, aListProc, aError);
	}
	
	static int getInformations(
			TResPath aAccountPath, TResPath aCategoryPath, 
			TResId aStartId, boolean aDown, 
			int aCount, TError aError, IListProc<TInformation> aListProc) {
		TError.makeOk(aError);
		String mAccountId = null;

		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aAccountPath);
		if (mAccountPath != null) {
			mAccountId = mAccountPath.last().Id;
		}
		
		int mResult = 0;
		
		if (!TResPathUtils.isInformationCategoryPath(aCategoryPath)) {
			// A non-category path yields 2, which callers treat as failure because only 0 and 1
			// count as success.
			mResult = TError.makeErrorT(2, aError, TErrorCode.ParamError, null, null).intValue();
		} else {
			String mCategoryId = aCategoryPath.last().Id;
			String mStartId = null;
			// A null start id is passed through as null, which is what first-page requests use.
			if (aStartId != null) {
				mStartId = aStartId.Id;
			}
			mResult = TCyCenterSever.instance().getInformations(mAccountId, mCategoryId, 
					mStartId, aDown, 
					aCount, aListProc, aError);
		}
		
		return mResult;
	}
	
	static Object[] getFullInformation(TResPath aPath, TError aError) {
		Object[] mResult = null;
		
		TError.makeOk(aError);
		// On a non-item path the result stays null, which callers read as failure.
		if (!TResPathUtils.isInformationPath(aPath)) {
			mResult = TError.makeErrorT(mResult, aError, TErrorCode.ParamError, null, null);
		} else {
			// The account id is always passed as null here; only the item's own id is sent.
			mResult = TCyCenterSever.instance().getFullInformation(null, aPath.last().Id, aError);
		}
		
		return mResult;
	}
}
