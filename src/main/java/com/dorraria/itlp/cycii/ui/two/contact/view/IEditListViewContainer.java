/*
 * Contract for a container that toggles edit mode, and for a registered listener that reports the
 * mode, reacts to changes and supplies a cancel button.
 */
package com.dorraria.itlp.cycii.ui.two.contact.view;

import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

public interface IEditListViewContainer
{
    public interface IEditModeListener
    {
        boolean isEditMode();

        void onEditModeChanged(boolean isEditmode);

        TIosButton getCancelButton();
    }

    void setEditMode(boolean isEditMode);

    void setEditModeListener(IEditModeListener aListener);
}
