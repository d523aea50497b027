/*
 * Holds the app's configuration in one process-wide instance and shows it as browsable resources:
 * a config folder under the root, holding config and app-info items. The owner calls
 * buildInstance, then init, which loads the stored settings and the debug flag and then registers
 * two visitor factories with TResVisitorFactoryDictionary; unInit unregisters them. Item rows and
 * detail text come from getValueString, which reads public fields by reflection ('C' items) or
 * gathers device, version, directory and server data ('A' items). The class also caches the app
 * version and a device id kept in a file, and fetches app update info.
 */
package com.dorraria.itlp.cycii.business.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.tencent.stat.StatConfig;
import com.dorraria.itlp.cycii.business.database.TDatabaseManager;
import com.dorraria.itlp.cycii.business.resource.factory.TArrayResVisitor;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryBase;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryDictionary;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.utils.FileUtils;
import com.dorraria.itlp.cycii.ui.utils.TAppUpdateInfo;
import com.dorraria.itlp.cycii.ui.utils.TAppVersion;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TConfigManager {

	/**
	 * Singleton slot; instance() returns null before buildInstance and after releaseInstance, and
	 * buildInstance replaces any earlier instance without calling unInit on it.
	 */
	private static TConfigManager FInstance;

	public static final void buildInstance(Context aContext) {
		FInstance = new TConfigManager(aContext);
	}

	public static final void releaseInstance() {
		FInstance = null;
	}

	public static final TConfigManager instance() {
		return FInstance;
	}

	private final Context FContext;

	private String FDeviceId;

	private TAppVersion FAppVersion;

	private boolean FDebugMode;

	/**
	 * Public so that the 'C_DefaultAccountResId' item can read it by reflection; it is persisted
	 * through makeConfig and save.
	 */
	public TResId DefaultAccountResId;

	public boolean QueryBeforeDeleteMail;

	private TResVisitorFactory FResVisitorFactory;

	private TFolderResVisitorFactory FFolderResVisitorFactory;

	/**
	 * Throws if called twice without unInit in between. Settings and the debug flag are loaded
	 * before the factories are registered, so items read current values. loadDebugMode needs
	 * TDatabaseManager.instance() to be built already.
	 */
	private void innerInit() {
		if (FFolderResVisitorFactory != null || FResVisitorFactory != null)
			throw new RuntimeException();

		load();
		loadDebugMode();

		FFolderResVisitorFactory = new TFolderResVisitorFactory();
		FResVisitorFactory = new TResVisitorFactory();

		TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.ConfigFolder, FFolderResVisitorFactory);
		TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.ConfigItem, FResVisitorFactory);
	}

	/**
	 * Throws unless innerInit ran first; the same factory objects are handed back to the
	 * dictionary as were registered.
	 */
	private void innerUnInit() {
		if (FFolderResVisitorFactory == null || FResVisitorFactory == null)
			throw new RuntimeException();

		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.ConfigFolder, FFolderResVisitorFactory);
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.ConfigItem, FResVisitorFactory);

		FFolderResVisitorFactory = null;
		FResVisitorFactory = null;
	}

	/**
	 * Exposes one child under the root path: the config folder with id "0". FPath is the path
	 * getFolderPath returns.
	 */
	private final class TFolderResVisitorFactory extends TResVisitorFactoryBase {

		private TResId[] FResIds = new TResId[] {
			new TResId(TResType.ConfigFolder, "0"),
		};

		private String[] FInfos = new String[] {
			I18n.i18n("设置和应用信息夹"),
		};

		private TResPath FPath = new TResPath(FResIds[0]);

		@Override
		public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError) {
			// Only the root lists the config folder; any other path yields no visitor.
			if (!TResPathUtils.isRootPath(aPath))
				return null;

			return new TArrayResVisitor(aPath, TResType.ConfigFolder, aOption, false, FResIds);
		}

		@Override
		public String goodStringOfResource(TResPath aPath) {
			// A label is given only for the config folder path that ends in the single folder id.
			if (!TResPathUtils.isConfigFolderPath(aPath) || !FResIds[0].isEquals(aPath.last()))
				return null;

			return FInfos[0];
		}
	}

	private final class TResVisitorFactory extends TResVisitorFactoryBase {
		/**
		 * FResIds and FInfos are parallel: the label for the item at index i is FInfos[i], so both
		 * arrays must keep the same order and length. The letter before '_' picks how
		 * getValueString reads the item.
		 */
		private TResId[] FResIds = new TResId[] {
			new TResId(TResType.ConfigItem, "C_DebugMode"),
			new TResId(TResType.ConfigItem, "C_DefaultAccountResId"),
			new TResId(TResType.ConfigItem, "C_QueryBeforeDeleteMail"),
			new TResId(TResType.ConfigItem, "S_Split_1"),
			new TResId(TResType.ConfigItem, "A_AppVer"),
			new TResId(TResType.ConfigItem, "A_DataRootDir"),
			new TResId(TResType.ConfigItem, "A_TempDir"),
			new TResId(TResType.ConfigItem, "A_Server"),
			new TResId(TResType.ConfigItem, "A_AppInfo"),
		};

		private String[] FInfos = new String[] {
			I18n.i18n("调试模式"), I18n.i18n("默认账户资源ID"), I18n.i18n("询问在删除邮件前"),
			I18n.i18n(""),
			I18n.i18n("应用版本"), I18n.i18n("数据根文件夹"), I18n.i18n("临时文件夹"), I18n.i18n("服务器"), I18n.i18n("系统信息"),
		};

		@Override
		public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError) {
			// Items are listed only under the config folder path; each listing holds all nine ids
			// in array order.
			if (!TResPathUtils.isConfigFolderPath(aPath))
				return null;

			return new TArrayResVisitor(aPath, TResType.ConfigItem, aOption, false, FResIds);
		}

		@Override
		public String goodStringOfResource(TResPath aPath) {
			// Kind 0 shows its text as is; kinds 1 and 2 show "label : value", e.g. "<label> :
			// true" for the delete query item when QueryBeforeDeleteMail is true.
			Object[] mValues = getValueString(aPath, false);
			String mText;

			switch ((Integer)mValues[0]) {
			case 0:
				mText = (String)mValues[1];
				break;
			case 1:
			case 2:
				mText = (String)mValues[2] + " : " + (String)mValues[3];
				break;
			default:
				mText = "";
				break;
			}

			return mText;
		}

		@Override
		public String detailStringOfResource(TResPath aPath) {
			// Same value lookup as the row text, but with aDetail true, so the Server and AppInfo
			// items return their full text instead of a short hint.
			Object[] mValues = getValueString(aPath, true);
			String mText;

			switch ((Integer)mValues[0]) {
			case 0:
				mText = (String)mValues[1];
				break;
			// Config item layout: a heading, blank line, label, blank line, then the bare field
			// name and its value on separate lines.
			case 1: {
				StringBuilder mSb = new StringBuilder(256);

				mSb.append(I18n.i18n("配置")).append('\n');
				mSb.append('\n');
				mSb.append((String)mValues[2]).append('\n');
				mSb.append('\n');
				mSb.append(I18n.i18n("名：")).append((String)mValues[1]).append('\n');
				mSb.append(I18n.i18n("值：")).append((String)mValues[3]).append('\n');

				mText = mSb.toString();
				}break;
			// App info layout: a heading, blank line, label, blank line, then the possibly
			// multi-line value.
			case 2: {
				StringBuilder mSb = new StringBuilder(256);

				mSb.append(I18n.i18n("应用信息")).append('\n');
				mSb.append('\n');
				mSb.append((String)mValues[2]).append('\n');
				mSb.append('\n');
				mSb.append((String)mValues[3]).append('\n');

				mText = mSb.toString();
				}break;
			default:
				mText = "";
				break;
			}

			return mText;
		}

		/**
		 * Returns an array whose first element is the kind: {0, text} for plain rows, {1, name,
		 * label, value} for config fields and {2, name, label, value} for app info. An id not
		 * found in FResIds gives a kind 0 not-found row.
		 */
		private Object[] getValueString(TResPath aPath, boolean aDetail) {
			int mIndex = TBizUtils.indexOfArray(FResIds, TResPath.lastOfPath(aPath));
			if (mIndex == -1)
				return new Object[] {0, I18n.i18n("<无此项>")};
			String mFieldName = FResIds[mIndex].Id;
			Object mResult[];

			// Ids need a prefix letter, an underscore and at least one more character; "A_AppVer"
			// passes with prefix 'A' and name "AppVer". The do/while(false) block is left by the
			// break after the switch.
			if (mFieldName != null && mFieldName.length() > 2 && mFieldName.charAt(1) == '_') do {
				String mValueString = I18n.i18n("<无此项>");
				Character mPreChar = mFieldName.charAt(0);

				switch (mPreChar) {
				case 'C': // config
					mFieldName = mFieldName.substring(2);
					try {
						// getField resolves only public fields, so a 'C' name must equal a public
						// field name of this class exactly; DebugMode is kept in FDebugMode and is
						// read through getDebugMode. Any lookup or access failure leaves the
						// not-found text as the value.
						Object mValue = mFieldName.equals("DebugMode") ? (Object) getDebugMode()
								: TConfigManager.class.getField(mFieldName).get(TConfigManager.this);
						if (mValue == null)
							mValueString = "<null>";
						else
							mValueString = mValue.toString();
					} catch (Exception ex) {
					}
					// The index from FResIds picks the matching label, e.g.
					// "C_QueryBeforeDeleteMail" yields {1, "QueryBeforeDeleteMail", FInfos[2],
					// "true"} by default.
					mResult = new Object[] {1, mFieldName, FInfos[mIndex], mValueString};
					break;
				case 'A': // app info
					mFieldName = mFieldName.substring(2);
					// An 'A' name matching none of the branches below keeps the not-found text as
					// its value but is still returned as kind 2.
					if (mFieldName.equals("AppVer")) {
						TAppVersion mAppVersion = appCurrVersion();
						if (mAppVersion == null)
							mValueString = "<null>";
						else
							mValueString = mAppVersion.toString();
					} else if (mFieldName.equals("DataRootDir")) {
						// Relies on TDatabaseManager.instance() existing; a null directory is
						// shown as "<null>".
						File mDir = TDatabaseManager.instance().dataRootDirectory();
						if (mDir == null)
							mValueString = "<null>";
						else
							mValueString = mDir.getAbsolutePath();
					} else if (mFieldName.equals("TempDir")) {
						File mDir = TDatabaseManager.instance().tempDirectory();
						if (mDir == null)
							mValueString = "<null>";
						else
							mValueString = mDir.getAbsolutePath();
					} else if (mFieldName.equals("Server")) {
						if (!aDetail)
							mValueString = I18n.i18n("复合内容，长按查看");
						else {
							TCyCenterSever.TServerConfig mServerConfig = TCyCenterSever.instance().getServerConfig(false);
							if (mServerConfig == null)
								mValueString = "<null>";
							else {
								// ConfirmDate is passed to new Date as milliseconds since the
								// epoch and printed in the device locale and time zone.
								DateFormat mDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
								mValueString = I18n.i18n("确认时间:\n") + mDf.format(new Date(mServerConfig.ConfirmDate))
								+ I18n.i18n("\n\n确认状态(0：未确认；1：已确认正式服务器；2：已确认正式服务器(沿用上次)；3：已确认测试服务器；):\n") + mServerConfig.ConfirmState
								+ I18n.i18n("\n\n中心服务器(CyCenterServer):\n") + mServerConfig.CyCenterServer
								+ I18n.i18n("\n\n文件服务器(FileServer):\n") + mServerConfig.FileServer
								+ I18n.i18n("\n\n应用升级服务器(AppUodateServer):\n") + mServerConfig.AppUpdateServer
								+ I18n.i18n("\n\n服务器配置信息(ServerConfigInfo):\n") + mServerConfig.ServerConfigInfo
								+ I18n.i18n("\n\n服务器类型(ServerType: 0=未知；1=正式；2=测试):\n") + mServerConfig.ServerType;
							}
						}
					} else if (mFieldName.equals("AppInfo")) {
						if (!aDetail)
							mValueString = I18n.i18n("复合内容，长按查看");
						else
							mValueString = I18n.i18n("设备类型:\n") + deviceModel()
							+ I18n.i18n("\n\n设备ID:\n") + deviceId()
							+ I18n.i18n("\n\n系统版本:\n") + systemVersion()
							+ I18n.i18n("\n\n应用版本:\n") + appCurrVersion().toString() 
							+ I18n.i18n("\n\nMTA 安装渠道:\n") + StatConfig.getInstallChannel(FContext);
					}

					// mIndex is still the position found in FResIds, so the label matches the
					// item.
					mResult = new Object[] {2, mFieldName, FInfos[mIndex], mValueString};
					break;
				case 'S': // split
					// 'S' items are separators: a kind 0 row with empty text.
					mResult = new Object[] {0, ""};
					break;
				default:
					mResult = new Object[] {0, I18n.i18n("<无此项>")};
					break;
				} // switch

				break;
			} while(false);

			else {
				// Ids too short or without '_' at position 1 fall here as not found.
				mResult = new Object[] {0, I18n.i18n("<无此项>")};
			}

			return mResult;
		}
	}

	private TConfigManager(Context aContext) {
		FContext = aContext;
	}

	public void init() {
		innerInit();
	}

	public void unInit() {
		innerUnInit();
	}

	/**
	 * Copies only the two persisted fields; the debug mode is not part of the stored config and
	 * comes from a flag file instead.
	 */
	private TPackageDatabaseOpertion.TConfig makeConfig() {
		TPackageDatabaseOpertion.TConfig mConfig = new TPackageDatabaseOpertion.TConfig();

		mConfig.DefaultAccountResId = DefaultAccountResId;
		mConfig.QueryBeforeDeleteMail = QueryBeforeDeleteMail;

		return mConfig;
	}

	public boolean getDebugMode() {
		return FDebugMode;
	}

	public void setDebugMode(boolean aMode) {
		FDebugMode = aMode;
		// The mode also switches debug logging in TBizUtils, so setting the field directly would
		// leave logging out of step.
		TBizUtils.setDebugLogEnabled(aMode);
	}

	/**
	 * Debug mode is on only if the file debug/debugMode.flag exists under the data root; otherwise
	 * it stays false.
	 */
	private void loadDebugMode() {
		setDebugMode(false);

		File mRootDir = TDatabaseManager.instance().dataRootDirectory();
		if (mRootDir == null)
			return ;

		File mDebugDir = new File(mRootDir, "debug");
		if (mDebugDir == null || !mDebugDir.exists())
			return ;

		File mDebugFlagFile = new File(mDebugDir, "debugMode.flag");
		if (mDebugFlagFile == null || !mDebugFlagFile.exists())
			return ;

		setDebugMode(true);
	}

	/**
	 * Defaults: debug off, no default account, and asking before deleting mail.
	 */
	private void loadDefault() {
		setDebugMode(false);

		DefaultAccountResId = null;
		QueryBeforeDeleteMail = true;
	}

	/**
	 * The config object is filled with the defaults before TPackageDatabaseOpertion.load gets it,
	 * so any value load leaves untouched keeps its default when copied back.
	 */
	private synchronized void load() {
		loadDefault();

		TPackageDatabaseOpertion.TConfig mConfig = makeConfig();
		TPackageDatabaseOpertion.load(mConfig);
		DefaultAccountResId = mConfig.DefaultAccountResId;
		QueryBeforeDeleteMail = mConfig.QueryBeforeDeleteMail;
	}

	/**
	 * Persists the two public fields; the result is whatever TPackageDatabaseOpertion.save
	 * reports.
	 */
	public synchronized boolean save() {
		TPackageDatabaseOpertion.TConfig mConfig = makeConfig();
		return TPackageDatabaseOpertion.save(mConfig);
	}

	/**
	 * Reads the version name once and caches it; the second check inside the lock stops two
	 * threads from both building it.
	 */
	public TAppVersion appCurrVersion() {
		if (FAppVersion != null)
			return FAppVersion;

		synchronized (this) {
			if (FAppVersion != null)
				return FAppVersion;

			TAppVersion mAppVersion;

			try {
				PackageManager mPackageManager = FContext.getPackageManager();
				PackageInfo mPackageInfo = mPackageManager.getPackageInfo(FContext.getPackageName(), 0);
				String mVersionStr = mPackageInfo.versionName;
				TAppVersion mParsedVersion = new TAppVersion(mVersionStr);

				if (mParsedVersion.Valid)
					mAppVersion = mParsedVersion;
				else
					mAppVersion = mParsedVersion;
			} catch (Exception ex) {
				// Any failure, such as a missing package entry, caches a placeholder version, so
				// the lookup is not retried.
				mAppVersion = new TAppVersion("v?.?.?");
			}

			FAppVersion = mAppVersion;
		}

		return FAppVersion;
	}

	public String deviceModel() {
		return Build.BRAND + " " + Build.MODEL;
	}

	public String systemVersion() {
		return "Android: " + Build.VERSION.RELEASE + "(" + Build.DISPLAY + ") " + Build.VERSION.INCREMENTAL;
	}

	/**
	 * The first id found or created is cached, including the "<none_id>" fallback, so later calls
	 * never touch the file system again.
	 */
	public String deviceId() {
		synchronized (this) {
			if (FDeviceId != null)
				return FDeviceId;

			// Try the data dir, then external storage, then the app's files dir
			File mDir = Environment.getDataDirectory();
			File mDorrariaDir = new File(mDir, "dorraria");
			// A null result means this location could neither supply nor store an id, so the next
			// location is tried.
			String mDeviceId = readOrWriteDeviceId(mDorrariaDir);
			if (mDeviceId != null) {
				FDeviceId = mDeviceId;
				return FDeviceId;
			}

			mDir = Environment.getExternalStorageDirectory();
			mDorrariaDir = new File(mDir, "dorraria");
			mDeviceId = readOrWriteDeviceId(mDorrariaDir);
			if (mDeviceId != null) {
				FDeviceId = mDeviceId;
				return FDeviceId;
			}

			mDir = FContext.getFilesDir();
			mDorrariaDir = new File(mDir, "dorraria");
			mDeviceId = readOrWriteDeviceId(mDorrariaDir);
			if (mDeviceId != null) {
				FDeviceId = mDeviceId;
				return FDeviceId;
			}

			FDeviceId = "<none_id>";
		}

		return FDeviceId;
	}

	/**
	 * Returns the stored id if deviceId.dat holds non-empty text. If the path exists but is not a
	 * file it gives up. Otherwise it creates the directory if needed and writes a fresh GUID,
	 * which also replaces an empty or unreadable file.
	 */
	private String readOrWriteDeviceId(File aDir) {
		if (aDir == null)
			return null;

		File mDeviceIdFile = new File(aDir, "deviceId.dat");
		if (mDeviceIdFile.exists() && mDeviceIdFile.isFile()) {
			TBizUtils.TReadFileTextResult mRet = TBizUtils.readFileText(mDeviceIdFile, "ASCII");
			if (mRet.Result && !TBizUtils.isEmptyString(mRet.Text))
				return mRet.Text;
		}
		else if (mDeviceIdFile.exists())
			return null;

		if (!aDir.exists())
			aDir.mkdirs();

		if (!aDir.exists())
			return null;
		else if (!aDir.isDirectory())
			return null;

		String mNewId = TBizUtils.stringOfGuid();
		if (TBizUtils.isEmptyString(mNewId))
			return null;

		if (!TBizUtils.writeFileText(mDeviceIdFile, mNewId, "ASCII"))
			return null;

		return mNewId;
	}

	/**
	 * aLocalServer 0 downloads and caches but falls back to the cached file on failure; 2 returns
	 * null unless both download and copy succeed; any other value reads the cached file only.
	 */
	public TAppUpdateInfo getAppUpdateInfo(int aLocalServer, TError aError) {
		TAppUpdateInfo mInfo = null;

		File mUpdateFile = new File(TDatabaseManager.instance().dataRootDirectory(), "update_tmp");
		// The download goes to update_tmp first and is copied over the cached file only after it
		// arrives, so a failed download does not touch the cached copy.
		mUpdateFile.mkdirs();
		File mUpdateFile1 = new File(mUpdateFile, "app_update_info.json");
		File mLocalFile = new File(TDatabaseManager.instance().dataRootDirectory(), "app_update_info.json");

		if (aLocalServer == 0 || aLocalServer == 2) {
			boolean mDownAndCacheOk = false;
			if (TCyCenterSever.instance().downloadAppUpdateInfoDataFile(mUpdateFile1, aError) && mUpdateFile1.exists()) {
				if (FileUtils.copyFile(mUpdateFile1, mLocalFile))
					mDownAndCacheOk = true;
			}

			if (aLocalServer == 2 && !mDownAndCacheOk)
				return mInfo;
		}

		TBizUtils.TReadFileTextResult mResult = TBizUtils.readFileText(mLocalFile, "UTF8");
		if (mResult.Result) {
			// Info is built only if the cached file reads and the server config names a non-empty
			// update server.
			TCyCenterSever.TServerConfig mServerConfig = TCyCenterSever.instance().getServerConfig(true);
			if (mServerConfig != null && !TBizUtils.isEmptyString(mServerConfig.AppUpdateServer))
				mInfo = new TAppUpdateInfo(mServerConfig.AppUpdateServer, mResult.Text);
		}

		return mInfo;
	}

	public int getAppServerType() {
		int mDefaultType = 0;
		// The result of this first call is ignored and any Throwable from it is swallowed; the
		// returned type comes from the second call, or 0 if that gives no config.
		try {TCyCenterSever.instance().getServerConfig(true);
		} catch (Throwable ex) {}

		TCyCenterSever.TServerConfig mServerConfig = TCyCenterSever.instance().getServerConfig(false);
		return mServerConfig != null ? mServerConfig.ServerType : mDefaultType;
	}

	public boolean notifyServerHeartbeat(TResPath aAccountPath, String aUiName) {
		String mId = null;
		// A null account path sends a null id with the heartbeat.
		if (aAccountPath != null)
			mId = aAccountPath.last().Id;
		return TCyCenterSever.instance().notifyServerHeartbeat(mId, aUiName);
	}

	/**
	 * Valid only between init and unInit; at other times the folder factory is null and this
	 * throws NullPointerException.
	 */
	public TResPath getFolderPath() {
		return FFolderResVisitorFactory.FPath;
	}
}
