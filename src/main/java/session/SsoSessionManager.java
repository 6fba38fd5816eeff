/*
 * Keeps the sign-in token in memory and mirrors it to private preferences. init must run first;
 * every other method uses preferences.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shared sign-in session: its token lives in the app's SharedPreferences ("sso_session"), so a restart restores it.
 */
public class SsoSessionManager {
	private static final SsoSessionManager INSTANCE = new SsoSessionManager();
	private SharedPreferences preferences;
	private String token;

	public static SsoSessionManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences("sso_session", Context.MODE_PRIVATE);
	}

	public void restoreSession() {
		// Gives null when no token has been stored yet.
		token = preferences.getString("token", null);
	}

	public String getToken() {
		return token;
	}

	public void updateToken(String token) {
		this.token = token;
		// commit writes synchronously, so the token is on disk when this returns.
		preferences.edit().putString("token", token).commit();
	}
}
