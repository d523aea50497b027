package com.tencent.stat;

/** Stand-in for Tencent MTA statistics' report strategy; only the value the app uses. */
public enum StatReportStrategy {
	APP_LAUNCH
}
