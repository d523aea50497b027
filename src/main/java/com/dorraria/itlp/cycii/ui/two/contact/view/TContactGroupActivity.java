/*
 * Hosts contact group fragments. At creation it shows the group view when the resource path is a
 * contact group path and the group editor otherwise, adding either one as the first fragment.
 * showContactGroupEdit, the IContactGroupActivity callback, later pushes a new editor built from
 * the same path.
 */
package com.dorraria.itlp.cycii.ui.two.contact.view;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentActivityBase;
import com.dorraria.itlp.cycii.ui.two.contact.fragment.TContactGroupEditFragment;
import com.dorraria.itlp.cycii.ui.two.contact.fragment.TContactGroupFragment;

public class TContactGroupActivity extends TFragmentActivityBase implements IContactGroupActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (TResPathUtils.isContactGroupPath(getResPath()))
        {
            displayContactGroup();
        }
        else
        {
            displayContactGroupEdit();
        }
    }
    
    private void displayContactGroup()
    {
        TContactGroupFragment mFragment = new TContactGroupFragment();
        Bundle bundle = TContactGroupFragment.newBundle(getResPath());
        mFragment.setArguments(bundle);
        addFragment(mFragment);
    }
    
    private void displayContactGroupEdit()
    {
        TContactGroupEditFragment mFragment = new TContactGroupEditFragment();
        // Unlike TContactActivity, the editor here gets its bundle from its own newBundle.
        Bundle bundle = TContactGroupEditFragment.newBundle(getResPath());
        mFragment.setArguments(bundle);
        addFragment(mFragment);
    }
    
    @Override
    public void showContactGroupEdit()
    {
        // Each call builds a fresh editor rather than reusing one already shown.
        TContactGroupEditFragment mFragment = new TContactGroupEditFragment();
        Bundle bundle = TContactGroupEditFragment.newBundle(getResPath());
        mFragment.setArguments(bundle);
        pushFragment(mFragment, null);
    }
}
