/*
 * Shows every contact of the current resource path as a checkable list with a letter index and
 * hands the checked contacts back to the caller. The caller may pass contact ids in the
 * "ContactIdList" extra. Once the contacts finish loading in the background, each row whose id
 * matches one of those ids (ignoring case) starts checked. The top-right button returns the
 * adapter's checked list in the "ContactList" extra with RESULT_OK. The bottom button opens
 * contact management for the current path's account and closes this screen without setting a
 * result.
 */
package com.dorraria.itlp.cycii.ui.three.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactLetter;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.controls.letterview.LetterListView;
import com.dorraria.itlp.cycii.ui.three.common.activity.extend.TActivityBase;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TContactViewInflater;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactMainListActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择列表
 */
public class TContactAddListActivity extends TActivityBase {

	/**
	 * Ids of contacts to show as already checked; it stays empty when the caller sends no
	 * "ContactIdList" extra.
	 */
	List<String> mContactIdList = new ArrayList<String>();

	LetterListView mGroupListView;

	TCheckListAdapter<TContact> mContactListAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id list is optional, so nothing starts checked when the key is absent.
		if (getIntent().getExtras().containsKey("ContactIdList")) {
			mContactIdList = (List<String>) getIntent().getExtras().getSerializable("ContactIdList");
		}
		setActivityTitle(getString(R.string.three_all_contacts));
		setActivityRightButton(new TIosButton(getString(R.string.three_add), false, new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				// The adapter field is assigned further down in onCreate, so the listener reads it
				// when the button is clicked.
				if (mContactListAdapter != null) {
					Intent intent = new Intent();
					// The checked list is cast to Serializable so it can travel as an Intent
					// extra.
					intent.putExtra("ContactList", (Serializable) mContactListAdapter.getCheckedList());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}));

		setBottomButton(new TIosButton(getString(R.string.three_manage_contacts), true, new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				TResPath mPath = getResPath();
				// The current path is reduced to its account path; if that gives null, the button
				// does nothing.
				mPath = TResPathUtils.accountPathFromPath(mPath);
				if (mPath != null) {
					Intent mIntent = TContactMainListActivity.newIntent(TContactAddListActivity.this, mPath);
					startActivity(mIntent);
					// The picker closes without calling setResult, so the caller gets Android's
					// default cancelled result.
					finish();
				}
			}
		}));

		mGroupListView = new LetterListView(this);
		setContentView(mGroupListView);

		mContactListAdapter = new TCheckListAdapter<TContact>(this) {

			@Override
			public View getContentView(int aPosition, TContact aItem, View aContentView) {
				return TContactViewInflater.createContactContentView(TContactAddListActivity.this, aItem, aContentView);
			}
		};
		// In check mode with no action view, the adapter also receives row clicks (it is the item
		// click listener set below).
		mContactListAdapter.showActionView(false);
		mContactListAdapter.setCheckMode(true);

		mGroupListView.getListView().setAdapter(mContactListAdapter);
		mGroupListView.getListView().setOnItemClickListener(mContactListAdapter);

		// The contact query runs in the background. The error object filled by executing is handed
		// to completion together with the result.
		TUiUtilsEx.progressHudInBackground(this, getString(R.string.three_loading_contact_info), new TUiUtilsEx.IProgressEx<List<TContactLetter>>() {

			@Override
			public List<TContactLetter> executing(TError FError) {
				return TContactManager.instance().getAllContactList(getResPath(), "", FError);
			}

			@Override
			public void completion(List<TContactLetter> aResult, TError aError) {

				if (aResult != null) {

					// Letter groups are flattened in order, so adapter positions run through each
					// group in turn. For example, group A with 2 contacts and group B with 3 give
					// positions 0–1 and 2–4.
					List<TContact> mTContactList = new ArrayList<TContact>();
					for (TContactLetter m : aResult) {
						mTContactList.addAll(m.getList());
					}

					mContactListAdapter.clear();
					mContactListAdapter.addAll(mTContactList);
					mContactListAdapter.notifyDataSetChanged();

					// 联系人字母索引
					List<LetterListView.ILetter> letterList = new ArrayList<LetterListView.ILetter>();
					// One index entry is made per group, and its count is that group's size. This
					// matches the rows the group added to the adapter above.
					for (final TContactLetter mLetter : aResult) {
						LetterListView.ILetter l = new LetterListView.ILetter() {
							@Override
							public int getLetterListCount() {
								return (mLetter.getList() != null ? mLetter.getList().size() : 0);
							}

							@Override
							public String getLetter() {
								return mLetter.getNameLetter();
							}
						};
						letterList.add(l);
					}
					mGroupListView.setLetter(letterList);
					
					//设置选中状态
					for (int i = 0; i < mTContactList.size(); i++) {
						for (String id : mContactIdList) {
							if (id.equalsIgnoreCase(mTContactList.get(i).getContactId())) {
								mContactListAdapter.setCheckedPosition(i, true);
								break;
							}
						}
					}

				} else if (TError.hasError(aError)) {
					// A null result with an error shows a toast. A null result without an error
					// leaves the list empty.
					TUiUtilsEx.toastMessage(TContactAddListActivity.this, getString(R.string.three_load_contact_fail), aError);
				}
			}
		});

	}

}
