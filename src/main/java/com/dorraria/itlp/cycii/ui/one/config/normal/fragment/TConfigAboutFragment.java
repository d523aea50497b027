/*
 * Shows details for one resource path. The path arrives encoded as a string under the ResPath key,
 * either in the arguments from newInstance or in saved state, and onCreate decodes it. Once the
 * view exists, each resume fills the four text views from the resource manager's descriptions of
 * that path. On save, the current path is encoded again under the same key, so a recreated
 * fragment shows the same resource.
 */
package com.dorraria.itlp.cycii.ui.one.config.normal.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.type.TResPath;

public final class TConfigAboutFragment extends Fragment {

    private TResPath		FResPath;

    // ============================================================
    // UI control

    private TextView		FCtlTitle;
    private TextView		FCtlPathGoodText;
    private TextView		FCtlPathText;
    private TextView		FCtlDetailText;

    // ============================================================
    // Arguments

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // Stays null when there is neither saved state nor arguments, and ui_updateAll then shows
        // a backslash for the raw path.
        FResPath = null;

        // Restore from saved state or arguments
        if (aSavedInstanceState != null)
            restoreModelState(aSavedInstanceState);
        else if (getArguments() != null)
            restoreModelState(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View mRootView = aInflater.inflate(R.layout.debug_fragment_resource_detail, aContainer, false);

        FCtlTitle = (TextView) mRootView.findViewById(R.id.text1);
        FCtlPathGoodText = (TextView) mRootView.findViewById(R.id.text2);
        FCtlPathText = (TextView) mRootView.findViewById(R.id.text3);
        FCtlDetailText = (TextView) mRootView.findViewById(R.id.text4);
        
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ui_updateAll();
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);

        saveModelState(aOutState);
    }

    // ============================================================
    // Arguments

    private void restoreModelState(Bundle aSavedState) {
        String mEncodedString = aSavedState.getString("ResPath");
        TResPath mPath = TResPath.decodeFromString(mEncodedString);

        ctrl_setResPath(mPath);

        // This is called from onCreate, before onCreateView, so here it returns early because
        // there is no view yet; onResume is what actually fills the texts.
        ui_updateAll();
    }

    private void saveModelState(Bundle aOutState) {
        aOutState.putString("ResPath", TResPath.encodeToString(FResPath));
    }

    private void ui_updateAll() {
        if (getView() == null)
            return;

        TResourceManager mResourceManager = TBusiness.resourceManager();
        String mS;

        mS = mResourceManager.goodStringOfLastResId(FResPath);
        FCtlTitle.setText(mS);

        mS = mResourceManager.goodStringOfResPath(FResPath);
        FCtlPathGoodText.setText(mS);

        // A null path is shown as a single backslash instead of calling toString on null.
        if (FResPath == null)
            mS = "\\";
        else
            mS = FResPath.toString();
        FCtlPathText.setText(mS);

        mS = mResourceManager.detailStringOfLastResId(FResPath);
        FCtlDetailText.setText(mS);
    }

    private void ctrl_setResPath(TResPath aPath) {
        FResPath = aPath;
    }

    // ============================================================
    // Construction

    public static TConfigAboutFragment newInstance(TResPath aPath) {
        TConfigAboutFragment mFragment = new TConfigAboutFragment();

        Bundle mArgs = new Bundle();
        // Uses the same key that saveModelState writes, so restoreModelState reads the arguments
        // and the saved state the same way.
        mArgs.putString("ResPath", TResPath.encodeToString(aPath));
        mFragment.setArguments(mArgs);

        return mFragment;
    }
}
