/*
 * Lets the user pick contacts and enter a title, then sends a promotion to them. The list adapter
 * holds the chosen contacts and is the shared state. The add button passes their ids to the
 * contact selector, onActivityResult replaces the list with the selector's result, and the Send
 * button reads the list again to build the request. Sending first requires at least one contact
 * and a non-empty title. It then calls TPromoteManager in the background and closes the activity
 * once the user confirms success.
 */
package com.dorraria.itlp.cycii.ui.two.promote.push.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.promote.TPromoteManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TVariableListView;
import com.dorraria.itlp.cycii.ui.two.contact.selector.TContactSelectorActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TPromotePushFragment extends TFragmentBase {

	EditText editText;
	/**
	 * Holds the selected contacts, shown by email; the selector launch, the result handler and the
	 * send step all read or replace it.
	 */
	private TVariableListView.TVariableListViewAdapter<TContact> mVariableListViewAdapter;

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = aInflater.inflate(R.layout.two_control_promote_push, aContainer, false);
		getAttachActivity().setActivityTitle("推广");
		getAttachActivity().setActivityRightButton(new TIosButton("发送", false, new TIosButton.IOnClickListener() {

			@Override
			public void onClick(TIosButton aSender) {
				promotePush();
			}
		}));

		editText = (EditText) view.findViewById(R.id.two_control_promote_push_etName);
		View addView = view.findViewById(R.id.two_control_promote_push_btnAdd);
		TVariableListView listView = (TVariableListView) view.findViewById(R.id.two_control_promote_push_listview);
		listView.setVerticalScrollBarEnabled(false);

		// adapter
		mVariableListViewAdapter = new TVariableListView.TVariableListViewAdapter<TContact>(getActivity(), new TVariableListView.IVariableAdapter<TContact>() {

			@Override
			public String getItemText(TContact obj) {
				return obj.getEmail();
			}

		});
		listView.setCustomAdapter(mVariableListViewAdapter);

		addView.setFocusable(false);
		addView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = TContactSelectorActivity.newIntent(getActivity(), getResPath());
				List<TContact> contactList = mVariableListViewAdapter.getDataList();
				List<String> ids = new ArrayList<String>();
				for (TContact contact : contactList) {
					ids.add(contact.getContactId());
				}
				// Passes the ids of the contacts already in the list to the selector; the list is
				// an ArrayList, which is Serializable, so the cast holds.
				intent.putExtra("ContactIdList", (Serializable) ids);
				startActivityForResult(intent, 0);
			}
		});

		return view;
	}

	private void promotePush() {
		List<TContact> dateList = mVariableListViewAdapter.getDataList();
		// The checks run in order: no contacts, then a blank title. Each one shows a toast and
		// returns without sending.
		if (dateList.size() == 0) {
			TUiUtilsEx.toastMessage(getActivity(), "请选择要推广的联系人");
			return;
		}

		if (TBizUtils.isEmptyString(editText.getText().toString())) {
			TUiUtilsEx.toastMessage(getActivity(), "标题不能为空");
			return;
		}

		TUiUtilsEx.progressHudInBackground(getActivity(), "正在发送推广信息", new TUiUtilsEx.IProgressEx<Boolean>() {

			@Override
			public Boolean executing(TError FError) {
				// Builds a comma-separated id string by appending each id with a leading comma and
				// then deleting the first character. For example, ids a and b give ",a,b" and then
				// "a,b". With no contacts the string stays empty.
				String contactsIds = "";

				List<TContact> cList = mVariableListViewAdapter.getDataList();
				if (cList != null && cList.size() > 0) {
					StringBuilder builder = new StringBuilder();
					for (TContact c : cList) {
						builder.append("," + c.getContactId());
					}
					contactsIds = builder.deleteCharAt(0).toString();
				}
				String txt = editText.getText().toString();
				return TPromoteManager.instance().createPromote(getResPath(), contactsIds, txt, FError);
			}

			@Override
			public void completion(Boolean result, TError error) {
				// The result is a Boolean that may be null, so only a true value counts as
				// success; the activity finishes when the dialog button is pressed. A false result
				// with no error shows nothing.
				if (result != null && result) {
					new AlertDialog.Builder(getActivity()).setTitle("完成").setMessage("发送推广成功!")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface aDialog, int aWhich) {
									getActivity().finish();
								}
							}).create().show();
				} else if (TError.hasError(error)) {
					TUiUtilsEx.toastMessage(getActivity(), "发送推广失败:", error);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			List<TContact> contactList = (List<TContact>) data.getExtras().getSerializable("ContactList");
			// The selector's result becomes the whole list rather than being merged into it, and
			// the view is then refreshed.
			mVariableListViewAdapter.clear();
			mVariableListViewAdapter.addAll(contactList);
			mVariableListViewAdapter.notifyDataSetChanged();
		}
	}

}
