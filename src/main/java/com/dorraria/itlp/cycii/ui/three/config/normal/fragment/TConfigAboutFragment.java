/*
 * Shows the details of one resource path. The path travels as an encoded string under the
 * "ResPath" key, in the fragment arguments or the saved state, and onCreate decodes it into
 * FResPath. The four text views are bound in onCreateView and filled by ui_updateAll on each
 * onResume, using strings from TBusiness.resourceManager(). onSaveInstanceState writes the same
 * key back, so a recreated fragment shows the same path.
 */
package com.dorraria.itlp.cycii.ui.three.config.normal.fragment;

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

	// Control
	private TextView FCtlTitle;
	private TextView FCtlPathGoodText;
	private TextView FCtlPathText;
	private TextView FCtlDetailText;

	// State
	private TResPath FResPath;

	// Activity Callback
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// Saved state takes priority over the arguments. With neither, FResPath stays null.
		FResPath = null;
		if (aSavedInstanceState != null)
			restoreModelState(aSavedInstanceState);
		else if (getArguments() != null)
			restoreModelState(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {
		View mRootView = aInflater.inflate(R.layout.debug_fragment_resource_detail, aContainer, false);

		FCtlTitle = (TextView) mRootView.findViewById(R.id.text1);
		FCtlPathGoodText = (TextView) mRootView.findViewById(R.id.text2);
		FCtlPathText = (TextView) mRootView.findViewById(R.id.text3);
		FCtlDetailText = (TextView) mRootView.findViewById(R.id.text4);

		return mRootView;
	}

	@Override
	public void onResume () {
		super.onResume();
		ui_updateAll();
	}

	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}

	// Private

	private void restoreModelState (Bundle aSavedState) {
		TResPath mPath = TResPath.decodeFromString(aSavedState.getString("ResPath"));
		ctrl_setResPath(mPath);

		// This call draws nothing here, because restoreModelState runs only from onCreate, before
		// onCreateView, while getView() is still null. The text is filled later in onResume.
		ui_updateAll();
	}

	private void saveModelState (Bundle aOutState) {
		// Writes under the same "ResPath" key that newInstance uses, so restoreModelState reads
		// both sources the same way.
		aOutState.putString("ResPath", TResPath.encodeToString(FResPath));
	}

	private void ui_updateAll () {
		// Skips all work until the view hierarchy exists, which also keeps the FCtl fields from
		// being used before onCreateView assigns them.
		if (getView() != null) {
			TResourceManager mResourceManager = TBusiness.resourceManager();
			String mS;

			mS = mResourceManager.goodStringOfLastResId(FResPath);
			FCtlTitle.setText(mS);

			mS = mResourceManager.goodStringOfResPath(FResPath);
			FCtlPathGoodText.setText(mS);

			// A null FResPath is shown as a single backslash instead of calling toString on null.
			if (FResPath == null)
				mS = "\\";
			else
				mS = FResPath.toString();
			FCtlPathText.setText(mS);

			mS = mResourceManager.detailStringOfLastResId(FResPath);
			FCtlDetailText.setText(mS);
		}
	}

	private void ctrl_setResPath(TResPath aPath) {
		FResPath = aPath;
	}

	// Static
	public static TConfigAboutFragment newInstance(TResPath aPath) {
		// The path is stored in the arguments rather than a field, so it survives the framework
		// recreating the fragment with its no-argument constructor.
		TConfigAboutFragment mFragment = new TConfigAboutFragment();

		Bundle mArgs = new Bundle();
		mArgs.putString("ResPath", TResPath.encodeToString(aPath));
		mFragment.setArguments(mArgs);

		return mFragment;
	}

}
