/*
 * Holds one contact's fields for the centre server client, which reads and writes them by field
 * name through Gson, so renaming a field changes the JSON key sent or expected. contactId has no
 * setter and gets its value only when an instance is deserialized, from a server answer or from a
 * screen extra.
 */
package com.dorraria.itlp.cycii.business.contact;

import java.io.Serializable;

/**
 * A contact of an account, as the centre server keeps it. It travels between screens as a
 * Serializable extra; the image is a Base64 string.
 */
public class TContact implements Serializable
{
    /**
     * Fixed, so that Java serialization between screens does not depend on an id computed from the
     * class's current shape.
     */
    private static final long serialVersionUID = 1L;

    private String contactId;
    private String name;
    private String remark;
    private String mobile;
    private String email;
    private String company;
    private String image;
    /**
     * Stays 0 when the server answer has no such key, because Gson leaves missing fields at their
     * default.
     */
    private int targetLangId;

    public String getContactId()
    {
        return contactId;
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

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String aMobile)
    {
        mobile = aMobile;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String aEmail)
    {
        email = aEmail;
    }

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String aCompany)
    {
        company = aCompany;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String aImage)
    {
        image = aImage;
    }

    public int getTargetLangId()
    {
        return targetLangId;
    }

    public void setTargetLangId(int aTargetLangId)
    {
        targetLangId = aTargetLangId;
    }
}
