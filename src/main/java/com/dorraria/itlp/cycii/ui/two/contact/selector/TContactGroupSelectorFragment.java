/*
 * Lets the user check contact groups, then returns as the activity result the contacts those
 * groups resolve to, together with any contact ids passed in as "ContactIdList". onCreateView
 * reads the arguments, installs a right button that calls saveContact, builds a checkable ListView
 * and starts initData to load all groups. saveContact joins the preset contact ids and the checked
 * group ids into comma-separated strings and asks TContactManager for the combined contact list.
 * On success that list goes under "ContactList" with RESULT_OK and the activity finishes.
 */
package com.dorraria.itlp.cycii.ui.two.contact.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TContactViewInflater;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：</br>联系人分组列表Fragment
 */
public class TContactGroupSelectorFragment extends TFragmentBase
{
	ListView mListView;
	TCheckListAdapter<TContactGroup> mContactListAdapter;
	/**
	 * Starts empty so saveContact works when no ids are passed in.
	 */
	List<String> mContactIdList = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The stored value is cast without a check; a null value under the key makes the field
		// null, which saveContact's null test covers.
		if(getArguments() != null) {
			if(getArguments().containsKey("ContactIdList"))
				mContactIdList = (List<String>) getArguments().getSerializable("ContactIdList");
		}
		
		// Pressing this button ends the selection through saveContact.
		getAttachActivity().setActivityRightButton(new TIosButton(R.drawable.two_control_top_button_add, new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				saveContact();
			}
		}));
		mListView = new ListView(getActivity());
		mContactListAdapter = new ContactGroupListAdapter(getActivity());
		// In check mode, with the adapter also set as the item click listener, tapping a row
		// changes its checked state.
		mContactListAdapter.showActionView(false);
		mContactListAdapter.setCheckMode(true);
		mListView.setAdapter(mContactListAdapter);
		mListView.setOnItemClickListener(mContactListAdapter);
		// Groups start loading as soon as the view is created.
		initData();
		return mListView;
	}
	
	protected void initData() {
		TUiUtilsEx.progressHudInBackground(getActivity(), getString(R.string.two_loading_contact_group_info_1),
				new TUiUtilsEx.IProgressEx<List<TContactGroup>>() {

					@Override
					public List<TContactGroup> executing(TError FError) {
						return TContactManager.instance().getAllContactGroupList(getAttachActivity().getResPath(),FError);
					}

					@Override
					public void completion(List<TContactGroup> result, TError error) {
						if(result != null) {
							mContactListAdapter.clear();
							mContactListAdapter.addAll(result);
							mContactListAdapter.notifyDataSetChanged();
						} else {
							TUiUtilsEx.toastMessage(getActivity(), getString(R.string.two_loading_contact_group_info_fail), error);
						}
					}
		});
	}
	
	private void saveContact()
    {
    	TUiUtilsEx.progressHudInBackground(getActivity(), getString(R.string.two_loading_contact_info_1),
			new TUiUtilsEx.IProgressEx<List<TContact>>() {

				@Override
				public List<TContact> executing(TError FError) {
					
					// Stays empty when there are no preset contact ids.
					String contactsIds = "";
					
					if(mContactIdList!=null && mContactIdList.size()>0){
						StringBuilder cBuilder = new StringBuilder();
						for(String c : mContactIdList) {
							cBuilder.append(","+c);
						}
						
						// Drops the leading comma, e.g. ids "7" and "9" give ",7,9" and then
						// "7,9".
						contactsIds = cBuilder.deleteCharAt(0).toString();  
					}
					
					
					String groupIds = "";
					List<TContactGroup> groupList = mContactListAdapter.getCheckedList();
					if(groupList != null && groupList.size()>0) {
						StringBuilder builder = new StringBuilder();
						for(TContactGroup cp : groupList) {
							builder.append(","+cp.getGroupId());
						}
						
						// Joined the same way as the contact ids; stays empty when no group is
						// checked.
						groupIds = builder.deleteCharAt(0).toString();
					}
					return TContactManager.instance().getContactListByGroupIds(getAttachActivity().getResPath(),groupIds,contactsIds,FError);
				}

				@Override
				public void completion(List<TContact> result, TError error) {
					if(result != null) {
						Intent intent = new Intent();
		        		// The list must be Serializable at runtime for this cast to succeed, so it
		        		// can travel as one extra.
		        		intent.putExtra("ContactList", (Serializable)result);
		        		getAttachActivity().setResult(Activity.RESULT_OK, intent);
		        		getAttachActivity().finish();
					} else {
						// On failure the activity stays open so the user can try again.
						TUiUtilsEx.toastMessage(getActivity(), getString(R.string.two_loading_contact_info_fail_1), error);
					}
				}
		});
    }
	
	public class ContactGroupListAdapter extends TCheckListAdapter<TContactGroup> {

		public ContactGroupListAdapter(Context context) {
			super(context);
			showActionView(false);
		}

		@Override
		public View getContentView(int aPosition, TContactGroup aObj, View aContentItem) {
			return TContactViewInflater.createContactGroupContentView(getActivity(), aObj, aContentItem);
		}
	}
}
