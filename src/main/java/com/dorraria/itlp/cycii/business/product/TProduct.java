/*
 * Serializable product record exchanged as JSON by Gson. Some fields carry SerializedName; the
 * others are matched by their Java field names under Gson's default naming. copy produces an
 * independent product whose file list is duplicated entry by entry.
 */
package com.dorraria.itlp.cycii.business.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	public String Name;
	public String Model;
	public String Price;
	public String Stock;
	public String Remark;

	@SerializedName("fileList")
	public List<TFile> Files;

	@SerializedName("productId")
	public String ProductId;
	public Date CreateDate;
	public Date LastSaveDate;

	@SerializedName("type")
	public String Type;

	/**
	 * File attachment with a name and URL; copy duplicates both references into a new instance.
	 */
	public static final class TFile implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("name")
		public String Name;
		@SerializedName("url")
		public String Url;

		public TFile() {
		}

		public TFile copy() {
			TFile mFileCopy = new TFile();
			mFileCopy.Name = Name;
			mFileCopy.Url = Url;
			return mFileCopy;
		}
	}

	/**
	 * Starts with an empty file list and "0" for stock and price. When Gson builds an instance
	 * through this no-argument constructor, fields missing from the JSON keep these defaults.
	 */
	TProduct() {
		Files = new ArrayList<TFile>();
		resetToDefault();
	}

	private void resetToDefault() {
		Stock = "0";
		Price = "0";
	}

	/**
	 * Strings and Date objects are shared with the original, so changing a Date through one
	 * product changes it in the other. The file list is rebuilt with copied TFile entries, so
	 * editing the copy's files leaves the original's untouched.
	 */
	public TProduct copy() {
		TProduct mCopy = new TProduct();
		mCopy.ProductId = this.ProductId;
		mCopy.CreateDate = this.CreateDate;
		mCopy.LastSaveDate = this.LastSaveDate;
		mCopy.Name = this.Name;
		mCopy.Model = this.Model;
		mCopy.Price = this.Price;
		mCopy.Stock = this.Stock;
		mCopy.Remark = this.Remark;
		mCopy.Type = this.Type;
		mCopy.Files.clear();
		for (TFile mFile : Files) {
			mCopy.Files.add(mFile.copy());
		}
		return mCopy;
	}
}
