/*
 * Product group record read and written by Gson. Four fields are bound to JSON names, and
 * LastSaveDate uses its Java name. copy is package-private and duplicates every field into a new
 * group.
 */
package com.dorraria.itlp.cycii.business.product;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public final class TProductGroup {

    @SerializedName("createDate")
    public Date CreateDate;
    @SerializedName("remark")
    public String Remark;
    @SerializedName("name")
    public String Name;
    @SerializedName("groupId")
    public String GroupId;

    public Date LastSaveDate;

    TProductGroup() {
        resetToDefault();
    }

    private void resetToDefault() {
    }

    /**
     * Shallow field copy: both groups share the same Date instances.
     */
    TProductGroup copy() {
        TProductGroup mCopy = new TProductGroup();
        mCopy.CreateDate = this.CreateDate;
        mCopy.LastSaveDate = this.LastSaveDate;
        mCopy.Name = this.Name;
        mCopy.Remark = this.Remark;
        mCopy.GroupId = this.GroupId;
        return mCopy;
    }
}
