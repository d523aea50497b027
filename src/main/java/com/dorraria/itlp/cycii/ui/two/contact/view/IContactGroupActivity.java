/*
 * Callback through which a host activity switches to contact group editing.
 */
package com.dorraria.itlp.cycii.ui.two.contact.view;

public interface IContactGroupActivity
{
    void showContactGroupEdit();
}
