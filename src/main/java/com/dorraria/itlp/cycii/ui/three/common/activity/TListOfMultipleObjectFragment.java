/*
 * Base fragment that shows a pull-to-refresh list of arbitrary objects inside a list activity and
 * keeps the activity's title bar in step. Subclasses call setParams before the view is built, for
 * instance from onInitField or restoreModelState, to give the row layout, the row proxy and the
 * refresh policy. One shared proxy draws every row: it is reset and then handed to
 * onUpdateItemView. Data arrives either by a background refresh, whose begin, executing and
 * complete hooks the subclass fills in, or, when that is disabled, by onLoadData on each resume.
 * Both paths end in onUpdateUi.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.ui.controls.adapter.TMultipleObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeLandscapeSkill;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeListView;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy;
import com.dorraria.itlp.cycii.ui.utils.TBackgroundRefresh;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public abstract class TListOfMultipleObjectFragment<IActivity extends IListActivity, TItemProxy extends TContainerItemProxy>
extends Fragment
{
	/**
	 * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
	 */
	private IActivity FActivity;
	private TMultipleObjectAdapter FCtlListAdapter;
	private PullToRefreshListView FCtlListView;
	private TItemProxy FListItemProxy;
	private int FListItemLayoutRes;
	private boolean FListItemHideAction;
	private boolean FDisableBackgroundRefresh;
	
	private TBackgroundRefresh FBackgroundRefresh;
	
	@Override
	public void onAttach(Activity aActivity) {
		
		if (!(aActivity instanceof IListActivity)) {
			// The host must implement IListActivity; the message starts with this class's simple
			// name.
			throw new IllegalStateException(getClass().getSimpleName() + I18n.i18n(" 必须继承自 IListActivity 的子孙."));
		}
		
		FActivity = (IActivity)aActivity;
		super.onAttach(aActivity);
	}
	
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		
		onInitField();
		
		// State comes from the saved bundle first, then from the creation arguments, and
		// noneModelState runs only when both are null.
		if (null != aSavedInstanceState) {
			restoreModelState(aSavedInstanceState);
		} else if (null != getArguments()) {
			restoreModelState(getArguments());
		} else {
			noneModelState();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		
		// Both checks require that setParams ran with a non-zero layout and a proxy before the
		// view is created.
		if (0 == FListItemLayoutRes) {
			throw new RuntimeException();
		}
		if (null == FListItemProxy) {
			throw new RuntimeException();
		}
		
		FCtlListAdapter = new TMultipleObjectAdapter(this.getActivity());
		FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.TItemViewDelegateDefault() {
			@Override
			public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent) {
				return FListItemProxy.createView(aLayoutInflater, FListItemLayoutRes);
			}
			@Override
			public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
				
				// The single proxy serves every row, so all its state is reset here before the
				// subclass hook; otherwise the path, edit, check or action flags of the last row
				// drawn would carry over.
				FListItemProxy.setView(aView);
				FListItemProxy.setPath(null);
				FListItemProxy.setEditState(false);
				FListItemProxy.setCheck(false);
				FListItemProxy.setActionVisiable(!FListItemHideAction);
				
				TListOfMultipleObjectFragment.this.onUpdateItemView(aObject, FListItemProxy);
				return true;
			}
		});
		
		FCtlListView = (PullToRefreshListView)aInflater.inflate(R.layout.two_fragment_onlyone_pulltorefresh_swipe_listview, aContainer, false);
		FCtlListView.setAdapter(FCtlListAdapter);
		// With background refresh disabled the pull gesture is off and a refresh can only be
		// started from code.
		FCtlListView.setMode(FDisableBackgroundRefresh ? PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY : PullToRefreshBase.Mode.PULL_FROM_START);
		
		FCtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				backgroundRefresh();
			}
		});
		
		FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aParent, View aView,
					int aPosition, long aId) {
				// the pull-to-refresh header takes list position 0
				Object mObject = FCtlListAdapter.getItem(aPosition - 1);
				onListItemClick(mObject);
			}
		});
		
		@SuppressWarnings("deprecation")
		TSwipeLandscapeSkill mSwipeListView = ((TSwipeListView)FCtlListView.getRefreshableView()).swipeLandscapeSkill();
		mSwipeListView.setSwipeEnabled(false);
		
		FBackgroundRefresh = new TBackgroundRefresh(getActivity()) {
			@Override
			protected IResVisitor onRefreshListExecuting(TResPath aPath, TResType aResType, IResListOption aOption, Object aData, TError aError) {
				TListOfMultipleObjectFragment.this.onRefreshListExecuting(aData, aError);
				// No visitor is returned; the subclass sees only the data object and the error.
				return null;
			}
			@Override
			protected void onRefreshListComplete(IResVisitor aVisitor, Object aData) {
				FCtlListView.onRefreshComplete();
				TListOfMultipleObjectFragment.this.onRefreshListComplete(aData);
				// The load may finish after the fragment has left its activity, and onUpdateUi
				// dereferences FActivity, so the update is skipped then.
				if (null != FActivity) {
					TListOfMultipleObjectFragment.this.onUpdateUi();
				}
			}
		};
		
		return FCtlListView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The mode is applied again on each resume, which undoes any change adaptBug made.
		FCtlListView.setMode(FDisableBackgroundRefresh ? PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY : PullToRefreshBase.Mode.PULL_FROM_START);
		// Without background refresh the data is loaded synchronously before the UI update.
		// Otherwise the UI is updated at once with the current data and again when the refresh
		// completes.
		if (FDisableBackgroundRefresh) {
			onLoadData();
			onUpdateUi();
		} else {
			onUpdateUi();
			backgroundRefresh();
		}
	}

	@Override
	public void onDetach() {
		FActivity = null;
		super.onDetach();
	}
	
	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		
		saveModelState(aOutState);
	}
	
	protected final IActivity activity() {
		return FActivity;
	}
	
	protected final void toastMessage(String aMessage) {
		TUiUtils.toastMessage(this.getActivity(), aMessage);
	}
	protected final void toastMessage(String aMessage, Object ...aAgv) {
		TUiUtils.toastMessage(this.getActivity(), aMessage, aAgv);
	}
	
	protected final void alertFailMessage(String aMessage) {
		TUiUtils.alertFailMessage(getActivity(), aMessage);
	}
	protected final void alertFailMessage(String aMessage, Object ...aAgv) {
		TUiUtils.alertFailMessage(getActivity(), aMessage, aAgv);
	}
	
	protected void onInitField() {
	}
	
	protected void noneModelState() { 
	}
	protected void restoreModelState(Bundle aSavedState) { 
	}
	
	protected void saveModelState(Bundle aOutState) { 
	}
	
	/**
	 * Must be called before onCreateView, which throws if the layout is 0 or the proxy is null;
	 * the refresh flag is read again on each resume.
	 */
	protected void setParams(int aItemLayoutRes, TItemProxy aItemProxy, boolean aItemHideAction, boolean aDisableBackgroundRefresh) {
		
		FListItemLayoutRes = aItemLayoutRes;
		FListItemProxy = aItemProxy;
		FListItemHideAction = aItemHideAction;
		FDisableBackgroundRefresh = aDisableBackgroundRefresh;
	}
	
	protected void backgroundRefresh() {
		// Guards calls from onResume, from subclasses and from the pull listener alike.
		if (FDisableBackgroundRefresh) {
			return ;
		}
		
		// The object from onRefreshListBegin is passed as the data argument of refreshList; path,
		// type and option are null.
		Object mData = onRefreshListBegin();
		FBackgroundRefresh.refreshList(null, null, null, mData);
	}
	protected TMultipleObjectAdapter adapter() {
		return FCtlListAdapter;
	}
	protected void adaptBug() {
		// Turns pulling on regardless of the refresh flag. With refresh disabled, a pull then
		// reaches backgroundRefresh, which returns at once.
		FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	protected Object onRefreshListBegin() {
		return null;
	}
	
	protected void onRefreshListExecuting(Object aData, TError aError){
	}

	protected void onRefreshListComplete(Object aData) { 
	}
	
	protected void onLoadData() {}
	/**
	 * Default row text: a TResPath shows its resource string when it exists locally, or a
	 * not-found message otherwise; any other object shows its toString.
	 */
	protected void onUpdateItemView(Object aObject, TItemProxy aItemProxy) {
		String mS;
		if (aObject instanceof TResPath) {
			TResPath mPath = (TResPath)aObject;
			if (TBusiness.resourceManager().localExist(mPath)) {
				mS = TBusiness.resourceManager().goodStringOfLastResId(mPath);
			} else {
				mS = getString(R.string.three_no_exists_or_deleted);
			}
		} else {
			mS = aObject.toString();
		}
		aItemProxy.setContentText(mS);
	}
	/**
	 * Requires an attached activity, since FActivity is dereferenced.
	 */
	protected void onUpdateUi() {
		FActivity.setActivityButtonsDefault();
	}
	
	protected void onListItemClick(Object aObject) {
	}
}
