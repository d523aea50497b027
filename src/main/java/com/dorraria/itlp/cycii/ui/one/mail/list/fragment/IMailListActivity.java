/*
 * Host callbacks the fragments use to set the title and open a mail list or a single mail.
 */
package com.dorraria.itlp.cycii.ui.one.mail.list.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;

public interface IMailListActivity {
    void setActivityTitle(String aTitle);
    void displayMailList(TResPath aMailBoxPath);
    void displayViewMail(TResPath aMailPath);
}
