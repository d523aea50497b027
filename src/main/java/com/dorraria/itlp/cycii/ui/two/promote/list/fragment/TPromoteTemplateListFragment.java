/*
 * Shows the promote templates of one folder in a pull-to-refresh list. Both the folder listing and
 * each row's template are loaded through TBackgroundRefresh. A finished list refresh stores the
 * returned visitor and marks the data ready. ui_updateAll then hands that visitor to the adapter,
 * and each row asks for its own item refresh, which ui_updateListPromoteTemplateItem paints by its
 * Empty, Loading or Complate state. A long press enters delete mode, which swaps the title-bar
 * buttons, shows per-row delete buttons and blocks row taps. Deleting runs behind a confirm dialog
 * and a progress HUD, then reloads the list.
 */
package com.dorraria.itlp.cycii.ui.two.promote.list.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TAsynImageLoader;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.promote.TPromoteManager;
import com.dorraria.itlp.cycii.business.promote.TPromoteTemplate;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.two.common.activity.IOnBackPressedListener;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.promote.edit.TPromoteTemplateEditActivity;
import com.dorraria.itlp.cycii.ui.two.promote.view.TPromoteTemplateViewActivity;
import com.dorraria.itlp.cycii.ui.utils.TBackgroundRefresh;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

public final class TPromoteTemplateListFragment extends TFragmentBase implements
        IOnBackPressedListener
{
    //数据是否有效标志，在设置某些属性时标记为初始数据，直至下次刷新获取本地数据才标记为true
    private boolean FDataOkFlag;
    /**
     * Folder whose templates are listed, taken from the fragment's res path in onCreateView.
     */
    private TResPath FPromoteTemplateFolderPath;
    /**
     * Visitor over the last loaded listing; it stays null until the first list refresh completes.
     */
    private IResVisitor FListVisitor;
    /**
     * While true, rows show delete buttons instead of push buttons, row taps are ignored and long
     * presses are not consumed.
     */
    private boolean FDeleteMode;
    private TResVisitorAdapter FCtlListAdapter;
    private PullToRefreshListView FCtlListView;
    private TBackgroundRefresh FBackgroundRefresh;

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        // Starts in the normal state: an Add button on the right and no left button.
        ctrl_displayDefaultButtonView();
        TAsynImageLoader.instance().reset();
        // Clears FDataOkFlag and the visitor, so the first onResume starts a list load.
        ctrl_setProductFolderPath(getResPath());
        FCtlListAdapter = new TResVisitorAdapter(getActivity(),
                R.layout.two_control_promote_list_item);
        FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {
            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public int getObjectViewType(final Object aObject) {
                return 0;
            }

            @Override
            public View createItemView(boolean aDropDown, final Object aObject,
                    final LayoutInflater aLayoutInflater, final ViewGroup aParent) {
                return null;
            }

            @Override
            public boolean updateItemView(boolean aDropDown, final Object aObject, final View aView) {
                // The row is not filled here. The path is handed to FBackgroundRefresh, and the
                // row is painted when onUpdateItemView fires for it.
                final TResPath mPath = (TResPath) aObject;
                backgroundRefreshListPromoteTemplateItem(mPath, aView);
                return true;
            }
        });
        FCtlListView = (PullToRefreshListView) aInflater.inflate(
                R.layout.one_fragment_onlyone_pulltorefresh_listview, aContainer,
                false);
        FCtlListView.setAdapter(FCtlListAdapter);
        // Only a pull down from the top is enabled, and each pull reloads the whole folder
        // listing.
        FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        FCtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                backgroundRefreshPromoteTemplate();
            }
        });
        // 当执行删除动作时屏蔽列表项点击操作
        FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> aParent, final View aView,
                    final int aPosition, final long aId) {
                if (!FDeleteMode) {
                    // *特别注意*ListView为上下拉刷新模式时需要减去
                    final TResPath mPath = FCtlListAdapter.getItemResPath(aPosition - 1);
                    ctrl_displayPromoteTemplate(mPath);
                }
            }
        });
        FCtlListView.getRefreshableView().setDividerHeight(0);
        FCtlListView.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(final AdapterView<?> aParent,
                            final View aView, final int aPosition, final long aId) {
                        // Returning true consumes the press so it does not also count as a tap.
                        if (!FDeleteMode) {
                            ctrl_setDeleteMode(true);
                            // Rebinds the visible rows so delete buttons replace push buttons.
                            FCtlListAdapter.notifyDataSetChanged();
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                });
        FBackgroundRefresh = new TBackgroundRefresh(getActivity()) {
            @Override
            protected void onRefreshListComplete(final IResVisitor aVisitor, final Object aData) {
                // Stops the pull spinner, stores the new listing, marks the data ready and rebinds
                // the adapter.
                FCtlListView.onRefreshComplete();
                ctrl_setDataVisitor(aVisitor);
                ui_updateAll();
            }

            @Override
            protected void onUpdateItemView(final TResPath aPath, final View aView,
                    final TBackgroundRefresh.TUpdateItemMode aMode) {
                ui_updateListPromoteTemplateItem(aPath, aView, aMode);
            }
        };
        return FCtlListView;
    }

    /**
     * Binds one row from its refresh state. Row views are reused, so both button listeners are set
     * again on every call to point at the row's current path.
     */
    private void ui_updateListPromoteTemplateItem(TResPath aPath, final View aView, final TBackgroundRefresh.TUpdateItemMode aMode) {
        final TResPath mPath = aPath;
        final TextView mTitle;
        final TextView mContent;
        final ImageView mbtnPush;
        final ImageView mbtnDelete;
        mTitle = (TextView) aView.findViewById(R.id.two_control_promote_list_item_txtTitle);
        mContent = (TextView) aView.findViewById(R.id.two_control_promote_list_item_txtContent);
        mbtnPush = (ImageView) aView.findViewById(R.id.two_control_promote_list_item_btnPush);
        mbtnDelete = (ImageView) aView.findViewById(R.id.two_control_promote_list_item_btnDelete);
        mbtnPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View aV) {
                ctrl_displayPushPromoteTemplate(mPath);
            }
        });
        mbtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View aV) {
                ctrl_onItemDeleted(mPath);
            }
        });
        // Only Complate enables the row; Empty and Loading keep it disabled, so taps on rows still
        // loading have no effect.
        switch (aMode) {
        case Empty:
            aView.setEnabled(false);
            mTitle.setText(null);
            mContent.setText(null);
            break;
        case Loading:
            aView.setEnabled(false);
            mTitle.setText("加载中 ...");
            mContent.setText(null);
            break;
        case Complate: {
            // 获取当前推广模板数据
            aView.setEnabled(true);
            TPromoteTemplate mPromoteTemplate = TBusiness.promoteManager().getLocalPromoteTemplate(aPath);
            // The path may no longer resolve to a local template, for example after a delete, and
            // the row then shows a placeholder title.
            if (mPromoteTemplate == null) {
                mTitle.setText("<推广模板不存在，或已删除>");
                mContent.setText(null);
            }
            else {
                // Delete and push buttons are mutually exclusive, driven by FDeleteMode at bind
                // time.
                mbtnDelete.setVisibility((FDeleteMode ?  View.VISIBLE : View.GONE));
                mbtnPush.setVisibility((!FDeleteMode ? View.VISIBLE : View.GONE));
                mTitle.setText(mPromoteTemplate.Name);
                mContent.setText(mPromoteTemplate.Presentation);
                final ViewGroup mImageGroupView = (ViewGroup) aView.findViewById(R.id.two_control_promote_list_item_imgGroup);
                // This is an identity check on the TResPath object. Thumbnails are rebuilt only
                // when the group was last filled for a different path object, so rebinding the
                // same row skips re-inflating images.
                if (mImageGroupView.getTag() != aPath) {
                    mImageGroupView.setTag(aPath);
                    mImageGroupView.removeAllViews();
                    final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The loop runs while i <= 3, so at most four thumbnails appear; a template
                    // with six files shows files 0 to 3.
                    for (int i = 0; i < mPromoteTemplate.FileList.size() && i <= 3; i++) {
                        final ImageView view = (ImageView) inflater.inflate(R.layout.two_control_promote_image, mImageGroupView, false);
                        mImageGroupView.addView(view);
                        // Each thumbnail is tagged with the path string, a dash and its index, so
                        // the second image ends in "-1".
                        final String tag = aPath.toString() + "-" + String.valueOf(i);
                        view.setTag(tag);
                        TUiUtils.asynSetImageViewThumbnailByUrl(view, mPromoteTemplate.FileList.get(i).Url, 85, 85);
                    }
                }
            }
            break;
        }
        default:
            // Any mode other than the three handled above is treated as an error.
            throw new RuntimeException();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the cached listing first, so returning here shows the last data. A background
        // load starts only while no listing has completed since the folder was set.
        ui_updateAll();
        if (!FDataOkFlag) {
            backgroundRefreshPromoteTemplate();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ----------------------------------------------------------[INTERFACE: IOnBackPressedListener]
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onBackPressed() {
        // Back first leaves delete mode and consumes the key. Outside delete mode it returns
        // false, leaving the key unconsumed.
        if (FDeleteMode) {
            ctrl_setDeleteMode(false);
            ui_updateAll();
            return true;
        }
        else {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ----------------------------------------------------------[PRIVATE: 刷新数据方法]
    ///////////////////////////////////////////////////////////////////////////////////////

    private void backgroundRefreshPromoteTemplate() {
        // A refresh starts only while the fragment's view exists, because its completion drives
        // FCtlListView and the adapter.
        if (getView() != null) {
            FBackgroundRefresh.refreshList(FPromoteTemplateFolderPath, TResType.PromoteTemplate, null, null);
        }
    }

    private void backgroundRefreshListPromoteTemplateItem(final TResPath aPath, final View aView) {
        FBackgroundRefresh.refreshItem(aPath, aView);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ----------------------------------------------------------[PRIVATE: 辅助方法]
    ///////////////////////////////////////////////////////////////////////////////////////

    private void ui_updateAll() {
        // Before onCreateView returns, getView() is null, so this does nothing until the view is
        // built.
        if (getView() != null) {
            FCtlListAdapter.setVisitor(FListVisitor);
            FCtlListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Setting a new folder discards the old listing and marks the data stale.
     */
    private void ctrl_setProductFolderPath(TResPath aPath) {
        FDataOkFlag = false;
        FPromoteTemplateFolderPath = aPath;
        FListVisitor = null;
    }

    /**
     * Marks the data valid, so later onResume calls no longer reload on their own.
     */
    private void ctrl_setDataVisitor(IResVisitor aVisitor) {
        FListVisitor = aVisitor;
        FDataOkFlag = true;
    }

    /**
     * Only the title-bar buttons change here. Callers must rebind the rows, through ui_updateAll
     * or a list reload, before delete buttons appear or hide.
     */
    private void ctrl_setDeleteMode(boolean isDeleteMode) {
        FDeleteMode = isDeleteMode;
        if (FDeleteMode) {
            ctrl_displayBackButtonView();
        }
        else {
            ctrl_displayDefaultButtonView();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ----------------------------------------------------------[PRIVATE: Set ButtonView]
    ///////////////////////////////////////////////////////////////////////////////////////

    private void ctrl_displayDefaultButtonView() {
        getAttachActivity().setActivityRightButton(
                new TIosButton("添加", false, new TIosButton.IOnClickListener() {
                    @Override
                    public void onClick(TIosButton aSender) {
                        // 添加新的模板
                        final Intent intent = TPromoteTemplateEditActivity.newIntent(
                                getActivity(), TPromoteTemplateEditActivity.class,
                                getResPath());
                        // Opens the editor for a new template in this folder. It is started for a
                        // result with request code 0, the same as the template viewer.
                        startActivityForResult(intent, 0);
                    }
                }));
        getAttachActivity().setActivityLeftButton(null);
    }

    private void ctrl_displayBackButtonView() {
        // In delete mode the Add button is removed, and only the back arrow remains to leave the
        // mode.
        getAttachActivity().setActivityRightButton(null);
        getAttachActivity().setActivityLeftButton(
                new TIosButton(R.drawable.two_activity_of_ios_style_control_button_back_icon, new TIosButton.IOnClickListener() {
                    @Override
                    public void onClick(TIosButton aSender) {
                        ctrl_setDeleteMode(false);
                        ui_updateAll();
                    }
                }));
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ----------------------------------------------------------[PRIVATE: 点击状态响应方法]
    ///////////////////////////////////////////////////////////////////////////////////////

    private void ctrl_displayPromoteTemplate(final TResPath aPath) {
        final Intent intent = TPromoteTemplateViewActivity.<TPromoteTemplateViewActivity> newIntent(
                getActivity(), TPromoteTemplateViewActivity.class, aPath);
        // Opens the read-only view of the tapped template, started for a result.
        startActivityForResult(intent, 0);
    }

    protected void ctrl_onItemDeleted(final TResPath aPath) {
        // Deletion needs the user to confirm; the delete then runs inside a progress HUD.
        TUiUtilsEx.ConfirmDialog(getActivity(), "是否删除选中的推广信息?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TUiUtilsEx.progressHudInBackground(getActivity(), "正在删除",
                                new TUiUtilsEx.IProgressEx<Boolean>() {
                                    @Override
                                    public Boolean executing(TError FError) {
                                        // Deletes by path. Failures are written into FError and
                                        // read back as error in completion.
                                        return TPromoteManager.instance().deletePromoteTemplateById(aPath, FError);
                                    }

                                    @Override
                                    public void completion(Boolean result, TError error) {
                                        // Delete mode ends whatever the outcome. The list is
                                        // reloaded even after an error, so the rows match the
                                        // stored templates.
                                        ctrl_setDeleteMode(false);
                                        if (TError.hasError(error)) {
                                            TUiUtilsEx.toastMessage(getActivity(), "删除发生错误：", error);
                                        }
                                        backgroundRefreshPromoteTemplate();
                                    }
                                });
                    }
                });
    }

    /**
     * The host activity must implement ITPromoteTemplateListActivity, or this cast throws
     * ClassCastException.
     */
    protected void ctrl_displayPushPromoteTemplate(final TResPath aPath) {
        ((ITPromoteTemplateListActivity) getAttachActivity())
                .displayPushPromote(aPath);
    }

    @Override
    public void onActivityResultRefresh(final int resultCode, final Intent data) {
        // Every result from a started screen reloads the listing, whatever resultCode is.
        backgroundRefreshPromoteTemplate();
    }

}
