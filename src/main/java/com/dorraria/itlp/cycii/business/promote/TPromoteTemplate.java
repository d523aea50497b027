/*
 * Data object for one promote template, mapped to and from JSON by Gson through the SerializedName
 * keys and also Java-Serializable. The constructor starts both lists empty rather than null.
 * copy() builds a detached instance, which the manager hands out from cache reads.
 */
package com.dorraria.itlp.cycii.business.promote;

import com.google.gson.annotations.SerializedName;
import com.dorraria.itlp.cycii.business.product.TProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TPromoteTemplate  implements Serializable {
	private static final long serialVersionUID = 1L;


	// 创建时间
	public Date CreateDate;
	// 最后保存时间
	public Date LastSaveDate;

	@SerializedName("name")
	public String Name;
	@SerializedName("remark")
	public String Presentation;

	/**
	 * The raw createDate value from JSON, kept as text; the CreateDate Date field is separate and
	 * is not filled from it here.
	 */
	@SerializedName("createDate")
    public String CreateDateTimestamp;
	@SerializedName("templateId")
	public String TemplateId;
	@SerializedName("productList")
	public List<TProduct> ProductList;
	@SerializedName("fileList")
	public List<TProduct.TFile> FileList;




	public TPromoteTemplate(){
		super();
		resetToDefault();
		ProductList = new ArrayList<TProduct>();
		FileList = new ArrayList<TProduct.TFile>();
	}

	private void resetToDefault(){
	}

	/**
	 * Dates and strings are shared by reference, and Date is mutable; each list is rebuilt from
	 * element copies, so both source lists must be non-null.
	 */
	TPromoteTemplate copy(){
		TPromoteTemplate mCopy = new TPromoteTemplate();
		mCopy.CreateDate  = this.CreateDate;
		mCopy.LastSaveDate = this.LastSaveDate;
		mCopy.Name = this.Name;
		mCopy.Presentation = this.Presentation;
		mCopy.CreateDateTimestamp = this.CreateDateTimestamp;
		mCopy.TemplateId = this.TemplateId;
		mCopy.FileList   = new ArrayList<TProduct.TFile>();
		for (TProduct.TFile mTFile :this.FileList) {
			mCopy.FileList.add(mTFile.copy());
		}
		mCopy.ProductList   = new ArrayList<TProduct>();
		for (TProduct mTProduct :this.ProductList) {
			mCopy.ProductList.add(mTProduct.copy());
		}
		return mCopy;
	}

}
