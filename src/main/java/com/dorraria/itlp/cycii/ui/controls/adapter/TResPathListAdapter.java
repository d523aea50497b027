/*
 * Lists TResPath items. The main title is the resource manager's string for each path's last id,
 * and the second line is the toString of that last element.
 */
package com.dorraria.itlp.cycii.ui.controls.adapter;

import android.content.Context;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.type.TResPath;

public final class TResPathListAdapter extends TListAdapter<TResPath>{
    public TResPathListAdapter(Context aContext){
        super(aContext);
    }
    public TResPathListAdapter(Context aContext, int aItemResource){
        super(aContext, aItemResource);
    }

// region Title
    @Override
    protected String getObjectTitle(Object aObject){
        TResourceManager mResourceManager = TBusiness.resourceManager();
        // The cast relies on the list holding only TResPath items, which the typed add methods
        // ensure.
        return mResourceManager.goodStringOfLastResId((TResPath)aObject);
    }

    @Override
    protected String getObjectTitle2(Object aObject){
        return ((TResPath)aObject).last().toString();
    }
// endregion
// region Item
    public TResPath getItemResPath(int aPosition) {
        return super.getItemT(aPosition);
    }
    public void addResPath(TResPath aPath) {
        super.addT(aPath);
    }
// endregion
}
