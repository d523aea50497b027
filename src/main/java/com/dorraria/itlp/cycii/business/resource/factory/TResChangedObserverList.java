/*
 * Keeps observer registrations, each made of a path, a type, an observer and a generated string
 * handle, and dispatches change and modification events to the ones that match. Every access to
 * the list synchronizes on the list itself, but callbacks run outside that lock. To notify, the
 * code copies the list and then, just before each call, checks that the record is still present.
 * An observer can therefore add or remove registrations from inside its callback, and one removed
 * during dispatch is not called afterward.
 */
package com.dorraria.itlp.cycii.business.resource.factory;

import com.dorraria.itlp.cycii.business.resource.type.IResChangedObserver;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;

import java.util.ArrayList;
import java.util.List;

public final class TResChangedObserverList {
    
    public TResChangedObserverList() {
        
    }
    
    /**
     * Shallow copy taken under the lock, so iterating it is unaffected by a concurrent add or
     * remove.
     */
    private List<TItemRecord> snapshotCurrList() {
        synchronized (FList) {
            List<TItemRecord> mResult = new ArrayList<TItemRecord>(FList.size());
            for (TItemRecord mItemRecord : FList) {
                mResult.add(mItemRecord);
            }
            return mResult;
        }
    }
    
    /**
     * Uses indexOf, which relies on reference equality because TItemRecord doesn't override
     * equals.
     */
    private boolean existRecord(TItemRecord aRecord) {
        synchronized (FList) {
            return FList.indexOf(aRecord) != -1;
        }
    }
    
    /**
     * Returns the new record's handle. It returns null when a record with the same observer
     * instance, the same type and an equal path already exists, so a duplicate registration
     * creates nothing.
     */
    public String addObserver(TResPath aPath, TResType aType, IResChangedObserver aObserver) {
        String mResult = null;
        synchronized (FList) {
            do {
                //	查看是否已经存在这个记录
                boolean mSame = false;
                for (TItemRecord mCurr : FList) {
                    if (mCurr.Observer == aObserver) {
                        if (mCurr.Type == aType) {
                            if (TResPath.equalsPath(mCurr.Path, aPath)) {
                                //	所有参数都相同
                                mSame = true;
                                break;
                            }
                        }
                    }
                }
                if (mSame) {
                    //	完全相同的记录
                    break;
                }
            
                //	是新指定资源信息，增加观察者记录
                TItemRecord mRecord = new TItemRecord(aPath, aType, aObserver);
                FList.add(mRecord);
                
                //	全部都成功了
                mResult = mRecord.Handle;
            } while (false);
        }
        
        return mResult;
    }
    
    /**
     * Removes the first record whose handle matches. A null, empty or unknown handle returns
     * false.
     */
    public boolean removeObserver(String aHandle) {
        boolean mResult = false;
        do {
            if (TBizUtils.isEmptyString(aHandle)) {
                break;
            }
            
            synchronized (FList) {
                int mCount = FList.size();
                for (int i = 0; i < mCount; ++i) {
                    TItemRecord mRecord = FList.get(i);
                    if (TBizUtils.isSameString(mRecord.Handle, aHandle)) {
                        FList.remove(i);
                        mResult = true;
                        break;
                    }
                }
            }
        } while (false);
        
        return mResult;
    }

    /**
     * Calls resourceChanged on each live record whose check accepts aPath and aType; a null type
     * notifies no one.
     */
    public void notifyChanged(TResPath aPath, TResType aType) {
        do {
            if (aType == null) {
                break;
            }
            
            List<TItemRecord> mList = snapshotCurrList();
            for (TItemRecord mCurr : mList) {
                if (!existRecord(mCurr))
                    continue;
                
                if (mCurr.check(aPath, aType)) {
                    if (mCurr.Observer != null) {
                        mCurr.Observer.resourceChanged(aPath, aType);
                    }
                }
            }
        } while (false);
    }
    
    /**
     * Same dispatch for resourceModified, with the type taken from aResId; a null id, or an id
     * without a type, notifies no one.
     */
    public void notifyModified(TResPath aPath, TResId aResId) {
        do {
            if (aResId == null) {
                break;
            }
            
            TResType mType = aResId.Type;
            if (mType == null) {
                break;
            }
            
            List<TItemRecord> mList = snapshotCurrList();
            for (TItemRecord mCurr : mList) {
                if (!existRecord(mCurr)) {
                    continue;
                }
                
                if (mCurr.check(aPath, mType)) {
                    if (mCurr.Observer != null) {
                        mCurr.Observer.resourceModified(aPath, aResId);
                    }
                }
            }
        } while (false);
    }
    
    private static final class TItemRecord {
        
        public TItemRecord(TResPath aPath, TResType aType, IResChangedObserver aObserver) {
            // The handle comes from TBizUtils.stringOfGuid and is the string that removeObserver
            // matches against.
            Handle = TBizUtils.stringOfGuid();
            Path = aPath;
            Type = aType;
            Observer = aObserver;
        }
        
        /**
         * Matches when the type is reference-equal, the observer is non-null and
         * TResPath.isContainPath(registered path, event path) returns true.
         */
        public boolean check(TResPath aPath, TResType aType) {
            if (Type == aType) {
                if (Observer != null) {
                    if (TResPath.isContainPath(Path, aPath)) {
                        return true;
                    }
                }
            }
            return false;
        }
        
        @Override
        public String toString() {
            return null;
        }
        
	    public final String Handle;
	    public final TResPath Path;
	    public final TResType Type;
	    public final IResChangedObserver Observer;
    }
    
    /**
     * Guarded by synchronizing on itself; the capacity of 16 is only a starting size.
     */
    private List<TItemRecord> FList = new ArrayList<TItemRecord>(16);
    
}
