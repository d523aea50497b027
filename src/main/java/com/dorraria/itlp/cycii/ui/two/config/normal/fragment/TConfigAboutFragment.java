/*
 * Shows the details of one resource path. The path arrives as an encoded string argument, is
 * decoded into FResPath on creation (or from saved state after recreation), and is encoded back on
 * save. The four text views are filled from the resource manager each time the fragment resumes,
 * because the view does not exist yet when state is restored during onCreate.
 */
package com.dorraria.itlp.cycii.ui.two.config.normal.fragment;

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

/**
 * 配置 -- 关于软件 。
 *
 * STATE & MODEL :
 *      ResPath     [String]        资源路径。
 * */
public final class TConfigAboutFragment extends Fragment
{
    /** UI --      **/
    private TextView FCtlDetailText;
    private TextView FCtlPathGoodText;
    private TextView FCtlPathText;
    private TextView FCtlTitle;

    /**
     * MODEL -- Resource instance Id of loaded.
     * */
    private TResPath FResPath;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // Reset first so that a fragment with neither saved state nor arguments shows the
        // null-path view.
        FResPath = null;

        // Saved state wins over arguments, so a path restored after recreation is used rather than
        // the one the fragment was created with.
        if ( aSavedInstanceState != null ) {
            this.restoreModelState(aSavedInstanceState);
        }
        else if ( this.getArguments() != null ) {
            this.restoreModelState(this.getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater,
                             ViewGroup aContainer,
                             Bundle aSavedInstanceState) {

        View mRootView = aInflater.inflate(R.layout.debug_fragment_resource_detail,
                aContainer, false);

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
        this.saveModelState(aOutState);
    }

    private void restoreModelState(Bundle aSavedState) {
        TResPath mPath = TResPath.decodeFromString(aSavedState.getString(CALL_PARAMETER_ResPath));
        this.ctrl_setResPath(mPath);
        // When called from onCreate there is no view yet, so this update returns early and
        // onResume does the real fill.
        ui_updateAll();
    }

    private void saveModelState(Bundle aOutState) {
        // Uses the same key and encoding as newInstance, so restoreModelState reads either bundle
        // the same way.
        aOutState.putString(CALL_PARAMETER_ResPath, TResPath.encodeToString(FResPath));
    }

    private void ui_updateAll() {

        // Skips calls made before the view exists, when the text view fields are still null.
        if ( this.getView() == null ) {
            return;
        }

        TResourceManager mResourceManager = TBusiness.resourceManager();

        String mS = mResourceManager.goodStringOfLastResId(FResPath);
        FCtlTitle.setText(mS);

        mS = mResourceManager.goodStringOfResPath(FResPath);
        FCtlPathGoodText.setText(mS);


        if ( FResPath == null ) {
            // A null path is shown as a single backslash; the Java literal is an escaped one.
            mS = "\\";
        }
        else {
            mS = FResPath.toString();
        }
        FCtlPathText.setText(mS);


        mS = mResourceManager.detailStringOfLastResId(FResPath);
        FCtlDetailText.setText(mS);
    }

    private void ctrl_setResPath(TResPath aPath) {
        FResPath = aPath;
    }

    //==============================================================================================
    // Static Create
    //==============================================================================================
    private static final String CALL_PARAMETER_ResPath = "ResPath";

    public static TConfigAboutFragment newInstance(TResPath aPath) {
        TConfigAboutFragment mFragment = new TConfigAboutFragment();

        Bundle mArgs = new Bundle();
        mArgs.putString(CALL_PARAMETER_ResPath, TResPath.encodeToString(aPath));

        mFragment.setArguments(mArgs);

        return mFragment;
    }
}
