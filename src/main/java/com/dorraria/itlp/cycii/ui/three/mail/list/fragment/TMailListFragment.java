/*
 * Shows the mail list for one folder of an account and drives its actions: receive, write, select,
 * mark read or unread, delete and search. A side drawer lists the account's folders, and picking
 * one resets the fragment's path and folder type through ctrl_setBoxPath and refreshes the list.
 * The search text lives in FListMailOpertion, and onGetRefreshOpertion hands a copy of it to each
 * normal refresh. Two observers keep the list current: a resource-change observer, registered from
 * onResume to onPause, triggers refreshes, and a mail-deleted observer, registered from onAttach
 * to onDetach, removes deleted rows.
 */
package com.dorraria.itlp.cycii.ui.three.mail.list.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.IMailDeletedObserver;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.mail.TMailResIdType;
import com.dorraria.itlp.cycii.business.resource.opertion.IListMailOpertion;
import com.dorraria.itlp.cycii.business.resource.type.IResChangedObserver;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.controls.adapter.TMultipleObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.three.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.three.common.activity.TListOfResFragment2;
import com.dorraria.itlp.cycii.ui.three.mail.controls.element.TMailItemProxy2;
import com.dorraria.itlp.cycii.ui.three.mail.controls.element.TMailListDrawerItemProxy;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.mail.list.fragment.ISearch;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TMailListFragment extends TListOfResFragment2<IMailListActivity, TMailItemProxy2> implements
    IResChangedObserver
{
    /**
     * Formats the time shown in the "updated at" hint after each refresh, to the minute and in the
     * device locale.
     */
    private static final SimpleDateFormat FDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale
        .getDefault());

    /**
     * Handle returned by registerResChangedObserver in onResume; onPause needs it to unregister
     * the same observer.
     */
    private String FMailResChangedObserverHandle;

    private TIosButton.IOnClickListener FReceiveOnClickListener; // 接收
    private TIosButton.IOnClickListener FWriteOnClickListener; // 写

    private TIosButton.IOnClickListener FSelectAllOnClickListener; // 全选
    private TIosButton.IOnClickListener FReadedMailOnClickListener; // 标记

    private TIosButton.IOnClickListener FDeleteMailOnClickListener;

    private TIosButton FReadedButton;
    private TIosButton FNoReadButton;

    /**
     * Folder type of the current path, set only by ctrl_setBoxPath; it may be null, and
     * ui_updateAll then shows the generic folder title.
     */
    private TMailFolderType FBoxType; // 邮箱类型
    /**
     * Text last shown in the activity hint area, kept so ui_updateAll can show it again after any
     * UI update.
     */
    private String FBottomMessage;

    /**
     * Current list options, which hold the search string; it is edited in place, and
     * onGetRefreshOpertion copies it.
     */
    private TListMailOpertion FListMailOpertion;

    private ListView FCtlBoxListView;
    private TMultipleObjectAdapter FCtlBoxListAdapter;
    private TMailListDrawerItemProxy FCtlBoxListItemProxy;

    /**
     * Callback given to the search screen: it stores the entered text as the match string and
     * clears the current rows.
     */
    private ISearch FSearch = new ISearch()
    {
        @Override
        public void onSearch(String aSearch)
        {
            FListMailOpertion.MatchString = aSearch;

            clearList();
        }
    };

    private TMailDeletedObserver FMailDeletedObserver = new TMailDeletedObserver();

    public TMailListFragment()
    {
        super();

        FListMailOpertion = new TListMailOpertion();
    }

    @Override
    public void onAttach(Activity aActivity)
    {
        super.onAttach(aActivity);

        // Paired with removeDeletedObserver in onDetach, so rows disappear only while the fragment
        // is attached to an activity.
        TBusiness.mailManager().addDeletedObserver(FMailDeletedObserver);
    }

    @Override
    public void onDetach()
    {
        TBusiness.mailManager().removeDeletedObserver(FMailDeletedObserver);

        super.onDetach();
    }

    @Override
    protected void onInitField()
    {
        super.onInitField();

        setParams(R.layout.two_activity_maillist_control_mail_list_item, new TMailItemProxy2(getActivity()),
            true, true, false, false, false, false);
        // Both of these run before the listeners exist, so the base list is configured with the
        // item layout and proxy first.
        setParamaSupportRefushNew(true);

        // event
        FReceiveOnClickListener = new TIosButton.IOnClickListener()
        {
            @Override
            public void onClick(TIosButton aSender)
            {
                ctrl_receiveMail();
            }
        };

        FWriteOnClickListener = new TIosButton.IOnClickListener()
        {
            @Override
            public void onClick(TIosButton aSender)
            {
                ctrl_writeMail();
            }
        };

        FSelectAllOnClickListener = new TIosButton.IOnClickListener()
        {
            @Override
            public void onClick(TIosButton aSender)
            {
                toggleItemSelect();
            }
        };

        FReadedMailOnClickListener = new TIosButton.IOnClickListener()
        {
            @Override
            public void onClick(TIosButton aSender)
            {
                // Opens a popup holding the "mark read" and "mark unread" buttons created below.
                activity().activityPopupMenu(aSender, FReadedButton, FNoReadButton);
            }
        };

        FDeleteMailOnClickListener = new TIosButton.IOnClickListener()
        {
            @Override
            public void onClick(TIosButton aSender)
            {
                // A null path means delete the rows selected in edit state rather than one swiped
                // row.
                ctrl_deleteMail(null);
            }
        };

        FReadedButton = new TIosButton(getString(R.string.three_set_readed), false, new TIosButton.IOnClickListener()
        {
            @Override
            public void onClick(TIosButton aSender)
            {
                ctrl_setReadedState(true);
            }
        });

        FNoReadButton = new TIosButton(getString(R.string.three_set_no_read), false, new TIosButton.IOnClickListener()
        {
            @Override
            public void onClick(TIosButton aSender)
            {
                ctrl_setReadedState(false);
            }
        });
    }

    @Override
    protected void onConfigListView(LayoutInflater aInflater)
    {
        super.onConfigListView(aInflater);

        // A height of zero removes the divider between mail rows.
        listView().getRefreshableView().setDividerHeight(0);

        /**
         * 搜索栏
         */
        final View mView = aInflater.inflate(R.layout.two_activity_maillist_control_mail_list_search, listView()
            .getRefreshableView(), false);
        // The search bar is added as a list header, so it scrolls with the mails; it is inflated
        // against the list without being attached, so the header API can add it.
        listView().getRefreshableView().addHeaderView(mView);
        mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View aV)
            {
                // Edit state ends first, so the selection toolbar is not left active while the
                // search screen is open.
                finishEditState();
                activity().search(FSearch);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState)
    {
        final View mView = super.onCreateView(aInflater, aContainer, aSavedInstanceState);

        /**
         * 主要文件夹列表
         */
        FCtlBoxListItemProxy = new TMailListDrawerItemProxy(getActivity());
        FCtlBoxListAdapter = new TMultipleObjectAdapter(getActivity(),
            R.layout.three_control_mail_drawer_list_item);
        // Each drawer row reuses the one proxy: it is rebound to the row view and its TDrawerItem
        // on every update.
        FCtlBoxListAdapter.setItemViewDelegate(new TObjectAdapter.TItemViewDelegateDefault()
        {
            @Override
            public boolean updateItemView(boolean aDropDown, Object aObject, View aView)
            {
                FCtlBoxListItemProxy.setView(aView);
                FCtlBoxListItemProxy.setDrawerItem((TMailListDrawerItemProxy.TDrawerItem)aObject);

                return true;
            }
        });
        FCtlBoxListAdapter.setItemEnableDelegate(new TObjectAdapter.IItemEnableDelegate()
        {
            @Override
            public boolean isEnabled(Object aObject)
            {
                TMailListDrawerItemProxy.TDrawerItem mDrawerItem = (TMailListDrawerItemProxy.TDrawerItem)aObject;

                return mDrawerItem.CanClick;
            }

            @Override
            public boolean areAllItemsEnabled()
            {
                // Returning false makes ListView ask isEnabled for each row, so rows whose
                // CanClick is false cannot be tapped.
                return false;
            }
        });
        FCtlBoxListView = new ListView(getActivity());
        FCtlBoxListView.setAdapter(FCtlBoxListAdapter);
        FCtlBoxListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId)
            {
                TMailListDrawerItemProxy.TDrawerItem mDrawerItem =
                    (TMailListDrawerItemProxy.TDrawerItem)FCtlBoxListAdapter.getItem(aPosition);

                ((TIosActivity)activity()).closeDrawer();
                // Switching folders resets the path and folder type, clears any search and then
                // asks for a normal refresh, action 0.
                ctrl_setBoxPath(mDrawerItem.Path);

                FListMailOpertion.MatchString = null;
                backgroundRefresh(0);
            }
        });

        setUseDrawer(true);

        final TIosActivity mIosActivity = (TIosActivity)activity();
        mIosActivity.setDrawerEnabled(true);
        // The drawer content is 280 dp wide, converted to pixels for the current screen density.
        mIosActivity.setDrawerContentView(FCtlBoxListView, TUiUtils.dpToPx(getActivity(), 280));

        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Observes Mail resources under the account's root folder, found from the current path,
        // rather than only under the current folder.
        FMailResChangedObserverHandle = TBusiness.resourceManager().registerResChangedObserver(
            TBusiness.mailManager().getRootFolderPathByAccountPath(path()), TResType.Mail, true, this);
    }

    @Override
    public void onPause()
    {
        TBusiness.resourceManager().unRegisterResChangedObserver(FMailResChangedObserverHandle);

        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        final TIosActivity mIosActivity = (TIosActivity)activity();
        // Undoes the drawer set up in onCreateView, so the activity does not keep this fragment's
        // folder list after its view is gone.
        mIosActivity.setDrawerEnabled(false);
        mIosActivity.removeDrawerContentView();
    }

    @Override
    protected Object onRefreshListBegin()
    {
        // The hint shows a "checking for updates" message while a refresh runs;
        // onRefreshListComplete replaces it with the finish time.
        FBottomMessage = getString(R.string.three_checking_update);
        ui_updateBottomMessage();

        return super.onRefreshListBegin();
    }

    @Override
    protected IResVisitor onRefreshListComplete(IResVisitor aVisitor, Object aData)
    {
        final String mS = getString(R.string.three_update_at, FDateFormat.format(new Date()));

        FBottomMessage = mS;
        ui_updateBottomMessage();

        return super.onRefreshListComplete(aVisitor, aData);
    }

    @Override
    protected void onUpdateItemView(TMailItemProxy2 aItemProxy)
    {
        // Only entries whose last id is a mail get mail data. The flag is true for the Sending,
        // Draft and OutBox folders, which hold the user's own outgoing mail. Any other entry has
        // its mail cleared and falls back to the base rendering.
        if (TBusiness.mailManager().mailResIdType(aItemProxy.getPath().last()) == TMailResIdType.Mail)
        {
            final TMail mMail = TBusiness.mailManager().getLocalMail(aItemProxy.getPath());

            aItemProxy.setMail(FBoxType == TMailFolderType.Sending || FBoxType == TMailFolderType.Draft
                || FBoxType == TMailFolderType.OutBox, mMail);
        }
        else
        {
            aItemProxy.setMail(false, null);
            super.onUpdateItemView(aItemProxy);
        }
    }

    @Override
    protected void onUpdateUi()
    {
        super.onUpdateUi();

        // Runs after the base update, so the title, toolbar and drawer are rebuilt on every UI
        // update.
        ui_updateAll();
    }

    /**
     * 查看邮件
     */
    @Override
    protected void onListItemClick(TResPath aPath)
    {
        ctrl_displayViewOrEditMail(aPath);
    }

    /**
     * 删除邮件
     */
    @Override
    protected void onItemSwipeDeleted(TResPath aPath)
    {
        ctrl_deleteMail(aPath);
    }

    @Override
    protected void restoreModelState(Bundle aSavedState)
    {
        // A bundle carrying "Path", as newInstance's arguments do, chooses the folder from that
        // path. An account path or mail root path opens that account's InBox, a folder path is
        // used as is, and any other path gives null. Without "Path", the base class restores state
        // and the fragment's current path is kept. In both cases the search string is read back,
        // and it is null when absent.
        if (aSavedState.containsKey("Path"))
        {
            final TResPath mPath = TResPath.decodeFromString(aSavedState.getString("Path"));
            final TResPath mBoxPath;

            if (TResPathUtils.isAccountPath(mPath) || TResPathUtils.isMailRootFolderPath(mPath))
            {
                mBoxPath = TBusiness.mailManager().getBoxPathByAccountPath(mPath, TMailFolderType.InBox);
            }
            else if (TResPathUtils.isMailFolderPath(mPath))
            {
                mBoxPath = mPath;
            }
            else
            {
                mBoxPath = null;
            }

            ctrl_setBoxPath(mBoxPath);
        }
        else
        {
            super.restoreModelState(aSavedState);

            ctrl_setBoxPath(path());
        }

        FListMailOpertion.MatchString = aSavedState.getString("MatchString");
    }

    @Override
    protected void saveModelState(Bundle aOutState)
    {
        super.saveModelState(aOutState);

        // Only the search string is added here; the path is saved by the base class.
        aOutState.putString("MatchString", FListMailOpertion.MatchString);
    }

    @Override
    protected IResListOption onGetRefreshOpertion(int aAction)
    {
        final IResListOption mLop;

        // Action 0 gets a copy, so later edits to MatchString through search or a drawer tap do
        // not change options already handed out. Any other action clears the search and returns
        // null options.
        if (aAction == 0)
        {
            mLop = FListMailOpertion.copy();
        }
        else
        {
            FListMailOpertion.MatchString = null;

            mLop = null;
        }

        return mLop;
    }

    @Override
    public void resourceChanged(TResPath aPath, TResType aType)
    {
        if (aType == TResType.Mail)
        {
            // Every Mail change under the observed root triggers a refresh; resourceModified
            // ignores single-resource edits.
            backgroundRefreshNormalOrNew();
        }
    }

    @Override
    public void resourceModified(TResPath aPath, TResId aResId)
    {
    }

    private void ui_updateAll()
    {
        String mTitle = getString(R.string.three_mail_folder);

        if (FBoxType != null)
        {
            mTitle = TUiUtils.goodStringOfMailBox(getActivity(), FBoxType);
        }

        activity().setActivityTitle(mTitle);

        ui_updateBottomMessage();

        // Edit state shows select-all, mark and delete; otherwise the toolbar shows receive and
        // write.
        if (editState())
        {
            activity().setActivityEditToolbar(FSelectAllOnClickListener,
                FReadedMailOnClickListener,
                FDeleteMailOnClickListener);
        }
        else
        {
            activity().setActivityNormalToolbar(FReceiveOnClickListener,
                FWriteOnClickListener);
        }

        /**
         * 菜单
         */
        final TResPath mAccountPath = TResPathUtils.accountPathFromPath(path());

        // The drawer is cleared and rebuilt each time. Its first entry has a null folder type,
        // followed in fixed order by InBox, Inquiry, Draft, OutBox and ThrashBag, all for the
        // account taken from the current path.
        FCtlBoxListAdapter.clearObject();
        FCtlBoxListAdapter.addObject(new TMailListDrawerItemProxy.TDrawerItem(getActivity(), mAccountPath, null));
        FCtlBoxListAdapter.addObject(new TMailListDrawerItemProxy.TDrawerItem(getActivity(), mAccountPath,
            TMailFolderType.InBox));
        FCtlBoxListAdapter.addObject(new TMailListDrawerItemProxy.TDrawerItem(getActivity(), mAccountPath,
            TMailFolderType.Inquiry));
        FCtlBoxListAdapter.addObject(new TMailListDrawerItemProxy.TDrawerItem(getActivity(), mAccountPath,
            TMailFolderType.Draft));
        FCtlBoxListAdapter.addObject(new TMailListDrawerItemProxy.TDrawerItem(getActivity(), mAccountPath,
            TMailFolderType.OutBox));
        FCtlBoxListAdapter.addObject(new TMailListDrawerItemProxy.TDrawerItem(getActivity(), mAccountPath,
            TMailFolderType.ThrashBag));
        FCtlBoxListAdapter.notifyDataSetChanged();
    }

    private void ui_updateBottomMessage()
    {
        activity().setActivityHint(FBottomMessage);
    }

    private void ctrl_setBoxPath(TResPath aPath)
    {
        // The folder type is read before setPathAndType, so code that runs from that call already
        // sees the type of the new path.
        FBoxType = TBusiness.mailManager().getFolderType(aPath);

        setPathAndType(aPath, TResType.Mail);
    }

    private void ctrl_displayViewOrEditMail(TResPath aPath)
    {
        // Passes the paths currently listed along with the chosen one, so the viewer has the rest
        // of the list as well as the tapped mail.
        activity().displayViewOrEditMail(visitorPaths(), aPath);
    }

    /**
     * 写邮件
     */
    private void ctrl_writeMail()
    {
        // Opens the editor for a new mail in the current folder's context; the 0 is passed through
        // unchanged.
        activity().displayEditMail(path(), 0);
    }

    /**
     * 接收邮件
     */
    private void ctrl_receiveMail()
    {
        activity().receiveMail(path());
    }

    /**
     * 删除邮件
     * 
     * @param aPath 如果是空表示删除选择行的数据项
     */
    private void ctrl_deleteMail(TResPath aPath)
    {
        // A given path, from a swipe, is deleted on its own. With null, the selection is used, but
        // only in edit state; outside it the call does nothing. An empty or null selection shows a
        // "choose a mail" toast. Otherwise the user must confirm before the delete runs behind a
        // progress HUD.
        final TResPath[] mPaths;

        if (aPath != null)
        {
            mPaths = new TResPath[] { aPath };
        }
        else
        {
            if (!editState())
            {
                return;
            }

            mPaths = itemSelect();
        }

        if ((mPaths == null) || (mPaths.length == 0))
        {
            toastMessage(getString(R.string.three_please_choise_mail));

            return;
        }

        final TResPath[] mPaths2 = mPaths;

        /**
         * 查询警告
         */
        TUiUtils.alertQueryMessage(getActivity(), null, getString(R.string.three_query_delete_mail),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface aDialog, int aWhich)
                {
                    /**
                     * 删除邮件
                     */
                    TUiUtils.progressHudInBackground(getActivity(), null,
                        getString(R.string.three_waiting), false, null, new IProgress()
                        {
                            private TResPath[] FRet;
                            private TError FError = new TError();

                            @Override
                            public void executing(Handler aUiHandler)
                            {
                                FRet = TBusiness.mailManager().deleteMail(mPaths2, FError);
                            }

                            @Override
                            public void completion()
                            {
                                // A null result is a full failure shown with the error text. A
                                // shorter result than the request, for example 2 of 3 paths, is
                                // partial success and leaves edit state on. Only a full match ends
                                // edit state.
                                if (FRet == null)
                                {
                                    alertFailMessage(getString(R.string.three_delete_fail), TUiUtils
                                        .goodStringOfError(getActivity(), FError, 2));
                                }
                                else if (FRet.length != mPaths2.length)
                                {
                                    toastMessage(getString(R.string.three_delete_fail_only_a_few));
                                }
                                else
                                {
                                    toastMessage(getString(R.string.three_delete_ok));

                                    finishEditState();
                                }
                            }
                        });
                }
            });
    }

    protected void ctrl_setReadedState(boolean aReaded)
    {
        final boolean FReaded = aReaded;
        // Works on the current selection. A null or empty selection shows the same "choose a mail"
        // toast as delete.
        final TResPath[] mPaths = itemSelect();

        if ((mPaths == null) || (mPaths.length == 0))
        {
            toastMessage(getActivity().getString(R.string.three_please_choise_mail));

            return;
        }

        TUiUtils.progressHudInBackground(getActivity(), null,
            getActivity().getString(R.string.three_waiting), false, null, new IProgress()
            {
                private int FRet;
                private TError FError = new TError();

                @Override
                public void executing(Handler aUiHandler)
                {
                    FRet = TBusiness.mailManager().changeMailsReadedState(mPaths, FReaded, FError);
                }

                @Override
                public void completion()
                {
                    // A negative result is a failure with error details. A positive one is
                    // reported as partly done, and the UI is refreshed while edit state stays on.
                    // Zero is full success: edit state ends before the UI is refreshed.
                    if (FRet < 0)
                    {
                        alertFailMessage(getActivity().getString(R.string.three_set_fail), TUiUtils
                            .goodStringOfError(getActivity(), FError, 2));
                    }
                    else
                    {
                        if (FRet > 0)
                        {
                            toastMessage(getString(R.string.three_mail_set_fail_only_a_few));

                            ui_updateAll();
                        }
                        else
                        {
                            toastMessage(getString(R.string.three_set_ok));
                            finishEditState();
                            ui_updateAll();
                        }
                    }
                }
            });
    }

    public static TMailListFragment newInstance(TResPath aPath)
    {
        final TMailListFragment mFragment = new TMailListFragment();
        final Bundle mArgs = new Bundle();

        // The path is stored encoded under "Path", the key restoreModelState checks to choose the
        // folder.
        mArgs.putString("Path", TResPath.encodeToString(aPath));
        mFragment.setArguments(mArgs);

        return mFragment;
    }

    /**
     * List options that carry only the search string; copy gives an independent snapshot, with the
     * string shared as an immutable value.
     */
    private static final class TListMailOpertion implements IResListOption, IListMailOpertion
    {
        public String MatchString;

        public TListMailOpertion()
        {
            super();
        }

        @Override
        public String matchString()
        {
            return MatchString;
        }

        @Override
        public IResListOption copy()
        {
            TListMailOpertion mOpertion = new TListMailOpertion();

            mOpertion.MatchString = MatchString;

            return mOpertion;
        }
    }

    /**
     * 邮件被删除
     */
    private final class TMailDeletedObserver implements IMailDeletedObserver
    {
        public TMailDeletedObserver()
        {
            super();
        }

        @Override
        public void onDeleted(final TResPath[] aPaths)
        {
            // runOnUiThread is used because the callback's thread is not known here and the list
            // must be changed on the UI thread.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    listSubtractPaths(aPaths);
                }
            });
        }
    }
}
