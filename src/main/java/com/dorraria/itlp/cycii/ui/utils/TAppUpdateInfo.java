/*
 * Parses a JSON document with a "VersionList" array into TVersionInfo entries in array order,
 * building each install URL from a base URL. Any parse failure leaves the list empty. checkVersion
 * treats entry 0 as the latest version and reports it. It walks the entries newest first while
 * they are still newer than the caller's version, and sets a force flag if any of them is marked
 * for forced install.
 */
package com.dorraria.itlp.cycii.ui.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TAppUpdateInfo {

	public static enum TVersionType {
		vtUnknown, vtDebug, vtAlpha, vtBata, vtRc, vtProductRc, vtRelease
	};

	public static final class TVersionInfo {

		public final TAppVersion Version;
		public final String ShortDescribe;
		public final String PublishDate;
		public final boolean ForceInstall;
		public final TVersionType Type;
		public final String SetupUrl;

		public TVersionInfo(String aVersion, String aShortDescribe, String aPublishDate, boolean aForceInstall,
				TVersionType aType, String aSetupUrl) {

			// Parsing happens inside TAppVersion; a malformed string gives a version with Valid
			// false rather than an exception.
			this.Version = new TAppVersion(aVersion);
			this.ShortDescribe = aShortDescribe;
			this.PublishDate = aPublishDate;
			this.ForceInstall = aForceInstall;
			this.Type = aType;
			this.SetupUrl = aSetupUrl;
		}
	}

	/**
	 * Version, ShortDescribe and SetupUrl always come from list entry 0, and all three are null
	 * when the list is empty.
	 */
	public static final class TCheckVersionResult {

		public final TAppVersion Version;
		public final boolean OldFlag;
		public final boolean ForceFlag;
		public final String ShortDescribe;
		public final String SetupUrl;

		public TCheckVersionResult(TAppVersion aVersion, boolean aOldFlag, boolean aForceFlag, String aShortDescribe,
				String aSetupUrl) {

			this.Version = aVersion;
			this.OldFlag = aOldFlag;
			this.ForceFlag = aForceFlag;
			this.ShortDescribe = aShortDescribe;
			this.SetupUrl = aSetupUrl;
		}
	}

	/**
	 * checkVersion reads these entries as newest first and stops at the first one not newer than
	 * the caller's version, so the JSON order matters.
	 */
	private ArrayList<TVersionInfo> FList = new ArrayList<TVersionInfo>();

	// ///////////////////////////////////////////////////////////////////////////
	public TAppUpdateInfo(String aBaseUrl, String aJson) {

		FList.clear();
		try {
			JSONObject mSelf = new JSONObject(aJson);
			// A missing or non-array "VersionList" throws here, and the catch turns that into an
			// empty list.
			JSONArray mJsonArray = mSelf.getJSONArray("VersionList");
			if (mJsonArray == null) {
				throw new Exception();
			}

			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject mJsonItem = mJsonArray.getJSONObject(i);
				String mVersion = mJsonItem.getString("Version");
				String mShortDescribe = mJsonItem.getString("ShortDescribe");
				String mPublishDate = mJsonItem.getString("PublishDate");
				// The flag is read as a string, and only "true" in any letter case gives true.
				boolean mForceInstall = Boolean.parseBoolean(mJsonItem.getString("ForceInstallFlag"));

				String mTypeStr = mJsonItem.getString("Type");
				TVersionType mType;
				if (mTypeStr == null) {
					mType = TVersionType.vtUnknown;
				} else if (mTypeStr.equalsIgnoreCase("Debug")) {
					mType = TVersionType.vtDebug;
				} else if (mTypeStr.equalsIgnoreCase("Alpha")) {
					mType = TVersionType.vtAlpha;
				} else if (mTypeStr.equalsIgnoreCase("Bata")) {
					mType = TVersionType.vtBata;
				} else if (mTypeStr.equalsIgnoreCase("RC")) {
					mType = TVersionType.vtRc;
				} else if (mTypeStr.equalsIgnoreCase("Product RC")) {
					mType = TVersionType.vtProductRc;
				} else if (mTypeStr.equalsIgnoreCase("Release")) {
					mType = TVersionType.vtRelease;
				} else if (mTypeStr.equalsIgnoreCase("")) {
					mType = TVersionType.vtRelease;
				} else {
					mType = TVersionType.vtUnknown;
				}
				// Plain concatenation, so aBaseUrl must carry its own trailing separator; for
				// example "srv/" plus "a.apk" gives "srv/Install/a.apk".
				String mSetupUrl = aBaseUrl + "Install/" + mJsonItem.getString("SetupUrl");

				TVersionInfo mInfo = new TVersionInfo(mVersion, mShortDescribe, mPublishDate, mForceInstall, mType,
						mSetupUrl);
				FList.add(mInfo);
			}
		} catch (Exception e) {
			// A failure midway through the array discards the entries already added, so the list
			// is all or nothing.
			FList.clear();
		}

	}

	// ///////////////////////////////////////////////////////////////////////////
	public TCheckVersionResult checkVersion(TAppVersion aVersion) {

		TAppVersion mVersion = null;
		boolean mOldFlag = false;
		boolean mForceFlag = false;
		String mShortDescribe = null;
		String mSetupUrl = null;

		// With no entries, every field of the result stays null or false.
		if (FList.size() == 0) {
			// Empty
		} else {
			mVersion = FList.get(0).Version;
			mShortDescribe = FList.get(0).ShortDescribe;
			mSetupUrl = FList.get(0).SetupUrl;

			// The loop below runs only when the caller is older than entry 0; equal or newer
			// leaves both flags false.
			int mRet = TAppVersion.compare(aVersion, FList.get(0).Version);
			if (mRet < 0) {
				mOldFlag = true;
				// Example with builds 30, 20 (forced) and 10: running build 10, both 30 and 20 are
				// newer, and 20 is forced, so ForceFlag is true. Running build 20, only 30 is
				// checked, then the compare hits 20 and stops, so ForceFlag is false.
				for (int i = 0; i < FList.size(); i++) {
					TVersionInfo mInfo = FList.get(i);
					// An unparsable entry reached during the walk clears OldFlag and ends the
					// walk, so no update is reported.
					if (!mInfo.Version.Valid) {
						mOldFlag = false;
						break;
					}
					int mRet1 = TAppVersion.compare(aVersion, mInfo.Version);
					if (mRet1 >= 0) {
						break;
					}

					if (mInfo.ForceInstall) {
						mForceFlag = true;
						break;
					}
				}
			}
		}

		TCheckVersionResult mResult = new TCheckVersionResult(mVersion, mOldFlag, mForceFlag, mShortDescribe, mSetupUrl);
		return mResult;
	}

}
