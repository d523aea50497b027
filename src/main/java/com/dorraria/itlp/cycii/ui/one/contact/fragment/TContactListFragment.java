/*
 * Lists every contact under the host activity's resource path as one flat, checkable list with one
 * button below it. The button adds a contact in normal mode and deletes the checked contacts in
 * edit mode. initContactData wires the button and the title bar's edit-mode listener, then loads
 * the contacts and replaces the adapter. The load returns entries that each hold a list of
 * contacts, and these lists are joined in order. A reload follows a finished delete and any
 * RESULT_OK return from the add or detail screen.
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
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactLetter;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.one.contact.controls.IActionBarView;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListAdapterBase;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListView;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TEditTitleActionBar;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TFragmentBase;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactActivity;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactEditActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.util.ArrayList;
import java.util.List;

public class TContactListFragment extends TFragmentBase {

    /**
     * Request code for the new-contact editor; a RESULT_OK return from it reloads the list.
     */
    private final int REQUESTCODE_C = 0x00;
    /**
     * Request code for the contact detail screen opened from a row; it is handled the same way as
     * REQUESTCODE_C.
     */
    private final int REQUESTCODE_C_VIEW = 0x02;
    private Button btnContract;
    private TCheckListView contractListView;
    /**
     * Replaced on each successful load; the button and title-bar callbacks read this field when
     * they run, so they act on the rows currently shown.
     */
    private ContactListAdapter mContactListAdapter;
    private TEditTitleActionBar mEditTitleActionBar;

    public TContactListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            final Bundle savedInstanceState) {

        final Context mContext = getActivity();
        contractListView = new TCheckListView(mContext);
        // With weight 1, the list takes the height the wrap-content button does not use, so the
        // button stays visible below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        contractListView.setLayoutParams(params);

        btnContract = new Button(mContext);
        btnContract.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        btnContract.setText("添加联系人");
        final LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(contractListView);
        layout.addView(btnContract);

        // Works only if the host implements IActionBarView and its title bar is a
        // TEditTitleActionBar; otherwise this cast throws ClassCastException.
        mEditTitleActionBar = (TEditTitleActionBar) ((IActionBarView) getAttachActivity()).getTitleActionBar();
        // Placeholder adapter that keeps the listeners from seeing null before the first load
        // finishes; the list view is not given this one.
        mContactListAdapter = new ContactListAdapter(getActivity(), new ArrayList<TContact>());
        initContactData();

        return layout;
    }

    /**
     * Shared refresh step: it registers the button and edit-mode listeners again and starts a new
     * contact load each time it is called.
     */
    private void initContactData() {

        btnContract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The current edit mode decides the action: when editing, confirm and then delete
                // the checked contacts; otherwise open the editor for a new contact.
                if (mEditTitleActionBar.isEditMode()) {
                    TUiUtilsEx.ConfirmDialog(TContactListFragment.this.getActivity(), "是否删除选中的联系人?",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TUiUtilsEx.progressHudInBackground(TContactListFragment.this.getActivity(),
                                            "正在删除联系人", new TUiUtilsEx.IProgressEx<Boolean>() {

                                                @Override
                                                public Boolean executing(TError FError) {
                                                    // Selection is taken when the background step runs,
                                                    // after the user has confirmed.
                                                    List<TContact> cList = mContactListAdapter.getCheckedList();
                                                    // An empty selection returns false before any delete
                                                    // call, and it also keeps deleteCharAt(0) below from
                                                    // throwing on an empty builder.
                                                    if (cList == null || cList.size() == 0) {
                                                        return false;
                                                    }
                                                    StringBuilder builder = new StringBuilder();
                                                    for (TContact c : cList) {
                                                        // Builds ids as ",id" pairs; for contacts 3, 7 and 8
                                                        // the builder holds ",3,7,8".
                                                        builder.append("," + c.getContactId());
                                                    }
                                                    // Removing the first comma turns ",3,7,8" into
                                                    // "3,7,8", the form passed to batDeleteContact.
                                                    String contactsIds = builder.deleteCharAt(0).toString();
                                                    return TContactManager.instance().batDeleteContact(
                                                            getAttachActivity().getResPath(), contactsIds, FError);
                                                }

                                                @Override
                                                public void completion(Boolean result, TError error) {
                                                    // A delete that reports failure without an error,
                                                    // such as an empty selection, produces no message.
                                                    if (TError.hasError(error)) {
                                                        TUiUtilsEx.toastMessage(TContactListFragment.this.getActivity(),
                                                                "删除发生错误：" + TUiUtils.goodStringOfError(
                                                                        TContactListFragment.this.getActivity(), error,
                                                                        2));
                                                    }
                                                    // The list is reset to normal mode and reloaded
                                                    // after every delete attempt, successful or not.
                                                    mEditTitleActionBar.setEditMode(false);
                                                    initContactData();
                                                }
                                            });

                                }
                            });
                } else {
                    // The editor is handed the host's resource path; its RESULT_OK return
                    // refreshes the list through onActivityResult.
                    Intent intent = TContactEditActivity.newIntent(getActivity(), TContactEditActivity.class,
                            getAttachActivity().getResPath());
                    startActivityForResult(intent, REQUESTCODE_C);
                }
            }
        });

        mEditTitleActionBar.setOnEditModeListener(new TEditTitleActionBar.IEditModeListener() {

            @Override
            public void onSelectedAll(boolean isSelectedAll) {
                // Select-all goes to the adapter from the latest load.
                mContactListAdapter.onSelectedAll(isSelectedAll);

            }

            @Override
            public void onSaving() {
            }

            @Override
            public void onEditModeChanged(boolean isEditMode) {
                if (isEditMode) {
                    // The delete button starts disabled in edit mode; the check listener enables
                    // it once a row is checked.
                    btnContract.setEnabled(false);
                    btnContract.setText("删除联系人");
                } else {
                    // Back in normal mode the button adds a contact, which needs no selection, so
                    // it is always enabled.
                    btnContract.setEnabled(true);
                    btnContract.setText("添加联系人");
                }
                // Keeps the adapter's selection mode in step with the title bar.
                mContactListAdapter.showSelectMode(isEditMode);
            }
        });

        TUiUtilsEx.progressHudInBackground(getActivity(), "正在加载联系人信息",
                new TUiUtilsEx.IProgressEx<List<TContactLetter>>() {

                    @Override
                    public List<TContactLetter> executing(TError FError) {
                        // Fetches all contacts for the host's resource path, grouped into
                        // TContactLetter entries.
                        return TContactManager.instance().getAllContactList(getAttachActivity().getResPath(), "", FError);
                    }

                    @Override
                    public void completion(List<TContactLetter> result, TError error) {

                        if (result != null) {
                            List<TContact> mTContactList = new ArrayList<TContact>();
                            // Joins each entry's contacts in the order returned; two entries with
                            // 2 and 3 contacts give a list of 5.
                            for (TContactLetter m : result) {
                                mTContactList.addAll(m.getList());
                            }
                            // The new adapter starts with nothing checked and replaces the field
                            // before being attached, so the callbacks use it.
                            mContactListAdapter = new ContactListAdapter(getActivity(), mTContactList);
                            contractListView.setCustomAdapter(mContactListAdapter);
                        } else {
                            // A null result leaves the old list on screen and shows a toast only
                            // when an error was recorded.
                            if (TError.hasError(error)) {
                                TUiUtilsEx.toastMessage(getActivity(), "加载联系人信息失败："
                                        + TUiUtils.goodStringOfError(getActivity(), error,
                                                2));
                            }
                        }
                    }
                }

        );
    }


    /**
     * Builds the contact rows, opens a contact when a row is tapped, and ties the button's enabled
     * state to the checked rows.
     */
    public class ContactListAdapter extends TCheckListAdapter<TContact> {

        public ContactListAdapter(Context context, List<TContact> data) {
            super(context, data, new TCheckListAdapter.ICheckListContentViewAdapter<TContact>() {

                // Rows are inflated with a null parent, which the InflateParams suppression
                // covers.
                @SuppressLint("InflateParams")
                @Override
                public View getContentView(int position, View contentView, TContact c) {
                    if (contentView == null) {
                        // Contact rows reuse the group row layout; recycled views are kept, and
                        // only their texts change.
                        contentView = LayoutInflater.from(TContactListFragment.this.getActivity()).inflate(R.layout.one_control_contact_listviewitem_contractgroup, null);
                    }
                    TextView tvName = (TextView) contentView.findViewById(R.id.one_control_contact_listviewitem_contractgroup_txtName);
                    TextView tvCount = (TextView) contentView.findViewById(R.id.one_control_contact_listviewitem_contractgroup_txtCount);
                    tvName.setText(c.getName());
                    // The layout's count field shows the contact's email here.
                    tvCount.setText(c.getEmail());
                    return contentView;
                }
            }

            );

            this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TContact c = (TContact) getItem(position);
                    // The contact's own path is the host's path with its contact id appended, and
                    // the detail screen opens on that path.
                    TResPath resPath = TContactManager.instance().AppendContactPath(
                            getAttachActivity().getResPath(), c.getContactId());
                    Intent intent = TContactActivity.newIntent(getActivity(), TContactActivity.class, resPath);
                    startActivityForResult(intent, REQUESTCODE_C_VIEW);
                }
            });

            this.setOnCheckPositionsChangedListener(new TCheckListAdapterBase.ICheckPositionsChangedListener() {

                @Override
                public void onCheckChanged(List<Integer> checkedPositions) {
                    // At least one checked row enables the button; an empty position list disables
                    // it.
                    if (checkedPositions.size() > 0) {
                        btnContract.setEnabled(true);
                    } else {
                        btnContract.setEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // / 标准操作：将 parent activity 的 ResPath 传递到 detail 界面(返回刷新) ///
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("cy", "ContcatListFragment --> onActivityResult");
        // Reloads only when the editor or detail screen returns RESULT_OK; other results and
        // request codes are ignored.
        if (resultCode == Activity.RESULT_OK && ((requestCode == REQUESTCODE_C) || (requestCode == REQUESTCODE_C_VIEW))) {
            initContactData();
        }
    };
}
