/*
 * Hosts the product group editor. newIntent packs a resource path into the launching intent. On
 * start the activity decodes that path, fills the shared TUiData from it, and then adds the edit
 * fragment that reads and writes that data.
 */
package com.dorraria.itlp.cycii.ui.two.product.editgroup;

import android.content.Context;
import android.content.Intent;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyActivity;
import com.dorraria.itlp.cycii.ui.two.product.editgroup.fragment.IEditProductGroupActivity;
import com.dorraria.itlp.cycii.ui.two.product.editgroup.fragment.TEditProductGroupFragment;

public class TEditProductGroupActivity extends TModifyActivity<IEditProductGroupActivity.TUiData> implements IEditProductGroupActivity {
    protected void onInitField() {
        super.onInitField();
        // This must be set here so that uiData() returns this object when displayFirstFragment and
        // the fragment use it.
        setUiData(new TUiData());
    }

    protected void displayFirstFragment() {
        String mPathText = getIntent().getStringExtra("Path");
        TResPath mPath = TResPath.decodeFromString(mPathText);

        // Filled before the fragment is added, so the fragment finds the name and remark already
        // loaded.
        uiData().init(mPath);

        TEditProductGroupFragment mFragment = TEditProductGroupFragment.newInstance();
        addFragment(mFragment);
    }

    public static Intent newIntent(Context aContext, TResPath aPath) {
        Intent mIntent = new Intent(aContext, TEditProductGroupActivity.class);
        mIntent.putExtra("Path", TResPath.encodeToString(aPath));
        return mIntent;
    }
}
