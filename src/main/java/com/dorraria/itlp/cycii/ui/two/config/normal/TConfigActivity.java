/*
 * Hosts the settings screen by putting the home fragment into the empty container on first
 * creation. When the launching intent sets AddMode, it also starts the add-account screen on top
 * right away. It implements IConfigActivity so that taps in the home fragment's list come back
 * here. Each display method just starts a separate activity, so the fragment never launches
 * screens itself.
 */
package com.dorraria.itlp.cycii.ui.two.config.normal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.debug.TDebugGYTestActivity;
import com.dorraria.itlp.cycii.ui.debug.TDebugTestActivity;
import com.dorraria.itlp.cycii.ui.debug.TResourceBrowserActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.two.config.addaccount.TAddAccountActivity;
import com.dorraria.itlp.cycii.ui.two.config.normal.fragment.IConfigActivity;
import com.dorraria.itlp.cycii.ui.two.config.normal.fragment.TConfigHomeFragment;

/**
 * 配置 Activity。
 * */
public class TConfigActivity extends TIosActivity implements IConfigActivity
{

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        this.setContentView(R.layout.activity_empty_for_fragment);
        this.setMiddleText("设置");

        // The support FragmentManager re-adds its fragments by itself after recreation, so adding
        // only when there is no saved state avoids a second home fragment stacked on the first.
        if ( aSavedInstanceState == null ) {
            this.displayConfigHome();
        }

        // Only on first creation: on recreation the intent still carries AddMode, and the add
        // screen started earlier is already on the stack.
        if ( aSavedInstanceState == null && this.getIntent().getBooleanExtra("AddMode", false) ) {
            this.displayAddAccount();
        }
    }

    @Override
    public void displayResourceBrower() {
        Intent mIntent = new Intent(this, TResourceBrowserActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void displayDebugTest() {
        Intent mIntent = new Intent(this, TDebugTestActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void displayAddAccount() {
        // A null path asks the add-account screen for a new account; displayEditAccount passes an
        // existing path to the same factory.
        Intent mIntent = TAddAccountActivity.newIntent(this, null);
        startActivity(mIntent);
    }

    @Override
    public void displayEditAccount(TResPath aPath) {
        Intent mIntent = TAddAccountActivity.newIntent(this, aPath);
        startActivity(mIntent);
    }

    private void displayConfigHome() {
        // Passes false as the fragment's CreateAccount argument.
        TConfigHomeFragment mFragment = TConfigHomeFragment.newInstance(false);
        FragmentManager mFm = getSupportFragmentManager();
        FragmentTransaction mFt = mFm.beginTransaction();
        mFt.add(R.id.container, mFragment);
        mFt.commit();
    }

    @Override
    public void displayGYDebugTest() {
        Intent mIntent = new Intent(this, TDebugGYTestActivity.class);
        startActivity(mIntent);
    }
}
