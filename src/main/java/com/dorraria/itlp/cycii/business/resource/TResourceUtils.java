/*
 * Combines or filters IResVisitor listings into new TArrayResVisitor snapshots. Both helpers read
 * a source by moving it to every index in turn and compare items by their full TResPath through a
 * HashSet. They rebuild the result from the last id of each kept path, and TArrayResVisitor
 * appends those ids to the base path again. Invalid input yields null rather than an exception.
 */
package com.dorraria.itlp.cycii.business.resource;

import com.dorraria.itlp.cycii.business.resource.factory.TArrayResVisitor;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class TResourceUtils {
    
    /**
     * Appends the right visitor's items after the left's, skipping any right item whose path
     * already appears on the left. Left [a, b] and right [b, c] give [a, b, c]; duplicates inside
     * the right list itself are kept. Returns null if either visitor is null or if their base
     * paths or types differ. The option and hasMore come from the caller, not from the sources.
     */
    public static IResVisitor mergeVisitor(IResVisitor aLeftVisitor, 
                                           IResVisitor aRightVisitor, 
                                           IResListOption aOption,
                                           boolean hasMore) {
       IResVisitor mResult = null; 
       do {
            if (aLeftVisitor == null || aRightVisitor == null) {
                break;
            }
            
            TResPath lLeftPath = aLeftVisitor.path();
            TResPath lRightPath = aRightVisitor.path();
            if (!TResPath.equalsPath(lLeftPath, lRightPath)) {
                break;
            }
            
            TResType lLeftType = aLeftVisitor.type();
            TResType lRightType = aRightVisitor.type();
            // Types are compared by reference, as elsewhere in this package.
            if (lLeftType != lRightType) {
                break;
            }
            
            int lLeftCount = aLeftVisitor.count();
            int lRightCount = aRightVisitor.count();
            
            List<TResId> mResIdList = new ArrayList<TResId>(lLeftCount + lRightCount);
            
            // Only left paths are hashed, so the loop below filters right items against left items
            // only.
            HashSet<TResPath> mResPathTable = new HashSet<TResPath>(lLeftCount);
            
            for (int i = 0; i < lLeftCount; ++i) {
                aLeftVisitor.moveTo(i);
                TResPath mResPath = aLeftVisitor.current();
                TResId mResId = mResPath.last();
                mResIdList.add(mResId);
                mResPathTable.add(mResPath);
            }
            
            for (int i = 0; i < lRightCount; ++i) {
                aRightVisitor.moveTo(i);
                TResPath mResPath = aRightVisitor.current();
                if (!mResPathTable.contains(mResPath)) {
                    TResId mResId = mResPath.last();
                    mResIdList.add(mResId);
                }
            }
            
            mResult =  new TArrayResVisitor(aLeftVisitor.path(), 
                                            aLeftVisitor.type(),
                                            aOption,
                                            hasMore,
                                            mResIdList);
       } while (false);
        
        return mResult;
    }
    
    /**
     * Returns a copy of the visitor without the items whose paths are in aPathArray, keeping its
     * path, type, option and hasMore. Visitor [a, b, c] with array [b] gives [a, c]. A null
     * visitor, null array or empty array yields null, not an unchanged copy.
     */
    public static IResVisitor subPaths(IResVisitor aVisitor,
                                       TResPath[] aPathArray) {
        IResVisitor mResult = null;
        do {
            if (aVisitor == null || aPathArray == null) {
                break;
            }
            
            if (aPathArray.length == 0) {
                break;
            }
            
            HashSet<TResPath> mResPathTable = new HashSet<TResPath>(aPathArray.length);
            for (TResPath aResPath : aPathArray) {
                mResPathTable.add(aResPath);
            }
            
            List<TResId> mResIdList = new ArrayList<TResId>(aVisitor.count());
            
            int lLeftCount = aVisitor.count();
            
            for (int i = 0; i < lLeftCount; ++i) {
                // Both helpers leave the source visitor positioned at its last item.
                aVisitor.moveTo(i);
                TResPath mResPath = aVisitor.current();
                if (!mResPathTable.contains(mResPath)) {
                    TResId mResId = mResPath.last();
                    mResIdList.add(mResId);
                }
            }
            
            mResult =  new TArrayResVisitor(aVisitor.path(), 
                                            aVisitor.type(),
                                            aVisitor.option(),
                                            aVisitor.hasMore(),
                                            mResIdList);
       } while (false);
        
        return mResult;
    }
    
}
