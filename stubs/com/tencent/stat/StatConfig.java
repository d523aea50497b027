package com.tencent.stat;

import android.content.Context;

/**
 * Stand-in for Tencent MTA statistics' settings, which no registry serves: it keeps what the app
 * sets and nothing is sent anywhere.
 */
public final class StatConfig {
	private static boolean FDebugEnable;
	private static boolean FAutoExceptionCaught;
	private static String FAppKey;
	private static String FInstallChannel;
	private static StatReportStrategy FStrategy = StatReportStrategy.APP_LAUNCH;

	private StatConfig() {
	}

	public static void setDebugEnable(boolean aEnable) {
		FDebugEnable = aEnable;
	}

	public static void setAutoExceptionCaught(boolean aCaught) {
		FAutoExceptionCaught = aCaught;
	}

	public static void setAppKey(Context aContext, String aAppKey) {
		FAppKey = aAppKey;
	}

	public static String getAppKey(Context aContext) {
		return FAppKey;
	}

	public static void setStatSendStrategy(StatReportStrategy aStrategy) {
		FStrategy = aStrategy;
	}

	public static void setInstallChannel(Context aContext, String aChannel) {
		FInstallChannel = aChannel;
	}

	public static String getInstallChannel(Context aContext) {
		return FInstallChannel;
	}
}
