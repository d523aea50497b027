/*
 * Groups a list of contacts under one name initial; compareTo orders groups by that initial,
 * ignoring case, so "a" and "B" sort as "a" then "B".
 */
package com.dorraria.itlp.cycii.business.contact;

import java.util.List;

public class TContactLetter implements Comparable<TContactLetter>
{
    private String nameLetter;// 联系人名称首字母

    private List<TContact> list;// 联系人列表

    public String getNameLetter()
    {
        return nameLetter;
    }

    public List<TContact> getList()
    {
        return list;
    }

    @Override
    public int compareTo(TContactLetter aAnother)
    {
        return nameLetter.compareToIgnoreCase(aAnother.nameLetter);
    }
}
