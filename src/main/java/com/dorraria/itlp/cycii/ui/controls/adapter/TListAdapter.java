/*
 * Backs a TObjectAdapter with a typed ArrayList. The base class's view building and title text
 * read items through getItemObject, which maps to the bounds-checked getItemT. Null elements are
 * never stored, because additions and removals skip null arguments.
 */
package com.dorraria.itlp.cycii.ui.controls.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TListAdapter<T> extends TObjectAdapter{
    protected final List<T> FList = new ArrayList<T>();
    public TListAdapter(Context aContext){
        super(aContext);
    }
    public TListAdapter(Context aContext, int aItemResource){
        super(aContext, aItemResource);
    }
    
    @Override
    public int getCount(){
        return FList.size();
    }

    @Override
    public Object getItemObject(int aPosition){
       return getItemT(aPosition);
    }

// region Item
    public T getItemT(int aPosition) {
        // Out-of-range positions, negatives included, yield null instead of throwing.
        return (aPosition >= 0 && aPosition < FList.size()) ? FList.get(aPosition) : null;
    }
    
    public void addT(T aT) {
        if(aT != null){
            FList.add(aT);
        }
    }

    public void clear() {
        FList.clear();
    }

    public void removeT(T aT) {
        if(aT != null){
            FList.remove(aT);
        }
    }
    
    public void addAll(List<T> list) {
        if(list != null){
            FList.addAll(list);
        }
    }
// endregion

    public List<T> getDataList() {
        // Returns a copy, so changing the result does not alter the adapter's own list.
        return new ArrayList<T>(FList);
    }
}
