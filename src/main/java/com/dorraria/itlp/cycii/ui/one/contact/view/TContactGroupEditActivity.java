/*
 * Lets the user create a new contact group, or edit one, with a name, a remark and a list of
 * member contacts. When the resource path is a contact-group path, the existing group is first
 * loaded in the background and fills the fields and list. The adapter's data list is the shared
 * member list: the add field sends its contact ids to TContactAddListActivity, onActivityResult
 * replaces the list with the picker's result, and save joins its ids into one string for
 * TContactManager.addContactGroup. A successful save returns RESULT_OK to the caller and finishes.
 */
package com.dorraria.itlp.cycii.ui.one.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TActionBarActivity;
import com.dorraria.itlp.cycii.ui.one.contact.controls.VariableListView;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名：联系人组编辑创建页面
 */
public class TContactGroupEditActivity extends TActionBarActivity {

	/**
	 * Starts empty for a new group; in edit mode it is replaced by the loaded group's contacts.
	 */
	List<TContact> mContactList = new ArrayList<TContact>();
	/**
	 * Starts as an empty group for create mode and is replaced by the loaded group in edit mode,
	 * so save sends whichever object is current.
	 */
	TContactGroup mContactGroup = new TContactGroup();
	EditText nameEditText;
	EditText descEditText;
	VariableListView listView;
	VariableListView.VariableListViewAdapter<TContact> mVariableListViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_activity_contact_group_edit);

		getTitleActionBar().setTitle("新建联系人组");
		getTitleActionBar().getRightButton().setText("保存");
		// Save validates first, copies the trimmed name and remark into mContactGroup, then runs
		// the save off the UI thread behind a progress HUD.
		getTitleActionBar().getRightButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ctrl_checkInput()) {
							mContactGroup.setName(nameEditText.getText()
									.toString().trim());
							mContactGroup.setRemark(descEditText.getText()
									.toString().trim());

							TUiUtilsEx
									.progressHudInBackground(
											TContactGroupEditActivity.this,
											"正在保存联系人组信息",
											new TUiUtilsEx.IProgressEx<Boolean>() {

												@Override
												public Boolean executing(
														TError FError) {
													// Stays empty when the group has no members, and is
													// passed on in that form.
													String contactsIds = "";
													List<TContact> cList = mVariableListViewAdapter
															.getDataList();
													if (cList != null
															&& cList.size() > 0) {
														// Each id is written with a leading comma and the
														// first comma is then dropped, e.g. ids a and b give
														// ",a,b" and then "a,b"; deleteCharAt(0) runs only
														// when the list is non-empty.
														StringBuilder builder = new StringBuilder();
														for (TContact c : cList) {
															builder.append(","
																	+ c.getContactId());
														}
														contactsIds = builder
																.deleteCharAt(0)
																.toString();
													}
													// The same call serves both create and edit; only
													// the group object and the path differ.
													return TContactManager
															.instance()
															.addContactGroup(
																	getResPath(),
																	mContactGroup,
																	contactsIds,
																	FError);
												}

												@Override
												public void completion(
														Boolean result,
														TError error) {
													// Checking for null before unboxing keeps a null
													// result from throwing; null counts as failure.
													if (result != null
															&& result) {
														Intent intent = new Intent();
														TContactGroupEditActivity.this
																.setResult(
																		RESULT_OK,
																		intent);
														TContactGroupEditActivity.this
																.finish();
													} else if (TError
															.hasError(error)) {
														TUiUtilsEx
																.toastMessage(
																		TContactGroupEditActivity.this,
																		"保存失败："
																				+ TUiUtils
																						.goodStringOfError(
																								TContactGroupEditActivity.this,
																								error,
																								2));
													}
												}
											});
						}
					}
				});

		nameEditText = (EditText) findViewById(R.id.one_activity_contact_group_edit_etName);
		descEditText = (EditText) findViewById(R.id.one_activity_contact_group_edit_etDesc);
		View addEditText = findViewById(R.id.one_activity_contact_group_edit_etAdd);
		listView = (VariableListView) findViewById(R.id.one_activity_contact_group_edit_listview);
		// The adapter is built on mContactList and shows each row as "name(email)"; String.valueOf
		// makes a null name show as "null".
		mVariableListViewAdapter = new VariableListView.VariableListViewAdapter<TContact>(this,
				mContactList,
				new com.dorraria.itlp.cycii.ui.one.contact.controls.VariableListView.IVariableListViewAdapter<TContact>() {
					@Override
					public String getItemText(TContact obj) {
						return new StringBuilder(String.valueOf(obj.getName())).append("(")
								.append(obj.getEmail()).append(")").toString();
					}
				});
		listView.setCustomAdapter(mVariableListViewAdapter);

		// Not focusable, so a tap opens the contact picker instead of the keyboard.
		addEditText.setFocusable(false);
		addEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = TContactAddListActivity.newIntent(
						TContactGroupEditActivity.this,
						TContactAddListActivity.class, getResPath());
				// The current members' ids go to the picker under "ContactIdList"; ArrayList is
				// Serializable, so the cast holds.
				List<TContact> contactList = mVariableListViewAdapter
						.getDataList();
				List<String> ids = new ArrayList<String>();
				for (TContact contact : contactList) {
					ids.add(contact.getContactId());
				}
				intent.putExtra("ContactIdList", (Serializable) ids);
				// The request code is not checked in onActivityResult, so any OK result is read as
				// a picker result.
				startActivityForResult(intent, 0);
			}
		});

		// 如果是编辑联系人组
		if (TResPathUtils.isContactGroupPath(getResPath())) {
			getTitleActionBar().setTitle("编辑联系人组");
			TUiUtilsEx.progressHudInBackground(this, "正在加载联系人组信息",
					new TUiUtilsEx.IProgressEx<TContactGroup>() {

						@Override
						public TContactGroup executing(TError FError) {
							return TContactManager.instance()
									.getContactGroupById(getResPath(), FError);
						}

						@Override
						public void completion(TContactGroup result,
								TError error) {
							if (result != null) {
								mContactGroup = result;
								// The list reference is replaced, so the adapter is refreshed with
								// it and set on the list view again.
								mContactList = mContactGroup.getContacts();
								nameEditText.setText(mContactGroup.getName());
								descEditText.setText(mContactGroup.getRemark());
								mVariableListViewAdapter
										.refreshObjectList(mContactList);
								listView.setCustomAdapter(mVariableListViewAdapter);
							} else if (TError.hasError(error)) {
								TUiUtilsEx.toastMessage(
										TContactGroupEditActivity.this,
										"加载失败："
												+ TUiUtils
														.goodStringOfError(
																TContactGroupEditActivity.this,
																error, 2));
							}
						}
					});
		}
	}

	/**
	 * The name is the only required field, and it is checked before trimming.
	 */
	private boolean ctrl_checkInput() {
		boolean result = true;
		if (TBizUtils.isEmptyString(nameEditText.getText().toString())) {
			TUiUtilsEx.toastMessage(this, "分组名称不能为空");
			result = false;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Intent intent = data;
			Bundle bun = intent.getExtras();
			List<TContact> contactList = (List<TContact>) bun
					.getSerializable("ContactList");
			mVariableListViewAdapter.refreshObjectList(contactList);
		}

	}
}
