/*
 * Hosts contact fragments and picks the first one at creation: the contact view when the resource
 * path is a contact path, otherwise the contact editor. Either is added as the first fragment.
 * displayContactEdit(TContact) instead pushes a fresh editor whose bundle holds the path plus the
 * contact, serialized under the "Contact" key.
 */
package com.dorraria.itlp.cycii.ui.two.contact.view;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentActivityBase;
import com.dorraria.itlp.cycii.ui.two.contact.fragment.TContactEditFragment;
import com.dorraria.itlp.cycii.ui.two.contact.fragment.TContactFragment;

public class TContactActivity extends TFragmentActivityBase implements IContactActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (TResPathUtils.isContactPath(getResPath()))
        {
            displayContact();
        }
        else
        {
            displayContactEdit();
        }
    }

    private void displayContact()
    {
        TContactFragment mFragment = new TContactFragment();
        Bundle bundle = TContactFragment.newBundle(getResPath());
        mFragment.setArguments(bundle);
        addFragment(mFragment);
    }

    private void displayContactEdit()
    {
        TContactEditFragment mFragment = new TContactEditFragment();
        // The editor reuses TContactFragment's bundle builder, so both fragments receive the same
        // path argument.
        Bundle bundle = TContactFragment.newBundle(getResPath());
        mFragment.setArguments(bundle);
        addFragment(mFragment);
    }

    @Override
    public void displayContactEdit(TContact mContact)
    {
        TContactEditFragment mFragment = new TContactEditFragment();
        Bundle bundle = TContactFragment.newBundle(getResPath());
        // Without this extra the editor's arguments match the ones built at creation, carrying
        // only the path.
        bundle.putSerializable("Contact", mContact);
        mFragment.setArguments(bundle);
        pushFragment(mFragment, null);
    }
}
