package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

/**
 * Stand-in for Tencent MTA statistics' service, which no registry serves. Events are only
 * logged; nothing is sent anywhere.
 */
public final class StatService {
	private static final String TAG = "StatService";

	private StatService() {
	}

	public static boolean startStatService(Context aContext, String aAppKey, String aVersion) throws MtaSDkException {
		if (aAppKey == null || aAppKey.length() == 0) {
			throw new MtaSDkException("no app key");
		}
		StatConfig.setAppKey(aContext, aAppKey);
		Log.d(TAG, "start " + aAppKey + " " + aVersion);
		return true;
	}

	public static void trackCustomEvent(Context aContext, String aEventId, String... aArgs) {
		Log.d(TAG, "event " + aEventId);
	}

	public static void trackCustomKVEvent(Context aContext, String aEventId, Properties aProperties) {
		Log.d(TAG, "event " + aEventId + " " + aProperties);
	}
}
