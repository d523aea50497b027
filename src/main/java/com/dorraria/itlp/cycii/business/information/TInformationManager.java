/*
 * Connects the information folder, its categories and the items in each category to the shared
 * resource-visitor dictionary, and keeps in-memory copies of what the server returns.
 * buildInstance must run first, then init, which registers three visitor factories and creates
 * both caches; unInit undoes both, and any lookup before init or after unInit hits null caches.
 * Listing categories or items goes through TPackageServerOpertion and fills the caches as a side
 * effect. Later lookups by path only read those caches and hand out copies. Item entries start
 * without body text; prefetchInformation or getInformationContent replaces them with entries that
 * carry it.
 */
package com.dorraria.itlp.cycii.business.information;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorraria.itlp.cycii.business.cache.TCacheManager;
import com.dorraria.itlp.cycii.business.resource.factory.TArrayResVisitor;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryBase;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryDictionary;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.resource.type.TResVisitorInfo;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.IInputStreamProc;
import com.dorraria.itlp.cycii.business.utils.IListProc;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TCacheInMemory;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TInformationManager {
	/**
	 * Page size for every item request, so each visitor lists at most 20 item ids per server call.
	 */
	private static final int cGetInformationCount = 20;
	
	private static TInformationManager FInstance;
	
    /**
     * One item cache entry; Content is meaningful only when HasContent is true, which holds only
     * for entries built from a full-information fetch.
     */
    private static final class TInformationCache {
		public boolean HasContent;
    	public TInformation Information;
    	public String Content;
    }
	
	private final class TFolderResVisitorFactory extends TResVisitorFactoryBase {
		/**
		 * The folder level has a single fixed id; FInfos is indexed in parallel with FResIds, so
		 * FInfos[0] is the display name of FResIds[0].
		 */
		private TResId[] FResIds = {new TResId(TResType.InformationFolder, "0")};
		private String[] FInfos = {I18n.i18n("资讯夹")};
		
		/**
		 * Shared path of the one folder, handed out by getFolderPath.
		 */
		private TResPath FPath = new TResPath(FResIds[0]);

		@Override
		public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError) {
			IResVisitor mResult = null;
			if (TResPathUtils.isRootPath(aPath)) {
				mResult = new TArrayResVisitor(aPath, TResType.InformationFolder, aOption, false, FResIds);
			}
			return mResult;
		}

		@Override
		public String goodStringOfResource(TResPath aPath) {
			String mResult = null;
			
			// A title is given only when the path is a folder path whose last id equals the fixed
			// folder id; every other path gives null.
			if (TResPathUtils.isInformationFolderPath(aPath)) {
				if (FResIds[0].isEquals(aPath.last())) {
					mResult = FInfos[0];
				}
			}
			return mResult;
		}
	}
	
	private final class TCategoryResVisitorFactory extends TResVisitorFactoryBase {

		@Override
		public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError) {
			IResVisitor mResult     = null;
			// aError is reset first so a successful listing reports ok; a null list from the fetch
			// leaves the result null.
			TError.makeOk(aError);
			List<TResId> mList = null;

			if (!TResPathUtils.isInformationFolderPath(aPath)) {
				mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			} else {
				mList = getInformationCategoryResIds(aPath, aError);
				if (mList != null) {
					mResult = new TArrayResVisitor(aPath, TResType.InformationCategory, aOption, false, mList);
				}
			}
			
			return mResult;
		}

		@Override
		public String goodStringOfResource(TResPath aPath) {
			String mResult = null;
			// Reads only the category cache, so this is null until the category list has been
			// fetched at least once.
			TInformationCategory mCategory = getCategory(aPath);
			if (mCategory != null) {
				mResult = mCategory.Title;
			}
			return mResult;
		}

		@Override
		public String detailStringOfResource(TResPath aPath) {
			DateFormat mDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			StringBuilder mSb = new StringBuilder(1024);
			mSb.append(I18n.i18n("资讯分类信息：\n"));
			TInformationCategory mCategory = getCategory(aPath);
			if (mCategory == null) {
				mSb.append(I18n.i18n("  没有资讯分类信息"));
			} else {
				mSb.append(I18n.i18n("  创建时间：")).append(TBizUtils.stringOfDate(mDf, mCategory.CreateDate)).append('\n');
				mSb.append(I18n.i18n("  最后保存时间：")).append(TBizUtils.stringOfDate(mDf, mCategory.LastSaveDate)).append('\n');
				mSb.append(I18n.i18n("  \n"));
				mSb.append(I18n.i18n("  标题：")).append(mCategory.Title).append('\n');
			}
			return mSb.toString();
		}
	}
	
	private final class TResVisitorFactory extends TResVisitorFactoryBase {

		@Override
		public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError) {
			IResVisitor mResult = null;
			TError.makeOk(aError);
			
			// Paging starts with a null start id and aDown true, which asks for the first page.
			if (!TResPathUtils.isInformationCategoryPath(aPath)) {
				mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			} else {
				List<TResId> mList = new ArrayList<TResId>();
				// Any other return value, such as 2 for a bad category path, leaves mResult null.
				int mRetValue = getInformationResIds(null, aPath, null, true, cGetInformationCount, mList, aError);
				// 0: ok, 1: ok and more items available
				if (mRetValue == 0 || mRetValue == 1) {
					mResult = new TArrayResVisitor(aPath, TResType.Information, aOption, (mRetValue == 1), mList);
				}
			}
			
			return mResult;
		}

		@Override
		public IResVisitor createNewVisitor(TResVisitorInfo aInfo, TError aError) {
			IResVisitor          mResult = null;
			TError.makeOk(aError);
			
			if (aInfo == null) {
				mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			} else {
				TResPath mPath = aInfo.ResPath;
				if (!TResPathUtils.isInformationCategoryPath(mPath)) {
					mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
				} else {
					if (aInfo.ResType != TResType.Information) {
						mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);	
					} else {
						TResId mStartId = TResPath.lastOfPath(aInfo.FirstResPath);
						List<TResId> mList = new ArrayList<TResId>();
						int mRetValue = getInformationResIds(null, mPath, mStartId, false, cGetInformationCount, mList, aError);
						if (mRetValue == 0 || mRetValue == 1) {
							mResult = new TArrayResVisitor(mPath, TResType.Information, aInfo.ListOption, (mRetValue == 1), mList);
						}
					}
				}
			}
			
			return mResult;
		}

		@Override
		public IResVisitor createMoreVisitor(TResVisitorInfo aInfo, TError aError) {
			IResVisitor          mResult = null;
			TError.makeOk(aError);
			
			if (aInfo == null) {
				mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			} else {
				TResPath mPath = aInfo.ResPath;
				if (!TResPathUtils.isInformationCategoryPath(mPath)) {
					mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);
				} else {
					if (aInfo.ResType != TResType.Information) {
						mResult = TError.makeError(null, aError, TErrorCode.ParamError, null, null);	
					} else {
						TResId mLastId = TResPath.lastOfPath(aInfo.LastResPath);
						List<TResId> mList = new ArrayList<TResId>();
						int mRetValue = getInformationResIds(null, mPath, mLastId, true, cGetInformationCount, mList, aError);
						if (mRetValue == 0 || mRetValue == 1) {
							mResult = new TArrayResVisitor(mPath, TResType.Information, aInfo.ListOption, (mRetValue == 1), mList);
						}
					}
				}
			}
			
			return mResult;
		}

		@Override
		public void prefetchResource(TResPath aPath, TError aError) {
			prefetchInformation(aPath, aError);
		}

		@Override
		public boolean localExistResource(TResPath aPath) {
			return informationExists(aPath);
		}

		@Override
		public String goodStringOfResource(TResPath aPath) {
			String mResult = null;
			// Title comes from the cached copy, so an item never listed or prefetched shows no
			// title.
			TInformation mInformation = getInformation(aPath);
			if (mInformation != null) {
				mResult = mInformation.Title;
			}
			return mResult;
		}

		@Override
		public String detailStringOfResource(TResPath aPath) {
			DateFormat mDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			StringBuilder mSb = new StringBuilder(1024);
			mSb.append(I18n.i18n("资讯信息：\n"));
			TInformation mInformation = getInformation(aPath);
			if (mInformation == null) {
				mSb.append(I18n.i18n("  没有资讯信息"));
			} else {
				mSb.append(I18n.i18n("  创建时间：")).append(TBizUtils.stringOfDate(mDf, mInformation.CreateDate)).append('\n');
				mSb.append(I18n.i18n("  最后保存时间：")).append(TBizUtils.stringOfDate(mDf, mInformation.LastSaveDate)).append('\n');
				mSb.append(I18n.i18n("  \n"));
				mSb.append(I18n.i18n("  标题：")).append(mInformation.Title).append('\n');
				mSb.append(I18n.i18n("  摘要：")).append(mInformation.Summary).append('\n');
				mSb.append(I18n.i18n("  图片Url：")).append(mInformation.ImageUrl).append('\n');
			}
			return mSb.toString();
		}
	}
	
	private final Context FContext;

	private TResVisitorFactory FResVisitorFactory;
	private TFolderResVisitorFactory FFolderResVisitorFactory;
	private TCategoryResVisitorFactory FCategoryResVisitorFactory;

	private TCacheInMemory<TInformationCategory> FInformationCategoryCache;
	private TCacheInMemory<TInformationCache> FInformationCache;
	
	/**
	 * Each reported category becomes an id in the list and a copy in the category cache, keyed by
	 * its id. If the server call reports failure, the collected ids are dropped and null is
	 * returned, but cache entries already put stay.
	 */
	private List<TResId> getInformationCategoryResIds(TResPath aAccountPath, TError aError) {
		List<TResId> mResult = new ArrayList<TResId>();
		final List<TResId> mList = mResult;
		
		boolean mRet = TPackageServerOpertion.getCategorys(aAccountPath, aError, new IListProc<TInformationCategory>() {

			@Override
			public void proc(String aId, TInformationCategory aObj) {
				TResId mResId = new TResId(TResType.InformationCategory, aId);
				mList.add(mResId);
				
				FInformationCategoryCache.put(aId, aObj.copy());
			}
			
		});
		
		if (!mRet) {
			mResult = null;
		}
		
		return mResult;
	}

	/**
	 * Each listed item is cached with HasContent false, replacing any entry with the same id,
	 * including one that already held body text. The return value of the server call passes
	 * through unchanged: 0 ok, 1 ok with more items, anything else failure.
	 */
	private int getInformationResIds(TResPath aAccountPath, TResPath aCategoryPath, 
			TResId aStartId, boolean aDown, int aCount, final List<TResId> aList, TError aError) {
		int mRet = 0;
		
		mRet = TPackageServerOpertion.getInformations(aAccountPath, aCategoryPath, aStartId, aDown, aCount, aError, new IListProc<TInformation>() {

			@Override
			public void proc(String aId, TInformation aObj) {
				TResId mResId = new TResId(TResType.Information, aId);
				aList.add(mResId);
				TInformationCache mCache = new TInformationCache();
				mCache.HasContent = false;
				mCache.Information = aObj.copy();
				mCache.Content = null;
				FInformationCache.put(aId, mCache);
			}
			
		});
		
		return mRet;
	}
	
	private void innerInit() {
		// Throws if any factory already exists, so init cannot run twice without unInit in
		// between.
		if (FFolderResVisitorFactory != null || FCategoryResVisitorFactory != null || FResVisitorFactory != null) {
			throw new RuntimeException();
		}
		FFolderResVisitorFactory = new TFolderResVisitorFactory();
		FCategoryResVisitorFactory = new TCategoryResVisitorFactory();
		FResVisitorFactory = new TResVisitorFactory();
		
		TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.InformationFolder, FFolderResVisitorFactory);
		TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.InformationCategory, FCategoryResVisitorFactory);
		TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.Information, FResVisitorFactory);
		
		FInformationCategoryCache = new TCacheInMemory<TInformationCategory>();
		FInformationCache = new TCacheInMemory<TInformationCache>(100);
	}
	
	private void innerUnInit() {
		// Assumes init ran; the caches are dereferenced before any check, so calling this first
		// throws NullPointerException.
		FInformationCategoryCache.clear();
		FInformationCategoryCache = null;
		FInformationCache.clear();
		FInformationCache = null;
		
		if (FFolderResVisitorFactory == null || FCategoryResVisitorFactory == null || FResVisitorFactory == null) {
			throw new RuntimeException();
		}
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.InformationFolder, FFolderResVisitorFactory);
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.InformationCategory, FCategoryResVisitorFactory);
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.Information, FResVisitorFactory);
		FFolderResVisitorFactory = null;
		FCategoryResVisitorFactory = null;
		FResVisitorFactory = null;
	}
	
	public TInformationCategory createCategory() {
		TInformationCategory mResult = new TInformationCategory();
		return mResult;
	}
	
	public TInformation createInformation() {
		TInformation mResult = new TInformation();
		return mResult;
	}
	
	public TInformationCategory getCategory(TResPath aPath) {
		TInformationCategory mResult = null;
		if (TResPathUtils.isInformationCategoryPath(aPath)) {
			// Only the last path element's id is used as the key, and a copy is returned so
			// callers cannot change the cached category.
			mResult = FInformationCategoryCache.get(aPath.last().Id);
			if (mResult != null) {
				mResult =mResult.copy();
			}
		}
		return mResult;
	}
	
	public TInformation getInformation(TResPath aPath) {
		TInformation mResult = null;
		
		if (TResPathUtils.isInformationPath(aPath)) {
			TInformationCache mCache = FInformationCache.get(aPath.last().Id);
			if (mCache != null) {
				// Returns a copy of the item header even when the entry has no body text yet.
				mResult = mCache.Information.copy();
			}
		}
		
		return mResult;
	}
	
	public boolean informationExists(TResPath aPath) {
		boolean mResult = false;
		
		if (TResPathUtils.isInformationPath(aPath)) {
			TResId mResId = aPath.last();
			mResult = FInformationCache.isExists(mResId.Id);
		}
		
		return mResult;
	}
	
	/**
	 * Does nothing unless the path is an item path. Otherwise it fetches header and body and
	 * caches them, replacing the entry; on fetch failure the cache is left as it was.
	 */
	public void prefetchInformation(TResPath aPath, TError aError) {
		if (TResPathUtils.isInformationPath(aPath)) {
			// Element 0 is the TInformation header and element 1 the body String.
			Object[] mInformation = TPackageServerOpertion.getFullInformation(aPath, aError);
			if (mInformation != null) {
				String mId = aPath.last().Id;
				TInformationCache mCache = new TInformationCache();
				mCache.HasContent = true;
				mCache.Information = ((TInformation)mInformation[0]).copy();
				mCache.Content = (String)mInformation[1];
				FInformationCache.put(mId, mCache);
			}
		}
	}
	
	public String getInformationContent(TResPath aPath, TError aError) {
		String mResult = null;
		
		if (TResPathUtils.isInformationPath(aPath)) {
			String mId = aPath.last().Id;
			TInformationCache mCache = FInformationCache.get(mId);
			// A cached entry with body text answers without a server call; an entry from a listing
			// only, or no entry, triggers a full fetch.
			if (mCache != null && mCache.HasContent) {
				mResult = mCache.Content;
			} else {
				Object[] mInformation = TPackageServerOpertion.getFullInformation(aPath, aError);
				// If the fetch fails the result stays null and the cache is unchanged.
				if (mInformation != null) {
					mCache = new TInformationCache();
					mCache.HasContent = true;
					mCache.Information = ((TInformation)mInformation[0]).copy();
					mCache.Content = (String)mInformation[1];
					FInformationCache.put(mId, mCache);
					mResult = mCache.Content;
				}
			}
		}
		
		return mResult;
	}
	
	public Bitmap informationImageThumbnail(final TInformation aInformation, 
				final int aWantWidth, final int aWantHeight, TError aError) {
		Bitmap mResult = null;
		
		if (aInformation != null && !TBizUtils.isEmptyString(aInformation.ImageUrl)) {
			// One-element array so the anonymous callback can hand the decoded bitmap back out.
			final Bitmap[] mBitmap = new Bitmap[1];
			// The bitmap is used only when the load reports success, which also requires the
			// callback to have returned true.
			boolean mRet = TCacheManager.instance().internetConstantLoad(aInformation.ImageUrl, aError, new IInputStreamProc() {
				@Override
				public boolean proc(InputStream aInputStream) {
					boolean mResult = false;
					try {
						InputStream mis = aInputStream;
						if (!mis.markSupported()) {
							mis = new BufferedInputStream(mis);
						}
						// Marked so that reset() below can go back for the second decoding pass.
						mis.mark(Integer.MAX_VALUE);
						
						BitmapFactory.Options mOptions = new BitmapFactory.Options();
						mOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(mis, null, mOptions);
						
						int mW = mOptions.outWidth;
						int mH = mOptions.outHeight;
						double mWS = 0.0, mHS = 0.0, mS = 0.0;
						// Example: a 1000x500 image wanted at 100x100 gives scales 10 and 5, ratio
						// 2, so the smaller scale 5 is used. A 4000x100 image gives 40 and 1,
						// ratio 40, so the average 20.5 is used and truncated to 20.
						mWS = (double)mW / aWantWidth;
						mHS = (double)mH / aWantHeight;
						// very unbalanced aspect ratios use the average scale instead of the smaller one
						if ((mWS / mHS) > 10.0 || (mHS / mWS) > 10.0) {
							mS = (mWS + mHS) / 2.0;
						} else {
							mS = Math.min(mWS, mHS);
						}
						mOptions.inJustDecodeBounds = false;
						mOptions.inSampleSize = (int)mS;
						// An image smaller than the wanted size, such as 50x50 for 100x100, gives
						// scale 0.5, truncated to 0 and raised to 1, so it is decoded at full
						// size.
						if (mOptions.inSampleSize < 1) {
							mOptions.inSampleSize = 1;
						}
						
						// Rewinds to the mark so the full decode reads from the start of the
						// stream.
						mis.reset();
						Bitmap mBmp = BitmapFactory.decodeStream(mis, null, mOptions);
						mBitmap[0] = mBmp;
						mResult = (mBmp != null);
					} catch (Throwable aT) {
					}
					return mResult;
				}
			});
			if (mRet) {
				mResult = mBitmap[0];
			}
		}
		
		return mResult;
	}
	
	public TResPath getFolderPath() {
		// Valid only after init; before it the folder factory is null.
		return FFolderResVisitorFactory.FPath;
	}
	
	private TInformationManager(Context aContext) {
		FContext = aContext;
	}
	
	public void init() {
		innerInit();
	}
	
	public void unInit() {
		innerUnInit();
	}
	
	public static final void buildInstance(Context aContext) {
		// Replaces any existing instance without calling unInit on it; init must still be called
		// on the new one.
		FInstance = new TInformationManager(aContext);
	}
	
	public static final void releaseInstance() {
		// Drops the reference only; factories registered by init stay registered unless unInit was
		// called first.
		FInstance = null;
	}

	public static final TInformationManager instance() {
		return FInstance;
	}
}
