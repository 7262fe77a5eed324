/*
 * Stand-in for the push SDK's alias callback (the SDK is not served in this form).
 * Only what the app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
