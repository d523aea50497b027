/*
 * Lets the user pick contacts from the full contact list using a check list. The ids of contacts
 * to preselect arrive in the "ContactIdList" extra. In the background, TContactManager returns the
 * contacts grouped into TContactLetter entries; these are flattened into one list and shown
 * through a TCheckListAdapter in select mode, with matching ids checked. The right title-bar
 * button returns the checked contacts under "ContactList" with RESULT_OK and then finishes.
 */
package com.dorraria.itlp.cycii.ui.one.contact.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactLetter;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TActionBarActivity;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListView;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TContactAddListActivity extends TActionBarActivity{
	TCheckListView mGroupListView;
    TCheckListAdapter<TContact> mContactListAdapter;
	/**
	 * Defaults to empty, so when the extra is absent the preselect loop finds no matches and
	 * nothing starts checked.
	 */
	List<String> mContactIdList =  new ArrayList<String>();
	List<TContact> mAllContactList = new ArrayList<TContact>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.one_activity_contact_addcontact);  
		if(getIntent().getExtras().containsKey("ContactIdList")){
			mContactIdList = (List<String>) getIntent().getExtras().getSerializable("ContactIdList");
		}
		getTitleActionBar().setTitle("全部联系人");

        getTitleActionBar().getRightButton().setText("添加");
        getTitleActionBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// The adapter stays null until loading succeeds, so a tap before then, or after a
            	// failed load, does nothing and the screen stays open.
            	if(mContactListAdapter!=null){
            		Intent intent = new Intent();  
            		// The checked list is cast to Serializable to fit putExtra. This works only if
            		// the adapter hands back a serializable list, such as an ArrayList.
            		intent.putExtra("ContactList", (Serializable)mContactListAdapter.getCheckedList());
                    setResult(RESULT_OK, intent);
                    finish();
            	}
            }
        });
		mGroupListView = (TCheckListView) findViewById(R.id.one_activity_contact_addcontact_listview);
		TUiUtilsEx.progressHudInBackground(this, "正在加载联系组信息", new TUiUtilsEx.IProgressEx<List<TContactLetter>>() {
			@Override
			public List<TContactLetter> executing(TError FError) {
				return TContactManager.instance().getAllContactList(getResPath(), "", FError);
			}
			@Override
			public void completion(List<TContactLetter> result, TError error) {
				if (result != null) {
					List<TContact> mTContactList = new ArrayList<TContact>();
			        // Letter groups are joined in the order they are returned, and adapter
			        // positions index into this flat list. For example, groups of 2 and 3 contacts
			        // give positions 0 to 4, with the second group starting at 2.
			        for(TContactLetter  m : result){
			        	mTContactList.addAll(m.getList());
			        }
			        mAllContactList = mTContactList;
					mContactListAdapter = new TCheckListAdapter<TContact>(TContactAddListActivity.this, mAllContactList,
								new TCheckListAdapter.ICheckListContentViewAdapter<TContact>() {
								@SuppressLint("InflateParams")
								@Override
									public View getContentView(int position, View contentView, TContact t) {
											if (contentView == null) {
												contentView = LayoutInflater.from(TContactAddListActivity.this).inflate(R.layout.one_control_contact_listviewitem_contractgroup, null);
											}
											TextView tvName = (TextView) contentView.findViewById(R.id.one_control_contact_listviewitem_contractgroup_txtName);
											TextView tvCount = (TextView) contentView.findViewById(R.id.one_control_contact_listviewitem_contractgroup_txtCount);
											tvName.setText(t.getName());
											// The row layout is the same one the group screen
											// uses. Here its second text view shows the contact's
											// email.
											tvCount.setText(t.getEmail());
											return contentView;
									}
							}) {};
					mContactListAdapter.showSelectMode(true);
					// Pre-check the contacts whose ids were passed in
					for(int i=0; i<mAllContactList.size(); i++){
						for(String id : mContactIdList){
							// Ids are compared case-insensitively. The break stops at the first
							// match, so a duplicate id has no extra effect. The cost is rows times
							// ids: 200 contacts and 5 ids take up to 1000 comparisons.
							if(id.equalsIgnoreCase(mAllContactList.get(i).getContactId())){
								mContactListAdapter.setCheckedPosition(i, true);
								break;
							}
						}
					}
					// The list receives an adapter whose checked positions are already set.
					mGroupListView.setCustomAdapter(mContactListAdapter);
				} else if (TError.hasError(error)) {
					// A null result with no recorded error leaves the list empty and shows no
					// message.
					TUiUtilsEx.toastMessage(TContactAddListActivity.this,
							"获取发生错误：" + TUiUtils.goodStringOfError(TContactAddListActivity.this, error, 2));
				}
			}
		});
	}
}
