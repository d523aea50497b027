/*
 * Lists the mails of one mail box in a pull-to-refresh list, with date-group header rows between
 * them. The box path arrives under "BoxResPath" in the arguments or in saved state, and
 * ctrl_setBoxPath resolves the folder type and resets the loaded data. On the first resume and on
 * each pull-down, backgroundRefreshMail asks the resource manager to list the box and keeps the
 * returned visitor. A pull-up calls listMore and merges the next page into that visitor. The
 * adapter draws rows from the visitor: date rows show a formatted day, and mail rows show subject
 * and sender, prefetching the mail when it is not stored locally. Tapping a mail row asks the host
 * to open it.
 */
package com.dorraria.itlp.cycii.ui.one.mail.list.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.mail.TMailResIdType;
import com.dorraria.itlp.cycii.business.resource.TResourceUtils;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.resource.type.TResVisitorInfo;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TMailListFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; title updates and navigation go through it.
     */
    private IMailListActivity FActivity;

    private TResPath FBoxResPath;
    private TMailFolderType FBoxType;

    /**
     * The current listing result. It is null before the first refresh and after a failed one.
     * ui_updateAll feeds it to the adapter, and its hasMore() decides whether pull-up stays
     * enabled.
     */
    private IResVisitor FMailVisitor;
    private TResVisitorAdapter FCtlListAdapter;
    private PullToRefreshListView FCtlListView;

    /**
     * Formats date-group headers to the day, using the device locale.
     */
    private final DateFormat FDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    // 用于标记是否已完成过一次数据刷新
    private boolean FDataOkFlag;

    @Override
    public void onAttach(Activity aActivity) {
        if (aActivity instanceof IMailListActivity){
            FActivity = (IMailListActivity)aActivity;
        } else {
            throw new IllegalStateException(getClass().getSimpleName() + " must implement IMailListActivity.");
        }
        super.onAttach(aActivity);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Saved state comes before arguments under the same key. With neither, there is no box to
        // list, so it throws.
        if (aSavedInstanceState != null) {
            restoreModelState(aSavedInstanceState);
        } else if (getArguments() != null) {
            restoreModelState(this.getArguments());
        } else {
            throw new RuntimeException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        FCtlListAdapter = new TResVisitorAdapter(getActivity(), R.layout.one_control_config_list_action);
        FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {
            @Override
            public int getObjectViewType(Object aObject) {
                // Mail rows are view type 1 and all other rows are type 0, which matches the count
                // of 2, so recycled views keep one layout per kind.
                TResPath mPath = (TResPath)aObject;
                TMailResIdType mType = TBusiness.mailManager().mailResIdType(TResPath.lastOfPath(mPath));
                return ((mType == TMailResIdType.Mail) ? 1 : 0);
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent) {
                // Non-mail rows get a title layout, which ui_updateListDateItem later casts
                // directly to TextView. Mail rows return null here.
                TResPath mPath = (TResPath)aObject;
                TMailResIdType mType = TBusiness.mailManager().mailResIdType(TResPath.lastOfPath(mPath));
                if (mType == TMailResIdType.Mail) {
                    return null;
                }
                return aLayoutInflater.inflate(R.layout.debug_control_resource_browser_list_title, aParent, false);
            }

            @Override
            public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
                TResPath mPath = (TResPath)aObject;
                TMailResIdType mType = TBusiness.mailManager().mailResIdType(TResPath.lastOfPath(mPath));
                // Only DateGroup and Mail paths are expected; an unknown or other type throws.
                if (mType == null) {
                    throw new RuntimeException();
                }
                if (mType == TMailResIdType.DateGroup) {
                    ui_updateListDateItem(mPath, aView);
                } else if (mType == TMailResIdType.Mail) {
                    // Mail rows may finish rendering later, after a background prefetch.
                    backgroundRefreshListMailItem(mPath, aView);
                } else {
                    throw new RuntimeException();
                }
                return true;
            }
        });
        // Only mail rows respond to taps; date headers are disabled, so areAllItemsEnabled reports
        // false.
        FCtlListAdapter.setItemEnableDelegate(new TObjectAdapter.IItemEnableDelegate() {
            @Override
            public boolean isEnabled(Object aObject) {
                TResPath mPath = (TResPath)aObject;
                TMailResIdType mType = TBusiness.mailManager().mailResIdType(TResPath.lastOfPath(mPath));
                return (mType == TMailResIdType.Mail);
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }
        });

        FCtlListView = (PullToRefreshListView)aInflater.inflate(R.layout.one_fragment_onlyone_pulltorefresh_listview, aContainer, false);
        ((ListView)FCtlListView.getRefreshableView()).setHeaderDividersEnabled(true);
        ((ListView)FCtlListView.getRefreshableView()).setFooterDividersEnabled(true);
        FCtlListView.setAdapter(FCtlListAdapter);
        // Starts with both pull directions enabled. After each refresh, the completion handlers
        // narrow this to pull-down only when there are no more mails.
        FCtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        FCtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                backgroundRefreshMail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                backgroundRefreshMoreMail();
            }
        });
        FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                // The click position is shifted down by one before indexing the adapter, so
                // position 1 maps to adapter item 0.
                TResPath mMailPath = FCtlListAdapter.getItemResPath(aPosition - 1);
                ctrl_displayViewMail(mMailPath);
            }
        });

        return FCtlListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ui_updateAll();
        // FDataOkFlag is false after creation or a box change, so only that first resume starts a
        // load; later resumes only rebind the current data.
        if (!FDataOkFlag) {
            backgroundRefreshMail();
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

    private void backgroundRefreshMail() {
        if (getView() == null) {
            return;
        }

        // Captures the box path now, so a box change during the background call does not alter the
        // request.
        final TResPath mBoxPath = FBoxResPath;

        TUiUtils.progressHudInBackground(getActivity(), "刷新中", null, false, null, new IProgress() {
            private IResVisitor FVisitor;
            private TError FError = new TError();

            @Override
            public void executing(Handler aUiHandler) {
                // Runs the listing call. Any failure is recorded in FError instead of being
                // thrown.
                FVisitor = TBusiness.resourceManager().list(mBoxPath, TResType.Mail, null, FError);
            }

            @Override
            public void completion() {
                try {
                    // It counts as an error only when no visitor came back and FError is set. That
                    // case shows a toast and clears the data, but it still sets FDataOkFlag, so a
                    // resume does not retry automatically.
                    if ((FVisitor == null) && TError.hasError(FError)) {
                        TUiUtils.toastMessage(getActivity(), "刷新邮件时发生错误：" + TUiUtils.goodStringOfError(getActivity(), FError, 2));
                        ctrl_setDataVisitor(null);
                    } else {
                        ctrl_setDataVisitor(FVisitor);
                    }
                    ui_updateAll();
                } finally {
                    FCtlListView.onRefreshComplete();
                    if ((FMailVisitor != null) && FMailVisitor.hasMore()) {
                        FCtlListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        });
    }

    private void backgroundRefreshMoreMail() {
        if (getView() == null) {
            return;
        }

        // Wraps the currently loaded visitor, so listMore continues the listing from where that
        // visitor stopped.
        final TResVisitorInfo mVisitorInfo = new TResVisitorInfo(FMailVisitor);

        TUiUtils.progressInBackground(null, new IProgress() {
            private IResVisitor FVisitor;
            private TError FError = new TError();

            @Override
            public void executing(Handler aUiHandler) {
                FVisitor = TBusiness.resourceManager().listMore(mVisitorInfo, FError);
            }

            @Override
            public void completion() {
                try {
                    if ((FVisitor == null) && TError.hasError(FError)) {
                        TUiUtils.toastMessage(getActivity(), "获取更多邮件时发生错误：" + TUiUtils.goodStringOfError(getActivity(), FError, 2));
                    } else {
                        // Merges the loaded pages with the new page, keeping the old visitor's
                        // option and taking hasMore from the new page. A null merge result leaves
                        // the list unchanged.
                        IResVisitor mVisitor = TResourceUtils.mergeVisitor(FMailVisitor, FVisitor, FMailVisitor.option(), FVisitor.hasMore());
                        if (mVisitor != null) {
                            ctrl_setDataVisitor(mVisitor);
                            ui_updateAll();
                        }
                    }
                } finally {
                    FCtlListView.onRefreshComplete();
                    if ((FMailVisitor != null) && FMailVisitor.hasMore()) {
                        FCtlListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        });
    }

    /**
     * Renders a local mail at once. Otherwise it shows a loading placeholder tagged with the path,
     * waits 250 ms, and prefetches only if the view still shows this path. After the prefetch it
     * renders again, again only if the tag still matches.
     */
    private void backgroundRefreshListMailItem(final TResPath aPath, final View aView) {
        final TResPath mPath = aPath;
        final View mView = aView;
        if (TBusiness.resourceManager().localExist(mPath)) {
            ui_updateListMailItem(mPath, mView, 2);
        } else {
            ui_updateListMailItem(mPath, mView, 1);
            TUiUtils.progressInBackground(null, new IProgress() {
                private boolean FNeedUpdate = true;

                @Override
                public void executing(Handler aUiHandler) {
                    try {
                        // Rows that are scrolled past and rebound within this delay fail the tag
                        // check below, so they never trigger a prefetch.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        // An interruption cancels the pending prefetch and re-render.
                        FNeedUpdate = false;
                    }
                }

                @Override
                public void completion() {
                    if (FNeedUpdate) {
                        // The view's tag holds the path it was last bound to in mode 1. A
                        // different tag means the recycled view now belongs to another row.
                        FNeedUpdate = TBizUtils.equalsObject(mPath, mView.getTag());
                    }
                    if (FNeedUpdate) {
                        TUiUtils.progressInBackground(null, new IProgress() {
                            private TError FError = new TError();

                            @Override
                            public void executing(Handler aUiHandler) {
                                // Prefetch errors go into FError and are not reported. The row is
                                // re-rendered either way, and mode 2 shows the not-found text if
                                // the mail is still not local.
                                TBusiness.resourceManager().prefetch(mPath, FError);
                            }

                            @Override
                            public void completion() {
                                if (TBizUtils.equalsObject(mPath, mView.getTag())) {
                                    ui_updateListMailItem(mPath, mView, 2);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void restoreModelState(Bundle aSavedState) {
        // Goes through ctrl_setBoxPath, so the folder type is resolved again and the loaded data
        // is reset.
        TResPath mPath = TResPath.decodeFromString(aSavedState.getString("BoxResPath"));
        ctrl_setBoxPath(mPath);
    }

    private void saveModelState(Bundle aOutState) {
        aOutState.putString("BoxResPath", TResPath.encodeToString(FBoxResPath));
    }

    private void ui_updateAll() {
        if (getView() == null) {
            return;
        }

        // The title falls back to "邮箱" when the path does not resolve to a folder type.
        String mTitle = "邮箱";
        if (FBoxType != null) {
            mTitle = FBoxType.Caption;
        }
        FActivity.setActivityTitle(mTitle);

        FCtlListAdapter.setVisitor(FMailVisitor);

        FCtlListAdapter.notifyDataSetChanged();
    }

    private void ui_updateListDateItem(TResPath aPath, View aView) {
        // Date rows never carry a path tag, so a pending mail load cannot match this view.
        aView.setTag(null);
        Date mDate = TBusiness.mailManager().getDateGroup(aPath);
        TextView mText1 = (TextView)aView;
        mText1.setText(FDateFormat.format(mDate));
    }

    /**
     * aMode 0 blanks the row and clears the tag. Mode 1 shows a loading text and tags the row with
     * the path. Mode 2 fills the row from the local mail and clears the tag. Any other value
     * throws.
     */
    private void ui_updateListMailItem(TResPath aPath, View aView, int aMode) {
        TextView mText1 = (TextView)aView.findViewById(R.id.text1);
        TextView mText2 = (TextView)aView.findViewById(R.id.text2);
        switch (aMode) {
        case 0:
            aView.setTag(null);
            mText1.setText(null);
            mText2.setText(null);
            break;
        case 1:
            aView.setTag(aPath);
            mText1.setText("加载中 ...");
            mText2.setText(null);
            break;
        case 2:
            // Subject and sender each take at most two lines, cut in the middle when longer.
            mText1.setMaxLines(2);
            mText1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            mText2.setMaxLines(2);
            mText2.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            // Clearing the tag makes any still-pending prefetch for this view skip its re-render.
            aView.setTag(null);
            TMail mMail = TBusiness.mailManager().getLocalMail(aPath);
            // Null means the mail is not stored locally, for example when the prefetch did not
            // bring it in.
            if (mMail == null) {
                mText1.setText("<邮件不存在，或已删除>");
                mText2.setText(null);
            } else {
                mText1.setText(mMail.Subject);
                mText2.setText(mMail.From.goodCaption());
            }
            break;
        default:
            throw new RuntimeException();
        }
    }

    private void ctrl_setBoxPath(TResPath aBoxPath) {
        // A new box resets the flag and the visitor, so the next resume reloads from scratch
        // instead of showing another box's mails.
        FDataOkFlag = false;
        FBoxResPath = aBoxPath;
        FBoxType = TBusiness.mailManager().getFolderType(FBoxResPath);
        FMailVisitor = null;
    }

    private void ctrl_setDataVisitor(IResVisitor aVisitor) {
        FMailVisitor = aVisitor;
        // The flag is set even for the null visitor after a failed refresh, which marks the load
        // as done.
        FDataOkFlag = true;
    }

    private void ctrl_displayViewMail(TResPath aPath) {
        FActivity.displayViewMail(aPath);
    }

    /**
     * Encodes the box path into the arguments; onCreate throws if it finds neither these arguments
     * nor saved state.
     */
    public static TMailListFragment newInstance(TResPath aBoxPath) {
        TMailListFragment mFragment = new TMailListFragment();
        Bundle mArgs = new Bundle();
        mArgs.putString("BoxResPath", TResPath.encodeToString(aBoxPath));
        mFragment.setArguments(mArgs);
        return mFragment;
    }
}
