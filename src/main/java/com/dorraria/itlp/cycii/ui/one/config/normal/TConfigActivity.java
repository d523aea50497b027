/*
 * Hosts the settings screen: on first creation it places the home settings fragment in the
 * layout's container and, when started with the AddMode extra set, also opens the add-account
 * screen on top of it. It implements IConfigActivity so the home fragment can ask it to open the
 * resource browser, the debug test screen or the add-account screen, each started as a separate
 * activity with an explicit intent.
 */
package com.dorraria.itlp.cycii.ui.one.config.normal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.debug.TDebugTestActivity;
import com.dorraria.itlp.cycii.ui.debug.TResourceBrowserActivity;
import com.dorraria.itlp.cycii.ui.one.config.addaccount.TAddAccountActivity;
import com.dorraria.itlp.cycii.ui.one.config.normal.fragment.IConfigActivity;
import com.dorraria.itlp.cycii.ui.one.config.normal.fragment.TConfigHomeFragment;

/** 设置页 */
public class TConfigActivity extends TFragmentActivity implements IConfigActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_for_fragment);

        setTitle("设置");

        // Runs only on first creation: after recreation the fragment manager restores the existing
        // fragment, so adding it again would put a second copy in the container.
        if (savedInstanceState == null)
            displayConfigHome();

        // 添加账户界面
        if (savedInstanceState == null && getIntent().getBooleanExtra("AddMode", false))
            displayAddAccount();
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
        Intent mIntent = new Intent(this, TAddAccountActivity.class);
        startActivity(mIntent);
    }

    private void displayConfigHome() {
        TConfigHomeFragment mFragment = TConfigHomeFragment.newInstance(false);

        FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
        mFt.add(R.id.container, mFragment);
        mFt.commit();
    }
}
