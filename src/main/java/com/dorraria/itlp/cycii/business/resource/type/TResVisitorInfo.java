/*
 * Snapshot of a visitor's path, type, copied list option and first and last entries, taken once so
 * the same list can be fetched again later. A null visitor leaves every field null, and a visitor
 * with no entries leaves both entry paths null.
 */
package com.dorraria.itlp.cycii.business.resource.type;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;

/**资源访问者的基本信息，用于重新获取数据*/
public final class TResVisitorInfo {

    /**列表的根资源路径*/
    public final TResPath ResPath;

    /**资源类型*/
    public final TResType ResType;

    /**资源列表选项*/
    public final IResListOption ListOption;

    /**当前第一个访问的资源*/
    public final TResPath FirstResPath;

    /**当前最后一个资源路径*/
    public final TResPath LastResPath;

    public TResVisitorInfo(final IResVisitor aVisitor) {
        TResPath mResPath = null;
        TResType mResType = null;
        IResListOption mListOption = null;
        TResPath mFirstResPath = null;
        TResPath mLastResPath = null;
        if (aVisitor != null) {
            mResPath = aVisitor.path();
            mResType = aVisitor.type();
            // The option is copied rather than shared, so later changes to the visitor's option do
            // not reach this snapshot.
            if (aVisitor.option() != null) {
                mListOption = aVisitor.option().copy();
            }
            int mCount = aVisitor.count();
            // moveTo changes the visitor's position, so building this snapshot leaves the visitor
            // on its last entry; with 3 entries it reads index 0, then index 2.
            if (mCount > 0) {
                aVisitor.moveTo(0);
                mFirstResPath = aVisitor.current();
                aVisitor.moveTo(mCount - 1);
                mLastResPath = aVisitor.current();
            }
        }
        ResPath = mResPath;
        ResType = mResType;
        ListOption = mListOption;
        FirstResPath = mFirstResPath;
        LastResPath = mLastResPath;
    }
}
