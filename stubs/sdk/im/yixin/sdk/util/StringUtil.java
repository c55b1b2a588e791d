// Stand-in for the yixin SDK's StringUtil: the one helper the app uses.
package im.yixin.sdk.util;

public class StringUtil {

	/** True for null, the empty string and whitespace only. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
