/*
 * Manages product folders, product groups and products by registering three resource visitor
 * factories, one per resource type, and by keeping local caches filled from TPackageServerOpertion
 * calls. Listing a folder fetches group ids and stores every returned group in a group map.
 * Listing a group fetches product ids and drops those products from the product cache, so a later
 * prefetch reloads them. The product cache holds at most 100 entries and evicts in insertion
 * order. Saves and deletes go to the server first, then update the caches and notify the factory
 * dictionary so open lists refresh. buildInstance must run before instance(), and init before any
 * cache or factory use, with unInit undoing init.
 */
package com.dorraria.itlp.cycii.business.product;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorraria.itlp.cycii.business.TBusiness;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Singleton whose caches and factories exist only between init and unInit; every cache method
 * locks on a map, so calling one outside that window throws NullPointerException.
 */
public final class TProductManager {
    
    /**
     * Upper bound on cached products: with 100 entries cached, adding another first evicts the id
     * at index 0 of FProductCacheList, the oldest insertion.
     */
    private static final int PRODUCT_CACHE_SIZE = 100;
    
    private final Context FContext;
    
    private TFolderResVisitorFactory FFolderResVisitorFactory;
    private TGroupResVisitorFactory FGroupResVisitorFactory;
    private TResVisitorFactory FResVisitorFactory;
    
    /**
     * Groups keyed by their id string, filled each time a folder is listed and by
     * saveProductGroup; entries are removed only when unInit clears the map, and access is guarded
     * by locking on this map.
     */
    private HashMap<String, TProductGroup> FProductGroupCacheMap;
    private HashMap<String, TProduct> FProductCacheMap;
    /**
     * Insertion order of the keys in FProductCacheMap, used to choose which product to evict; it
     * is only touched while holding the FProductCacheMap lock, so the list and the map stay in
     * step.
     */
    private ArrayList<String> FProductCacheList;
    
    private final class TFolderResVisitorFactory extends TResVisitorFactoryBase {
        
        /**
         * The folder level has exactly one fixed child id, which getRootFolderPathByAccountPath
         * also uses to build folder paths.
         */
        private TResId[] FResIds = new TResId[]{new TResId(TResType.ProductFolder, "0"),};
        private String[] FInfos = new String[]{I18n.i18n("产品夹"),};
        
        @Override
        public final IResVisitor createVisitor(final TResPath aPath,
                                               final IResListOption aOption,
                                               final TError aError) {
            // Unlike the other two factories, a non-account path yields null here without writing
            // anything into aError.
            if (!TResPathUtils.isAccountPath(aPath)) {
                return null;
            } else {
                return new TArrayResVisitor(aPath, TResType.ProductFolder, 
                        aOption, false, FResIds);
            }
        }
        
        @Override
        public final String goodStringOfResource(final TResPath aPath) {
            // A label is given only for the single fixed folder id; any other id under a folder
            // path gets null.
            boolean mOk = TResPathUtils.isProductFolderPath(aPath) 
                    && (FResIds[0].isEquals(aPath.last()));
            return mOk ? FInfos[0] : null;
        }
    }
    
    private final class TGroupResVisitorFactory extends TResVisitorFactoryBase {
        
        @Override
        public final IResVisitor createVisitor(final TResPath aPath, 
                                               final IResListOption aOption, 
                                               final TError aError) {
            // aError is reset first, so a caller sees OK unless a later step records a failure.
            TError.makeOk(aError);
            if (!TResPathUtils.isProductFolderPath(aPath)) {
                return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
            }
            // If the server query fails, getGroupResIds returns null and that null is handed to
            // TArrayResVisitor, with aError carrying whatever the query reported.
            return new TArrayResVisitor(aPath, TResType.ProductGroup, aOption, 
                    false, getGroupResIds(aPath, aError));
        }
        
        @Override
        public final String goodStringOfResource(final TResPath aPath) {
            // Reads only the group cache, so a name is found only after the enclosing folder was
            // listed or the group was saved.
            TProductGroup mGroup = getProductGroup(aPath);
            return mGroup == null ? null : mGroup.Name;
        }

        @Override
        public String detailStringOfResource(final TResPath aPath) {
            // A new SimpleDateFormat is made per call because that class keeps internal state and
            // cannot be shared between threads.
            DateFormat mDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            StringBuilder mSb = new StringBuilder(1024);
            mSb.append(I18n.i18n("产品组信息：\n"));
            TProductGroup mGroup = getProductGroup(aPath);
            if (mGroup == null) {
                mSb.append(I18n.i18n("  没有分组信息"));
            } else {
                mSb.append(I18n.i18n("  创建时间：")).append(TBizUtils.stringOfDate(mDf, mGroup.CreateDate)).append('\n');
                mSb.append(I18n.i18n("  最后保存时间：")).append(TBizUtils.stringOfDate(mDf, mGroup.LastSaveDate)).append('\n');
                mSb.append(I18n.i18n("  \n"));
                mSb.append(I18n.i18n("  名称：")).append(mGroup.Name).append('\n');
                mSb.append(I18n.i18n("  备注：")).append(mGroup.Remark).append('\n');
            }
            return mSb.toString();
        }
    }
    
    private final class TResVisitorFactory extends TResVisitorFactoryBase {
        
        @Override
        public final IResVisitor createVisitor(final TResPath aPath, 
                                               final IResListOption aOption, 
                                               final TError aError) {
            TError.makeOk(aError);
            if (!TResPathUtils.isProductGroupPath(aPath)) {
                return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
            }
            // Listing a group also drops each listed product from the product cache; see
            // getProductResIds.
            return new TArrayResVisitor(aPath, TResType.Product, aOption, false, 
                    getProductResIds(aPath, aError));
        }
        
        @Override
        public void prefetchResource(final TResPath aPath, final TError aError) {
            // Fills the product cache that localExistResource, goodStringOfResource and
            // detailStringOfResource read.
            prefetchLocalProduct(aPath, aError);
        }
        
        @Override
        public boolean localExistResource(final TResPath aPath) {
            return localProductExists(aPath);
        }
        
        @Override
        public final String goodStringOfResource(final TResPath aPath) {
            // Gets a copy from the cache, or null when the product was never prefetched, was
            // evicted or was dropped by a listing.
            TProduct mProduct = getLocalProduct(aPath);
            return mProduct == null ? null : mProduct.Name;
        }
        
        @Override
        public String detailStringOfResource(final TResPath aPath) {
            DateFormat mDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            StringBuilder mSb = new StringBuilder(1024);
            mSb.append(I18n.i18n("产品信息：\n"));
            TProduct mProduct = getLocalProduct(aPath);
            if (mProduct == null) {
                mSb.append(I18n.i18n("  没有产品信息"));
            } else {
                mSb.append(I18n.i18n("  创建时间：")).append(TBizUtils.stringOfDate(mDf, mProduct.CreateDate)).append('\n');
                mSb.append(I18n.i18n("  最后保存时间：")).append(TBizUtils.stringOfDate(mDf, mProduct.LastSaveDate)).append('\n');
                mSb.append(I18n.i18n("  \n"));
                mSb.append(I18n.i18n("  名称：")).append(mProduct.Name).append('\n');
                mSb.append(I18n.i18n("  型号：")).append(mProduct.Model).append('\n');
                mSb.append(I18n.i18n("  单价：")).append(mProduct.Price).append('\n');
                mSb.append(I18n.i18n("  库存：")).append(mProduct.Stock).append('\n');
                mSb.append(I18n.i18n("  备注：")).append(mProduct.Remark).append('\n');
            }
            return mSb.toString();
        }
    }
    
    /**
     * Throws if any factory already exists, so init cannot run twice without unInit in between.
     */
    private void innerInit() {
        if (FFolderResVisitorFactory != null
                || FGroupResVisitorFactory != null
                || FResVisitorFactory != null) {
            throw new RuntimeException();
        }
        
        FFolderResVisitorFactory = new TFolderResVisitorFactory();
        FGroupResVisitorFactory = new TGroupResVisitorFactory();
        FResVisitorFactory = new TResVisitorFactory();
        
        // Binds each resource type to the factory that lists and describes it; innerUnInit must
        // unregister these same instances.
        TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.ProductFolder, 
                FFolderResVisitorFactory);
        TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.ProductGroup, 
                FGroupResVisitorFactory);
        TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.Product,
                FResVisitorFactory);
        
        FProductGroupCacheMap = new HashMap<String, TProductGroup>(32);
        FProductCacheMap = new HashMap<String, TProduct>(PRODUCT_CACHE_SIZE);
        FProductCacheList = new ArrayList<String>(PRODUCT_CACHE_SIZE);
    }
    
    /**
     * Clears the caches before checking the factories, so this must follow a successful init:
     * without one the cache maps are null.
     */
    private void innerUnInit() {
        FProductGroupCacheMap.clear();
        FProductGroupCacheMap = null;
        FProductCacheMap.clear();
        FProductCacheList.clear();
        FProductCacheMap = null;
        FProductCacheList = null;
        
        if (FFolderResVisitorFactory == null
                || FGroupResVisitorFactory == null
                || FResVisitorFactory == null) {
            throw new RuntimeException();
        }
        TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.ProductFolder, 
                FFolderResVisitorFactory);
        TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.ProductGroup, 
                FGroupResVisitorFactory);
        TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.Product,
                FResVisitorFactory);
        
        FFolderResVisitorFactory = null;
        FGroupResVisitorFactory = null;
        FResVisitorFactory = null;
    }
    
    private List<TResId> getGroupResIds(final TResPath aPath,
                                        final TError aError) {
        // The server result holds parallel lists: IdList.get(i) is the id of
        // ProductGroupList.get(i).
        TPackageServerOpertion.TResult mRet = TPackageServerOpertion.getGroups(aPath, aError);
        if (!mRet.Ret) {
            return null;
        }
        // The lock is held across the whole loop, so getProductGroup never reads the map while a
        // listing is being written into it.
        synchronized (FProductGroupCacheMap) {
            int mCount = mRet.IdList.size();
            
            ArrayList<TResId> mList = new ArrayList<TResId>(mCount);
            for (int i=0; i<mCount; i++) {
                String mId = mRet.IdList.get(i);
                mList.add(new TResId(TResType.ProductGroup, mId));
                // An existing entry with the same id is overwritten; groups absent from this
                // listing stay in the map.
                FProductGroupCacheMap.put(mId, mRet.ProductGroupList.get(i));
            }
            return mList;
        }
    }
    
    private List<TResId> getProductResIds(final TResPath aPath,
                                          final TError aError) {
        TPackageServerOpertion.TResult mRet = TPackageServerOpertion.getProducts(aPath, aError);
        if (!mRet.Ret) {
            return null;
        }
        
        int mCount = mRet.IdList.size();
        
        ArrayList<TResId> mList = new ArrayList<TResId>(mCount);
        for (int i=0; i<mCount; i++) {
            String mId = mRet.IdList.get(i);
            // Dropping the cached copy marks the product stale, so localExistResource reports
            // false until prefetchLocalProduct loads it again.
            cacheRemoveProduct(mId);
            mList.add(new TResId(TResType.Product, mId));
        }
        return mList;
    }
    
    private void cachePutProduct(final String aId, final TProduct aProduct) {
        synchronized (FProductCacheMap) {
            // FIFO eviction: with 100 ids listed, the oldest at index 0 leaves both the list and
            // the map before the new id is appended.
            if (FProductCacheList.size() >= PRODUCT_CACHE_SIZE) {
                String mId = FProductCacheList.remove(0);
                FProductCacheMap.remove(mId);
            }
            
            FProductCacheList.add(aId);
            FProductCacheMap.put(aId, aProduct);
        }
    }
    
    private TProduct cacheGetProduct(final String aId) {
        synchronized (FProductCacheMap) {
            TProduct mProduct = FProductCacheMap.get(aId);
            if (mProduct != null) {
                // Handing out a copy keeps callers from editing the cached instance outside the
                // lock.
                mProduct = mProduct.copy();
            }
            return mProduct;
        }
    }
    
    private boolean cacheHasProduct(final String aId) {
        synchronized (FProductCacheMap) {
            return FProductCacheMap.containsKey(aId);
        }
    }
    
    private void cacheRemoveProduct(final String aId) {
        synchronized (FProductCacheMap) {
            FProductCacheMap.remove(aId);
            // aId is a String, so List.remove(Object) runs and drops the first matching value
            // rather than an index.
            FProductCacheList.remove(aId);
        }
    }
    
    public TProductGroup createProductGroup() {
        return new TProductGroup();
    }
    
    public TProduct createProduct() {
        return new TProduct();
    }
    
    /**
     * Answers from the group cache only, never from the server, and gets a copy; the key is the
     * path's last id.
     */
    public TProductGroup getProductGroup(final TResPath aPath) {
        if (!TResPathUtils.isProductGroupPath(aPath)) {
            return null;
        }
        
        synchronized (FProductGroupCacheMap) {
            TProductGroup mGroup = FProductGroupCacheMap.get(aPath.last().Id);
            if (mGroup != null) {
                mGroup = mGroup.copy();
            }
            return mGroup;
        }
    }
    
    public boolean saveProductGroup(final TResPath aPath,
                                    final TProductGroup aGroup,
                                    final TError aError) {
        // A non-null result is a status character followed by the id, e.g. "n42" gives id "42" and
        // a new-group notification.
        String mRet = TPackageServerOpertion.saveGroup(aPath, aGroup, aError);
        if (mRet == null) {
            return false;
        }
        
        // The cache is updated before the status is checked, so even a status that makes this
        // method return false leaves the saved copy cached under that id.
        synchronized (FProductGroupCacheMap) {
            String mId = mRet.substring(1);
            FProductGroupCacheMap.put(mId, aGroup.copy());
        }
        
        // first char: 'm' = modified, 'n' = new
        switch (mRet.charAt(0)) {
            case 'm':
                // For a modified group only that one entry under the parent is refreshed; a new
                // group changes the parent's listing as a whole.
                TResVisitorFactoryDictionary.notifyModified(aPath.parent(), aPath.last());
                return true;
            case 'n':
                TResVisitorFactoryDictionary.notifyChanged(aPath.parent(), TResType.ProductGroup);
                return true;
            case 'o':
            default:
                return false;
        }
    }
    
    public boolean deleteProductGroups(final TResPath[] aSelectPaths,
                                       final TError aError) {
        boolean mRet = TPackageServerOpertion.deleteGroups(aSelectPaths, aError);
        // Only the parent of the first selected path is notified, so the selected groups are
        // expected to share that parent; the group cache is left untouched.
        if (mRet && aSelectPaths != null && aSelectPaths.length > 0) {
            TResVisitorFactoryDictionary.notifyChanged(aSelectPaths[0].parent(), TResType.ProductGroup);
        }
        return mRet;
    }
    
    public TProduct getLocalProduct(final TResPath aPath) {
        if (!TResPathUtils.isProductPath(aPath)) {
            return null;
        }
        
        // Never goes to the server; yields null until prefetchLocalProduct has cached this id.
        return cacheGetProduct(aPath.last().Id);
    }
    
    public void prefetchLocalProduct(final TResPath aPath, 
                                     final TError aError) {
        // On a null result nothing is cached and any entry already cached for this id stays as it
        // was.
        TProduct mProduct = TPackageServerOpertion.getProduct(aPath, aError);
        if (mProduct != null) {
            cachePutProduct(aPath.last().Id, mProduct);
        }
    }
    
    public boolean localProductExists(final TResPath aPath) {
        if (!TResPathUtils.isProductPath(aPath)) {
            return false;
        }
        
        return cacheHasProduct(aPath.last().Id);
    }
    
    public boolean saveProduct(final TResPath aPath,
                               final TProduct aProduct,
                               final TError aError) {
        String mRet = TPackageServerOpertion.saveProduct(aPath, aProduct, aError);
        if (mRet == null) {
            return false;
        }
        
        String mId = mRet.substring(1);
        // Removing before putting keeps the id from appearing twice in FProductCacheList, which
        // the one-entry-per-insertion eviction relies on.
        cacheRemoveProduct(mId);
        cachePutProduct(mId, aProduct.copy());
        
        // first char: 'm' = modified, 'n' = new
        switch (mRet.charAt(0)) {
            case 'm':
                TResVisitorFactoryDictionary.notifyModified(aPath.parent(), aPath.last());
                return true;
            case 'n':
                TResVisitorFactoryDictionary.notifyChanged(aPath.parent(), TResType.Product);
                return true;
            case 'o':
            default:
                return false;
        }
    }
    
    public boolean deleteProduct(final TResPath[] aSelectPaths,
            final TError aError) {
		boolean mRet = TPackageServerOpertion.deleteProducts(aSelectPaths,
				aError);
		if (mRet && aSelectPaths != null && aSelectPaths.length > 0) {
			// As with groups, only the first selected path's parent is notified, and cached
			// products are not removed.
			TResVisitorFactoryDictionary.notifyChanged(
					aSelectPaths[0].parent(), TResType.Product);
		}
		return mRet;
	}
    
    public File getProductImageFile(final TProduct aProduct,
										   final int aIndex,
										   final TError aError) {
		// aIndex must address an existing entry of aProduct.Files; e.g. with two files only 0 and
		// 1 pass.
		if (aProduct == null || aIndex < 0 || aIndex >= aProduct.Files.size()) {
			return TError.makeError(null, aError, TErrorCode.ParamError, null,
					null);
		}

		// The image is written to a fresh temporary .jpg from the database manager, and that file
		// is what the caller receives.
		File mTempFile = TBusiness.databaseManager().tempFile(".jpg");
		if (mTempFile == null) {
			return TError.makeError(null, aError, TErrorCode.InnerError, null,
					null);
		}
		String mUrl = aProduct.Files.get(aIndex).Url;
		Bitmap mImage = TPackageServerOpertion.getImageBitmap(mUrl, aError);
		if (mImage == null) {
			// A missing bitmap ends with null and no further error code is set here; the temporary
			// file is left unwritten.
			return null;
		}
        FileOutputStream mOut = null;
        try {
            mOut = new FileOutputStream(mTempFile);
            // Quality 100 keeps JPEG loss to a minimum; compress reporting false becomes
            // InnerError.
            if (!mImage.compress(Bitmap.CompressFormat.JPEG, 100, mOut)) {
                return TError.makeError(null, aError, TErrorCode.InnerError, null, null);
            }
            mOut.flush();
            mOut.close();
            
        } catch (Throwable e) {
            return TError.makeError(null, aError, TErrorCode.InnerError, null, null);
            
        } finally {
            // The bitmap is recycled on every exit from the try block, success or failure, freeing
            // its pixel memory at once; the stream is closed again with errors ignored, covering
            // the exits that skipped the earlier close.
            mImage.recycle();
            if (mOut != null) {
                try {
                    mOut.close();
                } catch (Throwable e) {
                }
            }
        }
        
        return mTempFile;
    }
    
    public List<TProductGroup> getAllProductGroupList(final TResPath aPath,
    										 		  final TError aError) {
    	// Passes straight through to the server without reading or filling the group cache.
    	return TPackageServerOpertion.getAllProductGroupList(aPath, aError);
    }
    
    public List<TProduct> getProductListByGroupId(final TResPath aPath,
    											  final TError aError) {
    	// Also a direct server call; the product cache is neither read nor filled.
    	return TPackageServerOpertion.getProductListByGroupId(aPath, aError);
    }
    
    public TProduct getProductById(final TResPath aPath,
    							   final String pid,
    							   final TError aError) {
    	return TPackageServerOpertion.getProductById(aPath, pid, aError);
    }
    
    public TResPath AppendProductGroupPath(final TResPath aPath,
    									   final String gId) {
    	if(aPath == null) {
    		return null;
    	}
    	// Builds a child path of type ProductGroup under aPath; gId itself is not checked.
    	return TResPath.pathOfAppend(aPath, new TResId(TResType.ProductGroup, gId));
    }
    
    public TResPath getRootFolderPathByAccountPath(final TResPath aPath) {
    	if (aPath == null) {
    		return null;
    	}
    	TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
    	// Uses the folder factory's fixed id, so this works only between init and unInit.
    	TResPath mFolderPath = mAccountPath.append(FFolderResVisitorFactory.FResIds[0]);
    	return mFolderPath;
    }
    
    /**
     * Private: instances come only from buildInstance.
     */
    private TProductManager(Context aContext) {
        FContext = aContext;
    }
    
    public void init() {
        innerInit();
    }
    
    public void unInit() {
        innerUnInit();
    }
    
    private static TProductManager FInstance = null;
    
    public static final void buildInstance(Context aContext) {
        // Replaces any existing instance without calling unInit on it; init still has to be called
        // on the new one.
        FInstance = new TProductManager(aContext);
    }
    
    public static final void releaseInstance() {
        FInstance = null;
    }
    
    public static final TProductManager instance() {
        return FInstance;
    }
}
