/*
 * A mutable category record with two timestamps and a title, all null after construction or
 * resetToDefault.
 */
package com.dorraria.itlp.cycii.business.information;

import java.util.Date;

public final class TInformationCategory
{
    public Date CreateDate;
    public Date LastSaveDate;
    public String Title;

    TInformationCategory()
    {
        resetToDefault();
    }
    
    public void resetToDefault()
    {
        CreateDate = null;
        LastSaveDate = null;
        Title = null;
    }
    
    /**
     * Shallow copy; both copies point at the same Date objects.
     */
    public TInformationCategory copy()
    {
        TInformationCategory mCopy = new TInformationCategory();
        mCopy.CreateDate = CreateDate;
        mCopy.LastSaveDate = LastSaveDate;
        mCopy.Title = Title;
        return mCopy;
    }
}
