package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush client's tag callback (see JPushInterface). */
public interface TagAliasCallback {
	void gotResult(int aResponseCode, String aAlias, Set<String> aTags);
}
