/*
 * Lets a host activity open contact editing for a given contact.
 */
package com.dorraria.itlp.cycii.ui.two.contact.view;

import com.dorraria.itlp.cycii.business.contact.TContact;

public interface IContactActivity
{
    void displayContactEdit(TContact mContact);
}
