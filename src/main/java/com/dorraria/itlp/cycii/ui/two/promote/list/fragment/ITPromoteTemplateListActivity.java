/*
 * The list fragment casts its host activity to this callback to open a template's push screen.
 */
package com.dorraria.itlp.cycii.ui.two.promote.list.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;

public interface ITPromoteTemplateListActivity
{
    //推广模板列表，推广推给至
    void displayPushPromote(TResPath aPath);
}
