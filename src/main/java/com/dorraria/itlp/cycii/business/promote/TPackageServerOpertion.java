/*
 * Wraps the promote-template calls on the TCyCenterSever singleton and turns resource paths into
 * server ids. Each operation resets aError with makeOk, checks the path shape with TResPathUtils
 * and derives the account path. It then passes the last id of the account path, plus the last id
 * of aPath for single-template calls, to the server along with aError. A malformed path, or one
 * with no account, yields ParamError and a false or null result without contacting the server.
 */
package com.dorraria.itlp.cycii.business.promote;

import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.util.List;

final class TPackageServerOpertion {

	/**
	 * Carries a success flag and the template id list from the server, which is set only on
	 * success; both set overloads clear first, so a reused instance never keeps an old list.
	 */
	static final class TResult{
		public boolean Ret;
		public List<String> IdList;

		private void clear(){
			this.Ret = false;
			this.IdList = null;
		}
		private TResult set(boolean aRet){
			this.clear();
			this.Ret = aRet;
			return this;
		}
		private TResult set(boolean aRet, List<String> aIdList){
			this.clear();
			this.Ret = aRet;
			this.IdList = aIdList;
			return this;
		}
		private static TResult create(boolean aRet){
			return new TResult().set(aRet);
		}
		private static TResult create(boolean aRet, List<String> aIdList){
			return new TResult().set(aRet, aIdList);
		}
	}
	/**
	 * Lists the template ids in a template folder. Ret is false with a null IdList when the path
	 * is rejected or the server call fails; otherwise IdList is the list object the server
	 * returned.
	 */
	static TResult getPromoteTemplates(TResPath aPath, TError aError){
		TResult mResult;
		TError.makeOk(aError);
		if(!TResPathUtils.isPromoteTemplateFolderPath(aPath)){
			mResult = TError.makeError(TResult.create(false), aError, TErrorCode.ParamError, null, null);
		}else{
			TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
			if(mAccountPath == null){
				mResult = TError.makeError(TResult.create(false), aError, TErrorCode.ParamError, null, null);
			}else{
				TCyCenterSever.TResult ret = TCyCenterSever.instance().getPromoteTemplates(mAccountPath.last().Id, aError);
				if(!ret.Ret){
					mResult = TResult.create(false);
				}else{
					mResult = TResult.create(true, ret.IdList);
				}
			}
		}
		return mResult;
	}
	/**
	 * Expects a path ending in a template id, such as account, folder, template; returns the
	 * server's template or null, with aError filled either here or by the server.
	 */
	static TPromoteTemplate getPromoteTemplate(TResPath aPath, TError aError){
		TPromoteTemplate mResult;
		TError.makeOk(aError);
		if(!TResPathUtils.isPromoteTemplatePath(aPath)){
			mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		}else{
			TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
			if(mAccountPath == null){
				mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			}else{
				mResult = TCyCenterSever.instance().getPromoteTemplate(mAccountPath.last().Id, aPath.last().Id, aError);
			}
		}
		return mResult;
	}
	/**
	 * On ParamError, mResult stays null here, because the makeError result is not assigned.
	 */
	static List<TPromoteTemplate> getAllPromoteTemplateList(TResPath aPath, TError aError){
		List<TPromoteTemplate> mResult = null;
		TError.makeOk(aError);
		if(!TResPathUtils.isPromoteTemplateFolderPath(aPath)){
			TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		}else{
			TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
			if(mAccountPath == null){
				TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			}else{
				mResult = TCyCenterSever.instance().getAllPromoteTemplateList(mAccountPath.last().Id, aError);
			}
		}
		return mResult;
	}

	/**
	 * Checks only that an account can be derived from aPath, not the path's shape, so any path
	 * under an account is accepted; returns false when no account is found.
	 */
	static Boolean addPromoteTemplate(TResPath aPath, TPromoteTemplate mPromoteTemplate, TError aError){

		TError.makeOk(aError);
		Boolean mResult;
		TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
		if (mAccountPath == null) {
			TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			mResult = false;
		} else {
			mResult = TCyCenterSever.instance().addPromoteTemplate(mAccountPath.last().Id, mPromoteTemplate, aError);
		}
		return mResult;
	}


	/**
	 * The template id is the last element of aPath and is handed to deletePromoteTemplateByIds as
	 * a single id.
	 */
	static Boolean deletePromoteTemplateById(TResPath aPath, TError aError) {
		Boolean mResult;
		TError.makeOk(aError);
		if (!TResPathUtils.isPromoteTemplatePath(aPath)) {
			mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		} else {
			TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
			if (mAccountPath == null) {
				mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			} else {
				mResult = TCyCenterSever.instance().deletePromoteTemplateByIds(mAccountPath.last().Id, aPath.last().Id, aError);
			}
		}
		return mResult;
	}


	/**
	 * contactIds and title go to the server unchanged; the template used is the one named by the
	 * last element of aPath.
	 */
	static Boolean createPromote(TResPath aPath, String contactIds, String title, TError aError){

		TError.makeOk(aError);
		Boolean mResult;
		if(!TResPathUtils.isPromoteTemplatePath(aPath)){
			mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		}else{
			TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
			if(mAccountPath == null){
				mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			}else{
				mResult = TCyCenterSever.instance().createPromote(mAccountPath.last().Id,
						aPath.last().Id,contactIds,title, aError);
			}
		}
		return mResult;
	}
}
