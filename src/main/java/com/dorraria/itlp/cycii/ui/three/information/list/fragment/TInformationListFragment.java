/*
 * Lists the information items of one category and offers a side drawer of all categories to switch
 * between. A refresh runs in three steps. onRefreshListBegin shows a "checking" hint and creates a
 * TBackgroundRefreshData. onRefreshListExecuting fills that object with the category list and
 * caption and returns the chosen category's items. onRefreshListComplete copies the results into
 * fields and redraws the title, hint and drawer. Each row gets its text in onUpdateItemView, and
 * its thumbnail is loaded through onLoadItemOther and shown in onUpdateItemViewOther. While the
 * fragment is resumed, an observer re-runs the refresh when information changes.
 */
package com.dorraria.itlp.cycii.ui.three.information.list.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.information.TInformation;
import com.dorraria.itlp.cycii.business.information.TInformationCategory;
import com.dorraria.itlp.cycii.business.resource.type.IResChangedObserver;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.three.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.three.common.activity.TListOfResFragment2;
import com.dorraria.itlp.cycii.ui.three.information.control.element.TInformationItemProxy;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TInformationListFragment extends
		TListOfResFragment2<IInformationListActivity, TInformationItemProxy> implements IResChangedObserver {

	/**
	 * Format of the time shown in the "updated at" hint.
	 */
	private static final SimpleDateFormat FDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * Carries category results from the executing step to the completion step through aParam, so
	 * the fragment's fields are written only in onRefreshListComplete.
	 */
	private static final class TBackgroundRefreshData {

		public IResVisitor CategoryVisitor;
		public String CategoryCaption;

	}

	/**
	 * A single proxy that is rebound to each drawer row in turn.
	 */
	private TContainerItemProxy FCtlCategoryListItemProxy;
	private TResVisitorAdapter FCtlCategoryListAdapter;
	private ListView FCtlCategoryListView;
	private IResVisitor FCategoryVisitor;
	/**
	 * Handle returned by the registration in onResume and handed back for removal in onPause.
	 */
	private String FInformationResChangedObserverHandle;
	/**
	 * Caption of the current category. When it is empty, the generic information title is shown
	 * instead.
	 */
	private String FTitle;
	private String FBottomMessage;

	@Override
	protected void onInitField() {
		super.onInitField();

		setParams(TInformationItemProxy.LayoutRes, new TInformationItemProxy(getActivity()), true, true, true, true,
				false, false);
		setParamaSupportRefushNew(true);
		setParamaNoSupportEdit(true);

		// The path starts null. onRefreshListExecuting replaces any path that is not among the
		// categories with the first category.
		setPathAndType(null, TResType.Information);
	}

	@Override
	protected void onConfigListView(LayoutInflater aInflater) {
		super.onConfigListView(aInflater);

		listView().getRefreshableView().setDividerHeight(0);
	}

	@Override
	public View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, Bundle aSaveInstanceState) {
		View mView = super.onCreateView(aInflater, aContainer, aSaveInstanceState);

		// The drawer is built on each view creation and removed in onDestroyView, so the two stay
		// paired.
		createDrawerView();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered in onResume and removed in onPause, so change notifications arrive only while
		// the fragment is resumed.
		FInformationResChangedObserverHandle = TBusiness.resourceManager().registerResChangedObserver(
				TBusiness.informationManager().getFolderPath(), TResType.Information, true, this);
	}

	@Override
	public void onPause() {
		TBusiness.resourceManager().unRegisterResChangedObserver(FInformationResChangedObserverHandle);

		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		destroyDrawerView();
	}

	@Override
	protected Object onRefreshListBegin() {
		FBottomMessage = getActivity().getString(R.string.three_checking_the_update);
		ui_updateBottomMessage();
		return new TBackgroundRefreshData();
	}

	@Override
	protected IResVisitor onRefreshListExecuting(TResPath aResPath, TResType aResType, IResListOption aOption,
			IResVisitor aResVisitor, Object aParam, TError aError) {
		// Stays null when no category can be chosen, and that null is returned.
		IResVisitor mResVisitor = null;

		TBackgroundRefreshData mRefreshData = (TBackgroundRefreshData) aParam;
		// The error is cleared first. Each listing call below may then set it.
		TError.makeOk(aError);
		mRefreshData.CategoryVisitor = null;
		mRefreshData.CategoryCaption = null;

		TResPath mCategoryPath = null;

		// get category's path
		TResPath mFolderPath = TBusiness.informationManager().getFolderPath();
		mRefreshData.CategoryVisitor = TBusiness.resourceManager().list(mFolderPath,
				TResType.InformationCategory, null, aError);
		// If aResPath is among the categories, say at index 2, it is kept. A result of -1 falls
		// back to the first category.
		int mIndex = TBizUtils.indexOfVisitor(mRefreshData.CategoryVisitor, aResPath);
		if (mIndex >= 0) {
			mCategoryPath = aResPath;
		}
		else {
			// A null or empty category list leaves mCategoryPath null, so no caption is read and
			// no items are listed.
			if (mRefreshData.CategoryVisitor != null && mRefreshData.CategoryVisitor.count() > 0) {
				mRefreshData.CategoryVisitor.moveTo(0);
				mCategoryPath = mRefreshData.CategoryVisitor.current();
			}
		}

		// get category caption
		if (mCategoryPath != null) {
			TInformationCategory mCategory = TBusiness.informationManager().getCategory(mCategoryPath);
			if (mCategory != null) {
				mRefreshData.CategoryCaption = mCategory.Title;
			}
		}

		// list the category's information
		if (mCategoryPath != null) {
			mResVisitor = TBusiness.resourceManager().list(mCategoryPath, aResType, aOption, aError);
		}

		return mResVisitor;
	}

	@Override
	protected IResVisitor onRefreshListComplete(IResVisitor aResVisitor, Object aParam) {
		// The hint changes from "checking" to "updated at" with the current time.
		String mS = String.format(Locale.getDefault(), getActivity().getString(R.string.three_updated_at_time),
				FDateFormat.format(new Date()));
		FBottomMessage = mS;
		TBackgroundRefreshData mRefreshData = (TBackgroundRefreshData) aParam;
		// Null when no category or caption was found, in which case ui_updateAll shows the generic
		// title.
		FTitle = mRefreshData.CategoryCaption;
		FCategoryVisitor = mRefreshData.CategoryVisitor;
		ui_updateAll();

		return super.onRefreshListComplete(aResVisitor, aParam);
	}

	@Override
	protected void onUpdateItemView(TInformationItemProxy aItemProxy) {
		// A null record makes setInformation show the "no exists or deleted" text, and the branch
		// below shows no image.
		TInformation mInformation = TBusiness.informationManager().getInformation(aItemProxy.getPath());
		aItemProxy.setInformation(mInformation);

		if (mInformation == null || TBizUtils.isEmptyString(mInformation.ImageUrl)) {
			aItemProxy.setImageNone();
		}
		else {
			// The loading placeholder stays visible until onUpdateItemViewOther receives the
			// loaded result.
			aItemProxy.setImageLoading();

			// load the thumbnail in the background
			backgroundRefreshItemOther(aItemProxy, mInformation);
		}
	}

	@Override
	protected Object onLoadItemOther(Object aParam, TError aError) {
		TInformation mInformation = (TInformation) aParam;
		// Asks for a thumbnail sized 70 by 50 dp, converted to pixels for this device.
		return TBusiness.informationManager().informationImageThumbnail(mInformation,
				TUiUtils.dpToPx(getActivity(), 70), TUiUtils.dpToPx(getActivity(), 50), aError);
	}

	@Override
	protected void onUpdateItemViewOther(TInformationItemProxy aItemProxy, Object aOtherData, TError aError) {
		Bitmap mBitmap = (Bitmap) aOtherData;
		// A null bitmap, for example after a failed load, shows the no-image placeholder.
		if (mBitmap == null) {
			// loading failed
			aItemProxy.setImageNone();
		}
		else {
			aItemProxy.setImage(mBitmap);
		}
	}

	@Override
	protected void onUpdateUi() {
		super.onUpdateUi();

		ui_updateAll();
	}

	@Override
	protected void onListItemClick(TResPath aItemResPath) {
		ctrl_displayViewInformation(aItemResPath);
	}

	@Override
	public void resourceChanged(TResPath aFolderPath, TResType aResType) {
		// Only changes to information trigger a refresh, and other resource types are ignored.
		if (aResType == TResType.Information) {
			backgroundRefreshNormalOrNew();
		}
	}

	@Override
	public void resourceModified(TResPath aItemPath, TResId aResId) {
	}

	private void createDrawerView() {
		FCtlCategoryListItemProxy = new TContainerItemProxy(getActivity());

		FCtlCategoryListAdapter = new TResVisitorAdapter(getActivity());
		FCtlCategoryListAdapter.setItemViewDelegate(new TObjectAdapter.TItemViewDelegateDefault() {
			@Override
			public View createItemView(boolean aFooter, Object aObject, LayoutInflater aInflater, ViewGroup aParent) {
				return FCtlCategoryListItemProxy.createView(aInflater, R.layout.two_control_product_list_item);
			}

			@Override
			public boolean updateItemView(boolean aFooter, Object aObject, View aView) {
				TResPath mCategoryPath = (TResPath) aObject;
				// The shared proxy is pointed at this row's view first, and path, edit, check and
				// action state are reset, so nothing carries over from the previous row.
				FCtlCategoryListItemProxy.setView(aView);
				FCtlCategoryListItemProxy.setPath(null);
				FCtlCategoryListItemProxy.setEditState(false);
				FCtlCategoryListItemProxy.setCheck(false);
				FCtlCategoryListItemProxy.setActionVisiable(false);
				TInformationCategory mCategory = TBusiness.informationManager().getCategory(mCategoryPath);
				// Stays null when the category is missing or its title is empty.
				String mS = null;
				if (mCategory != null) {
					if (!TBizUtils.isEmptyString(mCategory.Title)) {
						mS = mCategory.Title;
					}
				}
				FCtlCategoryListItemProxy.setContentText(mS);
				return true;
			}
		});

		FCtlCategoryListView = new ListView(getActivity());
		FCtlCategoryListView.setAdapter(FCtlCategoryListAdapter);
		FCtlCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aAdapterView, View aView, int aPosition, long aId) {
				// Closes the drawer, switches the path to the clicked category and refreshes.
				// onRefreshListExecuting keeps that path because it is among the categories.
				TResPath mResPath = FCtlCategoryListAdapter.getItemResPath(aPosition);
				((TIosActivity) activity()).closeDrawer();
				ctrl_setPath(mResPath);
				backgroundRefresh(0);
			}
		});

		setUseDrawer(true);
		TIosActivity mIosActivity = (TIosActivity) activity();
		mIosActivity.setDrawerEnabled(true);
		// The drawer holds the category list at a width of 240 dp.
		mIosActivity.setDrawerContentView(FCtlCategoryListView, TUiUtils.dpToPx(getActivity(), 240));
	}

	private void destroyDrawerView() {
		TIosActivity mIosActivity = (TIosActivity) activity();
		mIosActivity.setDrawerEnabled(false);
		// Undoes createDrawerView by disabling the drawer and removing its content.
		mIosActivity.removeDrawerContentView();
	}

	private void ui_updateAll() {
		String mTitle = getActivity().getString(R.string.three_information);
		if (!TBizUtils.isEmptyString(FTitle)) {
			mTitle = FTitle;
		}
		activity().setActivityTitle(mTitle);

		ui_updateBottomMessage();

		// Gives the drawer the category list from the last completed refresh and redraws it.
		FCtlCategoryListAdapter.setVisitor(FCategoryVisitor);
		FCtlCategoryListAdapter.notifyDataSetChanged();
	}

	private void ui_updateBottomMessage() {
		activity().setActivityHint(FBottomMessage);
	}

	private void ctrl_setPath(TResPath aPath) {
		setPathAndType(aPath, TResType.Information);
	}

	private void ctrl_displayViewInformation(TResPath aItemResPath) {
		// Passes the paths of all listed items together with the clicked one.
		activity().displayViewInformation(visitorPaths(), aItemResPath);

	}

	public static TInformationListFragment newInstance() {
		TInformationListFragment mFragment = new TInformationListFragment();
		return mFragment;
	}

}
