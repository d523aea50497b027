/*
 * Activity that hosts the add-or-modify account steps as fragments over an empty layout, sharing
 * one TUiData through uiData(). A fresh start decodes the account path from the launch intent,
 * initialises the UI data and shows the simple logon fragment. The detail logon fragment is added
 * when enterDetailLogon is called. On recreation the UI data is restored from the saved bundle
 * instead, and in both cases the title is then picked from it.
 */
package com.dorraria.itlp.cycii.ui.three.config.addaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.three.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.three.config.addaccount.fragment.IAddAccountActivity;
import com.dorraria.itlp.cycii.ui.three.config.addaccount.fragment.TBaseFragment;
import com.dorraria.itlp.cycii.ui.three.config.addaccount.fragment.TDetailLogonFragment;
import com.dorraria.itlp.cycii.ui.three.config.addaccount.fragment.TSimpleLogonFragment;

/**
 * 添加 账户、修改账户 Activity
 */
public class TAddAccountActivity extends TIosActivity implements IAddAccountActivity{

    // ---------------------------------------------------- Field 字段

    private TUiData FUiData = new TUiData();

    // ---------------------------------------------------- Create 创建

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_for_fragment);
        if (savedInstanceState == null){
            displayStepOne();
        }
        else{
            // No fragment is added here on recreation; only the UI data is read back from the
            // bundle that saveModelState filled.
            restoreModelState(savedInstanceState);
        }

        // Runs after both branches so the title follows the restored or freshly initialised data.
        if(uiData().isModify()) {
            setMiddleText(R.string.three_modify);
        }
        else {
            setMiddleText(R.string.three_logon);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        saveModelState(aOutState);
    }

    // ---------------------------------------------------- Implements

    @Override
    public TUiData uiData() {
        return FUiData;
    }

    @Override
    public void enterDetailLogon() {
        hideSoftInput();
        TBaseFragment mFragment = TBaseFragment.newInstance(TDetailLogonFragment.class);
        addFragment(mFragment);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    // ---------------------------------------------------- Private Method

    private void displayStepOne(){
        Bundle mBundle = getIntent().getExtras();
        TResPath mAccountPath = null;
        // newIntent always writes this key; for other intents without it the path stays null.
        if (mBundle.containsKey("AccountPath")) {
            String mAccountPathStr = mBundle.getString("AccountPath");
            mAccountPath = TResPath.decodeFromString(mAccountPathStr);
        }
        uiData().init(mAccountPath);
        hideSoftInput();
        TBaseFragment mFragment = TBaseFragment.newInstance(TSimpleLogonFragment.class);
        addFragment(mFragment);
    }


    private void restoreModelState(Bundle aSavedState){
        uiData().restoreState(aSavedState);
    }

    private void saveModelState(Bundle aOutState){
        uiData().saveState(aOutState);
    }

    // ---------------------------------------------------- Public static Method

    /**
     * 生成Intent
     *
     * @param aContext
     *              Context
     * @param aAccountPath
     *              账户路径
     * @return
     *              Intent
     */
    public static Intent newIntent(Context aContext, TResPath aAccountPath){
        // A non-null path is converted by TResPathUtils.accountPathFromPath, and a null result
        // throws a RuntimeException with a localized message. A null argument skips the check, and
        // the extra is still written.
        TResPath mPath = null;
        if (aAccountPath != null){
            mPath = TResPathUtils.accountPathFromPath(aAccountPath);
            if (mPath == null){
                throw new RuntimeException(I18n.i18n("不是账户路径"));
            }
        }
        Intent mIntent = new Intent(aContext, TAddAccountActivity.class);
        mIntent.putExtra("AccountPath", TResPath.encodeToString(mPath));
        return mIntent;
    }

}
