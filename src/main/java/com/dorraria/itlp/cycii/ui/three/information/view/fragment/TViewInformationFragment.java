/*
 * Shows one information item as a header and an HTML body, and fetches its content off the UI
 * thread. Each view update redraws the title and header from the shared TUiData. It then either
 * starts a background load or, once BackgroundLoadOk is set, loads the stored Content into the
 * body. The background task writes its results into TUiData on completion and sets the flag
 * whether it succeeded or not, so later updates show what is stored instead of fetching again.
 */
package com.dorraria.itlp.cycii.ui.three.information.view.fragment;

import android.content.Context;
import android.os.Handler;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.information.TInformation;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.three.common.activity.TModifyFragment;
import com.dorraria.itlp.cycii.ui.three.information.control.scrollliner.THtmlContentCoat;
import com.dorraria.itlp.cycii.ui.three.information.control.scrollliner.TViewHeadCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public final class TViewInformationFragment extends TModifyFragment<IViewInformationActivity, IViewInformationActivity.TUiData>{

	@Override
	protected void onInitField() {
	}


	private TViewHeadCoat FCtlHead;

	private THtmlContentCoat FHtmlContent;


	// controls

	@Override
	protected void onCreateChildView() {
		Context mContext = getActivity();
		FCtlHead = addViewCoatT(new TViewHeadCoat(mContext, linearLayout()));
		FHtmlContent = addViewCoatT(new THtmlContentCoat(mContext, linearLayout()));
	}


	@Override
	protected void onUpdateChildView() {
		ui_updateAll();
		if (!uiData().BackgroundLoadOk) {
			backgroundLoadInformationContent();
		} else {
			ui_loadBody();
		}
	}


	private void backgroundLoadInformationContent() {
		// The path is captured here so the worker reads a fixed value instead of the shared
		// TUiData field.
		final TResPath mInformationPath = uiData().Path;
		TUiUtils.progressHudInBackground(getActivity(), null, getString(R.string.three_refreshing), false, null, new IProgress() {
			private TError FError = new TError();
			// Starts true and is cleared only when the content fetch leaves FError empty, so any
			// early return counts as a failure.
			private boolean FHasError = true;
			private TInformation FInformation;
			private String FContent;

			@Override
			public void executing(Handler aUiHandler) {
				// 先取本地数据
				FInformation = TBusiness.informationManager().getInformation(mInformationPath);
				if (FInformation == null) {
					// 后台预取
					TBusiness.informationManager().prefetchInformation(mInformationPath, FError);
					// 再取本地数据
					FInformation = TBusiness.informationManager().getInformation(mInformationPath);
					// The item is still missing after the prefetch, so an OtherError is recorded
					// and the content fetch is skipped.
					if (FInformation == null) {
						TError.makeError(FError, TErrorCode.OtherError, null, null);
						return;
					}
				}
				FContent = TBusiness.informationManager().getInformationContent(mInformationPath, FError);
				if (!TError.hasError(FError)) {
					FHasError = false;
				}
			}

			@Override
			public void completion() {
				// The finally block sets BackgroundLoadOk even if showing the result throws, so
				// the next view update calls ui_loadBody rather than starting another load.
				try {
					// The failure toast includes the error text only when one was recorded.
					// TUiData is not changed on failure.
					if (FHasError) {
						if (TError.hasError(FError)) {
							toastMessage(getString(R.string.three_refresh_information_fail) + ": " + TUiUtils.goodStringOfError(getActivity(), FError, 2));
						} else {
							toastMessage(getString(R.string.three_refresh_information_fail));
						}
					} else {
						// 显示数据
						uiData().Information = FInformation;
						uiData().Content = FContent;
						ui_updateAll();
						ui_loadBody();
					}
				} finally {
					// 必须成功
					ctrl_setBackgroundLoadOk();
				}
			}
		});
	}


	private void ui_updateAll() {
		// title
		activity().setActivityTitle(getString(R.string.three_information));
		// head
		FCtlHead.setInformation(uiData().Information);
	}


	private void ui_loadBody() {
		IViewInformationActivity.TUiData mUiData = activity().uiData();
		FHtmlContent.load(mUiData.Content);
	}

	private void ctrl_setBackgroundLoadOk() {
		uiData().BackgroundLoadOk = true;
	}


	public static TViewInformationFragment newInstance() {
		TViewInformationFragment mFragment = new TViewInformationFragment();
		return mFragment;
	}

}
