/*
 * Shows the contact groups under the host activity's resource path as a checkable list with one
 * button below it. The button adds a group in normal mode and deletes the checked groups in edit
 * mode. initContactGroupData is the single refresh path: it wires the button and the title bar's
 * edit-mode listener, then loads all groups and installs a fresh adapter. It runs when the view is
 * created, after a delete finishes, and when the add or detail screen returns RESULT_OK. Listeners
 * read the shared adapter field, so each one uses whichever adapter the last load installed.
 */
package com.dorraria.itlp.cycii.ui.one.contact.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.one.contact.controls.IActionBarView;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListAdapterBase;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListView;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TEditTitleActionBar;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TFragmentBase;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactGroupActivity;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactGroupEditActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.util.ArrayList;
import java.util.List;

public class TContactGroupListFragment extends TFragmentBase {

    /**
     * Request code for the add-group screen; onActivityResult reloads the list when that screen
     * returns RESULT_OK.
     */
    private final int REQUESTCODE_CG = 1;
    /**
     * Request code for the group detail screen opened by tapping a row; its result is handled the
     * same way as REQUESTCODE_CG.
     */
    private final int REQUESTCODE_CG_VIEW = 3;
    Button btnGroup;
    TCheckListView groupListView;
    /**
     * Replaced on every successful load, so callbacks must read this field when they run rather
     * than keep an earlier reference.
     */
    ContactGroupListAdapter mContactGroupListAdapter;
    TEditTitleActionBar mEditTitleActionBar;

    public TContactGroupListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            final Bundle savedInstanceState) {


        final Context mContext = getActivity();
        groupListView = new TCheckListView(mContext);
        // Height 0 with weight 1 gives the list all the height the wrap-content button leaves,
        // which keeps the button at the bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        groupListView.setLayoutParams(params);

        btnGroup = new Button(mContext);
        btnGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        btnGroup.setText("添加组");
        final LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(groupListView);
        layout.addView(btnGroup);

        // The host must implement IActionBarView and supply a TEditTitleActionBar; otherwise this
        // cast throws ClassCastException.
        mEditTitleActionBar = (TEditTitleActionBar) ((IActionBarView) getAttachActivity()).getTitleActionBar();
        // Empty placeholder so the select-all and delete callbacks have a non-null adapter before
        // the first load completes; it is never attached to the list view.
        mContactGroupListAdapter = new ContactGroupListAdapter(getActivity(), new ArrayList<TContactGroup>());
        initContactGroupData();

        return layout;
    }

    /**
     * Refresh step shared by onCreateView, the delete completion and onActivityResult; each call
     * registers the listeners again and starts a new group load.
     */
    private void initContactGroupData() {
        btnGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Edit mode is checked at click time: when editing, the button deletes the checked
                // groups; otherwise it opens the add-group screen.
                if (mEditTitleActionBar.isEditMode()) {
                    TUiUtilsEx.ConfirmDialog(TContactGroupListFragment.this.getActivity(),
                            "是否删除选中的联系人组?", new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TUiUtilsEx.progressHudInBackground(TContactGroupListFragment.this.getActivity(),
                                            "正在删除组", new TUiUtilsEx.IProgressEx<Boolean>() {

                                                @Override
                                                public Boolean executing(TError FError) {
                                                    // The checked groups are read when the task runs,
                                                    // not when the button was pressed.
                                                    List<TContactGroup> cgList = mContactGroupListAdapter.getCheckedList();
                                                    // With nothing checked, no delete request is made;
                                                    // this also keeps deleteCharAt(0) from running on an
                                                    // empty builder, which would throw.
                                                    if (cgList == null || cgList.size() == 0) {
                                                        return false;
                                                    }
                                                    StringBuilder builder = new StringBuilder();
                                                    for (TContactGroup cg : cgList) {
                                                        builder.append("," + cg.getGroupId());
                                                    }
                                                    // Each id is appended with a leading comma, so ids 5
                                                    // and 9 build ",5,9"; dropping the first character
                                                    // leaves "5,9".
                                                    String contactsIds = builder.deleteCharAt(0).toString();
                                                    return TContactManager.instance().batDeleteContactGroups(
                                                            getAttachActivity().getResPath(), contactsIds, FError);
                                                }

                                                @Override
                                                public void completion(Boolean result, TError error) {
                                                    // Only a recorded error is shown; a false result
                                                    // without an error, such as an empty selection,
                                                    // shows nothing.
                                                    if (TError.hasError(error)) {
                                                        TUiUtilsEx.toastMessage(TContactGroupListFragment.this.getActivity(),
                                                                "删除发生错误：" + TUiUtils.goodStringOfError(
                                                                        TContactGroupListFragment.this.getActivity(), error,
                                                                        2));
                                                    }
                                                    // Edit mode is left and the groups are reloaded
                                                    // whether or not the delete succeeded, which also
                                                    // drops the old checked state.
                                                    mEditTitleActionBar.setEditMode(false);
                                                    initContactGroupData();
                                                }
                                            });
                                }

                            });
                } else {
                    // Opens the editor for a new group under the host's resource path; a RESULT_OK
                    // return reloads the list.
                    Intent intent = TContactGroupEditActivity.newIntent(getActivity(), TContactGroupEditActivity.class,
                            getAttachActivity().getResPath());
                    startActivityForResult(intent, REQUESTCODE_CG);
                }
            }
        });

        mEditTitleActionBar.setOnEditModeListener(new TEditTitleActionBar.IEditModeListener() {

            @Override
            public void onSelectedAll(boolean isSelectedAll) {
                // Delegates to the current adapter, so select-all covers only the groups from the
                // latest load.
                mContactGroupListAdapter.onSelectedAll(isSelectedAll);

            }

            @Override
            public void onSaving() {
            }

            @Override
            public void onEditModeChanged(boolean isEditMode) {
                if (isEditMode) {
                    // The button stays disabled after entering edit mode until the check listener
                    // sees at least one checked row.
                    btnGroup.setEnabled(false);
                    btnGroup.setText("删除组");
                } else {
                    btnGroup.setEnabled(true);
                    btnGroup.setText("添加组");
                }
                // Moves the adapter into or out of selection mode to match the title bar.
                mContactGroupListAdapter.showSelectMode(isEditMode);

            }
        });

        TUiUtilsEx.progressHudInBackground(getActivity(), "正在加载组信息", new TUiUtilsEx.IProgressEx<List<TContactGroup>>() {

            @Override
            public List<TContactGroup> executing(TError FError) {
                return TContactManager.instance().getAllContactGroupList(getAttachActivity().getResPath(), FError);
            }

            @Override
            public void completion(List<TContactGroup> result, TError error) {
                if (result != null) {
                    // The field is updated before the view gets the adapter, so the listeners act
                    // on the rows now shown.
                    mContactGroupListAdapter = new ContactGroupListAdapter(getActivity(), result);
                    groupListView.setCustomAdapter(mContactGroupListAdapter);
                } else {
                    // On a null result the previous list stays; a toast appears only if an error
                    // was recorded.
                    if (TError.hasError(error)) {
                        TUiUtilsEx.toastMessage(getActivity(), "加载组信息失败："
                                + TUiUtils.goodStringOfError(getActivity(), error, 2));
                    }
                }
            }
        }

        );
    }

    /**
     * Builds the group rows, opens a group when a row is tapped, and enables the button only while
     * any row is checked.
     */
    public class ContactGroupListAdapter extends TCheckListAdapter<TContactGroup> {

        public ContactGroupListAdapter(Context context, List<TContactGroup> data) {
            super(context, data, new TCheckListAdapter.ICheckListContentViewAdapter<TContactGroup>() {

                    // The row layout is inflated with a null parent, which is why the
                    // InflateParams lint check is suppressed.
                    @SuppressLint("InflateParams")
                    @Override
                    public View getContentView(int position, View contentView, TContactGroup cg) {
                        // A recycled row view is reused, and only its two texts are rebound.
                        if (contentView == null) {
                            contentView = LayoutInflater.from(TContactGroupListFragment.this.getActivity()).inflate(
                                    R.layout.one_control_contact_listviewitem_contractgroup, null);
                        }
                        TextView tvName = (TextView) contentView
                                .findViewById(R.id.one_control_contact_listviewitem_contractgroup_txtName);
                        TextView tvCount = (TextView) contentView
                                .findViewById(R.id.one_control_contact_listviewitem_contractgroup_txtCount);
                        tvName.setText(cg.getName());
                        // Count text is the group's contact count followed by 人, so a count of 12
                        // shows "12人".
                        tvCount.setText(new StringBuilder().append(cg.getContactsCount()).append("人").toString());
                        return contentView;
                    }
                }

            );
            this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TContactGroup cg = (TContactGroup) getItem(position);
                    // The detail screen receives the host's path with this group's id appended.
                    TResPath respath = TContactManager.instance().AppendContactGroupPath(
                            getAttachActivity().getResPath(), cg.getGroupId());
                    Intent intent = TContactGroupActivity.newIntent(getActivity(), TContactGroupActivity.class, respath);

                    startActivityForResult(intent, REQUESTCODE_CG_VIEW);
                }
            });
            this.setOnCheckPositionsChangedListener(new TCheckListAdapterBase.ICheckPositionsChangedListener() {

                @Override
                public void onCheckChanged(List<Integer> checkedPositions) {
                    // An empty position list disables the button, so a delete cannot start without
                    // a selection.
                    if (checkedPositions.size() > 0) {
                        btnGroup.setEnabled(true);
                    } else {
                        btnGroup.setEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // / 标准操作：将 parent activity 的 ResPath 传递到 detail 界面(返回刷新) ///
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("cy", "ContcatGroupListFragment --> onActivityResult");
        // Any other request code, or a result other than RESULT_OK, leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK
                && ((requestCode == REQUESTCODE_CG) || (requestCode == REQUESTCODE_CG_VIEW))) {
            initContactGroupData();
        }
    };
}
