/*
 * A mutable record for one information item: timestamps, title, image URL, summary, source and
 * publish date. Only this package can construct it, and every field starts as null.
 */
package com.dorraria.itlp.cycii.business.information;

import java.util.Date;

public final class TInformation
{
    public Date CreateDate;
    public Date LastSaveDate;
    public String Title;
    public String ImageUrl;
    public String Summary;
    public String PublishSource;//来源
    public Date PublishDate;

    TInformation()
    {
        resetToDefault();
    }
    
    public void resetToDefault()
    {
        CreateDate = null;
        LastSaveDate = null;
        Title = null;
        ImageUrl = null;
        Summary = null;
        PublishSource = null;
        PublishDate = null;
    }
    
    /**
     * A shallow copy: the Date objects are shared, so changing one through the copy also changes
     * the original.
     */
    public TInformation copy()
    {
        TInformation mCopy = new TInformation();
        mCopy.CreateDate = CreateDate;
        mCopy.LastSaveDate = LastSaveDate;
        mCopy.Title = Title;
        mCopy.ImageUrl = ImageUrl;
        mCopy.Summary = Summary;
        mCopy.PublishSource = PublishSource;
        mCopy.PublishDate = PublishDate;

        return mCopy;
    }
}
