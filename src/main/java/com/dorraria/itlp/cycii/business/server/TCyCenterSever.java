/*
 * Talks to the centre server for accounts, mail, contacts, products, promotion templates and
 * information items, turning each public call into a named command or a download. Every command
 * goes through command(), which posts the parameters built by params() and unwraps the
 * Code/Message/Data envelope. commandOf() then maps Data with one shared Gson, while commandDone()
 * only reports success. The singleton must be built with buildInstance(), and init() must run
 * before any command because it sets the fallback address. Once getServerConfig(true) succeeds,
 * its CyCenterServer address takes over for later commands until unInit(); failures are reported
 * through the TError passed in, and several methods turn server codes into small integers.
 */
package com.dorraria.itlp.cycii.business.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactLetter;
import com.dorraria.itlp.cycii.business.database.TDatabaseManager;
import com.dorraria.itlp.cycii.business.information.TInformation;
import com.dorraria.itlp.cycii.business.information.TInformationCategory;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.mail.TMailAddresses;
import com.dorraria.itlp.cycii.business.mail.TMailContent;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.promote.TPromoteTemplate;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.IInputStreamProc;
import com.dorraria.itlp.cycii.business.utils.IListProc;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 中心服务器的客户端<br>
 * Each command is an HTTP POST of a JSON object to the centre server's address plus the command's
 * name; the answer is {"Code": "0" or a server command code such as "E0000002", "Message", "Data"}.
 * Files (mail bodies, attachments, pictures, the update info) are plain GETs of the URLs the server
 * hands out. The address is the setting biz_centre_server_url, or the system property
 * "cycii.centreServer" where it is set.
 */
public final class TCyCenterSever {
	/** 中心服务器的地址配置 */
	public static class TServerConfig {
		/** 确认时间(毫秒) */
		public long ConfirmDate;
		/** 0：未确认；1：已确认正式服务器；2：已确认正式服务器(沿用上次)；3：已确认测试服务器 */
		public int ConfirmState;
		/**
		 * When set, commandBaseUrl uses this instead of FServerUrl for every command; the command
		 * name is appended directly, and no slash is added to this value.
		 */
		public String CyCenterServer;
		public String FileServer;
		/**
		 * downloadAppUpdateInfoDataFile appends app_update_info.json directly to this value; an
		 * empty value makes that call fail with BadServerUrl.
		 */
		public String AppUpdateServer;
		public String ServerConfigInfo;
		/** 0=未知；1=正式；2=测试 */
		public int ServerType;
	}

	/** 服务器命令的返回结果 */
	public static class TResult {
		/**
		 * Meaning depends on the filling method, accountByEmail or getMailResIds; 0 in both when
		 * they succeed.
		 */
		public int Error;
		public TAccount Account;
		public String AccountId;
		public List<TResId> ResIdList;
		/**
		 * Taken from the HasMore flag of the GetMailIds answer.
		 */
		public boolean HasMore;
		/**
		 * True when the list command behind getProductGroups, getProducts or getPromoteTemplates
		 * succeeded; IdList is filled only then.
		 */
		public boolean Ret;
		public List<String> IdList;
		public List<TProductGroup> ProductGroupList;
	}

	/** 服务器上的邮箱 */
	public enum TMailBoxType {
		/**
		 * A constant's name() is sent as the Box parameter, so renaming one changes the request.
		 */
		Receiving, Sending, InBox, Inquiry, Draft, OutBox, ThrashBag, TranslateBox, DeletedBag
	}

	public static final String cServerUrlProperty = "cycii.centreServer";
	/**
	 * Used both as the connect timeout and as the read timeout, in milliseconds; a timeout gives
	 * ServerTimeoutError during a command and ServerHttpDownloadFail during a download.
	 */
	private static final int cTimeout = 30000;

	/**
	 * Null until buildInstance runs and again after releaseInstance; instance() returns the field
	 * as it is.
	 */
	private static TCyCenterSever FInstance;

	private final Context FContext;
	private final Gson FGson;
	/**
	 * Set by init, always ending in a slash; the base for commands while no confirmed config
	 * supplies one.
	 */
	private String FServerUrl;
	/**
	 * Config from the last successful GetServerConfig; cleared by unInit.
	 */
	private TServerConfig FServerConfig;

	private TCyCenterSever(Context aContext) {
		FContext = aContext;
		// The Date pair sends and reads dates as epoch milliseconds; the TMailAddresses pair
		// writes an address list as a JSON array of {Email, Title} objects and reads that same
		// shape back.
		FGson = new GsonBuilder()
				.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (aDate, aType, aCtx) -> new JsonPrimitive(aDate.getTime()))
				.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (aJson, aType, aCtx) -> new Date(aJson.getAsLong()))
				.registerTypeAdapter(TMailAddresses.class, (JsonSerializer<TMailAddresses>) (aAddresses, aType, aCtx) -> {
					JsonArray mArray = new JsonArray();
					for (int i = 0; i < aAddresses.count(); i++) {
						JsonObject mItem = new JsonObject();
						mItem.addProperty("Email", aAddresses.at(i).Email);
						mItem.addProperty("Title", aAddresses.at(i).Title);
						mArray.add(mItem);
					}
					return mArray;
				})
				.registerTypeAdapter(TMailAddresses.class, (JsonDeserializer<TMailAddresses>) (aJson, aType, aCtx) -> {
					TMailAddresses mAddresses = new TMailAddresses();
					// The element must be an array; anything else throws inside Gson, which
					// commandOf reports as ServerDataFormatError.
					for (JsonElement mItem : aJson.getAsJsonArray()) {
						JsonObject mObj = mItem.getAsJsonObject();
						// A missing or null Email or Title becomes a Java null through stringOf.
						mAddresses.addMail(stringOf(mObj, "Email"), stringOf(mObj, "Title"));
					}
					return mAddresses;
				})
				.create();
	}

	/**
	 * Replaces any earlier instance; the new one has no server address until init() runs.
	 */
	public static void buildInstance(Context aContext) {
		FInstance = new TCyCenterSever(aContext);
	}

	public static TCyCenterSever instance() {
		return FInstance;
	}

	public static void releaseInstance() {
		FInstance = null;
	}

	public void init() {
		// The system property, when non-empty, takes precedence over the biz_centre_server_url
		// resource.
		FServerUrl = System.getProperty(cServerUrlProperty);
		if (TBizUtils.isEmptyString(FServerUrl)) {
			FServerUrl = FContext.getString(R.string.biz_centre_server_url);
		}
		// Command names are appended straight after the base, so a base ending in "api" becomes
		// "api/" and GetMail goes to "api/GetMail" rather than "apiGetMail".
		if (!FServerUrl.endsWith("/")) {
			FServerUrl = FServerUrl + "/";
		}
	}

	/**
	 * Drops only the cached config; later commands fall back to FServerUrl, and
	 * getServerConfig(false) returns null until the next confirm.
	 */
	public void unInit() {
		FServerConfig = null;
	}

	// ---------------------------------------------------------------- transport

	private static String stringOf(JsonObject aObj, String aName) {
		// Missing keys and JSON nulls both give null; any other value goes through getAsString.
		JsonElement mElement = aObj.get(aName);
		return (mElement == null || mElement.isJsonNull()) ? null : mElement.getAsString();
	}

	/**
	 * Takes alternating names and values: params("AccountId", "a1", "Count", 20) gives
	 * {"AccountId":"a1","Count":20}. An odd count throws ArrayIndexOutOfBoundsException, and a
	 * non-String name throws ClassCastException.
	 */
	private JsonObject params(Object... aNameValues) {
		JsonObject mObj = new JsonObject();
		for (int i = 0; i < aNameValues.length; i += 2) {
			Object mValue = aNameValues[i + 1];
			JsonElement mElement;
			// A null value is still put into the object as an explicit JSON null rather than left
			// out.
			if (mValue == null) {
				mElement = JsonNull.INSTANCE;
			} else if (mValue instanceof JsonElement) {
				mElement = (JsonElement) mValue;
			} else if (mValue instanceof String) {
				mElement = new JsonPrimitive((String) mValue);
			} else if (mValue instanceof Number) {
				mElement = new JsonPrimitive((Number) mValue);
			} else if (mValue instanceof Boolean) {
				mElement = new JsonPrimitive((Boolean) mValue);
			} else {
				// Any other object, such as a model or a List, is converted with the shared Gson
				// and its adapters.
				mElement = FGson.toJsonTree(mValue);
			}
			mObj.add((String) aNameValues[i], mElement);
		}
		return mObj;
	}

	private String commandBaseUrl() {
		// Reads the field once into a local, so the null check and the returned value refer to the
		// same config.
		TServerConfig mConfig = FServerConfig;
		if (mConfig != null && !TBizUtils.isEmptyString(mConfig.CyCenterServer)) {
			return mConfig.CyCenterServer;
		}
		return FServerUrl;
	}

	private static byte[] readAll(InputStream aIn) throws IOException {
		ByteArrayOutputStream mOut = new ByteArrayOutputStream();
		byte[] mBuffer = new byte[8192];
		int mCount;
		// Stops at end of stream, where read returns -1; with a non-empty buffer, read returns 0
		// only then, so > 0 ends the loop at the same point.
		while ((mCount = aIn.read(mBuffer)) > 0) {
			mOut.write(mBuffer, 0, mCount);
		}
		return mOut.toByteArray();
	}

	/**
	 * Sends nothing yet; a malformed URL gives BadServerUrl, any other I/O failure
	 * NoNetworkConnect, both returning null with aError set.
	 */
	private static HttpURLConnection open(String aUrl, TError aError) {
		try {
			HttpURLConnection mConn = (HttpURLConnection) new URL(aUrl).openConnection();
			mConn.setConnectTimeout(cTimeout);
			mConn.setReadTimeout(cTimeout);
			return mConn;
		} catch (MalformedURLException exp) {
			return TError.makeError(null, aError, TErrorCode.BadServerUrl, aUrl, exp);
		} catch (IOException exp) {
			return TError.makeError(null, aError, TErrorCode.NoNetworkConnect, aUrl, exp);
		}
	}

	private static void transportError(TError aError, IOException aExp) {
		// A timeout, on connect or on read, becomes ServerTimeoutError; every other I/O failure
		// becomes ServerHttpError.
		TErrorCode mCode = (aExp instanceof SocketTimeoutException) ? TErrorCode.ServerTimeoutError : TErrorCode.ServerHttpError;
		TError.makeError(aError, mCode, aExp.getMessage(), aExp);
	}

	/**
	 * Runs one command. Returns the answer's Data (JsonNull where it has none), or null with aError
	 * set: a transport failure, a bad answer, or the server's own command code.
	 */
	private JsonElement command(String aCommand, JsonObject aParams, TError aError) {
		// Resets aError first, so a TError reused across calls shows only this command's outcome.
		TError.makeOk(aError);
		HttpURLConnection mConn = open(commandBaseUrl() + aCommand, aError);
		if (mConn == null) {
			return null;
		}
		String mText;
		try {
			mConn.setDoOutput(true);
			mConn.setRequestMethod("POST");
			mConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream mOut = mConn.getOutputStream();
			try {
				// The whole parameter object is sent as one UTF-8 JSON body.
				mOut.write(aParams.toString().getBytes("UTF-8"));
			} finally {
				mOut.close();
			}
			int mStatus = mConn.getResponseCode();
			// Any status other than 200 fails before the body is read, so no Message from the
			// server is recorded.
			if (mStatus != HttpURLConnection.HTTP_OK) {
				return TError.makeError(null, aError, TErrorCode.ServerHttpError, aCommand + ": HTTP " + mStatus, null);
			}
			InputStream mIn = mConn.getInputStream();
			try {
				mText = new String(readAll(mIn), "UTF-8");
			} finally {
				mIn.close();
			}
		} catch (IOException exp) {
			// Write and read failures both end here.
			transportError(aError, exp);
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			mConn.disconnect();
		}
		JsonObject mAnswer;
		try {
			// The answer must be a JSON object; malformed text or a bare array gives
			// ServerDataFormatError.
			mAnswer = JsonParser.parseString(mText).getAsJsonObject();
		} catch (RuntimeException exp) {
			return TError.makeError(null, aError, TErrorCode.ServerDataFormatError, aCommand, exp);
		}
		String mCode = stringOf(mAnswer, "Code");
		// Anything but the string "0", including a missing Code, counts as failure;
		// makeDoCommandError records Message and the code, which doCommandCode reads back later.
		if (!"0".equals(mCode)) {
			TError.makeDoCommandError(aError, stringOf(mAnswer, "Message"), mCode);
			return null;
		}
		JsonElement mData = mAnswer.get("Data");
		// Gives JsonNull rather than null when Data is absent, because null is reserved for
		// failure and commandDone relies on that.
		return mData == null ? JsonNull.INSTANCE : mData;
	}

	/** The server's command code of a failed command, or null. */
	private static String doCommandCode(TError aError) {
		// Null for transport and format failures, so the callers' code mappings fall through to
		// their generic server-error value.
		return TError.isErrorCode(aError, TErrorCode.ServerDoCommandError) ? aError.DoCommandErrorCode : null;
	}

	/** Runs a command whose answer is a model (or list of models), null on failure. */
	private <T> T commandOf(Type aType, String aCommand, JsonObject aParams, TError aError) {
		// When the caller passes null, a local TError takes the failure, and its details are not
		// reported back.
		if (aError == null) {
			aError = new TError();
		}
		JsonElement mData = command(aCommand, aParams, aError);
		if (mData == null) {
			return null;
		}
		try {
			// A JsonNull Data makes Gson return null, so a command without Data looks like a
			// failure here while the error stays ok.
			return FGson.fromJson(mData, aType);
		} catch (RuntimeException exp) {
			return TError.makeError(null, aError, TErrorCode.ServerDataFormatError, aCommand, exp);
		}
	}

	/** Runs a command with no answer data: TRUE, or null with aError set. */
	private Boolean commandDone(String aCommand, JsonObject aParams, TError aError) {
		// TRUE for any Data, JsonNull included; callers never get FALSE, only TRUE or null.
		return command(aCommand, aParams, aError) == null ? null : Boolean.TRUE;
	}

	/** Gets a URL and hands its stream to aProc; false with aError set when the download fails. */
	private static boolean download(String aUrl, TError aError, IInputStreamProc aProc) {
		// aProc's boolean becomes the result; when aProc returns false, aError is set only if
		// aProc sets it.
		TError.makeOk(aError);
		HttpURLConnection mConn = open(aUrl, aError);
		if (mConn == null) {
			return false;
		}
		try {
			int mStatus = mConn.getResponseCode();
			if (mStatus != HttpURLConnection.HTTP_OK) {
				return TError.makeError(false, aError, TErrorCode.ServerHttpDownloadFail, aUrl + ": HTTP " + mStatus, null);
			}
			InputStream mIn = mConn.getInputStream();
			try {
				// The stream is closed as soon as aProc returns, so aProc must finish reading
				// before then.
				return aProc.proc(mIn);
			} finally {
				mIn.close();
			}
		} catch (IOException exp) {
			TError.makeError(aError, TErrorCode.ServerHttpDownloadFail, exp.getMessage(), exp);
			return false;
		} finally {
			mConn.disconnect();
		}
	}

	private static boolean downloadToFile(String aUrl, final File aDest, TError aError) {
		// readAll holds the whole download in memory before it is written; an existing aDest is
		// overwritten.
		return download(aUrl, aError, aInputStream -> {
			try {
				OutputStream mOut = new FileOutputStream(aDest);
				try {
					mOut.write(readAll(aInputStream));
				} finally {
					mOut.close();
				}
				return true;
			} catch (IOException exp) {
				// Removes the partial file, so a failed write leaves nothing at aDest.
				aDest.delete();
				TError.makeError(aError, TErrorCode.ServerHttpDownloadFail, exp.getMessage(), exp);
				return false;
			}
		});
	}

	/**
	 * Null on any read failure, a missing file included; NO_WRAP keeps the Base64 text on one
	 * line, without the line breaks that Android's DEFAULT flag adds.
	 */
	private static String base64OfFile(String aFileName) {
		try {
			InputStream mIn = new FileInputStream(aFileName);
			try {
				return Base64.encodeToString(readAll(mIn), Base64.NO_WRAP);
			} finally {
				mIn.close();
			}
		} catch (IOException exp) {
			return null;
		}
	}

	/**
	 * A product's pictures: one on the server keeps its URL; a local file (any other name) goes up
	 * as Base64 Data, and the server answers with its new URL.
	 */
	private JsonArray filesOf(List<TProduct.TFile> aFiles) {
		JsonArray mArray = new JsonArray();
		if (aFiles == null) {
			// No files gives an empty array, so fileList is still sent.
			return mArray;
		}
		for (TProduct.TFile mFile : aFiles) {
			JsonObject mItem = new JsonObject();
			mItem.addProperty("name", mFile.Name);
			// Only http and https URLs count as already on the server; any other value is read as
			// a local path.
			if (mFile.Url != null && (mFile.Url.startsWith("http://") || mFile.Url.startsWith("https://"))) {
				mItem.addProperty("url", mFile.Url);
			} else {
				String mData = base64OfFile(mFile.Url);
				if (mData == null) {
					// One unreadable file aborts the whole list with null, which productOf and
					// addPromoteTemplate report as an error.
					return null;
				}
				mItem.addProperty("data", mData);
			}
			mArray.add(mItem);
		}
		return mArray;
	}

	private JsonObject productOf(TProduct aProduct) {
		// Gson builds the tree from the model's own fields, and fileList is then added to it with
		// the converted pictures.
		JsonObject mObj = FGson.toJsonTree(aProduct).getAsJsonObject();
		JsonArray mFiles = filesOf(aProduct.Files);
		if (mFiles == null) {
			return null;
		}
		mObj.add("fileList", mFiles);
		return mObj;
	}

	/**
	 * For example, " a1, ,b2 " gives [a1, b2]: each id is trimmed and blank ones are dropped; null
	 * gives an empty list, never null.
	 */
	private static List<String> idsOf(String aCommaIds) {
		List<String> mIds = new ArrayList<String>();
		if (aCommaIds != null) {
			for (String mId : aCommaIds.split(",")) {
				if (mId.trim().length() > 0) {
					mIds.add(mId.trim());
				}
			}
		}
		return mIds;
	}

	// ---------------------------------------------------------------- config / misc

	/**
	 * aConfirm true asks the server for its config and caches it; when it can't be reached, the
	 * cached one stays (an official one then counts as reused). aConfirm false returns the cached
	 * config, null before the first confirm.
	 */
	public TServerConfig getServerConfig(boolean aConfirm) {
		if (aConfirm) {
			// Passes a null TError, so why a confirm failed is not reported to the caller.
			TServerConfig mConfig = commandOf(TServerConfig.class, "GetServerConfig", params(), null);
			if (mConfig != null) {
				mConfig.ConfirmDate = System.currentTimeMillis();
				// ServerType 1 gives state 1; any other type, including 0 (unknown), gives state
				// 3.
				mConfig.ConfirmState = (mConfig.ServerType == 1) ? 1 : 3;
				FServerConfig = mConfig;
			} else if (FServerConfig != null && FServerConfig.ServerType == 1) {
				FServerConfig.ConfirmState = 2;
			}
		}
		return FServerConfig;
	}

	public boolean downloadAppUpdateInfoDataFile(File aDest, TError aError) {
		// Asks the server only when nothing is cached; otherwise the cached config is used as it
		// is.
		TServerConfig mConfig = getServerConfig(FServerConfig == null);
		if (mConfig == null || TBizUtils.isEmptyString(mConfig.AppUpdateServer)) {
			return TError.makeError(false, aError, TErrorCode.BadServerUrl, null, null);
		}
		return downloadToFile(mConfig.AppUpdateServer + "app_update_info.json", aDest, aError);
	}

	public boolean notifyServerHeartbeat(String aAccountId, String aUiName) {
		// Failure details are dropped; the result only says whether the command succeeded.
		return commandDone("Heartbeat", params("AccountId", aAccountId, "UiName", aUiName), null) != null;
	}

	public boolean downloadInternet(String aUrl, TError aError, IInputStreamProc aProc) {
		return download(aUrl, aError, aProc);
	}

	public Bitmap getImageBitmap(String aUrl, TError aError) {
		final Bitmap[] mBitmap = new Bitmap[1];
		// The one-element array carries the bitmap out of the lambda; a stream BitmapFactory can't
		// decode gives null, but aError stays ok.
		return download(aUrl, aError, aInputStream -> (mBitmap[0] = BitmapFactory.decodeStream(aInputStream)) != null) ? mBitmap[0] : null;
	}

	public String baiduTranslate(String aText, int aToLang, TError aError) {
		// The centre server's Translate command turns aText into the language with id aToLang; the
		// answer is the translated String, or null.
		return commandOf(String.class, "Translate", params("Text", aText, "ToLang", aToLang), aError);
	}

	// ---------------------------------------------------------------- account

	/** Error 0 found (AccountId and Account set), 1 server error, 2 no such account. */
	public TResult accountByEmail(String aEmail, TError aError) {
		TResult mResult = new TResult();
		JsonElement mData = command("AccountByEmail", params("Email", aEmail), aError);
		if (mData == null) {
			// E0000002 means no such account; any other failure, a transport error without a code
			// included, gives 1.
			mResult.Error = "E0000002".equals(doCommandCode(aError)) ? 2 : 1;
			return mResult;
		}
		// Error stays 0, its default in a new TResult.
		JsonObject mObj = mData.getAsJsonObject();
		mResult.AccountId = stringOf(mObj, "AccountId");
		mResult.Account = FGson.fromJson(mObj.get("Account"), TAccount.class);
		return mResult;
	}

	/** 0 ok, 1 server error, 2 no account, 3 wrong password. */
	public int verifyAccount(String aAccountId, String aPassword, TError aError) {
		if (command("VerifyAccount", params("AccountId", aAccountId, "Password", aPassword), aError) != null) {
			return 0;
		}
		String mCode = doCommandCode(aError);
		// E0000005 maps to 3 here but to 4 in addAccount and modifyAccount.
		return "E0000002".equals(mCode) ? 2 : "E0000005".equals(mCode) ? 3 : 1;
	}

	/** The new account's id, or an Integer: 1 server error, 2 account exists, 4 wrong password. */
	public Object addAccount(TAccount aAccount, TError aError) {
		JsonElement mData = command("AddAccount", params("Account", aAccount), aError);
		if (mData != null) {
			// Success returns the new id as a String and failure an Integer, so callers tell them
			// apart with instanceof.
			return mData.getAsString();
		}
		String mCode = doCommandCode(aError);
		// E0000003 means the account already exists.
		return "E0000003".equals(mCode) ? 2 : "E0000005".equals(mCode) ? 4 : 1;
	}

	/** 0 ok, 1 server error, 2 no account, 4 wrong password. */
	public int modifyAccount(TResId aAccountId, TAccount aAccount, TError aError) {
		// Only aAccountId's Id string is sent.
		if (command("ModifyAccount", params("AccountId", aAccountId.Id, "Account", aAccount), aError) != null) {
			return 0;
		}
		String mCode = doCommandCode(aError);
		return "E0000002".equals(mCode) ? 2 : "E0000005".equals(mCode) ? 4 : 1;
	}

	// ---------------------------------------------------------------- mail

	/** Error 0 ok, 1 too much data, 2 any other failure; ids come back as "M" + the mail id. */
	public TResult getMailResIds(String aAccountId, TMailBoxType aBoxType, String aStartMailId, boolean aDown, int aCount,
			String aMatch, TError aError) {
		TResult mResult = new TResult();
		// The box is sent by its enum name; StartId, Down and Count page through it from a given
		// mail.
		JsonElement mData = command("GetMailIds", params("AccountId", aAccountId, "Box", aBoxType.name(), "StartId", aStartMailId,
				"Down", aDown, "Count", aCount, "Match", aMatch), aError);
		if (mData == null) {
			// E0000009 gives 1; any other failure, transport errors included, gives 2.
			mResult.Error = "E0000009".equals(doCommandCode(aError)) ? 1 : 2;
			return mResult;
		}
		JsonObject mObj = mData.getAsJsonObject();
		mResult.ResIdList = new ArrayList<TResId>();
		for (JsonElement mId : mObj.getAsJsonArray("Ids")) {
			// Server id 1234, for example, becomes the mail resource id M1234.
			mResult.ResIdList.add(new TResId(TResType.Mail, "M" + mId.getAsString()));
		}
		// The answer must carry both Ids and HasMore.
		mResult.HasMore = mObj.get("HasMore").getAsBoolean();
		return mResult;
	}

	public TMail getMail(String aMailId, TError aError) {
		return commandOf(TMail.class, "GetMail", params("MailId", aMailId), aError);
	}

	public TMailContent getMailContent(String aAccountId, String aMailId, TError aError) {
		return commandOf(TMailContent.class, "GetMailContent", params("AccountId", aAccountId, "MailId", aMailId), aError);
	}

	public String getMailBodyHtmlString(String aUrl, TError aError) {
		final String[] mText = new String[1];
		download(aUrl, aError, aInputStream -> {
			try {
				mText[0] = new String(readAll(aInputStream), "UTF-8");
				return true;
			} catch (IOException exp) {
				return false;
			}
		});
		// Null whenever the download or the decoding failed, because mText[0] is set only after a
		// full read.
		return mText[0];
	}

	/** Downloads an attachment into a folder of its own below the temp directory. */
	public File getMailAttachmentFile(String aServerUrl, String aName, TError aError) {
		// Needs TDatabaseManager to be set up; without a temp directory the call fails with
		// OtherError.
		File mTemp = TDatabaseManager.instance().tempDirectory();
		if (mTemp == null) {
			return TError.makeError(null, aError, TErrorCode.OtherError, "no temp directory", null);
		}
		// A new GUID-named folder for each download keeps attachments with the same name from
		// overwriting each other.
		File mDir = new File(mTemp, TBizUtils.stringOfGuid());
		mDir.mkdirs();
		// Only the last part of aName is used, so "a/b/report.pdf" is saved as report.pdf inside
		// mDir.
		File mFile = new File(mDir, new File(aName).getName());
		return downloadToFile(aServerUrl, mFile, aError) ? mFile : null;
	}

	public boolean questReceiveMail(String aAccountId, TError aError) {
		return commandDone("QuestReceiveMail", params("AccountId", aAccountId), aError) != null;
	}

	/**
	 * Saves a draft (aSave) or sends a mail; local attachments go up as Base64 Data. Returns the
	 * mail's server id, null on failure.
	 */
	public String saveOrSendMail(boolean aSave, String aAccountId, String aMailId, TMail aMail, TMailContent aMailContent,
			TError aError) {
		// Gson builds the content tree first; its Attachments entry is then replaced by the list
		// built below.
		JsonObject mContent = FGson.toJsonTree(aMailContent).getAsJsonObject();
		JsonArray mAttachments = new JsonArray();
		// Attachments must be non-null; an empty list sends an empty array.
		for (int i = 0; i < aMailContent.Attachments.count(); i++) {
			TMailContent.TAttachment mAttachment = aMailContent.Attachments.at(i);
			JsonObject mItem = new JsonObject();
			mItem.addProperty("Name", mAttachment.Name);
			// A local file takes precedence: it is read and sent as Base64 Data, and otherwise
			// only ServerUrl is sent.
			if (mAttachment.LocalFileName != null) {
				String mData = base64OfFile(mAttachment.LocalFileName);
				if (mData == null) {
					// An unreadable local attachment stops the call before anything is sent.
					return TError.makeError(null, aError, TErrorCode.OtherError, mAttachment.LocalFileName, null);
				}
				mItem.addProperty("Data", mData);
			} else {
				mItem.addProperty("ServerUrl", mAttachment.ServerUrl);
			}
			mAttachments.add(mItem);
		}
		mContent.add("Attachments", mAttachments);
		return commandOf(String.class, "SaveOrSendMail", params("Save", aSave, "AccountId", aAccountId, "MailId", aMailId,
				"Mail", aMail, "Content", mContent), aError);
	}

	private static final Type cStringArrayType = String[].class;

	public String[] deleteMails(String aAccountId, String[] aMailIds, TError aError) {
		// aMailIds must be non-null for Arrays.asList; the answer is mapped onto a String array.
		return commandOf(cStringArrayType, "DeleteMails", params("AccountId", aAccountId, "MailIds", Arrays.asList(aMailIds)), aError);
	}

	public String[] changeMailsReadedState(String aAccountId, String[] aMailIds, boolean aReaded, TError aError) {
		return commandOf(cStringArrayType, "ChangeMailsReadedState",
				params("AccountId", aAccountId, "MailIds", Arrays.asList(aMailIds), "Readed", aReaded), aError);
	}

	public boolean retranslate(String aAccountId, String aMailId, int aReason, String aReasonContent, TError aError) {
		return commandDone("Retranslate", params("AccountId", aAccountId, "MailId", aMailId, "Reason", aReason,
				"ReasonContent", aReasonContent), aError) != null;
	}

	// ---------------------------------------------------------------- contact

	public List<TContactGroup> getAllContactGroupList(String aAccountId, TError aError) {
		// The anonymous TypeToken keeps the element type, so Gson builds TContactGroup objects
		// rather than generic maps.
		return commandOf(new TypeToken<List<TContactGroup>>() {}.getType(), "GetAllContactGroupList", params("AccountId", aAccountId), aError);
	}

	public List<TContactLetter> getAllContactList(String aAccountId, String aSearch, TError aError) {
		return commandOf(new TypeToken<List<TContactLetter>>() {}.getType(), "GetAllContactList",
				params("AccountId", aAccountId, "Search", aSearch), aError);
	}

	public List<TContact> getContactListByGroupIds(String aAccountId, String aGroupIds, String aContactIds, TError aError) {
		// Both id strings are comma-separated and go through idsOf, so a null or blank one is sent
		// as [].
		return commandOf(new TypeToken<List<TContact>>() {}.getType(), "GetContactListByGroupIds",
				params("AccountId", aAccountId, "GroupIds", FGson.toJsonTree(idsOf(aGroupIds)), "ContactIds", FGson.toJsonTree(idsOf(aContactIds))), aError);
	}

	public TContact getContactById(String aAccountId, String aContactId, TError aError) {
		return commandOf(TContact.class, "GetContactById", params("AccountId", aAccountId, "ContactId", aContactId), aError);
	}

	public TContactGroup getContactGroupById(String aAccountId, String aGroupId, TError aError) {
		return commandOf(TContactGroup.class, "GetContactGroupById", params("AccountId", aAccountId, "GroupId", aGroupId), aError);
	}

	/** Adds a group, or saves it where it has an id; aContactIds are its members. */
	public Boolean addContactGroup(String aAccountId, TContactGroup aGroup, String aContactIds, TError aError) {
		// Like every commandDone caller here, this returns TRUE or null, never FALSE.
		return commandDone("AddContactGroup", params("AccountId", aAccountId, "Group", aGroup,
				"ContactIds", FGson.toJsonTree(idsOf(aContactIds))), aError);
	}

	/** Adds a contact, or saves it where it has an id. */
	public Boolean addContact(String aAccountId, TContact aContact, TError aError) {
		return commandDone("AddContact", params("AccountId", aAccountId, "Contact", aContact), aError);
	}

	public Boolean batDeleteContact(String aAccountId, String aContactIds, TError aError) {
		return commandDone("BatDeleteContact", params("AccountId", aAccountId, "ContactIds", FGson.toJsonTree(idsOf(aContactIds))), aError);
	}

	public Boolean batDeleteContactGroups(String aAccountId, String aGroupIds, TError aError) {
		return commandDone("BatDeleteContactGroups", params("AccountId", aAccountId, "GroupIds", FGson.toJsonTree(idsOf(aGroupIds))), aError);
	}

	public Boolean batDeleteContactGroupContacts(String aAccountId, String aGroupId, String aContactIds, TError aError) {
		return commandDone("BatDeleteContactGroupContacts", params("AccountId", aAccountId, "GroupId", aGroupId,
				"ContactIds", FGson.toJsonTree(idsOf(aContactIds))), aError);
	}

	// ---------------------------------------------------------------- product

	public TResult getProductGroups(String aAccountId, TError aError) {
		TResult mResult = new TResult();
		// IdList holds each group's GroupId in the order the server lists them.
		mResult.ProductGroupList = getAllProductGroupList(aAccountId, aError);
		mResult.Ret = mResult.ProductGroupList != null;
		if (mResult.Ret) {
			mResult.IdList = new ArrayList<String>();
			for (TProductGroup mGroup : mResult.ProductGroupList) {
				mResult.IdList.add(mGroup.GroupId);
			}
		}
		return mResult;
	}

	public TResult getProducts(String aAccountId, String aGroupId, TError aError) {
		TResult mResult = new TResult();
		List<TProduct> mProducts = getProductListByGroupId(aAccountId, aGroupId, aError);
		// Only the ids are kept; the fetched products are discarded.
		mResult.Ret = mProducts != null;
		if (mResult.Ret) {
			mResult.IdList = new ArrayList<String>();
			for (TProduct mProduct : mProducts) {
				mResult.IdList.add(mProduct.ProductId);
			}
		}
		return mResult;
	}

	public TProduct getProduct(String aAccountId, String aProductId, TError aError) {
		return commandOf(TProduct.class, "GetProduct", params("AccountId", aAccountId, "ProductId", aProductId), aError);
	}

	public String saveProductGroup(String aAccountId, String aGroupId, TProductGroup aGroup, TError aError) {
		return commandOf(String.class, "SaveProductGroup", params("AccountId", aAccountId, "GroupId", aGroupId, "Group", aGroup), aError);
	}

	public String saveProduct(String aAccountId, String aGroupId, String aProductId, TProduct aProduct, TError aError) {
		// Pictures are converted before the command, so an unreadable local picture fails without
		// contacting the server.
		JsonObject mProduct = productOf(aProduct);
		if (mProduct == null) {
			return TError.makeError(null, aError, TErrorCode.OtherError, "product file unreadable", null);
		}
		return commandOf(String.class, "SaveProduct", params("AccountId", aAccountId, "GroupId", aGroupId, "ProductId", aProductId,
				"Product", mProduct), aError);
	}

	public boolean deleteProductGroups(String aAccountId, List<String> aGroupIds, TError aError) {
		// The list is converted by Gson into a JSON array of ids.
		return commandDone("DeleteProductGroups", params("AccountId", aAccountId, "GroupIds", aGroupIds), aError) != null;
	}

	public boolean deleteProducts(String aAccountId, List<String> aProductIds, TError aError) {
		return commandDone("DeleteProducts", params("AccountId", aAccountId, "ProductIds", aProductIds), aError) != null;
	}

	public List<TProductGroup> getAllProductGroupList(String aAccountId, TError aError) {
		return commandOf(new TypeToken<List<TProductGroup>>() {}.getType(), "GetAllProductGroupList", params("AccountId", aAccountId), aError);
	}

	public List<TProduct> getProductListByGroupId(String aAccountId, String aGroupId, TError aError) {
		return commandOf(new TypeToken<List<TProduct>>() {}.getType(), "GetProductListByGroupId",
				params("AccountId", aAccountId, "GroupId", aGroupId), aError);
	}

	public TProduct getProductById(String aAccountId, String aProductId, TError aError) {
		// Runs the same GetProduct command as getProduct.
		return getProduct(aAccountId, aProductId, aError);
	}

	// ---------------------------------------------------------------- promote

	public TResult getPromoteTemplates(String aAccountId, TError aError) {
		TResult mResult = new TResult();
		List<TPromoteTemplate> mTemplates = getAllPromoteTemplateList(aAccountId, aError);
		mResult.Ret = mTemplates != null;
		if (mResult.Ret) {
			mResult.IdList = new ArrayList<String>();
			for (TPromoteTemplate mTemplate : mTemplates) {
				mResult.IdList.add(mTemplate.TemplateId);
			}
		}
		return mResult;
	}

	public TPromoteTemplate getPromoteTemplate(String aAccountId, String aTemplateId, TError aError) {
		return commandOf(TPromoteTemplate.class, "GetPromoteTemplate", params("AccountId", aAccountId, "TemplateId", aTemplateId), aError);
	}

	public List<TPromoteTemplate> getAllPromoteTemplateList(String aAccountId, TError aError) {
		return commandOf(new TypeToken<List<TPromoteTemplate>>() {}.getType(), "GetAllPromoteTemplateList",
				params("AccountId", aAccountId), aError);
	}

	/** Adds a template, or saves it where it has an id; its products' pictures go as in saveProduct. */
	public Boolean addPromoteTemplate(String aAccountId, TPromoteTemplate aTemplate, TError aError) {
		// Each product is converted as in saveProduct; productList and fileList are then added to
		// the template's tree.
		JsonObject mTemplate = FGson.toJsonTree(aTemplate).getAsJsonObject();
		JsonArray mProducts = new JsonArray();
		if (aTemplate.ProductList != null) {
			for (TProduct mProduct : aTemplate.ProductList) {
				JsonObject mProductObj = productOf(mProduct);
				// One unreadable product picture aborts the whole template before any request is
				// sent.
				if (mProductObj == null) {
					return TError.makeError(null, aError, TErrorCode.OtherError, "product file unreadable", null);
				}
				mProducts.add(mProductObj);
			}
		}
		mTemplate.add("productList", mProducts);
		JsonArray mFiles = filesOf(aTemplate.FileList);
		if (mFiles == null) {
			return TError.makeError(null, aError, TErrorCode.OtherError, "template file unreadable", null);
		}
		mTemplate.add("fileList", mFiles);
		return commandDone("AddPromoteTemplate", params("AccountId", aAccountId, "Template", mTemplate), aError);
	}

	public Boolean deletePromoteTemplateByIds(String aAccountId, String aTemplateIds, TError aError) {
		return commandDone("DeletePromoteTemplateByIds", params("AccountId", aAccountId,
				"TemplateIds", FGson.toJsonTree(idsOf(aTemplateIds))), aError);
	}

	public Boolean createPromote(String aAccountId, String aTemplateId, String aContactIds, String aTitle, TError aError) {
		return commandDone("CreatePromote", params("AccountId", aAccountId, "TemplateId", aTemplateId,
				"ContactIds", FGson.toJsonTree(idsOf(aContactIds)), "Title", aTitle), aError);
	}

	// ---------------------------------------------------------------- information

	public boolean getInformationCategorys(String aAccountId, IListProc<TInformationCategory> aListProc, TError aError) {
		// Passes each entry's Id and Category to aListProc in answer order; on failure nothing is
		// passed.
		JsonElement mData = command("GetInformationCategorys", params("AccountId", aAccountId), aError);
		if (mData == null) {
			return false;
		}
		for (JsonElement mItem : mData.getAsJsonArray()) {
			JsonObject mObj = mItem.getAsJsonObject();
			aListProc.proc(stringOf(mObj, "Id"), FGson.fromJson(mObj.get("Category"), TInformationCategory.class));
		}
		return true;
	}

	/** 0 ok, 1 ok with more items after these, 2 failure. */
	public int getInformations(String aAccountId, String aCategoryId, String aStartId, boolean aDown, int aCount,
			IListProc<TInformation> aListProc, TError aError) {
		JsonElement mData = command("GetInformations", params("AccountId", aAccountId, "CategoryId", aCategoryId,
				"StartId", aStartId, "Down", aDown, "Count", aCount), aError);
		if (mData == null) {
			return 2;
		}
		JsonObject mObj = mData.getAsJsonObject();
		for (JsonElement mItem : mObj.getAsJsonArray("Items")) {
			JsonObject mItemObj = mItem.getAsJsonObject();
			aListProc.proc(stringOf(mItemObj, "Id"), FGson.fromJson(mItemObj.get("Information"), TInformation.class));
		}
		// Items and HasMore must both be present; HasMore chooses between 1 and 0.
		return mObj.get("HasMore").getAsBoolean() ? 1 : 0;
	}

	/** {TInformation, String content}, or null. */
	public Object[] getFullInformation(String aAccountId, String aId, TError aError) {
		JsonElement mData = command("GetFullInformation", params("AccountId", aAccountId, "Id", aId), aError);
		if (mData == null) {
			return null;
		}
		JsonObject mObj = mData.getAsJsonObject();
		// Content is null when absent, via stringOf.
		return new Object[] { FGson.fromJson(mObj.get("Information"), TInformation.class), stringOf(mObj, "Content") };
	}
}
