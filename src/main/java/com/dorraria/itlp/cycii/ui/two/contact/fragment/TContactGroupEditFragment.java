/*
 * Builds the create and modify screen for a contact group. The screen has a name, a description
 * and a member list shown in a TVariableListView, whose adapter holds the member TContacts.
 * Tapping the add field opens TContactAddListActivity with the current member ids, and the list it
 * returns replaces the adapter contents in onActivityResult. On a contact-group resource path,
 * initData loads the existing group into mContactGroup; otherwise a blank group is used. Save
 * validates the name, copies name and description into mContactGroup, joins the member ids with
 * commas and passes both to TContactManager.addContactGroup behind a progress display, closing the
 * activity on success.
 */
package com.dorraria.itlp.cycii.ui.two.contact.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TVariableListView;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactAddListActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TContactGroupEditFragment extends TFragmentBase {

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {
		View view = aInflater.inflate(
				R.layout.two_control_contact_group_edit, aContainer, false);

		// This is the add-mode title; initData swaps it for the modify title on a group path.
		this.getAttachActivity().setActivityTitle(
				getString(R.string.two_new_contact_group));
		this.getAttachActivity().setActivityRightButton(
				new TIosButton(getString(R.string.two_save), false,
						new TIosButton.IOnClickListener() {
							@Override
							public void onClick(TIosButton aSender) {
								saveContactGroup();
							}
						}));

		nameEditText = (EditText) view
				.findViewById(R.id.two_control_contact_group_edit_etName);
		descEditText = (EditText) view
				.findViewById(R.id.two_control_contact_group_edit_etDesc);

		View addEditText = view
				.findViewById(R.id.two_control_contact_group_edit_etAdd);

		TVariableListView listView = (TVariableListView) view
				.findViewById(R.id.two_control_contact_group_edit_listview);
		listView.setVerticalScrollBarEnabled(false);

		// Each member is listed as its name followed by its email in parentheses; a contact named
		// Ann with email e shows as "Ann(e)".
		mVariableListViewAdapter = new TVariableListView.TVariableListViewAdapter<TContact>(
				getActivity(), new TVariableListView.IVariableAdapter<TContact>() {
					@Override
					public String getItemText(TContact obj) {
						return new StringBuilder().append(obj.getName())
								.append("(").append(obj.getEmail()).append(")")
								.toString();
					}
				});

		listView.setCustomAdapter(mVariableListViewAdapter);

		// Made unfocusable so that tapping it only triggers the click listener below.
		addEditText.setFocusable(false);
		addEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = TContactAddListActivity.newIntent(
						getActivity(), TContactAddListActivity.class,
						getResPath());

				List<TContact> contactList = mVariableListViewAdapter
						.getDataList();
				// The current members' ids travel under "ContactIdList" so the picker receives the
				// present selection; the request code is 0.
				List<String> ids = new ArrayList<String>();
				for (TContact contact : contactList) {
					ids.add(contact.getContactId());
				}
				intent.putExtra("ContactIdList", (Serializable) ids);
				startActivityForResult(intent, 0);
			}
		});
		// Must run after the adapter is created, because the load completion fills it.
		initData();
		return view;
	}

	protected void initData() {
		// In add mode mContactGroup stays the blank group and the member list starts empty.
		if (TResPathUtils.isContactGroupPath(getResPath()) == false) {
			return;
		}

		this.getAttachActivity().setActivityTitle(
				getString(R.string.two_modify_contact_group));

		TUiUtilsEx.progressHudInBackground(this.getActivity(),
				getString(R.string.two_loading_contact_group_info),
				new TUiUtilsEx.IProgressEx<TContactGroup>() {
					@Override
					public TContactGroup executing(TError FError) {
						return TContactManager.instance().getContactGroupById(
								getResPath(), FError);
					}

					@Override
					public void completion(TContactGroup result,
							TError error) {
						if (result != null) {
							// The loaded group object becomes the one later passed to
							// addContactGroup, so any of its fields not edited here go along
							// unchanged.
							mContactGroup = result;
							nameEditText.setText(mContactGroup.getName());
							descEditText.setText(mContactGroup.getRemark());
							// Clearing first makes the loaded members replace, rather than append
							// to, whatever was listed.
							mVariableListViewAdapter.clear();
							mVariableListViewAdapter.addAll(result
									.getContacts());
							mVariableListViewAdapter.notifyDataSetChanged();
						} else if (TError.hasError(error)) {
							TUiUtilsEx.toastMessage(
									getActivity(),
									getString(R.string.two_loading_fail_2),
									error);
						}
					}
				});
	}

	/**
	 * There is no branch between a new and an existing group; both use addContactGroup with the
	 * current resource path.
	 */
	private void saveContactGroup() {
		if (ctrl_checkInput()) {
			mContactGroup.setName(nameEditText.getText().toString().trim());
			mContactGroup.setRemark(descEditText.getText().toString().trim());
			TUiUtilsEx
					.progressHudInBackground(
							this.getActivity(),
							getString(R.string.two_saving_contact_group_info),
							new TUiUtilsEx.IProgressEx<Boolean>() {
								@Override
								public Boolean executing(TError FError) {
									// An empty or null member list leaves this as the empty
									// string.
									String contactsIds = "";
									List<TContact> cList = mVariableListViewAdapter
											.getDataList();
									if (cList != null && cList.size() > 0) {
										StringBuilder builder = new StringBuilder();
										for (TContact c : cList) {
											// Each id is prefixed with a comma and the leading
											// comma is removed afterwards: ids 12 and 15 give
											// ",12,15", then "12,15".
											builder.append(","
													+ c.getContactId());
										}
										contactsIds = builder.deleteCharAt(0)
												.toString();
									}

									return TContactManager.instance()
											.addContactGroup(getResPath(),
													mContactGroup, contactsIds,
													FError);
								}

								@Override
								public void completion(final Boolean aResult,
										final TError aError) {
									// A false or null result with no error set shows no message
									// and leaves the screen open.
									if (aResult != null && aResult == true) {
										getAttachActivity().saveAndClose();
									} else if (TError.hasError(aError)) {
										TUiUtilsEx
												.toastMessage(
														getActivity(),
														getString(R.string.two_saving_fail),
														aError);
									}
								}
							});
		}
	}

	/**
	 * Only the name is required; the description and the member list may be empty.
	 */
	private boolean ctrl_checkInput() {
		if (TBizUtils.isEmptyString(nameEditText.getText().toString()) == true) {
			TUiUtilsEx.toastMessage(this.getActivity(),
					getString(R.string.two_contact_group_name_no_empty));
			return false;
		}

		return true;
	}

	/**
	 * Replaced by the loaded group in initData on a group path.
	 */
	TContactGroup mContactGroup = new TContactGroup();
	EditText nameEditText;
	EditText descEditText;
	TVariableListView.TVariableListViewAdapter<TContact> mVariableListViewAdapter;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned "ContactList" replaces the whole member list, so it must hold every contact
		// to keep, not just new ones.
		if (resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<TContact> contactList = (List<TContact>) data.getExtras()
					.getSerializable("ContactList");
			mVariableListViewAdapter.clear();
			mVariableListViewAdapter.addAll(contactList);
			mVariableListViewAdapter.notifyDataSetChanged();
		}
	}

}
