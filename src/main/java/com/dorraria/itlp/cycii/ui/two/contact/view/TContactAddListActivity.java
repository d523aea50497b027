/*
 * Loads the contacts for the activity's resource path into a letter-indexed checklist and returns
 * the checked contacts to the caller. The caller may pass contact ids under "ContactIdList", and
 * rows with matching ids are pre-checked once loading finishes. Loading runs in the background.
 * The per-letter groups are flattened into one adapter list, and the side letter index is built
 * from the same groups, so index counts follow row order. The Append button returns the checked
 * list under "ContactList" with RESULT_OK and then finishes.
 */
package com.dorraria.itlp.cycii.ui.two.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactLetter;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.controls.letterview.LetterListView;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TActivityBase;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TContactViewInflater;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TContactAddListActivity extends TActivityBase
{
    /**
     * Ids to pre-check; when the intent carries no id list it stays empty and nothing is
     * pre-checked.
     */
    List<String> mContactIdList = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // getExtras() returns null for an intent with no extras, so callers must start this
        // activity with at least one extra.
        if (getIntent().getExtras().containsKey("ContactIdList"))
        {
            // The caller must have stored a serializable List of String ids under this key.
            mContactIdList = (List<String>)getIntent().getExtras().getSerializable("ContactIdList");
        }
                
        setActivityTitle(getString(R.string.two_all_contact_person));
        
        TIosButton addButton = new TIosButton(getString(R.string.two_append), false,
                new TIosButton.IOnClickListener()
                {
                    @Override
                    public void onClick(TIosButton aSender)
                    {
                        if (mContactListAdapter != null)
                        {
                            Intent intent = new Intent();
                            // The cast requires the adapter's checked list to be Serializable at
                            // runtime; only checked contacts are returned.
                            intent.putExtra("ContactList",
                                    (Serializable)mContactListAdapter.getCheckedList());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
        setActivityRightButton(addButton);
        
        mGroupListView = new LetterListView(this);
        setContentView(mGroupListView);
        
        // Rows come from the shared contact inflater, while the adapter keeps the check state and
        // also serves as the item click listener.
        mContactListAdapter = new TCheckListAdapter<TContact>(this)
        {
            @Override
            public View getContentView(int aPosition, TContact t, View contentView)
            {
                return TContactViewInflater.createContactContentView(
                        TContactAddListActivity.this,
                        t,
                        contentView);
            }
        };
        // Rows are shown without the action view and in check mode, the state this picker relies
        // on for selection.
        mContactListAdapter.showActionView(false);
        mContactListAdapter.setCheckMode(true);
        mGroupListView.getListView().setAdapter(mContactListAdapter);
        mGroupListView.getListView().setOnItemClickListener(mContactListAdapter);
        
        // executing runs in the background and fills the error holder; completion then receives
        // its result and that error.
        TUiUtilsEx.progressHudInBackground(TContactAddListActivity.this,
                getString(R.string.two_loading_contact_info),
                new TUiUtilsEx.IProgressEx<List<TContactLetter>>()
                {
                    @Override
                    public List<TContactLetter> executing(TError FError)
                    {
                        return TContactManager.instance().getAllContactList(getResPath(), "", FError);
                    }
                    
                    @Override
                    public void completion(List<TContactLetter> result, TError error)
                    {
                        if (result != null)
                        {
                            // Flattening keeps letter order, so a contact's index here is its row
                            // position in the adapter; the pre-check loop below depends on this.
                            List<TContact> mTContactList = new ArrayList<TContact>();
                            for (TContactLetter m : result)
                            {
                                mTContactList.addAll(m.getList());
                            }
                            // Replaces any rows already in the adapter.
                            mContactListAdapter.clear();
                            mContactListAdapter.addAll(mTContactList);
                            mContactListAdapter.notifyDataSetChanged();
                            
                            List<LetterListView.ILetter> letterList = new ArrayList<LetterListView.ILetter>();
                            
                            for (final TContactLetter mLetter : result)
                            {
                                // For groups of 3 A contacts and 2 B contacts, the index gets A:3
                                // and B:2, and B's rows start at position 3 of the flattened list.
                                LetterListView.ILetter l = new LetterListView.ILetter()
                                {
                                    @Override
                                    public int getLetterListCount()
                                    {
                                        // A null list counts as zero rows.
                                        return mLetter.getList() != null ? mLetter.getList().size() : 0;
                                    }
                                    
                                    @Override
                                    public String getLetter()
                                    {
                                        return mLetter.getNameLetter();
                                    }
                                };
                                letterList.add(l);
                            }
                            mGroupListView.setLetter(letterList);
                            
                            // Pre-check contacts whose ids were passed in
                            for (int i = 0; i < mTContactList.size(); i++)
                            {
                                // Ids are compared case-insensitively, and the break means each
                                // row is checked at most once even if ids repeat.
                                for (String id : mContactIdList)
                                {
                                    if (id.equalsIgnoreCase(mTContactList.get(i).getContactId()))
                                    {
                                        mContactListAdapter.setCheckedPosition(i, true);
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A null result without an error is left silent.
                            if (TError.hasError(error))
                            {
                                TUiUtilsEx.toastMessage(TContactAddListActivity.this,
                                        getString(R.string.two_loading_fail_1),
                                        error);
                            }
                        }
                    }
                });
    }
    
    /**
     * Letter-indexed list view whose inner ListView shows the adapter rows.
     */
    LetterListView mGroupListView;
    
    /**
     * Holds the loaded contacts and their check state; the Append button reads it.
     */
    TCheckListAdapter<TContact> mContactListAdapter;
    
}
