/*
 * Builds the settings home list from several row kinds. An adapter holds section titles, the
 * account entries listed from the account folder, an add-account button, and the about, intro and
 * update actions, plus three debug actions once debug mode is on. The list is rebuilt from scratch
 * on every resume, so accounts added or edited and debug mode switched on elsewhere show up when
 * the user returns. Account-row taps and action-element clicks go back through the host activity,
 * which is held as IConfigActivity between onAttach and onDetach. The version check runs behind a
 * progress HUD and reports its result in dialogs.
 */
package com.dorraria.itlp.cycii.ui.two.config.normal.fragment;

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
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.controls.adapter.TMultipleObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;
import com.dorraria.itlp.cycii.ui.two.TGuideActivity;
import com.dorraria.itlp.cycii.ui.two.config.control.element.TActionElement;
import com.dorraria.itlp.cycii.ui.two.config.control.element.TAddAccountButtonElement;
import com.dorraria.itlp.cycii.ui.two.config.control.element.TTitleElement;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TAppUpdateInfo;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Locale;

/**
 * 配置 -- 主界面。
 * */
public final class TConfigHomeFragment extends Fragment
{
    /** UI --      **/
    private ListView FCtlListView;

    /** Adapter */
    private TMultipleObjectAdapter FAdapter;

    /** Activity    */
    private IConfigActivity FActivity;

    @Override
    public void onAttach(Activity aActivity) {

        // Fails fast at attach time, so the ctrl_ methods can use FActivity without a type check.
        if ( !(aActivity instanceof IConfigActivity ) ) {
            throw new IllegalStateException(this.getClass().getSimpleName() +
                    " must implement IConfigActivity.");
        }

        FActivity = (IConfigActivity) aActivity;

        super.onAttach(aActivity);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        FAdapter = new TMultipleObjectAdapter(this.getActivity());
        FAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {
            @Override
            public int getViewTypeCount() {
                // Five view types, matching the numbers used in this class: 0 for the
                // empty-account row and 1 for an account row, while the elements are built with 2
                // for titles, 3 for the add button and 4 for actions. A new element type needs a
                // higher count here.
                return 5;
            }

            @Override
            public int getObjectViewType(Object aObject) {
                // A null item maps to 0 and a TResPath to 1; any other item must be a
                // TAdapterElement, or the cast throws.
                return aObject == null ? 0 : ( aObject instanceof TResPath ? 1 : ((TAdapterElement) aObject).viewType() );
            }

            @Override
            public View createItemView(boolean aDropDown,
                                       Object aObject,
                                       LayoutInflater aLayoutInflater,
                                       ViewGroup aParent) {

                // Inflation follows the same three-way split as getObjectViewType, so the view
                // each row receives matches the updater chosen in updateItemView.
                return aObject == null ? 
                            aLayoutInflater.inflate(R.layout.one_control_config_list_empty_account, aParent, false) :
                                aObject instanceof TResPath ?
                                    aLayoutInflater.inflate(R.layout.one_control_config_list_action, aParent, false ) :
                                    ((TAdapterElement) aObject).createView(aLayoutInflater, aParent);
            }

            @Override
            public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {

                return aObject == null ?
                        updateEmptyAccount(aView) :
                            aObject instanceof TResPath ?
                                updateAccount((TResPath) aObject, aView) :
                                    ((TAdapterElement) aObject).updateView(aView);
            }

            // The cast shows that the empty-account layout's root is the TextView itself.
            private boolean updateEmptyAccount(View aView) {
                ((TextView) aView).setText("暂无账户");
                return true;
            }

            private boolean updateAccount(TResPath aPath, View aView) {
                // An account path with no local account keeps the placeholder caption and a null
                // second line.
                TAccount mAccount = TBusiness.accountManager().getLocalAccount(aPath);

                String mS1 = "<账户不存在>";
                String mS2 = null;

                if ( mAccount != null ) {
                    mS1 = mAccount.Caption;
                    mS2 = mAccount.Email;
                }

                TextView mText1 = (TextView) aView.findViewById(R.id.text1);
                TextView mText2 = (TextView) aView.findViewById(R.id.text2);
                View mImg = aView.findViewById(R.id.image1);

                mText1.setText(mS1);
                mText2.setText(mS2);
                mImg.setVisibility(View.VISIBLE);

                return true;
            }
        });

        FAdapter.setItemEnableDelegate(new TObjectAdapter.IItemEnableDelegate() {
            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the ListView ask isEnabled row by row, so rows such as the
                // empty-account placeholder can be disabled.
                return false;
            }

            @Override
            public boolean isEnabled(Object aObject) {
                // Null rows are never clickable and account rows always are; elements decide for
                // themselves.
                return aObject == null ? false : (aObject instanceof TResPath ? true : ((TAdapterElement) aObject).isEnabled());
            }
        });




        if ( aSavedInstanceState != null ) {
            this.restoreModelState(aSavedInstanceState);
        }
        else if ( this.getArguments() != null ) {
            this.restoreModelState(this.getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater,
                             ViewGroup aContainer,
                             Bundle aSavedInstanceState) {

        // The layout root is the ListView itself, hence the direct cast below.
        View mRootView = aInflater.inflate(R.layout.one_fragment_onlyone_listview,
                aContainer, false);

        /** UI -- Instance. **/
        FCtlListView = (ListView) mRootView;
        FCtlListView.setAdapter(FAdapter);
        FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                // A TResPath row opens the editor only when it is an account path, and other paths
                // are ignored. Element rows handle their own click with the tapped view.
                Object mObject = FAdapter.getItemObject(aPosition);
                if ( mObject instanceof TResPath ) {
                    if ( TResPathUtils.isAccountPath((TResPath) mObject) ) {
                        ctrl_displayEditAccount((TResPath)mObject);
                    }
                }
                else if ( mObject instanceof TAdapterElement ) {
                    ((TAdapterElement) mObject).click(aView);
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding before the UI update is what makes returning from the add, edit or debug
        // screens show the current accounts and debug entries.
        ctrl_reInitAdapter();
        ui_updateAll();
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to a detached activity; the ctrl_ methods
        // therefore need to run only while attached.
        FActivity = null;

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        this.saveModelState(aOutState);
    }

    private void restoreModelState(Bundle aSavedState) {
    }

    private void saveModelState(Bundle aOutState) {
    }

    private void ui_updateAll() {
        if ( this.getView() == null ) {
            return;
        }
    }

    private void ctrl_reInitAdapter() {
        TResourceManager mResourceManager = TBusiness.resourceManager();

        // Starts from an empty adapter, so repeated resumes never duplicate rows.
        FAdapter.clearObject();

        // Row order is fixed: account title, accounts, add button, about title, three actions,
        // then the optional debug actions.
        FAdapter.addObject(new TTitleElement(2, "账户信息"));

        TResPath mPath = TBusiness.accountManager().getFolderPath();
        // Lists Account-type resources under the account folder and adds the resulting visitor to
        // the adapter as one object, between the title and the add button.
        IResVisitor mVisitor = mResourceManager.list(mPath, TResType.Account, null, null);

        FAdapter.addObject(mVisitor);

        FAdapter.addObject(new TAddAccountButtonElement(3, "添加邮箱",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        ctrl_displayAddAccount();
                    }
                },
                // 连续快速点击多次后开启调试模式。
                new View.OnClickListener() {
                    // The counter state lives in this listener instance, which is recreated on
                    // every adapter rebuild, so the count restarts after each resume. A value of 0
                    // in FClickLastTime means there was no previous click.
                    private int FClickCount = 0;
                    private long FClickLastTime = 0;

                    @Override
                    public void onClick(View aView) {
                        long mNow = System.currentTimeMillis();

                        if ( FClickLastTime != 0 ) {
                            // A gap of a second or more resets both fields, and the click after
                            // the gap is not counted: the next click starts again at 1 through the
                            // else branch.
                            if ( mNow - FClickLastTime >= 1000 ) {
                                FClickCount = 0;
                                FClickLastTime = 0;
                            }
                            else {
                                FClickCount += 1;
                                FClickLastTime = mNow;
                            }
                        }
                        else {
                            FClickCount += 1;
                            FClickLastTime = mNow;
                        }

                        // Needs six clicks, each under 1000 ms after the one before. Clicks at 0,
                        // 300, 600, 900, 1200 and 1500 ms give counts 1 to 6, and the sixth turns
                        // on debug mode. The debug rows appear only when the list is next rebuilt.
                        if ( FClickCount > 5 ) {
                            TBusiness.configManager().setDebugMode(true);
                        }
                    }
                }));

        FAdapter.addObject(new TTitleElement(2, "关于软件"));
        FAdapter.addObject(new TActionElement(4, "关于软件", null, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        // Builds the dialog from the current version string each time the row is
                        // tapped.
                        new AlertDialog.Builder(TConfigHomeFragment.this.getActivity())
                                .setTitle("关于畅邮")
                                .setMessage("欢迎使用畅邮 " +
                                        TBusiness.configManager().appCurrVersion().toString())
                                .setPositiveButton("确定", null)
                                .create()
                                .show();
                    }
                }));
        FAdapter.addObject(new TActionElement(4, "软件介绍", null, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        // 启动引导 Activity
                        Intent mIntent = new Intent(TConfigHomeFragment.this.getActivity(), TGuideActivity.class);
                        mIntent.putExtra("isFirst", false);

                        startActivity(mIntent);
                    }
                }));
        // Shows the installed version as this row's extra text.
        FAdapter.addObject(new TActionElement(4, "检查更新",
                TBusiness.configManager().appCurrVersion().toString(),
                false, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                ctrl_appUpdate();
            }
        }));

        // Debug entries are added only while debug mode is on, as read at rebuild time.
        if ( TBusiness.configManager().getDebugMode() ) {
            FAdapter.addObject(new TActionElement(4, "资源浏览器", null, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View aView) {
                            ctrl_showResourceBrower();
                        }
                    }));
            FAdapter.addObject(new TActionElement(4, "调试、测试", null, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View aView) {
                            ctrl_showDebugTest();
                        }
                    }));
            FAdapter.addObject(new TActionElement(4, "GY调试、测试", null, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View aView) {
                            ctrl_showGYDebugTest();
                        }
                    }));
        }

        // A single notify after all the adds, so the ListView redraws once with the full list.
        FAdapter.notifyDataSetChanged();
    }

    // 版本检查、升级。
    private void ctrl_appUpdate() {
        // The check is split into executing, which fetches the update info into mAppUpdateInfo,
        // and completion, which reads that field afterwards; the field is the only handoff between
        // the two.
        TUiUtils.progressHudInBackground(this.getActivity(),
                null, "检测版本中...", false, null, new IProgress() {
            private TAppUpdateInfo mAppUpdateInfo;

            @Override
            public void executing(Handler aUiHandler) {
                TError mError = new TError();
                TError.makeOk(mError);
                mAppUpdateInfo = TBusiness.configManager().getAppUpdateInfo(2, mError);
            }

            @Override
            public void completion() {
                // The fragment may have been detached while the check ran, and the dialogs below
                // need a live activity.
                if ( TConfigHomeFragment.this.getActivity() == null ) {
                    return;
                }

                // No info means the version state is unknown, which is reported in its own dialog
                // instead of as up to date.
                if ( mAppUpdateInfo == null ) {
                    new AlertDialog.Builder(TConfigHomeFragment.this.getActivity())
                            .setTitle("升级")
                            .setMessage("没有获取到更新信息数据，无法知道是否有新版本。")
                            .setPositiveButton("确定", null)
                            .create()
                            .show();
                    return;
                }

                // The fetched info is compared with the installed version, and the result's flags,
                // version, description and setup URL drive the rest. It is final so that the
                // upgrade button's listener can read SetupUrl later.
                final TAppUpdateInfo.TCheckVersionResult mResult = mAppUpdateInfo.checkVersion(TBusiness.configManager().appCurrVersion());
                // OldFlag false is reported as already being on the latest version.
                if ( !mResult.OldFlag ) {
                    new AlertDialog.Builder(TConfigHomeFragment.this.getActivity())
                            .setTitle("升级")
                            .setMessage("当前已经是最新版本。")
                            .setPositiveButton("确定", null)
                            .create()
                            .show();
                    return;
                }

                String mMessage = null;
                // ForceFlag only changes the wording; both cases show the same dialog with upgrade
                // and cancel buttons.
                if ( mResult.ForceFlag ) {
                    mMessage = String.format(Locale.getDefault(),
                            "发现新版本(%s : %s)，必须更新到此版本，才能正常使用。",
                            mResult.Version, mResult.ShortDescribe);
                }
                else {
                    mMessage = String.format(Locale.getDefault(),
                            "发现新版本(%s : %s)。",
                            mResult.Version, mResult.ShortDescribe);
                }

                new AlertDialog.Builder(TConfigHomeFragment.this.getActivity())
                        .setTitle("发现新版本，请更新")
                        .setMessage(mMessage)
                        .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich) {
                                // Upgrading opens SetupUrl with ACTION_VIEW, leaving the download
                                // to whichever app handles the URL, such as a browser.
                                Uri mSetupUri = Uri.parse(mResult.SetupUrl);
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, mSetupUri);
                                TConfigHomeFragment.this.getActivity().startActivity(mIntent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        });
    }

    private void ctrl_displayAddAccount() {
        // Relies on FActivity being set, which holds between onAttach and onDetach.
        FActivity.displayAddAccount();
    }

    private void ctrl_displayEditAccount(TResPath aPath) {
        FActivity.displayEditAccount(aPath);
    }

    private void ctrl_showResourceBrower() {
        FActivity.displayResourceBrower();
    }

    private void ctrl_showDebugTest() {
        FActivity.displayDebugTest();
    }

    private void ctrl_showGYDebugTest() {
        FActivity.displayGYDebugTest();
    };
    //==============================================================================================
    // Static Create
    //==============================================================================================

    // <p />调用参数。
    /** Boolean -- 创建账户 Fragment */
    private static final String CALL_PARAMETER_CreateAccount = "CreateAccount";

    /**
     * 创建 TConfigHomeFragment 。
     * @param aCreateAccount fragment 类型。
     * @return TConfigHomeFragment.
     * */
    public static TConfigHomeFragment newInstance(boolean aCreateAccount) {
        TConfigHomeFragment mFragment = new TConfigHomeFragment();

        Bundle mArgs = new Bundle();
        // The flag is stored under CALL_PARAMETER_CreateAccount and reaches onCreate through
        // getArguments.
        mArgs.putBoolean(CALL_PARAMETER_CreateAccount, aCreateAccount);

        mFragment.setArguments(mArgs);

        return mFragment;
    }

}
