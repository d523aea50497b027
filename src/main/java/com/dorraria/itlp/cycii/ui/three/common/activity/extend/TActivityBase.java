/*
 * Base activity that carries one resource path through its lifetime. newIntent encodes a path into
 * an extra. onCreate decodes it from the launch extras or from the saved state, and
 * onSaveInstanceState writes it back under the same key. Title and button setup go to the
 * inherited bar methods. Closing pops a fragment first and finishes only when the back stack is
 * empty, with RESULT_OK when TResult is set.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity.extend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.three.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

/**
 * 基本的Activity
 */
public abstract class TActivityBase extends TIosActivity implements IResPathContainer{


    // ---------------------------------------------- Field
    private static final String CONST_RESPATH = " A_ResPath"; ////Bundle中的ResPath字段
    /**
     * Stays null when neither the launch extras nor the saved bundle hold the key.
     */
    private TResPath FResPath; //资源路径

    /**
     * Set by saveAndClose and saveAndCloseActivity and never cleared, so any later finish through
     * popBackOrFinish reports RESULT_OK.
     */
    public boolean TResult;

    @Override
    public TResPath getResPath() {
        return FResPath;
    }

    // ---------------------------------------------- Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh launch reads the path that newIntent stored in the extras; a recreated activity
        // reads the copy saveModelState put in the saved bundle.
        super.onCreate(savedInstanceState);
        //恢复状态
        if (savedInstanceState == null){
            restoreModelState( getIntent().getExtras() );
        }
        else{
            restoreModelState( savedInstanceState );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        saveModelState(aOutState);
        Log.d("onSaveInstanceState", "BASE onSaveInstanceState");
    }


    // ---------------------------------------------- State 某种状态

    //恢复状态
    protected void restoreModelState(Bundle aSavedState){
        if (aSavedState != null){
            if (aSavedState.containsKey(CONST_RESPATH)){
                String mResPathStr = aSavedState.getString(CONST_RESPATH);
                FResPath = TResPath.decodeFromString(mResPathStr); //解码获取对应的ResPath
            }
        }
    }
    
    //状态保存
    protected void saveModelState(Bundle aOutState){
        if(aOutState != null && FResPath != null){
            String mPathStr = TResPath.encodeToString(FResPath);
            aOutState.putString(CONST_RESPATH, mPathStr);
        }
    }

    public static Intent newIntent(Context aContext, Class<? extends TIosActivity> aCls, TResPath aPath){
        Intent mIntent = new Intent(aContext, aCls);
        // Same key that restoreModelState reads, so the started activity finds the path in its
        // launch extras.
        mIntent.putExtra(CONST_RESPATH, TResPath.encodeToString(aPath));
        return mIntent;
    }

    public void setActivityTitle(String aTitle) {
        setMiddleText(aTitle);
    }

    public void setActivityLeftButton(TIosButton... aButtons) {
        // No buttons, or a null array, falls back to the return button.
        if (aButtons == null || aButtons.length == 0) {
            setLeftReturnButton();
        }
        else {
            setLeftButton(aButtons);
        }
    }

    public void setActivityRightButton(TIosButton... aButtons) {
        setRightButton(aButtons);
    }

    public void setActivityToolButton(TIosButton... aButtons) {
        setBottomButton(aButtons);
    }

    @Override
    protected void popBackOrFinish() {
        FragmentManager mFm = getSupportFragmentManager();
        // The activity only finishes when no fragment is left on the back stack.
        if (mFm.getBackStackEntryCount() > 0){
            mFm.popBackStack();
        }
        else{
            if (TResult) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    public void saveAndClose() {
        // With fragments on the back stack this only pops one and leaves TResult set, so the
        // result is delivered when the activity later finishes.
        TResult = true;
        popBackOrFinish();
    }

    public void saveAndCloseActivity() {
        // Unlike saveAndClose, this finishes at once even when fragments are still on the back
        // stack.
        TResult = true;
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
