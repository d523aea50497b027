/*
 * Shows the members of one contact group in a swipe-to-delete list, with an add button fixed below
 * it. onCreateView installs an edit button in the host's header, builds the layout, then calls
 * initData, which loads the group for getResPath() in the background and fills the adapter. A
 * swipe delete is confirmed, sent to TContactManager as a batch, and then either removed locally
 * or followed by a reload. The add button opens a contact picker seeded with the current ids. When
 * the picker returns, onActivityResultRefresh replaces the list with the picked contacts and saves
 * them to the group through saveContactGroup, which depends on mContactGroup having been set by an
 * earlier successful load.
 */
package com.dorraria.itlp.cycii.ui.two.contact.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TContactViewInflater;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TSwipeListViewProxy;
import com.dorraria.itlp.cycii.ui.two.contact.view.IContactGroupActivity;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactAddListActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TContactGroupFragment extends TFragmentBase {

	/**
	 * Holds the contacts now shown; its data list supplies the ids sent to the picker, and it is
	 * cleared and refilled on every load or pick.
	 */
	TCheckListAdapter<TContact> mContactListAdapter;

	TSwipeListViewProxy mListViewProxy;
	/**
	 * Stays null until initData's first successful load; saveContactGroup passes it to
	 * addContactGroup.
	 */
	TContactGroup mContactGroup;
	private ImageButton btnBottom;
	/**
	 * Request code for the contact picker; onActivityResultRefresh compares against it to tell a
	 * picker result from any other refresh.
	 */
	private final int VIEW_ADDCONTACT = 100;

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {
		// The header button casts the host activity to IContactGroupActivity, so this fragment
		// only works inside an activity implementing that interface.
		getAttachActivity()
				.setActivityRightButton(
						new TIosButton(getString(R.string.two_edit), false,
								new TIosButton.IOnClickListener() {

									@Override
									public void onClick(TIosButton aSender) {

										((IContactGroupActivity) getAttachActivity())
												.showContactGroupEdit();
									}
								}));
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the list take all the height left over after the 44dp bottom button.
		params.weight = 1.0f;

		btnBottom = new ImageButton(getActivity());
	    btnBottom.setBackgroundResource(R.drawable.two_activity_of_ios_style_control_bottom_button_bk_selector);
	    btnBottom.setImageResource(R.drawable.two_activity_contact_control_icon_contact_add);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				TUiUtils.dpToPx(getActivity(), 44));
		btnBottom.setLayoutParams(lp);
		btnBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aV) {
				Intent intent = TContactAddListActivity.newIntent(
						getActivity(), TContactAddListActivity.class,
						getResPath());
				// Collects the id of every contact currently listed so the picker knows the
				// existing members; the ArrayList satisfies the Serializable cast.
				List<TContact> contactList = mContactListAdapter.getDataList();
				List<String> ids = new ArrayList<String>();
				for(TContact contact: contactList){
					ids.add(contact.getContactId());
				}
				intent.putExtra("ContactIdList", (Serializable)ids);
				startActivityForResult(intent, VIEW_ADDCONTACT);
			}
		});

		mContactListAdapter = new TCheckListAdapter<TContact>(getActivity()) {

			@Override
			public View getContentView(int aPosition, TContact aObj,
					View aContentView) {
				return TContactViewInflater.createContactContentView(
						getActivity(), aObj, aContentView);
			}

		};

		mListViewProxy = new TSwipeListViewProxy(getActivity(),
				mContactListAdapter);
		mContactListAdapter.showActionView(false);
		mContactListAdapter
				.setOnDeleteClickListener(new TCheckListAdapter.IDeleteClickListener<TContact>() {

					@Override
					public void onOnDeleteClick(TContact aObj) {
						// Wraps the single swiped contact in a list so swipe deletes reuse the
						// batch path.
						ArrayList<TContact> cList = new ArrayList<TContact>();
						cList.add(aObj);
						deleteGroupContacts(cList);
					}
				});
		mListViewProxy.getListView().setAdapter(mContactListAdapter);
		mListViewProxy.getListView().setLayoutParams(params);

		layout.addView(mListViewProxy.getListView());
		layout.addView(btnBottom);

		initData();

		return layout;
	}

	/**
	 * Builds a comma-separated id string by prefixing each id with a comma and dropping the first
	 * character, e.g. ids 7 and 9 give ",7,9" then "7,9". A null or empty list returns before the
	 * dialog, which also keeps deleteCharAt off an empty builder.
	 */
	private void deleteGroupContacts(final List<TContact> cList) {
		if ((cList == null) || (cList.size() == 0)) {
			return;
		}
		StringBuilder sBuilder = new StringBuilder();
		for (TContact c : cList) {
			sBuilder.append("," + c.getContactId());
		}
		final String contactsIds = sBuilder.deleteCharAt(0).toString();
		TUiUtilsEx.ConfirmDialog(getActivity(),
				getString(R.string.two_query_delete_contact),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TUiUtilsEx.progressHudInBackground(
								getActivity(),
								getString(R.string.two_deleting_contact),
								new TUiUtilsEx.IProgressEx<Boolean>() {

									@Override
									public Boolean executing(TError FError) {
										return TContactManager
												.instance()
												.batDeleteContactGroupContacts(
														getResPath(),
														contactsIds, FError);
									}

									@Override
									public void completion(Boolean result,
											TError error) {
										// The open swipe row is closed whether the delete
										// succeeded or not.
										mListViewProxy.closeSwipe();
										// On success only the deleted rows are removed locally; on
										// failure the error is shown and the group is reloaded so
										// the list matches the stored state.
										if (!TError.hasError(error)) {
											for (TContact mTContact : cList) {
												mContactListAdapter
														.removeT(mTContact);
											}
											mContactListAdapter
													.notifyDataSetChanged();
										} else {
											TUiUtilsEx.toastMessage(
													getActivity(),
													getString(R.string.two_deleting_fail),
													error);
											initData();
										}
									}
								});
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling just closes the swipe row; nothing is deleted.
						mListViewProxy.closeSwipe();
					}
				});
	}

	/**
	 * On a non-null result the header title becomes the group name and the adapter contents are
	 * replaced by the group's contacts. A null result shows a toast only when an error was
	 * reported, otherwise the list is left as it was.
	 */
	private void initData() {
		TUiUtilsEx.progressHudInBackground(getActivity(),
				getString(R.string.two_loading_contact_group_info_2),
				new TUiUtilsEx.IProgressEx<TContactGroup>() {
					@Override
					public TContactGroup executing(TError FError) {
						return TContactManager.instance()
								.getContactGroupById(getResPath(), FError);
					}

					@Override
					public void completion(TContactGroup result, TError error) {
						if (result != null) {
							mContactGroup = result;
							getAttachActivity().setActivityTitle(
									mContactGroup.getName());
							mContactListAdapter.clear();
							mContactListAdapter.addAll(mContactGroup
									.getContacts());
							mContactListAdapter.notifyDataSetChanged();
						} else {
							if (TError.hasError(error)) {
								TUiUtilsEx.toastMessage(
										getActivity(),
										getString(R.string.two_loading_fail_1),
										error);
							}
						}
					}
				});
	}

	/**
	 * Stores the whole picked list as the group's members, using the same comma-joined id format;
	 * a null or empty list sends "". The list was already shown before this runs, so a false or
	 * null result reloads the group to undo it, with a toast only if an error was set.
	 */
	private void saveContactGroup(final List<TContact> cList) {
		TUiUtilsEx.progressHudInBackground(getActivity(),
				getString(R.string.two_saving_contact_group_info),
				new TUiUtilsEx.IProgressEx<Boolean>() {
					@Override
					public Boolean executing(TError FError) {
						String contactsIds = "";
						if (cList != null && cList.size() > 0) {
							StringBuilder sBuilder = new StringBuilder();
							for (TContact c : cList) {
								sBuilder.append("," + c.getContactId());
							}
							contactsIds = sBuilder.deleteCharAt(0).toString();
						}
						return TContactManager.instance()
								.addContactGroup(getResPath(), mContactGroup,
										contactsIds, FError);
					}

					@Override
					public void completion(Boolean result, TError error) {
						if (result == null || !result) {
							if (TError.hasError(error)) {
								TUiUtilsEx.toastMessage(
										getActivity(),
										getString(R.string.two_saving_fail),
										error);
							}
							initData();
						}
					}
				});
	}

	@Override
	public void onActivityResultRefresh(int requestCode, Intent data) {
		Intent intent = new Intent();
		// The host activity's result is set to RESULT_OK on every refresh, whatever the request
		// code.
		this.getActivity().setResult(Activity.RESULT_OK, intent);
		if (requestCode == VIEW_ADDCONTACT) {
			// The picker's chosen contacts come back under "ContactList"; they are displayed at
			// once and then saved. Any other request code simply reloads the group.
			List<TContact> contactList = (List<TContact>)data.getExtras().getSerializable("ContactList");
			mContactListAdapter.clear();
			mContactListAdapter.addAll(contactList);
			mContactListAdapter.notifyDataSetChanged();
			saveContactGroup(contactList);
		}else{
			initData();
		}
	}
}
