package com.dorraria.itlp.cycii.business.contact;

import java.util.List;

/**
 * A contact group of an account, as the centre server keeps it. The member list is filled only
 * when the group is fetched by id; the count comes with every listing.
 */
public class TContactGroup
{
    private String groupId;
    private String name;
    private String remark;
    private List<TContact> contacts;
    private int contactsCount;

    public String getGroupId()
    {
        return groupId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String aName)
    {
        name = aName;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String aRemark)
    {
        remark = aRemark;
    }

    public List<TContact> getContacts()
    {
        return contacts;
    }

    public int getContactsCount()
    {
        return contactsCount;
    }
}
