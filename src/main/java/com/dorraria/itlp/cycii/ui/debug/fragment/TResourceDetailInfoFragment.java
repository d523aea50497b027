/*
 * Shows the title, readable path, raw path and detail text of one resource path. The path comes
 * from saved state or from the arguments written by newInstance, both under the "ResPath" key, and
 * is stored in onCreate. The view does not exist yet at that point, so the text views are filled
 * in onResume instead. saveModelState writes the same key back, so recreation keeps the path.
 */
package com.dorraria.itlp.cycii.ui.debug.fragment;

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

public final class TResourceDetailInfoFragment extends Fragment {

	public TResourceDetailInfoFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		FResPath = null;
		// Saved state takes priority over the arguments.
		if (aSavedInstanceState != null) {
			this.restoreModelState(aSavedInstanceState);
		} else if (this.getArguments() != null) {
			this.restoreModelState(this.getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View mRootView = aInflater.inflate(R.layout.debug_fragment_resource_detail, aContainer, false);
		FCtlTitle = (TextView)mRootView.findViewById(R.id.text1);
		FCtlPathGoodText = (TextView)mRootView.findViewById(R.id.text2);
		FCtlPathText = (TextView)mRootView.findViewById(R.id.text3);
		FCtlDetailText = (TextView)mRootView.findViewById(R.id.text4);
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

	private void restoreModelState(Bundle aSavedState) {
		TResPath mPath = TResPath.decodeFromString(aSavedState.getString("ResPath"));
		this.ctrl_setResPath(mPath);
		this.ui_updateAll();
	}

	private void saveModelState(Bundle aOutState) {
		aOutState.putString("ResPath", TResPath.encodeToString(FResPath));
	}

	private void ui_updateAll() {
		// Does nothing until onCreateView has inflated the view, which is why onResume calls it
		// again.
		if (getView() != null) {
			TResourceManager mResourceManager = TBusiness.resourceManager();
			String mS = mResourceManager.goodStringOfLastResId(FResPath);
			FCtlTitle.setText(mS);
			mS = mResourceManager.goodStringOfResPath(FResPath);
			FCtlPathGoodText.setText(mS);
			// A null path is the root and is shown as a single backslash.
			if (FResPath == null) {
				mS = "\\";
			} else {
				mS = FResPath.toString();
			}
			FCtlPathText.setText(mS);
			// The detail text is the one field this fragment shows that the browser fragment's
			// header does not.
			mS = mResourceManager.detailStringOfLastResId(FResPath);
			FCtlDetailText.setText(mS);
		}
	}

	private void ctrl_setResPath(TResPath aPath) {
		// Only stores the path. Unlike the browser fragment, nothing is listed here; all text
		// comes later from ui_updateAll.
		FResPath = aPath;
	}

	/**
	 * Stores the encoded path as an argument for onCreate to restore.
	 */
	public static TResourceDetailInfoFragment newInstance(TResPath aPath) {
		TResourceDetailInfoFragment mFragment = new TResourceDetailInfoFragment();
		Bundle mArgs = new Bundle();
		mArgs.putString("ResPath", TResPath.encodeToString(aPath));
		mFragment.setArguments(mArgs);
		return mFragment;
	}

	private TResPath FResPath;

	private TextView FCtlTitle;
	private TextView FCtlPathGoodText;
	private TextView FCtlPathText;
	private TextView FCtlDetailText;

}
