/*
 * Shows one contact group. initData fetches the group by resource path in the background, sets the
 * title to the group's name, and lists its contacts in a TCheckListView, with each row showing a
 * name and email. The right title-bar button opens TContactGroupEditActivity for the same path.
 * When that screen returns RESULT_OK, the group is fetched again and RESULT_OK is passed on to
 * this activity's caller.
 */
package com.dorraria.itlp.cycii.ui.one.contact.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TActionBarActivity;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TCheckListView;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.util.ArrayList;
import java.util.List;

public class TContactGroupActivity extends TActionBarActivity{
	/**
	 * Replaced by the group's own contact list on each successful load, and the adapter is built
	 * on that list.
	 */
	List<TContact> mContactList = new ArrayList<TContact>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.one_activity_contact_group);
        getTitleActionBar().getRightButton().setText("编辑");
        getTitleActionBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                 // Unlike the contact screen, no object is attached here; only the resource path
                 // goes into the intent.
                 Intent intent = TContactGroupEditActivity.newIntent(TContactGroupActivity.this, TContactGroupEditActivity.class, getResPath());
                 startActivityForResult(intent, 0); 
            }
        });
        // The title stays unset until this load completes, because it comes from the group's name.
        initData();
	}
	
	private void initData(){
		TUiUtilsEx.progressHudInBackground(this, "正在加载联系组信息", new TUiUtilsEx.IProgressEx<TContactGroup>() {
			@Override
			public TContactGroup executing(TError FError) {
				return TContactManager.instance().getContactGroupById(getResPath(), FError);
			}
			@Override
			public void completion(TContactGroup result, TError error) {
				if (result != null) {
					TContactGroup mContactGroup = result;
					getTitleActionBar().setTitle(mContactGroup.getName());
					// The list view is looked up on every load. A reload builds a new adapter and
					// hands it over through setCustomAdapter in place of the old one.
					TCheckListView groupListView = (TCheckListView) findViewById(R.id.one_activity_contact_group_listview);
					mContactList = mContactGroup.getContacts();
					TCheckListAdapter<TContact> mContactListAdapter = new TCheckListAdapter<TContact>(TContactGroupActivity.this, mContactList,
							new TCheckListAdapter.ICheckListContentViewAdapter<TContact>() {
							@SuppressLint("InflateParams")
								@Override
								public View getContentView(int position, View contentView, TContact t) {
										if (contentView == null) {
											contentView = LayoutInflater.from(TContactGroupActivity.this).inflate(R.layout.one_control_contact_listviewitem_contractgroup, null);
										}
										TextView tvName = (TextView) contentView.findViewById(R.id.one_control_contact_listviewitem_contractgroup_txtName);
										TextView tvCount = (TextView) contentView.findViewById(R.id.one_control_contact_listviewitem_contractgroup_txtCount);
										tvName.setText(t.getName());
										// The second text view shows the contact's email, matching
										// the rows of the add-contact list.
										tvCount.setText(t.getEmail());
										return contentView;
								}
						}) {};
					groupListView.setCustomAdapter(mContactListAdapter);
				} else if (TError.hasError(error)) {
					TUiUtilsEx.toastMessage(TContactGroupActivity.this,
							"获取发生错误：" + TUiUtils.goodStringOfError(TContactGroupActivity.this, error, 2));
				}
			}
		});
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        Log.d("cy", "ContcatGroupActivity --> onActivityResult");
	        // The result is forwarded so the screen that opened this one also learns of the edit,
	        // and initData then fetches the group again instead of reading the empty returned
	        // intent.
	        if(resultCode == RESULT_OK)  
	        {  
	            Intent intent = new Intent();  
	            setResult(RESULT_OK, intent);
	            initData();
	        }
	    }  
}
