/*
 * A base fragment that lists the resources under one path in a pull-to-refresh swipe list, with a
 * long-press edit mode for selecting several items. Subclasses call setParams, for example from
 * onInitField, to supply the row layout and one item proxy, which the adapter rebinds to each row
 * view as it is drawn. A refresh starts in backgroundRefresh, passes the subclass's data through
 * TBackgroundRefresh and the onRefreshListExecuting and onRefreshListComplete hooks, stores the
 * resulting visitor, and onUpdateUi pushes it to the adapter. Path, type, edit state and selection
 * are saved to and restored from a Bundle; onUpdateUi needs both the created list view and an
 * attached activity.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity;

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
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.controls.list.TListViewPathSelect;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeLandscapeSkill;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeListView;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy;
import com.dorraria.itlp.cycii.ui.utils.TBackgroundRefresh;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

/**
 * IActivity is the host's interface type returned by activity(); TItemProxy is the single row
 * proxy shared by every row.
 */
public abstract class TListOfResFragment<IActivity extends IListActivity, TItemProxy extends TContainerItemProxy>
        extends Fragment
        implements IOnBackPressedListener{
	/**
	 * Set in onAttach and cleared in onDetach; a refresh that completes after detach checks it for
	 * null before touching the UI.
	 */
	private IActivity FActivity;
	private TIosButton.IOnClickListener FCancelOnClickListener;
	private TContainerItemProxy.IOnDeletedListener FItemSwipeOnDeletedListener;
	private PullToRefreshListView FCtlListView;
	private TResVisitorAdapter FCtlListAdapter;
	private TBackgroundRefresh FBackgroundRefresh;

	private boolean FDataOkFlag;
	private TResPath FResPath;
	private TResType FResType;
	private boolean FEditState;
	/**
	 * Paths checked while in edit mode; cleared when edit mode ends and saved as an encoded string
	 * array.
	 */
	private TListViewPathSelect FListPathSelect = new TListViewPathSelect();
	/**
	 * Visitor from the last completed refresh; null before the first one and after setPathAndType,
	 * and handed to the adapter on every onUpdateUi.
	 */
	private IResVisitor FVisitor;

	private boolean FNoDefaultRefreshList;
	private int FListItemLayoutRes;
	/**
	 * One proxy serves all rows: each bind points it at a new view and path first, so it carries
	 * nothing from one row to the next.
	 */
	private TItemProxy FListItemProxy;
	private boolean FListItemHideAction;
	private boolean FListItemLazyLoading;
	private boolean FListItemNoSwipeDelete;


	@Override
	public void onAttach(Activity aActivity) {
		// Rejects a host that does not implement IListActivity before the cast to the generic
		// type.
		if (!(aActivity instanceof IListActivity)){
			throw new IllegalStateException(getClass().getSimpleName() + " 必须继承自 IListActivity 的子孙.");
		}
		FActivity = (IActivity)aActivity;
		super.onAttach(aActivity);
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
    	super.onCreate(aSavedInstanceState);
    	FCancelOnClickListener = new TIosButton.IOnClickListener(){
			@Override
			public void onClick(TIosButton aSender) {
				FListPathSelect.clear();
				setEditState(false);
				onUpdateUi();
			}
		};
		// Runs before any state restore, so fields the subclass sets here are in place when
		// restoreModelState or noneModelState runs.
		onInitField();
		// Saved state wins over fragment arguments; both go through restoreModelState, which
		// changes nothing unless all four keys are present.
		if (aSavedInstanceState != null){
			restoreModelState(aSavedInstanceState);
		}else if (getArguments() != null){
			restoreModelState(getArguments());
		}else{
			noneModelState();
		}
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		// Both values come only from setParams, which must have run before the view is created.
		if (FListItemLayoutRes == 0){
			throw new RuntimeException();
		}
		if (FListItemProxy == null){
			throw new RuntimeException();
		}
		// Closes the open swipe before telling the subclass, so the row is not left slid open
		// after the delete.
		FItemSwipeOnDeletedListener = new TContainerItemProxy.IOnDeletedListener() {
			@Override
			public void onDeleted(TResPath aPath) {
				TSwipeLandscapeSkill swipeListView = ((TSwipeListView)FCtlListView.getRefreshableView()).swipeLandscapeSkill();
				swipeListView.closeSwipe();
				onItemSwipeDeleted(aPath);	
			}
		};
		FCtlListAdapter = new TResVisitorAdapter(getActivity());
		FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.TItemViewDelegateDefault(){
			@Override
			public View createItemView(boolean aDropDown, 
				Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent) {
				return FListItemProxy.createView(aLayoutInflater, FListItemLayoutRes);
			}
			@Override
			public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
				TResPath path = (TResPath)aObject;
				FListItemProxy.setView(aView);
				FListItemProxy.setPath(path);
				FListItemProxy.setOnDeletedListener(FItemSwipeOnDeletedListener);
				FListItemProxy.setEditState(FEditState);
				// Check and action state are set on every bind because row views are reused
				// between paths.
				FListItemProxy.setCheck(FListPathSelect.isSelect(path));
				FListItemProxy.setActionVisiable(!FListItemHideAction && !FEditState);
				// With lazy loading TBackgroundRefresh later calls onUpdateItemView below with the
				// Empty, Loading or Complate mode; otherwise the row is filled at once.
				if(FListItemLazyLoading){//延迟绑定数据
					FBackgroundRefresh.refreshItem(path, aView);
				}else{
					// 1: loading complete
					FListItemProxy.setLoadingState(1);
					TListOfResFragment.this.onUpdateItemView(FListItemProxy);
				}
				return true;
			}
		});
		FCtlListView = (PullToRefreshListView)aInflater.inflate(R.layout.two_fragment_onlyone_pulltorefresh_swipe_listview, aContainer, false);
        FCtlListView.setAdapter(FCtlListAdapter);
        FCtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> aRefreshView) {
				backgroundRefresh();		
			}
		});
        FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				// The pull-to-refresh list adds a header row at position 0, so the first data row
				// reports position 1 and maps to adapter index 0.
				TResPath path = FCtlListAdapter.getItemResPath(aPosition - 1);
				if (FEditState){
					FListPathSelect.toggle(path);
					onUpdateUi();
				}else{
					onListItemClick(path);
				}
			}
		});
        FCtlListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				// A long press only enters edit mode; once in it the press is not consumed.
				if (!FEditState){
					TSwipeLandscapeSkill swipeListView = ((TSwipeListView)FCtlListView.getRefreshableView()).swipeLandscapeSkill();
					swipeListView.closeSwipe();
					setEditState(true);
					onUpdateUi();
					return true;
				}
				return false;
			}
		});
        TSwipeLandscapeSkill swipeListView = ((TSwipeListView)FCtlListView.getRefreshableView()).swipeLandscapeSkill();
        swipeListView.setSwipeListViewDelegate(new TSwipeLandscapeSkill.ISwipeListViewDelegate() {
			// 80 dp converted to pixels once per delegate and used for every row.
			private final int mOpenWidth = TUiUtils.dpToPx(getActivity(), 80);
			@Override public int openWidth(int aListPosition) {
				return mOpenWidth;
			}
			@Override public int openMode(int aListPosition) {
				// -1 disables swiping, 1 allows swipe-to-delete
				return (FListItemNoSwipeDelete || FEditState) ? -1 : 1;
			}
			@Override public int openFrontView(int aListPosition) {
				return R.id.front;
			}
			@Override public int openBackView(int aListPosition) {
				return R.id.back;
			}
		});
        FBackgroundRefresh = new TBackgroundRefresh(getActivity()){
        	@Override
			protected IResVisitor onRefreshListExecuting(
					TResPath aPath, TResType aType, IResListOption aOption, Object aData, TError aError) {
        		IResVisitor visitor = null;
        		// With FNoDefaultRefreshList the default listing is skipped and the subclass hook
        		// receives a null visitor, so it must build its own.
        		if (!FNoDefaultRefreshList){
        			visitor = super.onRefreshListExecuting(aPath, aType, aOption, aData, aError);
        		}
				return TListOfResFragment.this.onRefreshListExecuting(visitor, aData, aError);
			}
        	@Override
			protected void onRefreshListComplete(IResVisitor aVisitor, Object aData) {
        		// The refresh indicator is stopped even when detached; the visitor is stored too,
        		// so the next onResume shows it.
        		FCtlListView.onRefreshComplete();
        		IResVisitor visitor = TListOfResFragment.this.onRefreshListComplete(aVisitor, aData);
            	setVisitor(visitor);
            	if (FActivity != null){
            		onUpdateUi();
            	}
			}
			@Override
			protected void onUpdateItemView(TResPath aPath, View aItemView, TUpdateItemMode aUpdateMode) {
				FListItemProxy.setView(aItemView);
				FListItemProxy.setPath(aPath);
				switch (aUpdateMode) {
				// Loading states match the non-lazy path: -1 empty, 0 loading, 1 complete, and
				// only complete fills the content.
				case Empty:
					FListItemProxy.setLoadingState(-1);
				break;case Loading:
					FListItemProxy.setLoadingState(0);
				break;case Complate:
					FListItemProxy.setLoadingState(1);
					TListOfResFragment.this.onUpdateItemView(FListItemProxy);
				break;default:
					throw new RuntimeException();
				}	
			}
        };
        return FCtlListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		onUpdateUi();
		// No refresh on resume while editing; the list keeps showing the last stored visitor under
		// the current selection.
		if (!FEditState){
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

	@Override
	public boolean onBackPressed() {
		// Returns true to mark the key consumed; false leaves it to the host.
		if (FEditState){
			//返回键在编辑状态下,退出编辑状态
			finishEditState();
			return true;
		}
		return false;
	}

	private void setVisitor(IResVisitor aVisitor){
		FVisitor = aVisitor;
		FDataOkFlag = true;
	}

	private void setEditState(boolean aEditState){
		FEditState = aEditState;
	}

	///////////////////////////////////////////////////////////

	protected final IActivity activity(){
		return FActivity;
	}

	protected final void toastMessage(String aMessage){
		TUiUtils.toastMessage(getActivity(), aMessage);
	}

	protected final void toastMessage(String aMessageFormat, Object... aAgv){
		TUiUtils.toastMessage(getActivity(), aMessageFormat, aAgv);
	}

	protected final void alertFailMessage(String aMessage){
		TUiUtils.alertFailMessage(getActivity(), aMessage);
	}

	protected final void alertFailMessage(String aMessageFormat, Object... aAgv){
		TUiUtils.alertFailMessage(getActivity(), aMessageFormat, aAgv);
	}

	protected void onInitField(){

	}

	protected void noneModelState(){

	}

	protected void restoreModelState(Bundle aSavedState){
		// A bundle that has only some keys, such as arguments with just a path, leaves path, type
		// and selection untouched, and noneModelState is not called either.
		if (    aSavedState.containsKey("TListFragment_ResPath")  && aSavedState.containsKey("TListFragment_ResType") &&
				aSavedState.containsKey("TListFragment_EditState") &&  aSavedState.containsKey("TListFragment_ListPathSelect") ){
			TResPath resPath = TResPath.decodeFromString(aSavedState.getString("TListFragment_ResPath"));
			TResType resType = TResType.valueOf(aSavedState.getString("TListFragment_ResType"));
			boolean editState = aSavedState.getBoolean("TListFragment_EditState");
			// The selection is replaced, not merged, with the saved paths.
			TResPath[] selectPaths = TResPath.decodePathArray(aSavedState.getStringArray("TListFragment_ListPathSelect"));
			setPathAndType(resPath, resType);
			setEditState(editState);
			FListPathSelect.clear();
			FListPathSelect.select(selectPaths);
		}
	}

	protected void saveModelState(Bundle aOutState){
		// FResType must be set by now, since name() is called on it directly.
		aOutState.putString("TListFragment_ResPath", TResPath.encodeToString(FResPath));
		aOutState.putString("TListFragment_ResType", FResType.name());
		aOutState.putBoolean("TListFragment_EditState", FEditState);
		aOutState.putStringArray("TListFragment_ListPathSelect", TResPath.encodePathArray(FListPathSelect.toArray()));
	}

	protected void setParams(int aItemLayoutRes, TItemProxy aItemProxy, 
			boolean aItemHideAction, boolean aItemLazyLoading, 
			boolean aItemNoSwipeDelete,
			boolean aNoDefaultRefreshList){
		// Everything is stored as given; onCreateView checks only the layout and proxy.
		FListItemLayoutRes      = aItemLayoutRes;
		FListItemProxy          = aItemProxy;
		FListItemHideAction     = aItemHideAction;
		FListItemLazyLoading    = aItemLazyLoading;
		FListItemNoSwipeDelete  = aItemNoSwipeDelete;
		FNoDefaultRefreshList   = aNoDefaultRefreshList;
	}

	/**
	 * Clears the stored visitor and data flag; the list still shows old rows until onUpdateUi
	 * pushes the null visitor.
	 */
	protected void setPathAndType(TResPath aResPath, TResType aResType){
		FDataOkFlag = false;
		FResPath = aResPath;
		FResType = aResType;
		FVisitor = null;
	}

	protected TResPath path(){
		return FResPath;
	}

	protected boolean editState(){
		return FEditState;
	}

	protected TResPath[] itemSelect(){
		return FListPathSelect.toArray();
	}

	protected void finishEditState(){
		FListPathSelect.clear();
		setEditState(false);
		onUpdateUi();
	}

	/**
	 * The object from onRefreshListBegin reaches both refresh hooks as aData; no list option is
	 * passed.
	 */
	protected void backgroundRefresh(){
		Object data = onRefreshListBegin();
		FBackgroundRefresh.refreshList(FResPath, FResType, null, data);
	}

	protected Object onRefreshListBegin(){
		return null;
	}

	protected IResVisitor onRefreshListExecuting(IResVisitor aVisitor, Object aData, TError aError){
		return aVisitor;
	}

	protected IResVisitor onRefreshListComplete(IResVisitor aVisitor, Object aData){
		return aVisitor;
	}

	/**
	 * Default row text: the string for the path's last resource id when it exists locally,
	 * otherwise a not-found placeholder.
	 */
	protected void onUpdateItemView(TItemProxy aItemProxy){
		TResPath path = aItemProxy.getPath();
		if (TBusiness.resourceManager().localExist(path)){
			aItemProxy.setContentText(TBusiness.resourceManager().goodStringOfLastResId(path));
		}else{
			aItemProxy.setContentText("<不存在，或已删除>");
		}
	}

	protected void onUpdateUi(){
		// Buttons are reset first, so the cancel button appears only while editing;
		// pull-to-refresh is disabled in edit mode.
		FActivity.setActivityButtonsDefault();
		if (FEditState){
			FActivity.setActivityCancelButton(FCancelOnClickListener);
			FCtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		FCtlListAdapter.setVisitor(FVisitor);
		// Rebinding every visible row applies edit-state and check changes as well as new data.
		FCtlListAdapter.notifyDataSetChanged();
	}

	protected void onListItemClick(TResPath aPath){
	}

	protected void onItemSwipeDeleted(TResPath aPath){		
	}

}
