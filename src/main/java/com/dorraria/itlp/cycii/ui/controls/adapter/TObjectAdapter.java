/*
 * Base adapter that turns the object at each position into a row view; subclasses only supply
 * getCount and getItemObject. getView and getDropDownView both fetch the object and then obtain a
 * view. That view is either recycled, made by an optional IItemViewDelegate, or inflated from a
 * layout resource. They then fill it, letting the delegate take over or else writing
 * getObjectTitle and getObjectTitle2 into the text1 and text2 fields. A separate
 * IItemEnableDelegate decides which rows are enabled. With no delegates set, one view type is used
 * and every row is enabled.
 */
package com.dorraria.itlp.cycii.ui.controls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public abstract class TObjectAdapter extends BaseAdapter{
    /**
     * Defaults are the platform two-line list item and spinner drop-down layouts. The two-argument
     * constructor replaces only the item layout.
     */
    private int FItemResource = android.R.layout.simple_list_item_2;
    private int FDropDownResource = android.R.layout.simple_spinner_dropdown_item;
    private final LayoutInflater FInflater;
    public TObjectAdapter(Context aContext){
        FInflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public TObjectAdapter(Context aContext, int aItemResource){
        FInflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FItemResource = aItemResource;
    }

// region BaseAdapter 
    @Override
    public abstract int getCount();

    public abstract Object getItemObject(int aPosition);

    @Override
    public Object getItem(int aPosition) {
        return getItemObject(aPosition);
    }

    @Override
    public long getItemId(int aPosition){
        // The position itself serves as the row id.
        return aPosition;
    }
// endregion
// region Create view type
    public static interface IItemViewDelegate{
        int getViewTypeCount();
        int getObjectViewType(Object aObject);
        View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent);
        boolean updateItemView(boolean aDropDown, Object aObject, View aView);
    }

    public static class TItemViewDelegateDefault implements IItemViewDelegate{
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getObjectViewType(Object aObject) {
            return 0;
        }

        @Override
        public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent){
            return null;
        }

        @Override
        public boolean updateItemView(boolean aDropDown, Object aObject, View aView){
            return false;
        }
    }
    
    private IItemViewDelegate FItemViewDelegate;
    
    public void setItemViewDelegate(IItemViewDelegate aDelegate){
        FItemViewDelegate = aDelegate;
    }
    
    @Override
    public int getViewTypeCount(){
        // Must agree with getObjectViewType, because the platform expects view types from 0 to
        // this count minus one.
        return FItemViewDelegate != null ? FItemViewDelegate.getViewTypeCount() : 1;
    }

    @Override
    public int getItemViewType(int aPosition){
        int mViewType = 0;
        if(FItemViewDelegate != null){
            // Each call resolves the row object, so getItemObject runs here as well as in getView
            // for the same position.
            Object mObject = getItemObject(aPosition);
            mViewType = FItemViewDelegate.getObjectViewType(mObject);
        }
        return mViewType;
    }
// endregion
// region  GetView
    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent){
        Object mObject = getItemObject(aPosition);
        View mView = innerGetView(false, aPosition, mObject, aConvertView, aParent);
        innerUpdateView(false, aPosition, mObject, mView);
        return mView;
    }
    
    @Override
    public View getDropDownView(int aPosition, View aConvertView, ViewGroup aParent){
        Object mObject = getItemObject(aPosition);
        View mView = innerGetView(true, aPosition, mObject, aConvertView, aParent);
        innerUpdateView(true, aPosition, mObject, mView);
        return mView;
    }

    public void setDropDownViewResource(int aResource) {
        FDropDownResource = aResource;
    }

    /**
     * A recycled view is returned untouched, so getItemViewType is what keeps recycled views
     * matching their row. For a new view the delegate is asked first. A null from the delegate
     * falls back to inflating the drop-down or item layout without attaching it to the parent.
     */
    private View innerGetView(boolean aDropDown, int aPosition, Object aObject, View aConvertView, ViewGroup aParent){
        View mConvertView = aConvertView;
        if(mConvertView == null){
            View mView = null;
            if(FItemViewDelegate != null){
                mView = FItemViewDelegate.createItemView(aDropDown, aObject, FInflater, aParent);
            }
            if(mView != null){
                mConvertView = mView;
            }else{
                if(aDropDown){
                    mConvertView = FInflater.inflate(FDropDownResource, aParent, false);
                }else{
                    mConvertView = FInflater.inflate(FItemResource, aParent, false);
                }
            }
        }        
        return mConvertView;
    }

    private void innerUpdateView(boolean aDropDown, int aPosition, Object aObject, View aView){
        if(FItemViewDelegate != null){
            // A true return means the delegate filled the view itself, and the default text
            // filling is skipped.
            boolean mRet = FItemViewDelegate.updateItemView(aDropDown, aObject, aView);
            if(mRet){
                return;
            }
        }
        TextView mText1;
        // Layouts whose root is itself a TextView, such as the default spinner drop-down item, are
        // filled directly; otherwise text1 is looked up.
        if(aView instanceof TextView){
            mText1 = (TextView)aView;
        }else{
            mText1 = (TextView)aView.findViewById(android.R.id.text1);
        }
        if (mText1 != null) {
            String mS = getObjectTitle(aObject);
            // A null title clears the field, so a recycled view never keeps the previous row's
            // text.
            if(mS != null){
                mText1.setText(mS);
            }else{
                mText1.setText("");
            }
        }
        TextView mText2 = (TextView)aView.findViewById(android.R.id.text2);
        if (mText2 != null) {
            String mS = getObjectTitle2(aObject);
            if(mS != null){
                mText2.setText(mS);
            }else{
                mText2.setText("");
            }
        }
    }

   protected String getObjectTitle(Object aObject){
       return aObject != null ? aObject.toString() : null;
   }

   protected String getObjectTitle2(Object aObject){
       // Null by default, which leaves text2 empty; subclasses override this to fill the second
       // line.
       return null;
   }
// endregion
// region Enable
    public static interface IItemEnableDelegate{
        boolean areAllItemsEnabled();
        boolean isEnabled(Object aObject);
    }
    private IItemEnableDelegate FItemEnableDelegate;
   
    public void setItemEnableDelegate(IItemEnableDelegate aDelegate){
        FItemEnableDelegate = aDelegate;
    }
    
    @Override
    public boolean areAllItemsEnabled(){
        return FItemEnableDelegate == null ? true : FItemEnableDelegate.areAllItemsEnabled();
    }
    
    @Override
    public boolean isEnabled(int aPosition){
        if(FItemEnableDelegate == null){
            return true;
        }else{
            // The enable delegate sees the row object, not the position.
            Object mObject = getItemObject(aPosition);
            return FItemEnableDelegate.isEnabled(mObject);
        }
    }
    
// endregion
}
