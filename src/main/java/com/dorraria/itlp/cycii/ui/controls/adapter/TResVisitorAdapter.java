/*
 * Exposes the rows of one IResVisitor. The count comes from the visitor, and each row is the
 * TResPath the visitor yields after moving to that position. With no visitor set, the adapter is
 * empty. Titles come from the resource manager and from the path's last element.
 */
package com.dorraria.itlp.cycii.ui.controls.adapter;

import android.content.Context;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TResPath;

public final class TResVisitorAdapter extends TObjectAdapter{
    private IResVisitor FVisitor;
    public TResVisitorAdapter(Context aContext){
        super(aContext);
    }
    public TResVisitorAdapter(Context aContext, int aItemResource){
        super(aContext, aItemResource);
    }

    @Override
    public int getCount(){
        return FVisitor != null ? FVisitor.count() : 0;
    }

    @Override
    public Object getItemObject(int aPosition){
       return getItemResPath(aPosition);
    }

// region Title
    @Override
    protected String getObjectTitle(Object aObject){
        TResourceManager mResourceManager = TBusiness.resourceManager();
        return mResourceManager.goodStringOfLastResId((TResPath)aObject);
    }

    @Override
    protected String getObjectTitle2(Object aObject){
        return ((TResPath)aObject).last().toString();
    }
// endregion
// region Item
    public TResPath getItemResPath(int aPosition) {
        // Each lookup moves the shared visitor. The checks short-circuit, so current() is read
        // only when the position is in range and moveTo reports success; otherwise the result is
        // null.
        return (FVisitor != null && aPosition >= 0 && aPosition < FVisitor.count() && FVisitor.moveTo(aPosition)) ? FVisitor.current() : null;
    }
    
    public void setVisitor(IResVisitor aVisitor) {
        FVisitor = aVisitor;
    }
// endregion

}
