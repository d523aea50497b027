/*
 * Typed list adapter that leaves row views entirely to an IItemViewDelegate. The delegate receives
 * the position and a LayoutInflater built from the constructor's context. Without a delegate,
 * getView returns null. Null items are never added or removed, and getDataList hands out a copy of
 * the list.
 */
package com.dorraria.itlp.cycii.ui.controls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TObjectListAdapter<T> extends BaseAdapter{
    private Context FContext;
    private LayoutInflater FLayoutInflater;

    protected final List<T> FList = new ArrayList<T>();
    
    public TObjectListAdapter(Context aContext){
        FContext = aContext;
        FLayoutInflater = LayoutInflater.from(FContext);
    }
    
    @Override
    public int getCount(){
        return FList.size();
    }

    @Override
    public Object getItem(int aPosition){
        // Unlike getItemT, this reads the list directly, so an out-of-range position throws
        // IndexOutOfBoundsException.
        return FList.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition){
        // Every row reports id 0.
        return 0;
    }
    
// region itemview
    public static interface IItemViewDelegate{
        /**
         * The delegate gets only the position, so it must look up the item itself, such as through
         * getItemT.
         */
        View getView(int aPosition, LayoutInflater aInflater, View aConvertView, ViewGroup aParent);
    }
    
    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent){
        if(FItemViewDelegate != null){
            return FItemViewDelegate.getView(aPosition, FLayoutInflater, aConvertView, aParent);
        }else{
            return null;
        }
    }
    
    private IItemViewDelegate FItemViewDelegate;
    
    public void setItemViewDelegate(IItemViewDelegate aDelegate){
        FItemViewDelegate = aDelegate;
    }
// endregion 
// region Item   
    public T getItemT(int aPosition) {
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
// region List 
    public List<T> getDataList() {
        return new ArrayList<T>(FList);
    }

    
// endregion
}
