/*
 * Builds the settings home list: a single multi-type adapter holds the section titles, the account
 * visitor, an add-mailbox button, the about entries and, in debug mode only, entries for the
 * resource browser and the debug test screen. Two delegates decide for each object how its row is
 * drawn and whether it is enabled: null is the empty-account row, a TResPath is an account row,
 * and anything else is a TAdapterElement that draws and handles itself. Clicks on the button and
 * on the debug entries go to the host activity through IConfigActivity, which onAttach requires
 * and onDetach releases.
 */
package com.dorraria.itlp.cycii.ui.one.config.normal.fragment;

import android.app.Activity;
import android.os.Bundle;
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
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.controls.adapter.TMultipleObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;
import com.dorraria.itlp.cycii.ui.one.config.control.element.TActionElement;
import com.dorraria.itlp.cycii.ui.one.config.control.element.TOneButtonElement;
import com.dorraria.itlp.cycii.ui.one.config.control.element.TTitleElement;

public final class TConfigHomeFragment extends Fragment {

    private IConfigActivity	FActivity;

    // ============================================================
    // UI control

    private ListView		FCtlListView;

    // ============================================================
    // Adapter

    private TMultipleObjectAdapter FAdapter;

    @Override
    public void onAttach(Activity aActivity) {
        // The host is checked before super.onAttach; a host that does not implement
        // IConfigActivity makes attaching fail with an IllegalStateException, so the ctrl_ methods
        // can rely on the cast.
        if ( !(aActivity instanceof IConfigActivity) )
            throw new IllegalStateException(getClass().getSimpleName() + " must implement IConfigActivity.");

        FActivity = (IConfigActivity) aActivity;

        super.onAttach(aActivity);
    }

    // ============================================================
    // Arguments

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // Adapter
        FAdapter = new TMultipleObjectAdapter(getActivity());

        // Adapter delegate - ItemViewDelegate
        FAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {

            @Override
            public int getViewTypeCount() {
                // There are five view types: 0 for the empty-account row, 1 for account rows, and
                // the rest come from each element's viewType(); this count must cover every type
                // those elements return.
                return 5;
            }

            @Override
            public int getObjectViewType(Object aObject) {
                if (aObject == null)
                    // TYPE_EMPTY_ACCOUNT
                    return 0;
                else if (aObject instanceof TResPath)
                    // TYPE_ACCOUNT
                    return 1;
                else
                    return ((TAdapterElement) aObject).viewType();
            }

            @Override
            public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent) {
                // Each branch must inflate the layout that matches the type getObjectViewType
                // returns for the same object, because reused rows are matched by type.
                if (aObject == null)
                    // TYPE_EMPTY_ACCOUNT
                    return aLayoutInflater.inflate(R.layout.one_control_config_list_empty_account, aParent, false);
                else if (aObject instanceof TResPath)
                    // TYPE_ACCOUNT
                    return aLayoutInflater.inflate(R.layout.one_control_config_list_action, aParent, false);
                else
                    return ((TAdapterElement) aObject).createView(aLayoutInflater, aParent);
            }

            @Override
            public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
                // Returns whatever the update reports; the two local branches always report true.
                if (aObject == null)
                    // TYPE_EMPTY_ACCOUNT
                    return updateEmptyAccount(aView);
                else if (aObject instanceof TResPath)
                    // TYPE_ACCOUNT
                    return updateAccount((TResPath) aObject, aView);
                else
                    return ((TAdapterElement) aObject).updateView(aView);
            }

            private boolean updateEmptyAccount(View aView) {
                // The root of the empty-account layout is itself the TextView, so the view is cast
                // directly instead of being searched.
                TextView mText1 = (TextView) aView;

                mText1.setText("暂无账户");

                return true;
            }

            private boolean updateAccount(TResPath aPath, View aView) {
                // Looks up the locally stored account for the path; if none is found, the
                // placeholder caption below stays and the email line is set to null.
                TAccount mAccount = TBusiness.accountManager().getLocalAccount(aPath);

                String mS1 = "<账户不存在>";
                String mS2 = null;

                if (mAccount != null) {
                    mS1 = mAccount.Caption;
                    mS2 = mAccount.Email;
                }

                TextView mText1 = (TextView) aView.findViewById(R.id.text1);
                TextView mText2 = (TextView) aView.findViewById(R.id.text2);
                View mImg = aView.findViewById(R.id.image1);

                mText1.setText(mS1);
                mText2.setText(mS2);
                // The image is shown for every account row, whether or not the account exists.
                mImg.setVisibility(View.VISIBLE);

                return true;
            }
        });

        // Adapter delegate - ItemEnableDelegate
        FAdapter.setItemEnableDelegate(new TObjectAdapter.IItemEnableDelegate() {

            @Override
            public boolean areAllItemsEnabled() {
                // Returns false because some rows, such as the empty-account row, are disabled;
                // isEnabled decides for each object.
                return false;
            }

            @Override
            public boolean isEnabled(Object aObject) {
                // Follows the same type checks: the empty row is disabled, and account rows are
                // enabled even though onItemClick ignores them.
                if (aObject == null)
                    // TYPE_EMPTY_ACCOUNT
                    return false;
                else if (aObject instanceof TResPath)
                    // TYPE_ACCOUNT
                    return true;
                else
                    return ((TAdapterElement) aObject).isEnabled();
            }
        });

        // The list is filled once here in onCreate, so it reflects the accounts and the debug mode
        // at creation time; it is not rebuilt on resume.
        ctrl_reInitAdapter();

        // Restore from saved state or arguments
        if (aSavedInstanceState != null)
            restoreModelState(aSavedInstanceState);
        else if (getArguments() != null)
            restoreModelState(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View mRootView = aInflater.inflate(R.layout.one_fragment_onlyone_listview, aContainer, false);

        FCtlListView = (ListView) mRootView;
        FCtlListView.setAdapter(FAdapter);
        FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                // Account rows are ignored, and element rows run their own click handler with the
                // clicked view; a null empty-account object matches neither check and does
                // nothing.
                Object mObject = FAdapter.getItemObject(aPosition);
                // Account items have no click action
                if (mObject instanceof TResPath)
                    return;

                if (mObject instanceof TAdapterElement)
                    ((TAdapterElement) mObject).click(aView);
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ui_updateAll();
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to a detached activity; the ctrl_ forwarding
        // methods are meant to run only while the fragment is attached.
        FActivity = null;

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);

        saveModelState(aOutState);
    }

    private void restoreModelState(Bundle aSavedState) {
    }

    private void saveModelState(Bundle aOutState) {
    }

    // ============================================================
    // Update UI

    private void ui_updateAll() {
        if (getView() == null)
            return;
    }

    private void ctrl_reInitAdapter() {
        TResourceManager mResourceManager = TBusiness.resourceManager();

        // Clearing first keeps a repeated call from duplicating rows; the objects are then added
        // in display order.
        FAdapter.clearObject();

        // 账户信息
        FAdapter.addObject(new TTitleElement(2, "账户信息"));
        TResPath mPath = TBusiness.accountManager().getFolderPath();
        // The visitor over Account resources in the account folder is added to the adapter as one
        // object.
        IResVisitor mVisitor = mResourceManager.list(mPath, TResType.Account, null, null);
        FAdapter.addObject(mVisitor);
        // The add-mailbox button calls ctrl_displayAddAccount, which forwards to the host
        // activity's displayAddAccount.
        FAdapter.addObject(new TOneButtonElement(3, "添加邮箱", new View.OnClickListener() {

            @Override
            public void onClick(View aView) {
                ctrl_displayAddAccount();
            }
        }));

        // 软件相关
        FAdapter.addObject(new TTitleElement(2, "关于软件"));
        FAdapter.addObject(new TActionElement(4, "软件介绍", null, true, null));
        FAdapter.addObject(new TActionElement(4, "帮助中心", null, true, null));
        FAdapter.addObject(new TActionElement(4, "当前版本", "Ver ???", false, null));

        // 测试、调试相关
        if (TBusiness.configManager().getDebugMode()) {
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
        }

        // Tells the attached list to redraw after the rebuild.
        FAdapter.notifyDataSetChanged();
    }

    private void ctrl_displayAddAccount() {
        FActivity.displayAddAccount();
    }

    private void ctrl_showResourceBrower() {
        FActivity.displayResourceBrower();
    }

    private void ctrl_showDebugTest() {
        FActivity.displayDebugTest();
    }

    // ============================================================
    // Construction

    public static TConfigHomeFragment newInstance(boolean aCreateAccount) {
        TConfigHomeFragment mFragment = new TConfigHomeFragment();

        Bundle mArgs = new Bundle();
        mArgs.putBoolean("CreateAccount", aCreateAccount);
        mFragment.setArguments(mArgs);

        return mFragment;
    }
}
