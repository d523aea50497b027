/*
 * Presents a mixed list of objects as one flat sequence of rows. Each IResVisitor entry expands
 * into as many rows as its count() reports, while every other entry, null included, takes exactly
 * one row. getCount and getItemObject walk that list and cache their last result. Every mutating
 * method resets the cache through setCacheInvalid, so a cached value holds only while the list is
 * unchanged. Rows that resolve to a TResPath take their main title from the resource manager.
 */
package com.dorraria.itlp.cycii.ui.controls.adapter;

import android.content.Context;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;

import java.util.ArrayList;

public class TMultipleObjectAdapter extends TObjectAdapter{
    private ArrayList<Object> FList = new ArrayList<Object>();
    public TMultipleObjectAdapter(Context aContext){
        super(aContext);
        setCacheInvalid();
    }
    public TMultipleObjectAdapter(Context aContext, int aItemResource){
        super(aContext, aItemResource);
        setCacheInvalid();
    }
    
    @Override
    public int getCount(){
        // A value of -1 marks the count as unknown; the sum is computed once and reused until the
        // next mutation.
        if(FCacheCount == -1){
            int mItemCount = 0;
            for(Object mObject : FList){
                if(mObject == null){
                    ++mItemCount;
                }else if(mObject instanceof IResVisitor){
                    mItemCount += ((IResVisitor)mObject).count();
                }else{
                    ++mItemCount;
                }
            }
            FCacheCount = mItemCount;
        }
        return FCacheCount;
    }

    @Override
    public Object getItemObject(int aPosition){
        if (aPosition < 0) {
            return null;
        }
        
        // Only the most recently requested position is cached. Example: entries [A, visitor with
        // count 3, null] give 5 rows. Position 2 skips A (remaining 1) and falls inside the
        // visitor, which moves to index 1 and returns its current item. Position 4 passes A and
        // all 3 visitor rows and lands on the null entry. A position past the end leaves mObject
        // null, and that null is cached too.
        if(FCachePosition != aPosition){
            Object mObject = null;
            int mPosition = aPosition;
            for(Object mTemp : FList){
                if(mTemp == null){
                    if(mPosition == 0){
                        mObject = mTemp;
                        break;
                    }
                    --mPosition;
                }else if(mTemp instanceof IResVisitor){
                    IResVisitor mVisitor = (IResVisitor)mTemp;
                    if(mPosition >= mVisitor.count()){
                        mPosition -= mVisitor.count();
                    }else{
                        // moveTo repositions the shared visitor, so current() must be read right
                        // after it.
                        mVisitor.moveTo(mPosition);
                        mObject = mVisitor.current();
                        break;
                    }
                }else{
                    if(mPosition == 0){
                        mObject = mTemp;
                        break;
                    }
                    --mPosition;
                }
            }
            FCacheObject = mObject;
            FCachePosition = aPosition;
        }
        return FCacheObject;
    }

    private int FCachePosition;
    private int FCacheCount;
    private Object FCacheObject;
    private void setCacheInvalid(){
        FCacheCount = -1;
        FCachePosition = -1;
        FCacheObject = null;
    }
// region Title

    @Override
    protected String getObjectTitle(Object aObject){
        if(aObject instanceof TResPath){
            TResourceManager mResourceManager = TBusiness.resourceManager();
            return mResourceManager.goodStringOfLastResId((TResPath)aObject);
        }else{
            return super.getObjectTitle(aObject);
        }
    }

    @Override
    protected String getObjectTitle2(Object aObject){
        if(aObject instanceof TResPath){
            // If the path has no last id, this falls back to the base primary title, the object's
            // toString.
            TResId mResId = TResPath.lastOfPath((TResPath)aObject);
            if(mResId != null){
                return mResId.toString();
            }else{
                return super.getObjectTitle(aObject);
            }
        }else{
            return super.getObjectTitle(aObject);
        }
    }
    
// endregion

    public TResPath getItemResPath(int aPosition) {
        Object mObject = getItemObject(aPosition);
        return (TResPath)((mObject instanceof TResPath) ? mObject : null);
    }
 
    public void addObject(Object aObject) {
        FList.add(aObject);
        setCacheInvalid();
    }
    
    public void clearObject() {
        FList.clear();
        setCacheInvalid();
    }    

    /**
     * This method, objectAt and indexOfObject index the raw entries, so a visitor counts as one
     * here, unlike the row positions used by getItemObject.
     */
    public int countOfObject(){
        return FList.size();
    }
    
    public Object objectAt(int aIndex) {
        return FList.get(aIndex);
    }
    
    public Object setObject(int aIndex, Object aObj) {
        setCacheInvalid();
        return FList.set(aIndex, aObj);
    }
    
    public void deleteObject(int aIndex) {
        setCacheInvalid();
        FList.remove(aIndex);
    }
    

    public int indexOfObject(Object aObj){
        return FList.indexOf(aObj);
    }
}
