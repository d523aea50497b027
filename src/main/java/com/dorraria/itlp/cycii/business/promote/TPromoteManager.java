/*
 * Singleton that exposes promote templates as browsable resources and keeps a bounded in-memory
 * cache of them. init() registers two visitor factories: one places a single fixed template folder
 * under each account, and the other lists that folder's templates by fetching them all from the
 * server, refreshing the cache as it goes. Name, detail and existence queries are answered from
 * the cache alone, and prefetchLocalPromoteTemplate fills it for one template. The cache is a map
 * guarded by its own monitor, plus an id list that records insertion order for eviction. The add,
 * delete and create-promote calls go straight to TPackageServerOpertion and leave the cache
 * untouched.
 */
package com.dorraria.itlp.cycii.business.promote;

import android.content.Context;

import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.resource.factory.TArrayResVisitor;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryBase;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryDictionary;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class TPromoteManager {
	/**
	 * Non-static inner class that supplies the one folder resource, id "0", under an account path,
	 * together with its display label.
	 */
	private final class TFolderResVisitorFactory extends TResVisitorFactoryBase{
		private TResId[] FResIds = new TResId[]{new TResId(TResType.PromoteTemplateFolder, "0")};
		private String[] FInfos  = new String[]{I18n.i18n("推广模板")};

		@Override
		public IResVisitor createVisitor(TResPath aPath,
				IResListOption aOption, TError aError) {
			IResVisitor mResult =  null;
			// Any non-account path yields null without setting aError.
			if(TResPathUtils.isAccountPath(aPath)){
				mResult = new TArrayResVisitor(aPath, TResType.PromoteTemplateFolder, aOption, false, FResIds);
			}
			return mResult;
		}

		@Override
		public String goodStringOfResource(TResPath aPath) {
			String mResult = null;
			if(TResPathUtils.isPromoteTemplateFolderPath(aPath)){
				TResId  mResId = aPath.last();
				// A folder path whose last id is not the fixed one gets no label and returns null.
				if(FResIds[0].isEquals(mResId)){
					mResult = FInfos[0];
				}
			}
			return mResult;
		}

	}
	/**
	 * Lists the templates inside the folder and answers per-template queries from the enclosing
	 * manager's cache.
	 */
	private final class TResVisitorFactory extends TResVisitorFactoryBase{

		@Override
		public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError){
			IResVisitor mResult = null;
			TError.makeOk(aError);
			if(!TResPathUtils.isPromoteTemplateFolderPath(aPath)){
				mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			}else{
				// getAllPromoteTemplateResIds fetches full templates and caches each one, so
				// listing also refreshes the cache; if the server call fails, the id list passed
				// here is null.
				mResult = new TArrayResVisitor(aPath, TResType.PromoteTemplate, aOption, false, getAllPromoteTemplateResIds(aPath, aError));
			}
			return mResult;
		}

		@Override
		public void prefetchResource(TResPath aPath, TError aError){
			prefetchLocalPromoteTemplate(aPath, aError);
		}

		@Override
		public boolean localExistResource(TResPath aPath){
			return localPromoteTemplateExists(aPath);
		}

		@Override
		public String goodStringOfResource(TResPath aPath){
			TPromoteTemplate mModel = getLocalPromoteTemplate(aPath);
			String mResult = mModel == null ? null : mModel.Name;
			return mResult;
		}

		@Override
		public String detailStringOfResource(TResPath aPath) {
			// Dates are rendered as year-month-day hour:minute:second on a 24-hour clock, in the
			// default locale.
			DateFormat mDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			StringBuilder mSb = new StringBuilder(1024);
			String mResult = null;
			mSb.append(I18n.i18n("推广模板信息：\n"));
			// Reads a copy from the cache only; a template that was never prefetched or listed
			// shows the no-info text.
			TPromoteTemplate mPromoteTemplate = getLocalPromoteTemplate(aPath);
			if(mPromoteTemplate == null){
				mSb.append(I18n.i18n("  没有推广信息"));
			}else{
				mSb.append(I18n.i18n("  创建时间：")).append(TBizUtils.stringOfDate(mDf, mPromoteTemplate.CreateDate)).append('\n');
				mSb.append(I18n.i18n("  最后保存时间：")).append(TBizUtils.stringOfDate(mDf, mPromoteTemplate.LastSaveDate)).append('\n');
				mSb.append(I18n.i18n("  \n"));
				mSb.append(I18n.i18n("  名称：")).append(mPromoteTemplate.Name).append('\n');
				mSb.append(I18n.i18n("  介绍：")).append(mPromoteTemplate.Presentation).append('\n');
			}
			mResult = mSb.toString();
			return mResult;
		}
	}

	/**
	 * Set by buildInstance and cleared by releaseInstance; instance() returns null outside that
	 * window.
	 */
	private static TPromoteManager FInstance = null;
	private final Context FContext;
	private TFolderResVisitorFactory FFolderResVisitorFactory;
	private TResVisitorFactory FResVisitorFactory;

	/**
	 * Cache store keyed by template id. Its monitor guards both this map and the order list, and
	 * both fields are null until init() and after unInit().
	 */
	private HashMap<String, TPromoteTemplate> FPromoteTemplateCacheMap;
	/**
	 * Ids in insertion order, oldest first; used to evict the oldest entry once 100 are held.
	 */
	private ArrayList<String> FPromoteTemplateCacheList;

	private void innerInit(){
		// A second init() without an unInit() in between throws here.
		if (FFolderResVisitorFactory != null || FResVisitorFactory != null) {
			throw new RuntimeException();
		}
		FFolderResVisitorFactory = new TFolderResVisitorFactory();
		FResVisitorFactory = new TResVisitorFactory();
		TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.PromoteTemplateFolder, FFolderResVisitorFactory);
		TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.PromoteTemplate, FResVisitorFactory);
		FPromoteTemplateCacheMap  = new HashMap<String, TPromoteTemplate>(100);
		FPromoteTemplateCacheList = new ArrayList<String>(100);

	}
	private void innerUnInit(){
		FPromoteTemplateCacheMap.clear();
		FPromoteTemplateCacheList.clear();
		FPromoteTemplateCacheMap  = null;
		FPromoteTemplateCacheList = null;

		if (FFolderResVisitorFactory == null || FResVisitorFactory == null) {
			throw new RuntimeException();
		}
		// Unregisters the same factory instances that innerInit registered.
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.PromoteTemplateFolder, FFolderResVisitorFactory);
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.PromoteTemplate, FResVisitorFactory);
		FFolderResVisitorFactory = null;
		FResVisitorFactory = null;
	}

	/**
	 * Fetches complete templates for a folder path and returns their ids as PromoteTemplate
	 * resource ids. Returns null when the server call fails, in which case aError holds the
	 * reason.
	 */
	private List<TResId> getAllPromoteTemplateResIds(TResPath aPath, TError aError){

		List<TResId>          mList;
		List<TPromoteTemplate> mPTList = TPackageServerOpertion.getAllPromoteTemplateList(aPath, aError);

		if(mPTList == null){
			mList = null;
		}else{
			int mCount = mPTList.size();
			mList  = new ArrayList<TResId>(mCount);
			for (int i = 0; i < mCount; i++) {
				String mId = mPTList.get(i).TemplateId;
				// Because the entry is removed first, the fresh server copy, with its own file
				// list, replaces any cached entry rather than taking on the old file list.
				cacheRemovePromoteTemplate(mId);
				cachePutPromoteTemplate(mId, mPTList.get(i));

				mList.add(new TResId(TResType.PromoteTemplate, mId));
			}
		}
		return mList;
	}
	/**
	 * Ids-only variant that evicts each listed id from the cache without storing anything, so
	 * later local lookups miss until a prefetch.
	 */
	private List<TResId> getPromoteTemplateResIds(TResPath aPath, TError aError){


		List<TResId> mList;
		TPackageServerOpertion.TResult mRet = TPackageServerOpertion.getPromoteTemplates(aPath, aError);

		if(!mRet.Ret){
			mList = null;
		}else{
			int mCount = mRet.IdList.size();
			mList  = new ArrayList<TResId>(mCount);
			for (int i = 0; i < mCount; i++) {
				String mId = mRet.IdList.get(i);
				cacheRemovePromoteTemplate(mId);
				mList.add(new TResId(TResType.PromoteTemplate, mId));
			}
		}
		return mList;
	}

	/**
	 * With 100 ids held, putting a new id evicts list[0] and its map entry, then appends the new
	 * id. Putting an id already held first drops it from the list, leaving 99, so nothing is
	 * evicted and the id moves to the end.
	 */
	private void cachePutPromoteTemplate(String aId, TPromoteTemplate aPromoteTemplate){
		synchronized(FPromoteTemplateCacheMap){
			FPromoteTemplateCacheList.remove(aId);
			if(FPromoteTemplateCacheList.size() >= 100){
				String mId = FPromoteTemplateCacheList.remove(0);
				FPromoteTemplateCacheMap.remove(mId);
			}
			FPromoteTemplateCacheList.add(aId);
			// keep the file list of the entry already cached under this id
			if (FPromoteTemplateCacheMap.containsKey(aId)) {
				List<TProduct.TFile> flist = FPromoteTemplateCacheMap.get(aId).FileList;
					aPromoteTemplate.FileList = flist;
			}

			// The caller's object itself is stored, not a copy, so later changes to it show in the
			// cache.
			FPromoteTemplateCacheMap.put(aId, aPromoteTemplate);
		}
	}

	private TPromoteTemplate cacheGetPromoteTemplate(String aId){
		synchronized(FPromoteTemplateCacheMap){
			TPromoteTemplate mPromoteTemplate = FPromoteTemplateCacheMap.get(aId);
			// Callers get a copy with its own file and product lists, so edits to the result do
			// not reach the cached entry.
			if(mPromoteTemplate != null) mPromoteTemplate = mPromoteTemplate.copy();
			return mPromoteTemplate;
		}
	}

	private boolean cacheHasPromoteTemplate(String aId){
		synchronized(FPromoteTemplateCacheMap){
			return FPromoteTemplateCacheMap.containsKey(aId);
		}
	}
	private void cacheRemovePromoteTemplate(String aId){
		synchronized(FPromoteTemplateCacheMap){
			FPromoteTemplateCacheMap.remove(aId);
			FPromoteTemplateCacheList.remove(aId);
		}
	}

	/**
	 * The new template's product and file lists are empty rather than null.
	 */
	public TPromoteTemplate createPromoteTemplate(){
		TPromoteTemplate mPromoteTemplate = new TPromoteTemplate();
		return mPromoteTemplate;
	}

	/**
	 * Looks only in the cache and makes no server call; a non-template path or an uncached id
	 * gives null.
	 */
	public TPromoteTemplate getLocalPromoteTemplate(TResPath aPath){
		TPromoteTemplate mResult = null;
		if(!TResPathUtils.isPromoteTemplatePath(aPath)){
			mResult = null;
		}else{
			mResult = cacheGetPromoteTemplate(aPath.last().Id);
		}
		return mResult;
	}
	/**
	 * Fetches one template from the server and, on success, replaces the cache entry for the last
	 * id of aPath, carrying over the cached file list if an entry was already present; on failure
	 * the cache is unchanged.
	 */
	public void prefetchLocalPromoteTemplate(TResPath aPath, TError aError){
		TPromoteTemplate mPromoteTemplate = TPackageServerOpertion.getPromoteTemplate(aPath, aError);
		if(mPromoteTemplate != null){
			cachePutPromoteTemplate(aPath.last().Id, mPromoteTemplate);
		}
	}

	public boolean localPromoteTemplateExists(TResPath aPath){
		boolean mResult = false;
		if(!TResPathUtils.isPromoteTemplatePath(aPath)){
			mResult = false;
		}else{
			mResult = cacheHasPromoteTemplate(aPath.last().Id);
		}
		return mResult;
	}


	public Boolean addPromoteTemplate(TResPath aPath, TPromoteTemplate mPromoteTemplate, TError aError){
		// 参数 aPath 是promote template 的账户目录
		Boolean ret = TPackageServerOpertion.addPromoteTemplate(aPath, mPromoteTemplate, aError);
		return ret;
	}

	public Boolean deletePromoteTemplateById(TResPath aPath, TError aError) {
		// 参数aPath： 最后一个resId是要删除的
		Boolean ret = TPackageServerOpertion.deletePromoteTemplateById(aPath, aError);
		return ret;
	}

	public Boolean createPromote(TResPath aPath, String contactIds, String title, TError aError){
		Boolean ret = TPackageServerOpertion.createPromote(aPath, contactIds, title, aError);
		return ret;
	}

	/**
	 * Goes to the server on every call and does not update the cache, unlike
	 * prefetchLocalPromoteTemplate.
	 */
	public TPromoteTemplate getPromoteTemplate(TResPath aPath, TError aError) {
		TPromoteTemplate ret = TPackageServerOpertion.getPromoteTemplate(aPath, aError);
		return ret;
	}

	/**
	 * Maps any path under an account to that account's template folder, for example account path A
	 * becomes A followed by folder id "0"; init() must already have created the folder factory.
	 */
	public TResPath getRootFolderPathByAccountPath(TResPath aPath){
		TResPath mResult;
		if(aPath == null){
			mResult = null;
		}else{
				TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
				mResult = mAccountPath.append(FFolderResVisitorFactory.FResIds[0]);
		}
		return mResult;
	}

	private TPromoteManager(Context aContext){
		FContext = aContext;
	}
	/**
	 * Must follow buildInstance and come before any resource or cache use; it registers the
	 * factories and creates the cache.
	 */
	public void init(){
		innerInit();
	}
	public void unInit(){
		innerUnInit();
	}
	public static final void buildInstance(Context aContext){
		FInstance = new TPromoteManager(aContext);
	}
	public static final void releaseInstance(){
		FInstance = null;
	}
	public static final TPromoteManager instance(){
		return FInstance;
	}
}
