package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush client library, which no registry serves. It holds only the members the
 * app calls: the broadcast actions and extras that TJPushReceiver reads, and the calls that
 * TApplication and TJPushReceiver make. No push service is reached; the tags set last are kept
 * and the callback is answered with success (0), or with the code a test gave answerNextSetTags.
 */
public final class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static boolean FDebugMode;
	private static Context FContext;
	private static Set<String> FTags = Collections.emptySet();
	private static String FLastOpenedMsgId;
	private static int FNextResult;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean aDebugMode) {
		FDebugMode = aDebugMode;
	}

	public static void init(Context aContext) {
		FContext = aContext.getApplicationContext();
	}

	public static void reportNotificationOpened(Context aContext, String aMsgId) {
		FLastOpenedMsgId = aMsgId;
	}

	public static void setTags(Context aContext, Set<String> aTags, TagAliasCallback aCallback) {
		Set<String> mTags = Collections.unmodifiableSet(new HashSet<String>(aTags));
		int mResult = FNextResult;
		FNextResult = 0;
		if (mResult == 0) {
			FTags = mTags;
		}
		if (aCallback != null) {
			aCallback.gotResult(mResult, null, mTags);
		}
	}

	/**
	 * The code the next setTags answers instead of 0 (success), as the push service does when it
	 * can't take the tags now (6002: try again later); those tags are then not kept.
	 */
	public static void answerNextSetTags(int aResponseCode) {
		FNextResult = aResponseCode;
	}

	/** The tags the app set last. */
	public static Set<String> getTags() {
		return FTags;
	}

	/** The message id of the notice the app reported opened last. */
	public static String getLastOpenedMsgId() {
		return FLastOpenedMsgId;
	}
}
