/*
 * Writes debug messages to the platform log under the tag SSO.
 */
package logging;

import android.util.Log;

public class SsoLogger {
	public static void log(String message) {
		Log.d("SSO", message);
	}
}
