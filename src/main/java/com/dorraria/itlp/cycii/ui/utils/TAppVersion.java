/*
 * Immutable version value that is either parsed from text such as "v1.2.3 Build a45 - rc2" or
 * built from numbers. toString returns the parsed text as given, or text formatted by
 * buildVerString. compare orders versions by the optional letter, then build number, then a weight
 * for the release type. Major, Minor, Revision and TypeNumber never take part in ordering.
 */
package com.dorraria.itlp.cycii.ui.utils;

import com.dorraria.itlp.cycii.business.utils.TBizUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TAppVersion {

	public static enum TType {
		vtUnknown, vtDebug, vtAlpha, vtBata, vtRc, vtProductRc, vtRelease
	};

	public final boolean Valid;
	public final int Major;
	public final int Minor;
	public final int Revision;
	public final int Build;
	/**
	 * 0 means no letter was given.
	 */
	public final char SvnType;
	public final TType Type;
	public final int TypeNumber;
	/**
	 * The exact text passed to the string constructor, or the text built by buildVerString for the
	 * numeric constructor.
	 */
	private final String FVerString;

	// ///////////////////////////////////////////////////////////////////////////
	private String buildVerString() {

		String mSvnType = "";
		// Only 'a' is printed; any other letter is left out of the text, though compare still uses
		// it.
		if (SvnType == 'a') {
			mSvnType = "a";
		}

		String mType;
		switch (Type) {
		case vtUnknown:
			mType = " - unknown";
			break;
		case vtDebug:
			mType = " - debug";
			break;
		case vtAlpha:
			mType = " - alpha";
			break;
		case vtBata:
			mType = " - bata";
			break;
		case vtRc:
			mType = " - rc";
			break;
		case vtProductRc:
			mType = " - product_rc";
			break;
		case vtRelease:
			mType = "";
			break;
		default:
			mType = " - unknown";
			break;
		}

		// Example: (1, 2, 3, 'a', 45, vtRc, 2) formats as "v1.2.3 build a45 - rc2", and a release
		// without a letter formats as "v1.2.3 build 45".
		return String.format(Locale.getDefault(), "v%d.%d.%d build %s%d%s%s", Major, Minor, Revision, mSvnType, Build, mType,
		        (Type == TType.vtRc || Type == TType.vtProductRc) ? String.valueOf(TypeNumber) : "");
	}

	/**
	 * vtRc and vtProductRc share weight 4, so they compare equal; null and vtUnknown get 0 and
	 * rank lowest.
	 */
	private static int weightOfType(TAppVersion.TType aType) {

		int mResult = 0;
		if (aType != null) {
			switch (aType) {
			case vtDebug:
				mResult = 1;
				break;
			case vtAlpha:
				mResult = 2;
				break;
			case vtBata:
				mResult = 3;
				break;
			case vtRc:
				mResult = 4;
				break;
			case vtProductRc:
				mResult = 4;
				break;
			case vtRelease:
				mResult = 5;
				break;
			default:
				mResult = 0;
				break;
			}
		}

		return mResult;
	}

	// ///////////////////////////////////////////////////////////////////////////
	public TAppVersion(int aMajor, int aMinor, int aRevision, char aSvnType, int aBuild, TType aType, int aTypeNumber) {
		super();

		this.Major = aMajor;
		this.Minor = aMinor;
		this.Revision = aRevision;
		this.Build = aBuild;
		this.SvnType = aSvnType;
		this.Type = aType;
		this.TypeNumber = aTypeNumber;

		// Numeric construction is always treated as valid, with no range checks.
		this.Valid = true;

		this.FVerString = buildVerString();
	}

	public TAppVersion(String aVersion) {
		super();

		// Kept verbatim even when parsing fails, so toString still shows the input.
		this.FVerString = aVersion;

		boolean mValid = false;
		int mMajor = 0;
		int mMinor = 0;
		int mRevision = 0;
		int mBuild = 0;
		char mSvnType = 0;
		TType mType = TType.vtUnknown;
		int mTypeNumber = 0;

		try {
			Pattern mPattern = Pattern
			        .compile("^v(\\d+).(\\d+).(\\d+) Build ([A-Za-z]?)(\\d+)(?:| - ([A-Za-z]+)(\\d*))$");
			Matcher mMatcher = mPattern.matcher(aVersion);
			if (!mMatcher.find()) {
				throw new Exception();
			}
			if (mMatcher.groupCount() != 7) {
				throw new Exception();
			}

			mMajor = Integer.parseInt(mMatcher.group(1));
			mMinor = Integer.parseInt(mMatcher.group(2));
			mRevision = Integer.parseInt(mMatcher.group(3));
			mBuild = Integer.parseInt(mMatcher.group(5));
			String mSvnTypeStr = mMatcher.group(4);
			if (TBizUtils.isEmptyString(mSvnTypeStr)) {
				mSvnType = 0;
			} else if (mSvnTypeStr.length() == 1) {
				mSvnType = mSvnTypeStr.charAt(0);
			} else {
				throw new Exception();
			}

			String mTypeStr = mMatcher.group(6);
			// No suffix leaves group 6 unmatched, which is read as a release.
			if (TBizUtils.isEmptyString(mTypeStr)) {
				mType = TAppVersion.TType.vtRelease;
			} else if (mTypeStr.equalsIgnoreCase("debug")) {
				mType = TAppVersion.TType.vtDebug;
			} else if (mTypeStr.equalsIgnoreCase("alpha")) {
				mType = TAppVersion.TType.vtAlpha;
			} else if (mTypeStr.equalsIgnoreCase("bata")) {
				mType = TAppVersion.TType.vtBata;
			} else if (mTypeStr.equalsIgnoreCase("rc")) {
				mType = TAppVersion.TType.vtRc;
			} else if (mTypeStr.equalsIgnoreCase("product_rc")) {
				mType = TAppVersion.TType.vtProductRc;
			} else if (mTypeStr.equalsIgnoreCase("release")) {
				mType = TAppVersion.TType.vtRelease;
			} else {
				mType = TAppVersion.TType.vtUnknown;
			}
			if (mType == TType.vtRc || mType == TType.vtProductRc) {
				// Only rc types carry a number, and an empty digit group makes parseInt throw; for
				// example "v1.0.0 Build 5 - rc" is invalid as a whole.
				mTypeNumber = Integer.parseInt(mMatcher.group(7));
			} else {
				mTypeNumber = 0;
			}

			mValid = true;
		} catch (Throwable e) {
			mValid = false;
			mMajor = 0;
			mMinor = 0;
			mRevision = 0;
			mBuild = 0;
			mSvnType = 0;
			mType = TType.vtUnknown;
			mTypeNumber = 0;

		} finally {
			// Assigning each final field once in finally covers both the parsed and the failed
			// path.
			this.Valid = mValid;
			this.Major = mMajor;
			this.Minor = mMinor;
			this.Revision = mRevision;
			this.Build = mBuild;
			this.SvnType = mSvnType;
			this.Type = mType;
			this.TypeNumber = mTypeNumber;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	@Override
	public String toString() {

		return this.FVerString;
	}

	// ///////////////////////////////////////////////////////////////////////////
	public static int compare(TAppVersion aL, TAppVersion aR) {

		int mResult;
		// The same reference, including both null, compares equal, and a null version sorts below
		// any non-null one.
		if (aL == aR) {
			mResult = 0;
		} else if (aL == null) {
			mResult = -1;
		} else if (aR == null) {
			mResult = 1;
		} else {
			// Negating the letter makes a version with no letter (0) rank above any lettered one,
			// and an earlier letter above a later one. For example, no letter against 'a' gives 0
			// > -97, so the unlettered version is greater.
			int mLSvnTypeInt = -aL.SvnType;
			int mRSvnTypeInt = -aR.SvnType;
			if (mLSvnTypeInt < mRSvnTypeInt) {
				mResult = -1;
			} else if (mLSvnTypeInt > mRSvnTypeInt) {
				mResult = 1;
			} else if (aL.Build < aR.Build) {
				mResult = -1;
			} else if (aL.Build > aR.Build) {
				mResult = 1;
			} else {
				// Equal builds differ only by type weight, so "Build 45 - rc2" equals "Build 45 -
				// rc3".
				int mLTypeInt = weightOfType(aL.Type);
				int mRTypeInt = weightOfType(aR.Type);
				if (mLTypeInt < mRTypeInt) {
					mResult = -1;
				} else if (mLTypeInt > mRTypeInt) {
					mResult = 1;
				} else {
					mResult = 0;
				}
			}
		}

		return mResult;
	}

}
