/*
 * Abstract fragment that shows the children of one resource path and type in a pull-to-refresh
 * swipe list, with a long-press edit mode for selecting several items. A subclass supplies the row
 * layout and row proxy through setParams before onCreateView runs, and can hook into each stage of
 * loading. The backgroundRefresh methods hand work to a TBackgroundRefresh. Its overrides
 * optionally run the default load, pass the result through the subclass hooks, then store it with
 * setVisitor and redraw through onUpdateUi, which feeds the adapter and sets the pull mode. A
 * single item proxy serves every row and is rebound with setView and setPath before each use.
 * Path, type, edit state and selection are saved to and restored from a Bundle.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.controls.list.TListViewPathSelect;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeLandscapeSkill2;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeListView2;
import com.dorraria.itlp.cycii.ui.three.information.control.element.TInformationItemProxy;
import com.dorraria.itlp.cycii.ui.two.common.activity.IOnBackPressedListener;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy2;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TBackgroundRefresh;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

/**
 * IActivity is the host activity type, checked against IListActivity when attached; TItemProxy is
 * the proxy type that binds one row view at a time.
 */
public abstract class TListOfResFragment2<IActivity extends IListActivity, TItemProxy extends TContainerItemProxy2> extends Fragment implements IOnBackPressedListener {

    /**
     * Set in onAttach and cleared in onDetach, so the refresh completion callbacks test it for
     * null before touching the activity.
     */
    private IActivity FActivity;

    private TIosButton.IOnClickListener FCancelOnClickListener;
    /**
     * Created in onCreateView and attached to every row on each rebind, so all rows report swipe
     * deletions through this single listener.
     */
    private TContainerItemProxy2.IOnDeletedListener FItemSwipeOnDeletedListener;

    // listview 相关
    private PullToRefreshListView FCtlListView;
    /**
     * Fed the current visitor by onUpdateUi; each of its items is a TResPath.
     */
    private TResVisitorAdapter FCtlListAdapter;
    /**
     * Paths selected in edit mode; cleared when edit mode ends and persisted under the
     * TListFragment_ListPathSelect key.
     */
    private TListViewPathSelect FListPathSelect = new TListViewPathSelect();
    /**
     * Built in onCreateView, so any background refresh or lazy row load needs the view to exist
     * first.
     */
    private TBackgroundRefresh FBackgroundRefresh;

    // 参数(session scoped)
    private int FListItemLayoutRes;
    /**
     * One instance shared by all rows and swipe callbacks; every caller sets the view (and usually
     * the path) before reading or writing through it.
     */
    private TItemProxy FListItemProxy;
    private boolean FListItemHideAction;
    /**
     * When true, rows are filled through FBackgroundRefresh.refreshItem instead of being drawn at
     * once.
     */
    private boolean FListItemLazyLoading;
    private boolean FListItemNoSwipeDelete;
    /**
     * setParams resets this to false, so setParamaSupportRefushNew has to be called after
     * setParams to take effect.
     */
    private boolean FSupportRefushNew;
    /**
     * When one of these three is true, the matching default load is skipped and the subclass hook
     * receives a null visitor to fill in itself.
     */
    private boolean FNoDefaultRefreshList;
    private boolean FNoDefaultRefreshMoreList;
    private boolean FNoDefaultRefreshNewList;
    /**
     * When true, setEditState ignores every call, so edit mode can never be entered.
     */
    private boolean FNoSupportEdit;

    /**
     * When true, setEditState casts the host to TIosActivity to switch its drawer, so the host
     * must be of that type.
     */
    private boolean FUseDrawer;

    // 数据(session scoped)
    private TResPath FResPath;
    private TResType FResType;
    /**
     * Set true by setVisitor, including for a null visitor, and reset to false by setPathAndType.
     */
    private boolean FDataOkFlag;
    /**
     * Current list content; null means nothing has been loaded for the current path yet.
     */
    private IResVisitor FVisitor;
    private boolean FEditState;

    /**
     * The check runs before the cast, so a wrong host fails with a readable message rather than a
     * ClassCastException; the generic cast itself only verifies IListActivity.
     */
    @Override
    public void onAttach(Activity aActivity) {
        // 继承关系检查
        if (!(aActivity instanceof IListActivity)) 
            throw new IllegalStateException(getClass().getSimpleName() + I18n.i18n(" 必须继承自 IListActivity 的子孙."));

        // 转换接口
        FActivity = (IActivity)aActivity;

        super.onAttach(aActivity);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        // Order matters: the cancel listener and fields exist first, then the model state comes
        // from the saved state if any, else from the arguments, else noneModelState. A saved state
        // is preferred so edits made before recreation win over the original arguments.
        super.onCreate(aSavedInstanceState);

        //
        FCancelOnClickListener = new TIosButton.IOnClickListener() {
            @Override
            public void onClick(TIosButton aSender) {
                finishEditState();
            }
        };
        

        // 初始化字段
        onInitField();

        // 先给自己用, 方便提供缺省params
        if (aSavedInstanceState != null) {
            // restoreModelState leaves everything untouched if any of its four keys is missing, so
            // a partial Bundle has no effect.
            restoreModelState(aSavedInstanceState);

        } else if (getArguments() != null) {
            restoreModelState(getArguments());

        } else {
            // 调用 || servce scoped
            noneModelState();

        }

    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        // The layout and proxy must be set through setParams by this point, for example in
        // onInitField, restoreModelState or noneModelState.
        if (FListItemLayoutRes == 0) throw new RuntimeException(); // shoud be noDefaultParams
        if (FListItemProxy == null) throw new RuntimeException(); // shoud be noDefaultParams

        //
        FItemSwipeOnDeletedListener = new TContainerItemProxy2.IOnDeletedListener() {
            @Override
            public void onDeleted(TResPath aPath) {
                // An open swipe is closed before the subclass hears of the deletion, so the row is
                // not left slid open.
                TSwipeLandscapeSkill2 mSwipeListView = ((TSwipeListView2)FCtlListView.getRefreshableView()).swipeLandscapeSkill();
                mSwipeListView.closeSwipe();
                onItemSwipeDeleted(aPath);
            } 
        };

        //
        FCtlListAdapter = new TResVisitorAdapter(getActivity());
        FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.TItemViewDelegateDefault() {
            @Override
            public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent) {
                // Every row view comes from the shared proxy with the layout given to setParams.
                return FListItemProxy.createView(aLayoutInflater, FListItemLayoutRes);
            }
            @Override
            public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
                // 取数据
                TResPath mPath = (TResPath)aObject;

                // 关联 {view, path}
                FListItemProxy.setView(aView);
                // Rebinding the shared proxy to this view and path must come before any state is
                // written, or the state would land on the previously bound row.
                FListItemProxy.setPath(mPath);
                FListItemProxy.setOnDeletedListener(FItemSwipeOnDeletedListener);
                FListItemProxy.setEditState(FEditState);
                FListItemProxy.setCheck(FListPathSelect.isSelect(mPath));
                // Row actions are shown only when not hidden by setParams and not in edit mode.
                FListItemProxy.setActionVisiable(!FListItemHideAction && !FEditState);

                // 反映到界面
                if (FListItemLazyLoading) {
                    // The row is only queued here; FBackgroundRefresh later calls the
                    // onUpdateItemView override below with Empty, Loading or Complate.
                    FBackgroundRefresh.refreshItem(mPath, aView);
                } else {
                    // 视为已加载完成
                    FListItemProxy.setLoadingState(1);
                    TListOfResFragment2.this.onUpdateItemView(FListItemProxy);
                }

                // 返回
                return true;
            }
        });

        // listview 使用 PullToRefreshBase
        FCtlListView = (PullToRefreshListView)aInflater.inflate(
                R.layout.two_fragment_onlyone_pulltorefresh_swipe2_listview, aContainer, false);
        // Runs before the adapter is attached, so a subclass can configure the list, such as
        // adding header views, that the click handler then offsets.
        onConfigListView(aInflater);
        FCtlListView.setAdapter(FCtlListAdapter);
        FCtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-down passes action 1 while onResume passes 0; the value only reaches
                // onGetRefreshOpertion.
                backgroundRefresh(1);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up is only possible when onUpdateUi has set Mode.BOTH, which happens when
                // the visitor reports hasMore.
                backgroundRefreshMore();
            }
        });
        FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {

                // 忽略点击 header
                // 从 1 开始!!!
                int mPos = aPosition - listView().getRefreshableView().getHeaderViewsCount();
                TResPath mPath = FCtlListAdapter.getItemResPath(mPos);

                //
                if (FEditState) {
                    // In edit mode a tap toggles selection and redraws instead of reaching
                    // onListItemClick.
                    FListPathSelect.toggle(mPath);
                    onUpdateUi();
                } else {
                    onListItemClick(mPath);
                }

            }
        });
        // 长按菜单
        FCtlListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {

                // * 支持编辑状态
                // * 不是编辑状态
                if (!FNoSupportEdit && !FEditState) {
                    // 关闭已打开的swipe
                    TSwipeLandscapeSkill2 mSwipeListView = ((TSwipeListView2)FCtlListView.getRefreshableView()).swipeLandscapeSkill();
                    // Any open swipe is closed first so no row stays slid open once edit mode
                    // hides the actions.
                    mSwipeListView.closeSwipe();

                    // 进入编辑状态
                    setEditState(true);
                    onUpdateUi();
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }

                // 忽略
                return false;
            }
        });
        // listitem 动态
        TSwipeListView2 mSwipeListView = ((TSwipeListView2)FCtlListView.getRefreshableView());
        // The swipe list works on raw views; each callback points the shared proxy at the swiped
        // view before delegating.
        mSwipeListView.setSwipeDisplay(new TSwipeListView2.ISwipeDisplay() {
            @Override
            public void swipeOpenBegin(View aSwipeView) {
                FListItemProxy.setView(aSwipeView);
                FListItemProxy.swipeOpenBegin();
            }
            @Override
            public void swipeCloseEnd(View aSwipeView) {
                FListItemProxy.setView(aSwipeView);
                FListItemProxy.swipeCloseEnd();
            }
            @Override
            public void setSwipeOffset(View aSwipeView, float aOffset) {
                FListItemProxy.setView(aSwipeView);
                FListItemProxy.setSwipeOffset(aOffset);
            }
            @Override
            public float getSwipeOffset(View aSwipeView) {
                FListItemProxy.setView(aSwipeView);
                return FListItemProxy.getSwipeOffset();
            }
        });
        //
        mSwipeListView.swipeLandscapeSkill().setSwipeListViewDelegate(new TSwipeLandscapeSkill2.ISwipeListViewDelegate() {
            @Override
            public int openWidth(int aPosition) {
                return FListItemProxy.swipeOpenWidth();
            }
            @Override
            public int openMode(int aPosition) {

                // 不是noSwipeDelete模式
                // 不是编辑模式

                return (!FListItemNoSwipeDelete && !FEditState) ? 1 : -1;
            }
        });

        //
        FBackgroundRefresh = new TBackgroundRefresh(getActivity()) {
            @Override
            protected IResVisitor onRefreshListExecuting(TResPath aPath, TResType aResType, IResListOption aOption, Object aData, TError aError) {
                // Stays null when the default load is switched off, leaving the subclass hook to
                // supply the visitor.
                IResVisitor mResVisitor = null;

                // 缺省刷新?
                if (!FNoDefaultRefreshList)
                    mResVisitor = super.onRefreshListExecuting(aPath, aResType, aOption, aData, aError);

                // 给子类加工
                mResVisitor = TListOfResFragment2.this.onRefreshListExecuting(aPath, aResType, aOption, mResVisitor, aData, aError);

                return mResVisitor;
            }
            @Override
            protected void onRefreshListComplete(IResVisitor aVisitor, Object aData) {

                // 重置上拉
                FCtlListView.onRefreshComplete();

                // 给子类加工
                aVisitor = TListOfResFragment2.this.onRefreshListComplete(aVisitor, aData);

                //
                setVisitor(aVisitor);
                // The fragment may have been detached while loading, and onUpdateUi dereferences
                // FActivity.
                if (FActivity != null) onUpdateUi(); // update comlex ui
            }
            @Override
            protected IResVisitor onRefreshListMoreExecuting(TResVisitorInfo aVisitorInfo, Object aData, TError aError) {
                IResVisitor mResVisitor = null;

                // 缺省刷新?
                if (!FNoDefaultRefreshMoreList)
                    mResVisitor = super.onRefreshListMoreExecuting(aVisitorInfo, aData, aError);

                // 给子类加工
                mResVisitor = TListOfResFragment2.this.onRefreshListMoreExecuting(mResVisitor, aData, aError);

                return mResVisitor;
            }
            @Override
            protected void onRefreshListMoreComplete(IResVisitor aVisitor, Object aData) {
                // 重置下拉
                FCtlListView.onRefreshComplete();

                // 给子类加工
                if (aVisitor != null) {
                    // A null result keeps the current list, so a failed load-more leaves what is
                    // already shown.
                    aVisitor = TListOfResFragment2.this.onRefreshListMoreComplete(aVisitor, aData);
                    setVisitor(aVisitor);

                    if (FActivity != null) onUpdateUi(); // update comlex ui
                }
            }
            @Override
            protected IResVisitor onRefreshListNewExecuting(TResVisitorInfo aVisitorInfo, Object aData, TError aError) {
                IResVisitor mResVisitor = null;

                // 缺省刷新?
                if (!FNoDefaultRefreshNewList)
                    mResVisitor = super.onRefreshListNewExecuting(aVisitorInfo, aData, aError);

                // 给子类加工
                mResVisitor = TListOfResFragment2.this.onRefreshListNewExecuting(mResVisitor, aData, aError);

                return mResVisitor;
            }
            @Override
            protected void onRefreshListNewComplete(IResVisitor aVisitor, Object aData) {
                // 重置下拉
                FCtlListView.onRefreshComplete();

                // 给子类加工
                if (aVisitor != null) {
                    // As with load-more, a null result keeps the current list.
                    aVisitor = TListOfResFragment2.this.onRefreshListNewComplete(aVisitor, aData);
                    setVisitor(aVisitor);

                    if (FActivity != null) onUpdateUi(); // update comlex ui
                }
            }
            @Override
            protected IResVisitor onGetCurrentVisitor() {
                // Lets the base refresh read the list currently shown.
                return FVisitor;
            }
            @Override
            protected void onUpdateItemView(TResPath aPath, View aView, TUpdateItemMode aMode) {
                FListItemProxy.setView(aView);
                FListItemProxy.setPath(aPath);
                // Maps Empty to -1, Loading to 0 and Complate to 1; only a completed row gets
                // content through onUpdateItemView, and any other mode throws.
                switch (aMode) {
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

        //
        return FCtlListView;
    }
    @Override
    public void onResume() {
        // The UI is redrawn first so earlier results, or a failed earlier load, show at once; then
        // a refresh starts unless edit mode is on. It uses an incremental new load when supported
        // and the list has items, else a full load with action 0, the same rule as
        // backgroundRefreshNormalOrNew.
        super.onResume();

        // 更新ui(之前可能失败了 || 没有最新数据)
        onUpdateUi();

        // 编辑状态不刷新
        if (FEditState) return;

        // 从哪里刷新?
        if (FSupportRefushNew && FVisitor != null && FVisitor.count() > 0)  {
            backgroundRefreshNew();
        } else {
            backgroundRefresh(0);
        }
    }
    @Override
    public void onDetach() {
        // Cleared so that refreshes finishing after detach skip onUpdateUi.
        FActivity = null;
        super.onDetach();
    }
    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        // FResType must be set by then, since saveModelState calls name() on it.
        saveModelState(aOutState);
    }
    @Override
    public boolean onBackPressed() {
        // 从编辑状态返回
        if (FEditState) {
            finishEditState();
            return true;
        }

        // 不支持
        return false;
    }
    /**
     * Stores the list without redrawing; callers call onUpdateUi themselves when needed.
     */
    private void setVisitor(IResVisitor aVisitor) {
        FVisitor = aVisitor;

        //
        FDataOkFlag = true;
    }
    /**
     * When edit is unsupported even a request for false is ignored, which is harmless because
     * FEditState can then never be true.
     */
    private void setEditState(boolean aEditState) {
        // * 忽略不支持的
        // * 屏蔽不支持的editState=true
        if (!FNoSupportEdit) {
            FEditState = aEditState;

            // 立即生效(onUpdateUi比较迟)
            if (FUseDrawer)
                ((TIosActivity)FActivity).setDrawerEnabled(!aEditState);
        }
    }
    //
    // 调用者接口
    //
    protected final IActivity activity() {
        return FActivity;
    }
    protected final void toastMessage(String aMessage) {
        TUiUtils.toastMessage(getActivity(), aMessage);
    }
    protected final void toastMessage(String aMessage, Object ... aAgv) {
        TUiUtils.toastMessage(getActivity(), aMessage, aAgv);
    }
    protected final void alertFailMessage(String aMessage) {
        TUiUtils.alertFailMessage(getActivity(), aMessage);
    }
    protected final void alertFailMessage(String aMessage, Object ... aAgv) {
        TUiUtils.alertFailMessage(getActivity(), aMessage, aAgv);
    }
    //
    // 重载接口
    //
    protected void onInitField() {}
    protected void noneModelState() {}
    /**
     * Arguments may carry the same four keys, which is how a caller passes the initial path and
     * type.
     */
    protected void restoreModelState(Bundle aSavedState) {
        // * 取不全的话忽略
        if (!aSavedState.containsKey("TListFragment_ResPath")
                || !aSavedState.containsKey("TListFragment_ResType")
                || !aSavedState.containsKey("TListFragment_EditState")
                || !aSavedState.containsKey("TListFragment_ListPathSelect")) 
            return;

        //
        TResPath mPath = TResPath.decodeFromString(aSavedState.getString("TListFragment_ResPath"));
        // valueOf throws IllegalArgumentException if the stored name matches no TResType constant.
        TResType mType = TResType.valueOf(aSavedState.getString("TListFragment_ResType"));
        boolean mEditState = aSavedState.getBoolean("TListFragment_EditState");
        TResPath[] mPaths = TResPath.decodePathArray(aSavedState.getStringArray("TListFragment_ListPathSelect"));

        //
        setPathAndType(mPath, mType);
        setEditState(mEditState);

        // Clearing first makes the restored selection replace, not merge with, the current one.
        FListPathSelect.clear();
        FListPathSelect.select(mPaths);
    }
    protected void saveModelState(Bundle aOutState) {
        // These keys must match those read by restoreModelState.
        aOutState.putString("TListFragment_ResPath", TResPath.encodeToString(FResPath));
        aOutState.putString("TListFragment_ResType", FResType.name());
        aOutState.putBoolean("TListFragment_EditState", FEditState);
        aOutState.putStringArray("TListFragment_ListPathSelect", TResPath.encodePathArray(FListPathSelect.toArray()));
    }
    //
    // 调用接口 - 框架的配置接口
    //
    protected void setUseDrawer(boolean aUseDrawer) {
        FUseDrawer = aUseDrawer;
    }
    /**
     * Must run before onCreateView, which throws if the layout is 0 or the proxy is null.
     */
    protected void setParams(int aItemLayoutRes
            ,TItemProxy aItemProxy
            ,boolean aItemHideAction
            ,boolean aItemLazyLoading
            ,boolean aItemNoSwipeDelete
            ,boolean aNoDefaultRefreshList
            ,boolean aNoDefaultRefreshMoreList
            ,boolean aNoDefaultRefreshNewList) {

        //
        FListItemLayoutRes = aItemLayoutRes;
        FListItemProxy = aItemProxy;
        FListItemHideAction = aItemHideAction;
        FListItemLazyLoading = aItemLazyLoading;
        FListItemNoSwipeDelete = aItemNoSwipeDelete;
        FNoDefaultRefreshList = aNoDefaultRefreshList;
        FNoDefaultRefreshMoreList = aNoDefaultRefreshMoreList;
        FNoDefaultRefreshNewList = aNoDefaultRefreshNewList;
        FSupportRefushNew = false;
    }
    protected void setParamaSupportRefushNew(boolean aSupportRefushNew) {
        FSupportRefushNew = aSupportRefushNew;
    }
    protected void setParamaNoSupportEdit(boolean aNoSupportEdit) {
        FNoSupportEdit = aNoSupportEdit;
    }
    //
    // 调用接口 - listPath/listType 配置
    //
    protected void setPathAndType(TResPath aPath, TResType aType) {
        //
        FDataOkFlag = false;
        FResPath = aPath;
        FResType = aType;
        FVisitor = null; // 清空
    }
    //
    // 调用接口 - listPath/listType 编辑内容
    //
    protected PullToRefreshListView listView() {
        return FCtlListView;
    }
    protected TResPath path() {
        return FResPath;
    }
    /**
     * Walks the visitor with moveTo and current, so the visitor's position ends on the last item;
     * returns null, not an empty array, when nothing is loaded.
     */
    protected TResPath[] visitorPaths() {
        if (FVisitor == null) return null;

        TResPath[] mPaths = new TResPath[FVisitor.count()];
        for (int mCount = FVisitor.count(), i = 0; i < mCount; ++i) {
            FVisitor.moveTo(i);
            mPaths[i] = FVisitor.current();
        }
        return mPaths;
    }
    protected boolean editState() {
        return FEditState;
    }
    protected TResPath[] itemSelect() {
        return FListPathSelect.toArray();
    }
    /**
     * Works as select all or clear all by comparing counts: with 3 items and 2 selected it selects
     * all 3, and the next call clears them. It only notifies the adapter, so activity buttons are
     * not refreshed.
     */
    protected void toggleItemSelect() {
        if (FVisitor == null) return;
        // 全选
        if (FListPathSelect.count() == FVisitor.count()) {
            FListPathSelect.clear();
        } else {
            // 重新全选
            for (int mCount = FVisitor.count(), i = 0; i < mCount; ++i) {
                FVisitor.moveTo(i);
                FListPathSelect.select(FVisitor.current());
            }
        }
        // 刷新界面
        FCtlListAdapter.notifyDataSetChanged();
    }
    /**
     * Clears the selection, leaves edit mode and redraws; does nothing outside edit mode.
     */
    protected void finishEditState() {
        if (FEditState) {
            FListPathSelect.clear();
            setEditState(false);
            onUpdateUi();
        }
    }
    //
    // 调用接口 - listView操作
    //
    protected void clearList() {
        setVisitor(null);
        onUpdateUi();
    }
    /**
     * The object from the begin hook is passed unchanged as aData to the executing and complete
     * hooks of the same load.
     */
    protected void backgroundRefresh(int aAction) {
        //
        Object mData = onRefreshListBegin();
        IResListOption mOption = onGetRefreshOpertion(aAction);

        //
        FBackgroundRefresh.refreshList(FResPath, FResType, mOption, mData);
    }
    protected void backgroundRefreshMore() {
        //
        Object mData = onRefreshListMoreBegin();

        //
        FBackgroundRefresh.refreshListMore(FVisitor, mData);
    }
    protected void backgroundRefreshNew() {
        //
        Object mData = onRefreshListNewBegin();

        //
        FBackgroundRefresh.refreshListNew(FVisitor, mData);
    }
    protected void backgroundRefreshNormalOrNew() {
        // 从哪里刷新?
        if (FSupportRefushNew && FVisitor != null && FVisitor.count() > 0)  {
            backgroundRefreshNew();
        } else {
            backgroundRefresh(0);
        }
    }
    /**
     * View and path are captured now because the shared proxy will have been rebound to other rows
     * before the background load finishes.
     */
    protected void backgroundRefreshItemOther(TInformationItemProxy aItemProxy, final Object aData) {
        // 绑定上下文
        final View mView = aItemProxy.getView();
        final TResPath mPath = aItemProxy.getPath();

        //
        TUiUtils.progressInBackground(null, new IProgress() {

            // Each call has its own error and result, so parallel loads for different rows do not
            // mix.
            private TError FError = new TError();
            private Object FResult = null;

            @Override
            public void executing(Handler aUiHandler) {
                // Runs the subclass load in the progress executing step; the default returns aData
                // unchanged.
                FResult = onLoadItemOther(aData, FError);
            }
            @Override
            public void completion() {
                // 恢复上下文
                FListItemProxy.setView(mView);

                // 运行到ui线程的时候有可能path已经改变了
                if (TResPath.equalsPath(mPath, FListItemProxy.getPath())) {
                    onUpdateItemViewOther(FListItemProxy, FResult, FError);
                }
            }
        });
    }
    /**
     * A null result from subPaths leaves the list and the UI unchanged.
     */
    protected void listSubtractPaths(TResPath[] aPaths) {
        IResVisitor mVisitor = TResourceUtils.subPaths(FVisitor, aPaths);
        if (mVisitor != null) {
            setVisitor(mVisitor);
            onUpdateUi();
        }
    }
    //
    // 实现接口
    //
    protected void onConfigListView(LayoutInflater aInflater) {}
    protected Object onRefreshListBegin() { return null; }
    /**
     * aAction is 0 from resume or backgroundRefreshNormalOrNew and 1 from a pull-down; the default
     * gives a null option.
     */
    protected IResListOption onGetRefreshOpertion(int aAction) {
        return null;
    }
    protected IResVisitor onRefreshListExecuting(TResPath aPath, TResType aResType, IResListOption aOption, IResVisitor aVisitor, Object aData, TError aError) {
        return aVisitor;
    }
    protected IResVisitor onRefreshListComplete(IResVisitor aVisitor, Object aData) {
        return aVisitor;
    }
    protected Object onRefreshListMoreBegin() { return null; }
    protected IResVisitor onRefreshListMoreExecuting(IResVisitor aVisitor, Object aData, TError aError) {
        return aVisitor;
    }
    protected IResVisitor onRefreshListMoreComplete(IResVisitor aVisitor, Object aData) {
        return aVisitor;
    }
    protected Object onRefreshListNewBegin() { return null; }
    protected IResVisitor onRefreshListNewExecuting(IResVisitor aVisitor, Object aData, TError aError) {
        return aVisitor;
    }
    protected IResVisitor onRefreshListNewComplete(IResVisitor aVisitor, Object aData) {
        return aVisitor;
    }
    /**
     * Shows the text of the last resource id when the path exists locally, and the not-exists
     * string otherwise.
     */
    protected void onUpdateItemView(TItemProxy aItemProxy) {
        // 取资源的缺省处理
        // 子类可重载
        TResPath mPath = aItemProxy.getPath();
        if (TBusiness.resourceManager().localExist(mPath)) {
            aItemProxy.setContentText(TBusiness.resourceManager().goodStringOfLastResId(mPath));
        } else {
            aItemProxy.setContentText(getString(R.string.three_no_exists_or_deleted));
        }
    }
    protected Object onLoadItemOther(Object aData, TError aError) {
        return aData;
    }
    protected void onUpdateItemViewOther(TItemProxy aItemProxy, Object aResult, TError aError) {
        // default
    }
    /**
     * Requires an attached activity and a created view. The buttons are reset each time, and the
     * cancel button is added only in edit mode.
     */
    protected void onUpdateUi() {
        FActivity.setActivityButtonsDefault();
        FCtlListAdapter.setVisitor(FVisitor);
        FCtlListAdapter.notifyDataSetChanged();
        if (FEditState) {
            FActivity.setActivityCancelButton(FCancelOnClickListener);
            // Pulling is off while editing; otherwise pull-up is allowed only when the visitor
            // reports more items, else only pull-down.
            FCtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            //
            if (FVisitor != null && FVisitor.hasMore()) {
                FCtlListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }
    /**
     * Called for taps outside edit mode with the tapped row's path.
     */
    protected void onListItemClick(TResPath aPath) {
        // default is no-handle
    }
    /**
     * Called after a row's swipe delete, once the swipe has been closed.
     */
    protected void onItemSwipeDeleted(TResPath aPath) {
        // default is no-handle
    }

}
