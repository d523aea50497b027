/*
 * An abstract Android fragment that shows a pull-to-refresh, swipeable list of resource paths and
 * leaves item content and refresh details to subclass hooks. Lifecycle order matters: onAttach
 * checks the host, onCreate runs onInitField and then restores state, and onCreateView needs
 * setParams to have run (for example from onInitField) or it throws. onResume starts a refresh
 * through a TBackgroundRefresh; its Executing callbacks pass results through the fragment's hooks,
 * and its Complete callbacks store the visitor and redraw through onUpdateUi. Edit state turns the
 * list into a multi-select, disables pulling and swipe, and is exited by the cancel button or
 * back.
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
import com.dorraria.itlp.cycii.business.resource.TResourceUtils;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.resource.type.TResVisitorInfo;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.controls.list.TListViewPathSelect;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeLandscapeSkill2;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeListView2;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy2;
import com.dorraria.itlp.cycii.ui.utils.TBackgroundRefresh;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

/** 资源列表 容器. */
public abstract class TListOfResFragment2<IActivity extends IListActivity, TItemProxy extends TContainerItemProxy2> extends Fragment implements IOnBackPressedListener {

	/**
	 * Bundle keys shared by saveModelState and restoreModelState; a restore happens only when all
	 * four keys are present.
	 */
	private static final String TListFragment_ResPath = "TListFragment_ResPath";
	private static final String TListFragment_ResType = "TListFragment_ResType";
	private static final String TListFragment_EditState = "TListFragment_EditState";
	private static final String TListFragment_ListPathSelect = "TListFragment_ListPathSelect";

	/**
	 * Set in onAttach and cleared in onDetach, so refresh callbacks that finish after detach check
	 * it before redrawing.
	 */
	private IActivity FActivity;

	/**
	 * Selected paths while in edit state; item clicks toggle entries, toggleItemSelect fills or
	 * empties it, and it survives instance-state saves.
	 */
	private TListViewPathSelect FListPathSelect = new TListViewPathSelect();
	private TResVisitorAdapter FCtlListAdapter;
	private PullToRefreshListView FCtlListView;

	// 由 setParams 设置
	private int FListItemLayoutRes;
	/**
	 * A single proxy serves every row: each use first calls setView with that row's view, so it
	 * only refers to the row most recently passed in.
	 */
	private TItemProxy FListItemProxy;
	private boolean FListItemHideAction;
	/**
	 * When true, rows are filled through FBackgroundRefresh.refreshItem, which reports
	 * Empty/Loading/Complate; when false, onUpdateItemView runs at once with loading state 1.
	 */
	private boolean FListItemLazyLoading;
	private boolean FListItemNoSwipeDelete; // 禁止删除动作
	/**
	 * When true, the base class fetch is skipped and the Executing hooks receive null, so the
	 * subclass must build the visitor itself.
	 */
	private boolean FNoDefaultRefreshList;

	// 设置数据集后为true
	private boolean FDataOkFlag;

	// 恢复状态
	private boolean FEditState;
	/**
	 * Passed to refreshList on every full refresh; saveModelState calls FResType.name(), so both
	 * must be set before state is saved.
	 */
	private TResPath FResPath;
	private TResType FResType;

	// 列表更新器
	private TBackgroundRefresh FBackgroundRefresh;

	// 是否支持 RefreshNew, 默认为false
	private boolean FSupportRefushNew;
	// 组件 ListView 的数据源
	private IResVisitor FVisitor;

	@Override
	public void onAttach(Activity aActivity) {
		// 核对父级
		if (!(aActivity instanceof IListActivity)) {
			throw new IllegalStateException(getClass().getSimpleName() + " 必须继承自 IListActivity 的子孙.");
		}
		// Only IListActivity is verified; the cast to the subclass's IActivity type is unchecked.
		FActivity = (IActivity) aActivity;
		super.onAttach(aActivity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取消按钮事件
		FCancelOnClickListener = new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				finishEditState();
			}
		};

		// [子界面事件] 初始化字段, 设置默认值
		onInitField();

		// 恢复状态
		if (savedInstanceState != null) {
			restoreModelState(savedInstanceState);
		} else if (getArguments() != null) {
			restoreModelState(getArguments());
		} else {
			noneModelState();
		}
	}

	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 检查
		if (FListItemLayoutRes == 0) {
			// Both checks fail when setParams was not called before the view is created.
			throw new RuntimeException();
		}
		if (FListItemProxy == null) {
			throw new RuntimeException();
		}

		// 滑动项删除
		FItemSwipeOnDeletedListener = new TContainerItemProxy2.IOnDeletedListener() {
			public void onDeleted(TResPath path) {
				// An open swipe is closed before the subclass hears about the deletion, so the row
				// does not stay slid open.
				TSwipeLandscapeSkill2 swipe = ((TSwipeListView2) FCtlListView.getRefreshableView()).swipeLandscapeSkill();
				swipe.closeSwipe();
				onItemSwipeDeleted(path);
			}
		};

		// 设置好适配器, 但不设置数据集
		FCtlListAdapter = new TResVisitorAdapter(getActivity());
		FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.TItemViewDelegateDefault() {

			@Override
			public View createItemView(boolean isDropDown, Object data, LayoutInflater inflater,
					ViewGroup parent) {
				return FListItemProxy.createView(inflater, FListItemLayoutRes);
			}

			@Override
			public boolean updateItemView(boolean isDropDown, Object position, View itemView) {
				// 区分数据
				TResPath path = (TResPath) position;

				// 更新 ItemProxy
				FListItemProxy.setView(itemView);
				FListItemProxy.setPath(path);
				FListItemProxy.setOnDeletedListener(FItemSwipeOnDeletedListener);
				FListItemProxy.setEditState(FEditState);
				FListItemProxy.setCheck( FListPathSelect.isSelect(path) );
				// The action area shows only when actions are not hidden by setParams and the list
				// is not in edit state.
				FListItemProxy.setActionVisiable(FListItemHideAction == false && FEditState == false);
				
				if (FListItemLazyLoading) {
					FBackgroundRefresh.refreshItem(path, itemView);
				} else {
					FListItemProxy.setLoadingState(1);
					TListOfResFragment2.this.onUpdateItemView(FListItemProxy);
				}
				return true;
			}
		});

		// 初始化ListView
		FCtlListView = (PullToRefreshListView) inflater.inflate(R.layout.two_fragment_onlyone_pulltorefresh_swipe2_listview, container, false);
		// Runs before setAdapter, so subclasses can still adjust the ListView, such as adding
		// header views.
		onConfigListView(inflater);
		FCtlListView.setAdapter(FCtlListAdapter);
		FCtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down passes action 1 to onGetRefreshOpertion, while onResume passes 0, so
				// subclasses can tell the two apart.
				backgroundRefresh(1);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				backgroundRefreshMore();
			}
		});
		FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count header views; with one header, a click at position 3
				// maps to adapter item 2.
				int fixPos = position - listView().getRefreshableView().getHeaderViewsCount();
				TResPath path = FCtlListAdapter.getItemResPath(fixPos);
				if (FEditState) {
					FListPathSelect.toggle(path);
					onUpdateUi();
				} else {
					onListItemClick(path);
				}
			}
		});
		FCtlListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean isHandled = false;
				// Long click enters edit state only once; while editing it returns false, so the
				// event is not consumed.
				if (FEditState == false) {
					TSwipeLandscapeSkill2 swipe = ((TSwipeListView2) FCtlListView.getRefreshableView()).swipeLandscapeSkill();
					swipe.closeSwipe();
					setEditState(true);
					onUpdateUi();
					isHandled = true;
				}
				return isHandled;
			}
		});

		// === 滑动项目样式 ===
		TSwipeListView2 listView = (TSwipeListView2) FCtlListView.getRefreshableView();
		listView.setSwipeDisplay(new TSwipeListView2.ISwipeDisplay() {
			public float getSwipeOffset(View swipeView) {
				// Every swipe callback re-points the shared proxy at the swiped view before
				// reading or writing its offset.
				FListItemProxy.setView(swipeView);
				return FListItemProxy.getSwipeOffset();
			}

			public void setSwipeOffset(View swipeView, float offset) {
				FListItemProxy.setView(swipeView);
				FListItemProxy.setSwipeOffset(offset);
			}

			public void swipeOpenBegin(View swipeView) {
				FListItemProxy.setView(swipeView);
				FListItemProxy.swipeOpenBegin();
			}

			public void swipeCloseEnd(View swipeView) {
				FListItemProxy.setView(swipeView);
				FListItemProxy.swipeCloseEnd();
			}
		});
		listView.swipeLandscapeSkill().setSwipeListViewDelegate(new TSwipeLandscapeSkill2.ISwipeListViewDelegate() {
			public int openWidth(int position) {
				return FListItemProxy.swipeOpenWidth();
			}

			public int openMode(int position) {
				// openMode is -1 whenever swipe deletion is forbidden or edit state is on, and 1
				// otherwise.
				return (FListItemNoSwipeDelete || FEditState) ? -1 : 1;
			}
		});

		// 列表更新器
		FBackgroundRefresh = new TBackgroundRefresh(getActivity()) {

			@Override
			protected IResVisitor onRefreshListExecuting(TResPath path, TResType type, IResListOption option,
					Object data, TError error) {
				IResVisitor ret = null;
				// The base fetch runs only when default refreshing is allowed; the fragment hook
				// then gets the result, or null, plus the error.
				if (FNoDefaultRefreshList == false) {
					ret = super.onRefreshListExecuting(path, type, option, data, error);
				}
				return TListOfResFragment2.this.onRefreshListExecuting(ret, data, error);
			}

			protected void onRefreshListComplete(IResVisitor visitor, Object data) {
				// 停止下拉刷新转圈圈
				FCtlListView.onRefreshComplete();
				// 设置界面
				IResVisitor list = TListOfResFragment2.this.onRefreshListComplete(visitor, data);
				// A full refresh installs its result even when null, which empties the list; the
				// More and New paths below install only a non-null visitor.
				TListOfResFragment2.this.setVisitor(list);
				// onUpdateUi uses FActivity, so a refresh that finishes after detach stores the
				// data but skips the redraw.
				if (FActivity != null) {
					TListOfResFragment2.this.onUpdateUi();
				}
			}

			protected IResVisitor onRefreshListMoreExecuting(TResVisitorInfo oldVisitor, Object data, TError error) {
				IResVisitor ret = null;
				if (FNoDefaultRefreshList == false) {
					ret = super.onRefreshListMoreExecuting(oldVisitor, data, error);
				}
				return TListOfResFragment2.this.onRefreshListMoreExecuting(ret, data, error);
			}

			protected void onRefreshListMoreComplete(IResVisitor visitor, Object data) {
				// 停止下拉刷新转圈圈
				FCtlListView.onRefreshComplete();
				// 设置界面
				if (visitor != null) {
					IResVisitor list = TListOfResFragment2.this.onRefreshListMoreComplete(visitor, data);
					TListOfResFragment2.this.setVisitor(list);
					if (FActivity != null) {
						TListOfResFragment2.this.onUpdateUi();
					}
				}
			}

			protected IResVisitor onRefreshListNewExecuting(TResVisitorInfo oldVisitor, Object data, TError error) {
				IResVisitor ret = null;
				if (FNoDefaultRefreshList == false) {
					ret = super.onRefreshListNewExecuting(oldVisitor, data, error);
				}
				return TListOfResFragment2.this.onRefreshListNewExecuting(ret, data, error);
			}

			protected void onRefreshListNewComplete(IResVisitor visitor, Object data) {
				// 停止下拉刷新转圈圈
				FCtlListView.onRefreshComplete();
				// 设置界面
				if (visitor != null) {
					IResVisitor list = TListOfResFragment2.this.onRefreshListNewComplete(visitor, data);
					TListOfResFragment2.this.setVisitor(list);
					if (FActivity != null) {
						TListOfResFragment2.this.onUpdateUi();
					}
				}
			}

			protected IResVisitor onGetCurrentVisitor() {
				// Lets the background refresh read the visitor currently shown, for example when
				// deciding row updates.
				return FVisitor;
			}

			protected void onUpdateItemView(TResPath path, View itemView, TUpdateItemMode state) {
				FListItemProxy.setView(itemView);
				FListItemProxy.setPath(path);
				// Empty, Loading and Complate map to loading states -1, 0 and 1; only Complate
				// fills in content, and any other value throws.
				switch (state) {
				case Empty:
					FListItemProxy.setLoadingState(-1);
					break;
				case Loading:
					FListItemProxy.setLoadingState(0);
					break;
				case Complate:
					FListItemProxy.setLoadingState(1);
					TListOfResFragment2.this.onUpdateItemView(FListItemProxy);
					break;
				default:
					throw new RuntimeException();
				}
			}

		};

		// 返回初始化原型的 fragment 视图
		return FCtlListView;
	}

	public void onResume() {
		super.onResume();
		// The UI is redrawn first; then, unless editing, an incremental RefreshNew runs when it is
		// supported and a list already exists, and a full refresh with action 0 runs otherwise.
		onUpdateUi();
		if (FEditState == false) {
			if (FSupportRefushNew && FVisitor != null) {
				backgroundRefreshNew();
			} else {
				backgroundRefresh(0);
			}
		}
	}

	public void onDetach() {
		FActivity = null;
		super.onDetach();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存状态
		saveModelState(outState);
	}

	public boolean onBackPressed() {
		boolean ret = false;
		// Back is consumed only to leave edit state; otherwise false lets the activity handle it.
		if (FEditState) {
			finishEditState();
			ret = true;
		}
		return ret;
	}

	private void setVisitor(IResVisitor visitor) {
		FVisitor = visitor;
		// The flag is set even for a null visitor, so it records that a result arrived, not that
		// data exists.
		FDataOkFlag = true;
	}

	private void setEditState(boolean editState) {
		FEditState = editState;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 子类辅助
	//
	protected final IActivity activity() {
		return FActivity;
	}

	protected final void toastMessage(String aString) {
		TUiUtils.toastMessage(getActivity(), aString);
	}

	protected final void toastMessage(String aString, Object... aArgs) {
		TUiUtils.toastMessage(getActivity(), aString, aArgs);
	}

	protected final void alertFailMessage(String aMessage) {
		TUiUtils.alertFailMessage(getActivity(), aMessage);
	}

	protected final void alertFailMessage(String aMessage, Object... aArgs) {
		TUiUtils.alertFailMessage(getActivity(), aMessage, aArgs);
	}

	protected void onInitField() {
	}

	protected void noneModelState() {
	}

	protected void restoreModelState(Bundle aSavedState) {
		// 检查是否存在数据
		if (aSavedState.containsKey(TListFragment_ResPath) && aSavedState.containsKey(TListFragment_ResType)
				&& aSavedState.containsKey(TListFragment_EditState)
				&& aSavedState.containsKey(TListFragment_ListPathSelect)) {
			// 恢复数据
			TResPath path = TResPath.decodeFromString(aSavedState.getString(TListFragment_ResPath));
			TResType type = TResType.valueOf(aSavedState.getString(TListFragment_ResType));
			boolean edit = aSavedState.getBoolean(TListFragment_EditState);
			TResPath[] select = TResPath.decodePathArray(aSavedState.getStringArray(TListFragment_ListPathSelect));
			// 恢复状态
			setPathAndType(path, type);
			setEditState(edit);
			// Clearing first makes the restored selection replace, rather than add to, the current
			// one.
			FListPathSelect.clear();
			FListPathSelect.select(select);
		}
	}

	protected void saveModelState(Bundle aOutState) {
		// 保存核心数据
		aOutState.putString(TListFragment_ResPath, TResPath.encodeToString(FResPath));
		aOutState.putString(TListFragment_ResType, FResType.name());
		aOutState.putBoolean(TListFragment_EditState, FEditState);
		aOutState.putStringArray(TListFragment_ListPathSelect, TResPath.encodePathArray(FListPathSelect.toArray()));
	}

	protected void setParams(int itemLayoutRes, TItemProxy itemProxy, boolean hideAction,
			boolean lazyLoading, boolean noSwipeDelete, boolean noDefaultRefreshList) {
		FListItemLayoutRes = itemLayoutRes;
		FListItemProxy = itemProxy;
		FListItemHideAction = hideAction;
		FListItemLazyLoading = lazyLoading;
		FListItemNoSwipeDelete = noSwipeDelete;
		FNoDefaultRefreshList = noDefaultRefreshList;
		// setParams resets this flag, so setParamaSupportRefushNew must be called after setParams
		// to take effect.
		FSupportRefushNew = false; // default is false
	}

	protected void setParamaSupportRefushNew(boolean aSupportRefushNew) {
		FSupportRefushNew = aSupportRefushNew;
	}

	protected void setPathAndType(TResPath path, TResType type) {
		// Drops the current list and the data flag but neither redraws nor refreshes; the caller
		// must start that.
		FDataOkFlag = false;
		FResPath = path;
		FResType = type;
		FVisitor = null;
	}

	protected PullToRefreshListView listView() {
		return FCtlListView;
	}

	protected TResPath path() {
		return FResPath;
	}

	protected TResPath[] visitorPaths() {
		if (FVisitor == null) {
			return null;
		} else {
			// Walks the visitor by moving its cursor, so its current position changes; for a
			// visitor of 3 items it returns 3 paths in list order, and null when there is no
			// visitor.
			TResPath[] result = new TResPath[FVisitor.count()];
			for (int i = 0, count = FVisitor.count(); i < count; i++) {
				FVisitor.moveTo(i);
				result[i] = FVisitor.current();
			}
			return result;
		}
	}

	protected boolean editState() {
		return FEditState;
	}

	protected TResPath[] itemSelect() {
		return FListPathSelect.toArray();
	}

	protected void toggleItemSelect() {
		if (FVisitor != null) {
			// Only counts are compared: with 3 of 3 selected the selection is cleared, and with 2
			// of 3 every visible path is selected.
			if (FListPathSelect.count() == FVisitor.count()) {
				FListPathSelect.clear();
			} else {
				for (int i = 0, count = FVisitor.count(); i < count; i++) {
					FVisitor.moveTo(i);
					FListPathSelect.select(FVisitor.current());
				}
			}
			// Only the rows are redrawn; buttons and pull mode are not updated here.
			FCtlListAdapter.notifyDataSetChanged();
		}
	}

	protected void finishEditState() {
		if (FEditState) {
			FListPathSelect.clear();
			setEditState(false);
			onUpdateUi();
		}
	}

	protected void clearList() {
		setVisitor(null);
		onUpdateUi();
	}

	protected void backgroundRefresh(int action) {
		Object data = onRefreshListBegin();
		IResListOption option = onGetRefreshOpertion(action);
		// Uses the path and type from setPathAndType or the restored state, along with the
		// subclass's begin data and option.
		FBackgroundRefresh.refreshList(FResPath, FResType, option, data);
	}

	protected void backgroundRefreshMore() {
		Object data = onRefreshListMoreBegin();
		// More and New start from the visitor currently shown, which may be null if no refresh has
		// finished.
		FBackgroundRefresh.refreshListMore(FVisitor, data);
	}

	protected void backgroundRefreshNew() {
		Object data = onRefreshListNewBegin();
		FBackgroundRefresh.refreshListNew(FVisitor, data);
	}

	protected void listSubtractPaths(TResPath[] aSubs) {
		IResVisitor list = TResourceUtils.subPaths(FVisitor, aSubs);
		// A null result from subPaths leaves the list and screen as they were.
		if (list != null) {
			setVisitor(list);
			onUpdateUi();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 子界面事件
	//
	protected void onConfigListView(LayoutInflater inflater) {
		// 子界面实现
	}

	protected Object onRefreshListBegin() {
		return null;
	}

	protected IResListOption onGetRefreshOpertion(int action) {
		return null;
	}
	
	/**
	 * Default hooks pass the visitor through unchanged; overrides may replace, filter or build it,
	 * and the returned value is what gets shown.
	 */
	protected IResVisitor onRefreshListExecuting(IResVisitor visitor, Object data, TError error) {
		return visitor;
	}

	protected IResVisitor onRefreshListComplete(IResVisitor visitor, Object data) {
		return visitor;
	}

	protected Object onRefreshListMoreBegin() {
		return null;
	}

	protected IResVisitor onRefreshListMoreExecuting(IResVisitor visitor, Object data, TError error) {
		return visitor;
	}

	protected IResVisitor onRefreshListMoreComplete(IResVisitor visitor, Object data) {
		return visitor;
	}

	protected Object onRefreshListNewBegin() {
		return null;
	}

	protected IResVisitor onRefreshListNewExecuting(IResVisitor visitor, Object data, TError error) {
		return visitor;
	}

	protected IResVisitor onRefreshListNewComplete(IResVisitor visitor, Object data) {
		return visitor;
	}

	protected void onUpdateItemView(TItemProxy aItemProxy) {
		TResPath path = aItemProxy.getPath();
		// Rows whose resource no longer exists locally show a placeholder text instead of the
		// resource's name.
		if (TBusiness.resourceManager().localExist(path)) {
			String text = TBusiness.resourceManager().goodStringOfLastResId(path);
			aItemProxy.setContentText(text);
		} else {
			aItemProxy.setContentText("<不存在，或已删除>");
		}
	}

	protected void onUpdateUi() {
		// Needs both the host activity and the adapter, so it is only safe after onAttach and
		// onCreateView.
		FActivity.setActivityButtonsDefault();
		FCtlListAdapter.setVisitor(FVisitor);
		FCtlListAdapter.notifyDataSetChanged();
		if (FEditState) {
			FActivity.setActivityCancelButton(FCancelOnClickListener);
			// Pulling is disabled in edit state so a refresh cannot replace the list while items
			// are being selected.
			FCtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			if (FVisitor != null && FVisitor.hasMore()) {
				// Pull-up, which calls backgroundRefreshMore, is enabled only when the visitor
				// reports more items; otherwise only pull-down is allowed.
				FCtlListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	protected void onListItemClick(TResPath path) {
	}

	protected void onItemSwipeDeleted(TResPath path) {
	}

	// 消息
	private TIosButton.IOnClickListener FCancelOnClickListener;
	// 消息
	private TContainerItemProxy2.IOnDeletedListener FItemSwipeOnDeletedListener;
}
