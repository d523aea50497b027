/*
 * Routes resource operations to the visitor factory registered for a resource type in
 * TResVisitorFactoryDictionary, and builds display strings for resource paths. The listing methods
 * find the factory from an explicit type or from TResVisitorInfo.ResType. The path-based methods
 * (prefetch, localExist and the string helpers) use the type of the path's last TResId instead.
 * Errors reset the caller's TError to ok and then overwrite it with ParamError or InnerError when
 * a failure is found here; in that case the visitor returned is null. One instance is held
 * statically: instance() returns null until buildInstance runs, and releaseInstance clears it.
 */
package com.dorraria.itlp.cycii.business.resource;

import android.content.Context;

import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryDictionary;
import com.dorraria.itlp.cycii.business.resource.type.IResChangedObserver;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitorFactory;
import com.dorraria.itlp.cycii.business.resource.type.TResVisitorInfo;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;

public final class TResourceManager {
    
    /**
     * Clears aError first, then asks the factory for aType to create a visitor over aPath. With a
     * null or unregistered type, aError becomes InnerError and null is returned.
     */
    public IResVisitor list(TResPath aPath, TResType aType, IResListOption aOpertion, TError aError) {
        TError.makeOk(aError);
        IResVisitor mVisitor = null;
        IResVisitorFactory mVisitorFactory = TResVisitorFactoryDictionary.fetchResVisitorFactory(aType);
        if (mVisitorFactory == null) {
            TError.makeError(aError, TErrorCode.InnerError, null, null);
        } else {
            mVisitor = mVisitorFactory.createVisitor(aPath, aOpertion, aError);
        }
        return mVisitor;
    }
    
    /**
     * Same dispatch as list, but the type comes from aInfo.ResType and the call goes to
     * createNewVisitor. A null aInfo or a null ResType is a ParamError; an unregistered type is an
     * InnerError.
     */
    public IResVisitor listNew(TResVisitorInfo aInfo, TError aError) {
        TError.makeOk(aError);
        IResVisitor mVisitor = null;
        if (aInfo == null) {
            TError.makeError(aError, TErrorCode.ParamError, null, null);
        } else {
            TResType mType = aInfo.ResType;
            if (mType == null) {
                TError.makeError(aError, TErrorCode.ParamError, null, null);
            } else {
                IResVisitorFactory mVisitorFactory = TResVisitorFactoryDictionary.fetchResVisitorFactory(mType);
                if (mVisitorFactory == null) {
                    TError.makeError(aError, TErrorCode.InnerError, null, null);
                } else {
                    mVisitor = mVisitorFactory.createNewVisitor(aInfo, aError);
                }
            }
        }
        return mVisitor;
    }

    /**
     * Mirror of listNew that calls createMoreVisitor instead, with the same ParamError and
     * InnerError rules.
     */
    public IResVisitor listMore(TResVisitorInfo aInfo, TError aError) {
        TError.makeOk(aError);
        IResVisitor mVisitor = null;
        if (aInfo == null) {
            TError.makeError(aError, TErrorCode.ParamError, null, null);
        } else {
            TResType mType = aInfo.ResType;
            if (mType == null) {
                TError.makeError(aError, TErrorCode.ParamError, null, null);
            } else {
                IResVisitorFactory mVisitorFactory = TResVisitorFactoryDictionary.fetchResVisitorFactory(mType);
                if (mVisitorFactory == null) {
                    TError.makeError(aError, TErrorCode.InnerError, null, null);
                } else {
                    mVisitor = mVisitorFactory.createMoreVisitor(aInfo, aError);
                }
            }
        }
        return mVisitor;
        
    }
    
    /**
     * Callback for foreachVisitor; returning true stops the iteration early.
     */
    public static interface IListBlock {
        public boolean invoke(TResPath aPath);
    }
    
    /**
     * Walks indices 0 to count()-1 and positions the visitor before reading current(); indices
     * that moveTo rejects are skipped. For a visitor of 5 items where the block returns true on
     * the third, items 0 to 2 are visited and the loop stops with the visitor left at index 2. A
     * null visitor or null block does nothing.
     */
    public void foreachVisitor(IResVisitor aVisitor, IListBlock aBlock) {
        if (aVisitor != null && aBlock != null) {
            int mCount = aVisitor.count();
            for (int i = 0; i < mCount; ++i) {
                if (aVisitor.moveTo(i)) {
                    if (aBlock.invoke(aVisitor.current())) {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Finds the factory from the type of the path's last id. A path whose last id is null, or
     * whose type has no factory, is ignored, and aError is left untouched.
     */
    public void prefetch(TResPath aPath, TError aError) {
        TResId mResId = TResPath.lastOfPath(aPath);
        if (mResId != null) {
            IResVisitorFactory mVisitorFactory = TResVisitorFactoryDictionary.fetchResVisitorFactory(mResId.Type);
            if (mVisitorFactory != null) {
                mVisitorFactory.prefetchResource(aPath, aError);
            }
        }
    }
    
    /**
     * Reports false when the type of the path's last id can't be resolved to a factory; otherwise
     * the factory decides, and TResVisitorFactoryBase answers true.
     */
    public boolean localExist(TResPath aPath) {
        boolean mResult = false; 
        TResId mResId = TResPath.lastOfPath(aPath);
        if (mResId != null) {
            IResVisitorFactory mVisitorFactory = TResVisitorFactoryDictionary.fetchResVisitorFactory(mResId.Type);
            if (mVisitorFactory != null) {
                mResult = mVisitorFactory.localExistResource(aPath);
            }
        }
        return mResult;
    }

    /**
     * Builds a string that starts with a backslash and has one segment per path item. Each segment
     * is the factory's good string for the prefix ending at that item, or else "<" + id + ">", and
     * is then escaped with TResPath.escapePathItem. For a two-item path whose first factory names
     * it Docs and whose second has no factory, the result is \Docs\<id2> before escaping. A null
     * or empty path yields a single backslash, and a null item leaves an empty segment.
     */
    public String goodStringOfResPath(TResPath aPath) {
        String mResult = null;
        do {
            if (aPath == null) {
                mResult = "\\";
                break;
            }
            
            int mCount = aPath.count();
            if (mCount == 0) {
                mResult = "\\";
                break;
            }
            
            // The capacity is only a guess of 256 characters per segment; the StringBuilder grows
            // if that is too small.
            StringBuilder mSb = new StringBuilder(mCount * 256);
            for (int i = 0; i < mCount; ++i) {
                mSb.append('\\');
                TResId mResId = aPath.at(i);
                if (mResId != null) {
                    String mGoodString = null;
                    IResVisitorFactory mVisitorFactory = TResVisitorFactoryDictionary.fetchResVisitorFactory(mResId.Type);
                    if (mVisitorFactory != null) {
                        // leftPath(i + 1) is the prefix through item i, so the factory sees the
                        // resource together with all of its ancestors.
                        TResPath mLeftPath = aPath.leftPath(i + 1);
                        mGoodString = mVisitorFactory.goodStringOfResource(mLeftPath);
                    }
                    if (mGoodString == null) {
                        mGoodString = '<'  + mResId.toString() + '>'; 
                    }
                    mSb.append(TResPath.escapePathItem(mGoodString));
                }
            }
            
            mResult = mSb.toString();
        } while (false);
        
        return mResult;
    }
    
    /**
     * Returns a display name for the last item alone: <root> for a null or empty path, <null> for
     * a null last id, and otherwise the factory string or the <id> fallback.
     */
    public String goodStringOfLastResId(TResPath aPath) {
        String mResult = null;
        do {
            if (aPath == null || aPath.count() == 0) {
                mResult = "<root>";
                break;
            } 

            TResId mResId = aPath.last();
            if (mResId == null) {
                mResult = "<null>"; 
                break;
            }
                
            String mGoodString = null;
            IResVisitorFactory mVisitorFactory = TResVisitorFactoryDictionary.fetchResVisitorFactory(mResId.Type);
            if (mVisitorFactory != null) {
                mGoodString = mVisitorFactory.goodStringOfResource(aPath);
            }
            if (mGoodString == null) {
            	mGoodString = '<' + mResId.toString() + '>';
	        }
	        
	        mResult = mGoodString;
        } while (false);
        
        return mResult;    
    }

    /**
     * Returns null for a null or empty path or a null last id. Otherwise it uses the factory's
     * detail string. If that is null, a two-line fallback joins the factory's good string and the
     * id's toString; when no factory is registered, String.format prints the first line as null.
     */
    public String detailStringOfLastResId(TResPath aPath) {
        String mResult = null;
        do {
            if (aPath == null || aPath.count() == 0) {
                break;
            } 

            TResId mResId = aPath.last();
            if (mResId == null) {
                break;
            }
                
            IResVisitorFactory mVisitorFactory = TResVisitorFactoryDictionary.fetchResVisitorFactory(mResId.Type);
            if (mVisitorFactory != null) {
                mResult = mVisitorFactory.detailStringOfResource(aPath);
            }
            if (mResult == null) {
            	mResult = String.format("%s\n%s", mVisitorFactory != null ? mVisitorFactory.goodStringOfResource(aPath) : null, 
            	                mResId.toString());
	        }
        } while (false);
        
        return mResult;    
    }    
    
    /**
     * Delegates to the dictionary, which keeps UI-thread and other observers in separate lists.
     * The returned handle is the only key accepted by unRegisterResChangedObserver.
     */
    public String registerResChangedObserver(TResPath aPath, 
                                             TResType aType, 
                                             boolean aUiThreadSafe,
                                             IResChangedObserver aObserver) {
        String mHandle = TResVisitorFactoryDictionary.registerObserver(aPath, aType, aUiThreadSafe, aObserver);
        return mHandle;
    }

    public void unRegisterResChangedObserver(String aHandle) {
        TResVisitorFactoryDictionary.unRegisterObserver(aHandle);
    }
    
    private TResourceManager(Context aContext) {
        FContext = aContext;
    }
    
    public void init() {
        
    }
    
    public void unInit() {
        
    }
    
    private final Context FContext;

    /**
     * Replaces any earlier instance without calling unInit on it.
     */
    public static final void buildInstance(Context aContext) {
        FInstance = new TResourceManager(aContext);
    }
    
    public static final void releaseInstance() {
        FInstance = null;
    }
    
    /**
     * Null until buildInstance runs, and null again after releaseInstance.
     */
    public static final TResourceManager instance() {
        return FInstance;
    }
    
    private static TResourceManager FInstance;
    
}
