/*
 * Lists all contacts as a checkable list with a letter index, prechecks those whose ids are passed
 * in as "ContactIdList", and returns the checked contacts as the activity result. onCreateView
 * reads the ids, installs the append button, wires the adapter to the LetterListView's inner
 * ListView and starts initContactData. That load flattens the letter groups into the adapter,
 * builds one letter entry per group, and then checks the positions whose contact ids match.
 */
package com.dorraria.itlp.cycii.ui.two.contact.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactLetter;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.controls.letterview.LetterListView;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TContactViewInflater;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：</br>通讯录联系人列表Fragment
 */
public class TContactSelectorFragment extends TFragmentBase {

	LetterListView mListView;
	TCheckListAdapter<TContact> mContactListAdapter;
	/**
	 * Starts empty so the precheck loop in initContactData works without arguments.
	 */
	List<String> mContactIdList = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(getArguments() != null) {
			// The null test keeps the field non-null, which the precheck loop relies on.
			if(getArguments().containsKey("ContactIdList") && getArguments().getSerializable("ContactIdList") != null)
				mContactIdList = (List<String>) getArguments().getSerializable("ContactIdList");
		}
		
		getAttachActivity().setActivityRightButton(new TIosButton(getString(R.string.two_append), false, new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				// Pressing the button before the adapter exists does nothing; otherwise the
				// checked contacts go back under "ContactList" with RESULT_OK.
				if(mContactListAdapter != null) {
					Intent intent = new Intent();
            		// The checked list must be Serializable at runtime for this cast to succeed.
            		intent.putExtra("ContactList", (Serializable)mContactListAdapter.getCheckedList());
            		getAttachActivity().setResult(Activity.RESULT_OK, intent);
            		getAttachActivity().finish();
				}
			}
		}));
		mListView = new LetterListView(getActivity());
		mContactListAdapter = new ContactListAdapter(getActivity());
		mContactListAdapter.showActionView(false);
		mContactListAdapter.setCheckMode(true);
		// The adapter is set on the inner ListView so the letter index and the checks work on the
		// same rows.
		mListView.getListView().setAdapter(mContactListAdapter);
		mListView.getListView().setOnItemClickListener(mContactListAdapter);
		initContactData();
		return mListView;
	}
	
	protected void initContactData() {
		TUiUtilsEx.progressHudInBackground(getActivity(), getString(R.string.two_loading_contact_info),
				new TUiUtilsEx.IProgressEx<List<TContactLetter>>() {

					@Override
					public List<TContactLetter> executing(TError FError) {
						return TContactManager.instance().getAllContactList(getAttachActivity().getResPath(),"", FError);
					}

					@Override
					public void completion(final List<TContactLetter> result, TError error) {
						if(result != null) {
							
							// Flattened in group order, so a list index here equals the adapter
							// position used by setCheckedPosition below.
							List<TContact>  mTContactList = new ArrayList<TContact>();
							for(TContactLetter m : result)
							{
								mTContactList.addAll(m.getList());
							}
							mContactListAdapter.clear();
							mContactListAdapter.addAll(mTContactList);
							mContactListAdapter.notifyDataSetChanged();
							
							List<LetterListView.ILetter> letterList = new ArrayList<LetterListView.ILetter>();
							for(final TContactLetter mLetter : result) {
								LetterListView.ILetter l = new LetterListView.ILetter() {
		            				public int getLetterListCount() {
		            					if(mLetter.getList() != null)
		            					{
		            						return mLetter.getList().size();
		            					}
		            					return 0;
		            				};
		            				public String getLetter() {
		            					return mLetter.getNameLetter();
		            				};
		            			};
		            			letterList.add(l);
							}
							
							// The index is set before the prechecks; the checks do not change the
							// letter counts.
							mListView.setLetter(letterList);
							
							// Ids are compared without regard to case, and the break stops at the
							// first match for each contact, e.g. preset id "ab" and a contact at
							// position 3 with id "AB" checks position 3. Contacts with no match
							// keep their current state.
							for(int i=0 ; i<mTContactList.size() ; i++) {
								for(String id : mContactIdList) {
									if(id.equalsIgnoreCase(mTContactList.get(i).getContactId())) {
										mContactListAdapter.setCheckedPosition(i, true);
										break;
									}
								}
							}
              			
						} else {
							TUiUtilsEx.toastMessage(getActivity(), getString(R.string.two_loading_contact_info_fail), error);
						}
						
					}
		});
	}
	
	
	public class ContactListAdapter extends TCheckListAdapter<TContact> {

		public ContactListAdapter(Context context) {
			super(context);
			showActionView(false);
		}

		@Override
		public View getContentView(int aPosition, TContact aObj, View aContentItem) {
			return TContactViewInflater.createContactContentView(getActivity(), aObj, aContentItem);
		}

	}
	
}
