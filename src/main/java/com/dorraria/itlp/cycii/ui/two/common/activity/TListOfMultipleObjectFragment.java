/*
 * Hosts a pull-to-refresh list of mixed objects whose row views all come from a single shared item
 * proxy, and gives subclasses hooks for model state, refresh and row binding. The subclass calls
 * setParams before onCreateView (for example from onInitField or restoreModelState), because
 * onCreateView rejects an unset layout or proxy. A pull or resume starts TBackgroundRefresh, which
 * calls onRefreshListBegin, then onRefreshListExecuting, then onRefreshListComplete and finally
 * onUpdateUi. When background refresh is disabled, onResume instead calls onLoadData and
 * onUpdateUi directly. The attached activity is held in FActivity and cleared on detach.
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
import com.dorraria.itlp.cycii.ui.controls.adapter.TMultipleObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeLandscapeSkill;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeListView;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy;
import com.dorraria.itlp.cycii.ui.utils.TBackgroundRefresh;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

/**
 * IActivity is the host's concrete type as seen through activity(); TItemProxy is the row binder
 * passed to onUpdateItemView.
 */
public abstract class TListOfMultipleObjectFragment<IActivity extends IListActivity, TItemProxy extends TContainerItemProxy> extends Fragment {
    private IActivity FActivity;

    private int FListItemLayoutRes;
    private TItemProxy FListItemProxy;
    private boolean FListItemHideAction;
    private boolean FDisableBackgroundRefresh;

    private PullToRefreshListView FCtlListView;
    private TMultipleObjectAdapter FCtlListAdapter;
    private TBackgroundRefresh FBackgroundRefresh; // 后台刷新器

    @Override
    public void onAttach(Activity aActivity) {
        // Only IListActivity is checked here; the cast to IActivity below is unchecked, so a host
        // of the wrong subtype fails later, where its own members are used.
        if (! (aActivity instanceof IListActivity)) {
            throw new IllegalStateException(getClass().getSimpleName() + " 必须继承自 IListActivity 的子孙.");
        }
        FActivity = (IActivity) aActivity;
        super.onAttach(aActivity);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Runs before any state is restored, so fields set here can still be overwritten by
        // restoreModelState.
        onInitField();
        // A saved instance state takes precedence over the fragment arguments; noneModelState runs
        // only when neither exists.
        if (aSavedInstanceState != null) {
            restoreModelState(aSavedInstanceState);
        } else if (getArguments() != null) {
            restoreModelState(getArguments());
        } else {
            noneModelState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        // These are set only through setParams, which must have run by this point.
        if (FListItemLayoutRes == 0)
            throw new RuntimeException();
        if (FListItemProxy == null)
            throw new RuntimeException();

        FCtlListAdapter = new TMultipleObjectAdapter(getActivity());
        FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.TItemViewDelegateDefault() {
            @Override
            public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent) {
                return FListItemProxy.createView(aLayoutInflater, FListItemLayoutRes);
            }
            @Override
            public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
                // One proxy serves every row: it is pointed at the recycled view and its path,
                // edit, check and action flags are reset, so nothing from the row bound before
                // carries over into onUpdateItemView.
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
        // In MANUAL_REFRESH_ONLY mode the user cannot pull, so no pull-triggered refresh happens
        // when background refresh is disabled.
        FCtlListView.setMode(FDisableBackgroundRefresh ? PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY : PullToRefreshBase.Mode.PULL_FROM_START);
        FCtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                backgroundRefresh();
            }
        });
        FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                // The list position is reduced by one before it is used as an adapter index, so
                // list position 1 reads adapter item 0.
                Object mObject = FCtlListAdapter.getItem(aPosition - 1);
                onListItemClick(mObject);
            }
        });

        TSwipeLandscapeSkill mSwipeListView = ((TSwipeListView)FCtlListView.getRefreshableView()).swipeLandscapeSkill();
        // Horizontal swipe on rows is turned off for this list.
        mSwipeListView.setSwipeEnabled(false);

        FBackgroundRefresh = new TBackgroundRefresh(getActivity()) {
            @Override
            protected IResVisitor onRefreshListExecuting(TResPath aPath, TResType aResType, IResListOption aOption, Object aData, TError aError) {
                // The returned visitor is always null, so the subclass only gets the data object
                // and the error.
                TListOfMultipleObjectFragment.this.onRefreshListExecuting(aData, aError);
                return null;
            }
            @Override
            protected void onRefreshListComplete(IResVisitor aVisitor, Object aData) {
                // The pull indicator is stopped first. onUpdateUi runs only while an activity is
                // attached, because it dereferences FActivity, which onDetach sets to null.
                FCtlListView.onRefreshComplete();
                TListOfMultipleObjectFragment.this.onRefreshListComplete(aData);
                if (FActivity != null) {
                    TListOfMultipleObjectFragment.this.onUpdateUi();
                }
            }
        };
        return FCtlListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mode is applied again on every resume, so a flag changed through setParams, or a
        // mode changed by adaptBug, is reset here.
        FCtlListView.setMode(FDisableBackgroundRefresh ? PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY : PullToRefreshBase.Mode.PULL_FROM_START);
        // Without background refresh, data is loaded synchronously before the UI is drawn.
        // Otherwise the last data is shown at once and a refresh follows.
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

    /**
     * Returns null before onAttach and after onDetach.
     */
    protected final IActivity activity() {
        return FActivity;
    }

    protected final void toastMessage(String aMessage) {
        TUiUtils.toastMessage(getActivity(), aMessage);
    }
    protected final void toastMessage(String aMessage, Object... aAgv) {
        TUiUtils.toastMessage(getActivity(), aMessage, aAgv);
    }
    protected final void alertFailMessage(String aMessage) {
        TUiUtils.alertFailMessage(getActivity(), aMessage);
    }
    protected final void alertFailMessage(String aMessage, Object... aAgv) {
        TUiUtils.alertFailMessage(getActivity(), aMessage, aAgv);
    }

    /**
     * Init All Fragment Field.
     * <br/>
     * 初始化 Fragment 的基础字段, 这里不是必须初始化, 如果比较特殊才需要.
     */
    protected void onInitField() {
    }

    /**
     * 创建基本数据. 没有任何可注意状态信息。
     */
    protected void noneModelState() {
    }

    /**
     * 历史数据转入.
     */
    protected void restoreModelState(Bundle aSavedState) {
    }

    /**
     * 历史数据保存.
     */
    protected void saveModelState(Bundle aOutState) {
    }

    /**
     * The layout must be non-zero and the proxy non-null, or onCreateView throws.
     */
    protected void setParams(int aItemLayoutRes, TItemProxy aItemProxy, boolean aItemHideAction, boolean aDisableBackgroundRefresh) {
        FListItemLayoutRes = aItemLayoutRes;
        FListItemProxy = aItemProxy;
        FListItemHideAction = aItemHideAction;
        FDisableBackgroundRefresh = aDisableBackgroundRefresh;
    }

    protected void backgroundRefresh() {
        // FBackgroundRefresh exists only after onCreateView, so this must not run before the view
        // is created.
        if (!FDisableBackgroundRefresh) {
            Object mData = onRefreshListBegin();
            // Path, type and option are all passed as null. Only the object returned by
            // onRefreshListBegin reaches the executing hook.
            FBackgroundRefresh.refreshList(null, null, null, mData);
        }
    }

    protected TMultipleObjectAdapter adapter() {
        return FCtlListAdapter;
    }

    /**
     * 将列表重新设为下拉刷新模式.
     */
    protected void adaptBug() {
        // Sets pull mode even when background refresh is disabled; the next onResume restores the
        // mode set by the flag.
        FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * 准备更新.
     */
    protected Object onRefreshListBegin() {
        return null;
    }

    /**
     * 后台子线程刷新的时候, 执行这个方法.
     */
    protected void onRefreshListExecuting(Object aData, TError aError) {
    }

    /**
     * 到 UI 线程, 就完成的.
     */
    protected void onRefreshListComplete(Object aData) {
    }

    /**
     * 这个地方, 要求不能启动数据请求, 或其它进程.
     */
    protected void onLoadData() {
    }

    /**
     * listview 填充item时处理
     */
    protected void onUpdateItemView(Object aObject, TItemProxy aItemProxy) {
        String mS;

        // A path shows the resource manager's string for its last id when the resource exists
        // locally, and the placeholder text otherwise. Any other object shows its toString.
        if (aObject instanceof TResPath) {
            TResPath mPath = (TResPath) aObject;
            if (TBusiness.resourceManager().localExist(mPath)) {
                mS = TBusiness.resourceManager().goodStringOfLastResId(mPath);
            } else {
                mS = "<不存在，或已删除>";
            }
        } else {
            mS = aObject.toString();
        }
        aItemProxy.setContentText(mS);
    }

    /**
     * 这个地方, 由 UI 线程, 不允许进行长时间运行. 比如: 数据读取. 这里直接按上一次的数据, 进行显示. 如果需要启动异步读取数据,
     * 则通过事件进行调度.
     */
    protected void onUpdateUi() {
        // Resets the host's buttons. Subclasses that override this and still call it need an
        // attached activity.
        FActivity.setActivityButtonsDefault();
    }

    protected void onListItemClick(Object aObject) {
    }

}
