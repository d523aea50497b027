/*
 * Lists the contacts under the attached activity's resource path as one flat, checkable list with
 * a letter index, and opens the contact screen to add or view a contact. initContactData loads
 * letter groups, flattens them into the adapter and gives the LetterListView built in
 * getContentView one letter entry per group. addClick and itemClick start TContactActivity for a
 * result with the two request codes, which getContactItem also hands to the base class along with
 * the adapter and icons. deleteList joins the chosen contact ids, asks for confirmation, deletes
 * them through TContactManager and reports the error to the delegate.
 */
package com.dorraria.itlp.cycii.ui.two.contact.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactLetter;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.letterview.LetterListView;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckSwipeListView;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TContactViewInflater;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：</br>联系人列表Fragment
 */
public class TContactListFragment extends TContactListBaseFragment<TContact>  {
	
	/**
	 * Request code for opening the contact screen to add a new contact; getContactItem passes it
	 * as the last TContactItem argument.
	 */
	private final int REQUESTCODE_C = 0;
	/**
	 * Request code for opening an existing contact, passed to TContactItem ahead of REQUESTCODE_C.
	 */
	private final int REQUESTCODE_C_VIEW = 2;
	
	@Override
	protected void initContactData() {
		// executing fetches the letter groups and fills FError; completion then receives that list
		// and the same error.
		TUiUtilsEx.progressHudInBackground(getActivity(), getString(R.string.two_loading_contact_info),
				new TUiUtilsEx.IProgressEx<List<TContactLetter>>() {

					@Override
					public List<TContactLetter> executing(TError FError) {
						return TContactManager.instance().getAllContactList(getAttachActivity().getResPath(), "",FError);
					}

					@Override
					public void completion(final List<TContactLetter> result, TError error) {
						// A null result is the failure case: the adapter keeps its old rows and
						// the error is shown in a toast.
						if(result != null) {
							List<TContact>  mTContactList = new ArrayList<TContact>();
							// Adapter positions follow group order, then contact order inside each
							// group, e.g. group A with 2 contacts and group B with 3 give
							// positions 0–1 for A and 2–4 for B, which is the layout the letter
							// counts describe.
							for(TContactLetter m : result)
							{
								mTContactList.addAll(m.getList());
							}
							// Clearing first makes a reload replace the rows instead of appending
							// to them.
							mContactListAdapter.clear();
							mContactListAdapter.addAll(mTContactList);
							mContactListAdapter.notifyDataSetChanged();
							
							List<LetterListView.ILetter> letterList = new ArrayList<LetterListView.ILetter>();
							for(final TContactLetter mLetter : result) {
								// Each entry reads its group when asked, and a group whose list is
								// null counts as 0 rows.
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
							
							// contractListView is only set by getContentView, so that must have
							// run before this completion.
							contractListView.setLetter(letterList);
              			
						} else {
							TUiUtilsEx.toastMessage(getActivity(), getString(R.string.two_loading_contact_info_fail), error);
						}
						
					}
		});
	}
	
	@Override
	protected void addClick() {
		// A new contact is opened with the folder path itself, with no contact id appended.
		Intent intent = TContactActivity.newIntent(getActivity(), TContactActivity.class, getAttachActivity().getResPath());
		startActivityForResult(intent, REQUESTCODE_C);
	}

	@Override
	protected void itemClick(final TContact c) {
		// Appending the contact id to the folder path gives TContactActivity the path of that one
		// contact.
		TResPath resPath = TContactManager.instance().AppendContactPath(getAttachActivity().getResPath(), c.getContactId());
		Intent intent = TContactActivity.newIntent(getActivity(), TContactActivity.class, resPath);
		startActivityForResult(intent, REQUESTCODE_C_VIEW);
	}
	
	@Override
	protected void deleteList(final List<TContact> cList, final IDeleteCompltedDelegate aMDeleteCompltedDelegate) {
		// A null or empty selection returns at once, with no dialog and no delegate call.
		if(cList == null || cList.size() == 0) return;
		
		StringBuilder builder = new StringBuilder();
		for(TContact c : cList)
		{
			// Each id gets a leading comma and the first one is dropped below, e.g. ids "a" and
			// "b" give ",a,b" and then "a,b".
			builder.append(","+c.getContactId());
		}
		final String contactsIds = builder.deleteCharAt(0).toString();
		// Nothing is deleted unless the user confirms in this dialog.
		TUiUtilsEx.ConfirmDialog(getActivity(),
				getString(R.string.two_query_delete_contact),
                new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			TUiUtilsEx.progressHudInBackground(getActivity(), getString(R.string.two_deleting_contact),
            					new TUiUtilsEx.IProgressEx<Boolean>() {

            						@Override
            						public Boolean executing(TError FError) {
            							return TContactManager.instance().batDeleteContact(getAttachActivity().getResPath(), contactsIds,FError);
            						}

            						@Override
            						public void completion(Boolean result, TError error) {
            							// Only the error reaches the delegate; the Boolean result
            							// is not passed on.
            							if(aMDeleteCompltedDelegate!=null)
											aMDeleteCompltedDelegate.refresh(error);
            						}
            			});
            		}
			});
	}
	
	/**
	 * Checkable adapter with its action views hidden, whose rows come from TContactViewInflater.
	 */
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
	
	@Override
	protected TContactItem getContactItem() {
		// Bundles the adapter, the add and delete icons and both request codes for the base class.
		TContactItem mTContactItem = new TContactItem(new ContactListAdapter(getActivity()), R.drawable.two_activity_contact_control_icon_contact_add, R.drawable.two_activity_contact_control_icon_contact_delete, REQUESTCODE_C_VIEW, REQUESTCODE_C);
		return mTContactItem;
	}
	
	/**
	 * Set by getContentView and read by the load completion to set the letter index.
	 */
	private LetterListView contractListView;

	@Override
	protected View getContentView(TCheckSwipeListView<TContact> aListView) {
		// Wraps the swipe list's inner ListView so the letter index scrolls the same list the
		// adapter fills.
		contractListView = new LetterListView(getActivity());
		contractListView.setListView(aListView.getSwipeListViewProxy().getListView());
		return contractListView;
	}
	
}
