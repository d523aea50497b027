/*
 * Builds a settings home screen as a single list of mixed rows: an account section, a system
 * section and, when debug mode is on, extra debug entries. The host activity must implement
 * IConfigActivity, which onAttach checks, and every navigation request goes through it. On each
 * resume the row list is rebuilt from the current default account and configuration. Each row is a
 * TAdapterElement that creates and updates its own view and handles its own click, while the
 * adapter maps the element's class to a view type. The update check runs through a progress HUD
 * and reports the outcome in dialogs once it completes.
 */
package com.dorraria.itlp.cycii.ui.three.config.normal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.controls.adapter.TMultipleObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;
import com.dorraria.itlp.cycii.ui.three.config.control.element.TActionElement;
import com.dorraria.itlp.cycii.ui.three.config.control.element.TActionHintElement;
import com.dorraria.itlp.cycii.ui.three.config.control.element.TAddAccountButtonElement;
import com.dorraria.itlp.cycii.ui.three.config.control.element.TTitleElement;
import com.dorraria.itlp.cycii.ui.three.home.TGuideActivity;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TAppUpdateInfo;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.HashMap;
import java.util.Locale;

public final class TConfigHomeFragment extends Fragment {

    //region UI

    //region 控件

    private ListView FCtlListView;
    /**
     * Created in onCreate and refilled by ctrl_reInitAdapter. It is shared by the list view and by
     * the item click listener, which reads rows back from it by position.
     */
    private TMultipleObjectAdapter FAdapter;

    //endregion

    private IConfigActivity FActivity;

    //region 生命周期

    @Override
    public void onAttach(Activity aActivity) {
        // The check runs before the cast so that a wrong host fails at once with a clear message,
        // instead of with a ClassCastException or a null FActivity later on.
        if (!(aActivity instanceof IConfigActivity)) {
            throw new IllegalStateException(getClass().getSimpleName() + " must implement IConfigActivity.");
        }
        FActivity = (IConfigActivity)aActivity;
        super.onAttach(aActivity);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // 适配器
        FAdapter = new TMultipleObjectAdapter(getActivity());
        // ListView requires view types in the range 0 to getViewTypeCount() minus 1. The four
        // classes here get 0 to 3, and the count is taken from the map size, so adding a new row
        // class means adding one entry with the next index.
        FAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {
            private final HashMap<Class, Integer> FViewTypeMap = new HashMap<>(16);
            {
                FViewTypeMap.put(TTitleElement.class, 0);
                FViewTypeMap.put(TActionElement.class, 1);
                FViewTypeMap.put(TActionHintElement.class, 2);
                FViewTypeMap.put(TAddAccountButtonElement.class, 3);
            }

            @Override
            public int getViewTypeCount() {
                return FViewTypeMap.size();
            }

            @Override
            public int getObjectViewType(Object aObject) {
                // The lookup uses the exact runtime class, so a subclass of a mapped element still
                // gets null here and throws. Any row type added in ctrl_reInitAdapter must
                // therefore be registered above.
                final Integer mInt = FViewTypeMap.get(aObject.getClass());
                if (mInt == null) {
                    throw new RuntimeException(I18n.i18n("没有定义的适配器元素"));
                }
                return mInt;
            }

            @Override
            public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent) {
                // The cast means every object placed in the adapter must be a TAdapterElement. The
                // element builds the view, and updateItemView then fills it in through updateView.
                return ((TAdapterElement) aObject).createView(aLayoutInflater, aParent);
            }

            @Override
            public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
                return ((TAdapterElement) aObject).updateView(aView);
            }
        });
        // Returning false from areAllItemsEnabled makes the ListView ask isEnabled for each row,
        // so each element decides whether it can be selected and clicked.
        FAdapter.setItemEnableDelegate(new TObjectAdapter.IItemEnableDelegate() {
            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }
            @Override
            public boolean isEnabled(Object aObject) {
                return ((TAdapterElement) aObject).isEnabled();
            }
        });

        // 恢复数据
        if (aSavedInstanceState != null) {
            restoreModelState(aSavedInstanceState);
        } else if (getArguments() != null) {
            restoreModelState(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View mRootView = aInflater.inflate(R.layout.one_fragment_onlyone_listview, aContainer, false);

        // 关联控件
        FCtlListView = (ListView)mRootView;
        FCtlListView.setAdapter(FAdapter);
        // Clicks are forwarded to the element at that position, and objects that are not
        // TAdapterElement are ignored.
        FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                final Object mObject = FAdapter.getItemObject(aPosition);
                if (mObject instanceof TAdapterElement) {
                    ((TAdapterElement)mObject).click(aView);
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt before the UI update on every resume, so it reflects the account and
        // debug mode state at the moment the screen becomes visible again, for example after the
        // host shows the add or edit account screens.
        ctrl_reInitAdapter();
        ui_updateAll();
    }

    @Override
    public void onDetach() {
        FActivity = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);

        // 保存数据
        saveModelState(aOutState);
    }

    private void restoreModelState(Bundle aSavedState) {
    }

    private void saveModelState(Bundle aOutState) {
    }

    //endregion

    /**
     * 更新控件
     */
    private void ui_updateAll() {
    }

    private void ctrl_reInitAdapter() {
        // Clearing first keeps the rows from piling up across resumes. The resulting order is:
        // account title, two account rows, system title, about, introduction, update check, then
        // up to three debug rows.
        FAdapter.clearObject();
        FAdapter.addObject(new TTitleElement(getString(R.string.three_account_info)));

        // The logged-in state depends only on whether a default account path exists. The local
        // account for that path can still be missing, and in that case the caption falls back to a
        // "no longer exists" text instead of the email.
        final TResPath mAccountPath = TUiUtils.defaultAccountPath(null);
        final boolean mAccountLogin = mAccountPath != null;

        if (mAccountLogin) {
            final TAccount mAccount = TBusiness.accountManager().getLocalAccount(mAccountPath);
            final String mCaption = (mAccount == null ? getString(R.string.three_no_exists_or_deleted) : mAccount.Email);

            // The path captured here is used later by the click handler, so editing targets the
            // account that was the default when the list was built.
            FAdapter.addObject(new TActionElement(
                R.drawable.three_activity_config_list_mail_icon,
                mCaption,
                null,
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View aV) {
                        ctrl_displayEditAccount(mAccountPath);
                    }
                }));

            // This row's click asks to delete the captured account path, after a confirmation.
            FAdapter.addObject(new TAddAccountButtonElement(getString(R.string.three_logout), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctrl_deleteAccount(mAccountPath);
                }
            }));
        } else {
            // Both rows shown when logged out lead to the same add-account screen.
            FAdapter.addObject(new TActionHintElement(
                    R.drawable.three_activity_config_list_mail_icon,
                    getString(R.string.three_please_logon),
                    null,
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View aV) {
                            ctrl_displayAddAccount();
                        }
                    }));

            FAdapter.addObject(new TAddAccountButtonElement(getString(R.string.three_user_logon), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctrl_displayAddAccount();
                }
            }));
        }

        // Clicking the system title only switches debug mode on. The debug rows appear at the next
        // rebuild, such as the next resume, because this handler does not call ctrl_reInitAdapter.
        FAdapter.addObject(new TTitleElement(getString(R.string.three_system), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TBusiness.configManager().setDebugMode(true);
            }
        }));
        FAdapter.addObject(new TActionElement(
            R.drawable.three_activity_config_list_about_icon,
            getString(R.string.three_about_app), null, true,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.three_about_cyc)
                        .setMessage(getString(R.string.three_wallcomm_cyc, TBusiness.configManager().appCurrVersion().toString()))
                        .setPositiveButton(R.string.three_ok, null)
                        .create()
                        .show();
                }
            }));
        FAdapter.addObject(new TActionElement(
            R.drawable.three_activity_config_list_introduce_icon,
            getString(R.string.three_soft_introduction), null, true,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent mIntent = new Intent(getActivity(), TGuideActivity.class);
                    mIntent.putExtra("isFirst",false);
                    startActivity(mIntent);
                }
            }));
        // The current app version is shown as the row's secondary text and is also the baseline
        // that ctrl_appUpdate compares against.
        FAdapter.addObject(new TActionElement(
            R.drawable.three_activity_config_list_update_icon,
            getString(R.string.three_check_update), TBusiness.configManager().appCurrVersion().toString(), false,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctrl_appUpdate();
                }
            }));

        // The debug mode flag is read at rebuild time, and each debug row simply delegates to the
        // host activity.
        if (TBusiness.configManager().getDebugMode()) {
            FAdapter.addObject(new TActionElement(R.drawable.three_activity_config_list_empty_icon, I18n.i18n("资源浏览器"), null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctrl_showResourceBrower();
                }
            }));
            FAdapter.addObject(new TActionElement(R.drawable.three_activity_config_list_empty_icon, I18n.i18n("调试、测试"), null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctrl_showDebugTest();
                }
            }));
            FAdapter.addObject(new TActionElement(R.drawable.three_activity_config_list_empty_icon, I18n.i18n("GY调试、测试"), null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctrl_showGYDebugTest();
                }
            }));
        }

        // One notification after all the adds refreshes the list in a single pass rather than once
        // per row.
        FAdapter.notifyDataSetChanged();
    }

    /**
     * 控件事件：检测更新
     */
    private void ctrl_appUpdate() {
        // The IProgress object carries the result from executing to completion in its own field,
        // so completion must only read mAppUpdateInfo after executing has assigned it.
        TUiUtils.progressHudInBackground(getActivity(), null, getString(R.string.three_checking_new_version), false, null, new IProgress() {
            private TAppUpdateInfo mAppUpdateInfo;

            @Override
            public void executing(Handler aUiHandler) {
                // The error object starts in the ok state and is passed to the manager, but it is
                // not read afterwards. Only a null result is reported as a failure.
                final TError mError = new TError();
                TError.makeOk(mError);
                mAppUpdateInfo = TBusiness.configManager().getAppUpdateInfo(2, mError);
            }

            @Override
            public void completion() {
                // The fragment may have been detached while the check ran, and returning here
                // avoids building dialogs on a null activity.
                if (getActivity() == null) {
                    return;
                }
                if (mAppUpdateInfo == null) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.three_app_update)
                            .setMessage(R.string.three_app_update_err_no_info_data)
                            .setPositiveButton(R.string.three_ok, null)
                            .create()
                            .show();
                } else {
                    // OldFlag being true means a newer version exists. If it is false, the
                    // "already up to date" dialog is shown.
                    final TAppUpdateInfo.TCheckVersionResult mResult = mAppUpdateInfo.checkVersion(TBusiness.configManager().appCurrVersion());
                    if (!mResult.OldFlag) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.three_app_update)
                                .setMessage(R.string.three_update_already_new_version)
                                .setPositiveButton(R.string.three_ok, null)
                                .create()
                                .show();
                    } else {
                        final String mMessage;
                        // ForceFlag only changes the message text. In both cases the dialog offers
                        // update and cancel, and each message is formatted with the new version
                        // and its short description.
                        if (mResult.ForceFlag) {
                            mMessage = String.format(Locale.getDefault(), getActivity().getString(R.string.three_update_has_new_version_must_update), mResult.Version, mResult.ShortDescribe);
                        } else {
                            mMessage = String.format(Locale.getDefault(), getActivity().getString(R.string.three_update_has_new_version_may_update), mResult.Version, mResult.ShortDescribe);
                        }

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.three_update_has_new_version)
                                .setMessage(mMessage)
                                .setPositiveButton(R.string.three_app_update, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface aDialog, int aWhich) {
                                        // Accepting the update opens SetupUrl through ACTION_VIEW,
                                        // so whichever app handles that URI performs the download.
                                        final Uri mSetupUri = Uri.parse(mResult.SetupUrl);
                                        final Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW, mSetupUri);
                                        getActivity().startActivity(mIntent);
                                    }
                                })
                                .setNegativeButton(R.string.three_cancel, null)
                                .create()
                                .show();
                    }
                }
            }
        });
    }

    private void ctrl_displayAddAccount() {
        FActivity.displayAddAccount();
    }

    private void ctrl_deleteAccount(final TResPath aPath) {
        // Only a path recognised as an account path leads to the confirmation dialog, and any
        // other path makes this method do nothing.
        if (TResPathUtils.isAccountPath(aPath)) {
            TUiUtils.alertQueryMessage(getActivity(), 0, R.string.three_query_logon, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialog, int aWhich) {
                    // The outcome is shown as a toast, and the list is then rebuilt in both cases
                    // so the rows match whatever account state remains.
                    if (TBusiness.accountManager().deleteAccount(aPath)) {
                        TUiUtils.toastMessage(getActivity(), R.string.three_logon_ok);
                    } else {
                        TUiUtils.toastMessage(getActivity(), R.string.three_logon_fail);
                    }
                    ctrl_reInitAdapter();
                }
            });
        }
    }

    private void ctrl_displayEditAccount(final TResPath aPath) {
        // FActivity is set in onAttach and cleared in onDetach, so this and the other delegating
        // calls depend on the fragment being attached when a row is clicked.
        FActivity.displayEditAccount(aPath);
    }

    /**
     * 控制事件：显示资源浏览器
     */
    private void ctrl_showResourceBrower() {
        FActivity.displayResourceBrower();
    }

    /**
     * 控制事件：显示调试测试界面
     */
    private void ctrl_showDebugTest() {
        FActivity.displayDebugTest();
    }

    /**
     * 控制事件：显示GY调式、测试
     */
    private void ctrl_showGYDebugTest() {
        FActivity.displayGYDebugTest();
    }

    //endregion

    //region 程序辅助

    public static TConfigHomeFragment newInstance(boolean aCreateAccount) {
        // The flag is stored in the arguments under "CreateAccount". onCreate hands these
        // arguments to restoreModelState when there is no saved state.
        TConfigHomeFragment mFragment = new TConfigHomeFragment();
        Bundle mArgs = new Bundle();
        mArgs.putBoolean("CreateAccount", aCreateAccount);
        mFragment.setArguments(mArgs);
        return mFragment;
    }

    //endregion

}
