/*
 * Supplies the contact-group version of TContactListBaseFragment. It loads every group under the
 * host activity's resource path. Adding opens TContactGroupActivity at that path, and viewing
 * opens it at the path extended with the group id. Deleting confirms and then batch-deletes the
 * groups. getContactItem bundles the adapter, icons and both request codes, so the base class can
 * reload when either screen returns RESULT_OK.
 */
package com.dorraria.itlp.cycii.ui.two.contact.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckSwipeListView;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TContactViewInflater;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactGroupActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.util.List;

public class TContactGroupListFragment extends
		TContactListBaseFragment<TContactGroup> {

	/**
	 * Used by addClick when creating a group, while REQUESTCODE_CG_VIEW is used by itemClick when
	 * opening one; the base class reloads on either.
	 */
	private final int REQUESTCODE_CG = 1;
	private final int REQUESTCODE_CG_VIEW = 3;
	
	@Override
	protected void initContactData() {

		TUiUtilsEx.progressHudInBackground(getActivity(),
				getString(R.string.two_loading_contact_group_info_1),
				new TUiUtilsEx.IProgressEx<List<TContactGroup>>() {

					@Override
					public List<TContactGroup> executing(TError FError) {
						return TContactManager
								.instance()
								.getAllContactGroupList(
										getAttachActivity().getResPath(),
										FError);
					}

					@Override
					public void completion(List<TContactGroup> result,
							TError error) {
						// A null result shows a load-failure toast with the error and leaves the
						// existing rows in place.
						if (result != null) {
							mContactListAdapter.clear();
							mContactListAdapter.addAll(result);
							mContactListAdapter.notifyDataSetChanged();
						} else {
							TUiUtilsEx
									.toastMessage(
											getActivity(),
											getString(R.string.two_loading_contact_group_info_fail),
											error);
						}
					}

				});
	}

	@Override
	protected void addClick() {
		Intent intent = TContactGroupActivity.newIntent(getActivity(),
				TContactGroupActivity.class, getAttachActivity().getResPath());
		startActivityForResult(intent, REQUESTCODE_CG);
	}

	@Override
	protected void itemClick(TContactGroup cg) {
		// The group screen for an existing group gets a resource path with that group's id
		// appended to the list's own path.
		TResPath resPath = TContactManager.instance()
				.AppendContactGroupPath(getAttachActivity().getResPath(), cg.getGroupId());
		Intent intent = TContactGroupActivity.newIntent(getActivity(), TContactGroupActivity.class, 
				resPath); 
		startActivityForResult(intent, REQUESTCODE_CG_VIEW);
	}

	@Override
	protected void deleteList(List<TContactGroup> cgList, final IDeleteCompltedDelegate aMDeleteCompltedDelegate) {
		// A null or empty selection returns without a dialog, so the completion delegate is never
		// called.
		if ((cgList == null) || (cgList.size() == 0)) {
			return;
		}
		// Joins group ids with commas the same way, e.g. ids 4 and 5 give ",4,5" and then "4,5".
		StringBuilder sBuilder = new StringBuilder();
		for (TContactGroup cg : cgList)
			sBuilder.append("," + cg.getGroupId());
		final String groupIds = sBuilder.deleteCharAt(0).toString();

		TUiUtilsEx.ConfirmDialog(getActivity(),
				getString(R.string.two_query_delete_contact_group),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TUiUtilsEx.progressHudInBackground(
								getActivity(),
								getString(R.string.two_deleting_contact_group),
								new TUiUtilsEx.IProgressEx<Boolean>() {

									@Override
									public Boolean executing(TError FError) {
										return TContactManager
												.instance()
												.batDeleteContactGroups(
														getAttachActivity()
																.getResPath(),
														groupIds, FError);
									}

									@Override
									public void completion(Boolean result,
											TError error) {
										// The delegate receives the error in every case; it leaves
										// edit mode and then removes the rows or reloads.
										if(aMDeleteCompltedDelegate != null)
										{
											aMDeleteCompltedDelegate.refresh(error);
										}
									}
								});
					}
				});
	}

	@Override
	protected View getContentView(
			TCheckSwipeListView<TContactGroup> aListView) {
		// The plain list view inside the swipe proxy is what the base class puts into its layout.
		return aListView.getSwipeListViewProxy().getListView();
	}

	@Override
	protected TContactItem getContactItem() {
		// REQUESTCODE_CG_VIEW fills the add slot and REQUESTCODE_CG the edit slot; the base class
		// treats both the same, so the order has no effect.
		TContactItem item = new TContactItem(new ContactGroupListAdapter(
				getActivity()), R.drawable.two_activity_contact_control_icon_group_add, 
				R.drawable.two_activity_contact_control_icon_group_delete, REQUESTCODE_CG_VIEW, REQUESTCODE_CG);
		return item;
	}

	public class ContactGroupListAdapter extends
			TCheckListAdapter<TContactGroup> {

		public ContactGroupListAdapter(Context aContext) {
			super(aContext);
		}

		@Override
		public View getContentView(int aPosition, TContactGroup aObj,
				View aContentItem) {

			// Each group row is built by TContactViewInflater, and checking and swiping come from
			// TCheckListAdapter.
			return TContactViewInflater.createContactGroupContentView(
					getActivity(), aObj, aContentItem);
		}

	}

}
