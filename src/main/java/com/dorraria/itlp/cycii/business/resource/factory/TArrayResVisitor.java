/*
 * Holds a fixed, in-memory listing of resources under one base path. Each entry is stored as a
 * full child path, built by appending a TResId to that base path. Both constructors require a type
 * and require every id to be non-null and of that type, throwing otherwise, so all stored paths
 * share one type. A mutable cursor set by moveTo selects what current() returns.
 */
package com.dorraria.itlp.cycii.business.resource.factory;

import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;

import java.util.List;

public class TArrayResVisitor implements IResVisitor {

    @Override
    public TResPath path() {
        return FPath;
    }

    @Override
    public TResType type() {
        return FType;
    }

    @Override
    public IResListOption option() {
        return FOption;
    }

    @Override
    public boolean hasMore() {
        return FHasMore;
    }

    @Override
    public int count() {
        return FResPathArray.length;
    }

    /**
     * Reads the cursor, which starts at 0. On an empty listing this indexes past the array and
     * throws ArrayIndexOutOfBoundsException, so callers check count() or moveTo first.
     */
    @Override
    public TResPath current() {
        return FResPathArray[FCurrentIndex];
    }

    /**
     * Out-of-range indices return false and leave the cursor unchanged: with 3 items, moveTo(2)
     * succeeds and moveTo(3) keeps the previous position.
     */
    @Override
    public boolean moveTo(int aIndex) {
        boolean mResult = false;
        if (aIndex >= 0 && aIndex < FResPathArray.length) {
            FCurrentIndex = aIndex;
            mResult = true;
        }
        return mResult;
    }
    
    /**
     * Builds the path array from a list, keeping the list's order; a null or empty list gives an
     * empty listing. Any null id, or an id for which isResType(aType) is false, aborts with a
     * RuntimeException, so no partly built visitor is returned.
     */
    public TArrayResVisitor(TResPath aPath, TResType aType, IResListOption aOption, boolean aHasMore, List<TResId> aResIds) {
        if (aType == null) {
            throw new RuntimeException(I18n.i18n("参数错误"));
        }
        
        FPath = aPath;
        FType = aType;
        FOption = aOption;
        FHasMore = aHasMore;

        TResPath[] mPathArray; 
        do {
            if (aResIds == null || aResIds.size() <= 0) {
                mPathArray = new TResPath[0];
                break;
            }
            
            mPathArray = new TResPath[aResIds.size()];
            int mPathIndex = 0;
            for (TResId mResId : aResIds) {
                if (mResId == null || !mResId.isResType(aType)) {
                    throw new RuntimeException(I18n.i18n("参数错误"));
                }
                
                TResPath mPath = TResPath.pathOfAppend(FPath, mResId);
                mPathArray[mPathIndex] = mPath;
                ++mPathIndex;
            }
        } while (false);
        
        FResPathArray = mPathArray;
    }
    
    /**
     * Array variant with the same validation and ordering as the list constructor.
     */
    public TArrayResVisitor(TResPath aPath, TResType aType, IResListOption aOption, boolean aHasMore, TResId[] aResIds) {
        if (aType == null) {
            throw new RuntimeException(I18n.i18n("参数错误"));
        }
        
        FPath = aPath;
        FType = aType;
        FOption = aOption;
        FHasMore = aHasMore;

        TResPath[] mPathArray; 
        do {
            if (aResIds == null || aResIds.length <= 0) {
                mPathArray = new TResPath[0];
                break;
            }
            
            mPathArray = new TResPath[aResIds.length];
            int mPathIndex = 0;
            for (TResId mResId : aResIds) {
                if (mResId == null || !mResId.isResType(aType)) {
                    throw new RuntimeException(I18n.i18n("参数错误"));
                }
                
                TResPath mPath = TResPath.pathOfAppend(FPath, mResId);
                mPathArray[mPathIndex] = mPath;
                ++mPathIndex;
            }
        } while (false);
        
        FResPathArray = mPathArray;
    }
    
    private final TResPath FPath;
    private final TResType FType;
    private final IResListOption FOption;
    private final boolean FHasMore;
    private final TResPath[] FResPathArray;
    /**
     * The only mutable state. Nothing here synchronizes it, so all callers share one cursor.
     */
    private int FCurrentIndex = 0;
    
}
