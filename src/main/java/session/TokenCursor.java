/*
 * Exposes the sign-in token through a one-column cursor.
 */
package session;

import android.database.MatrixCursor;

/**
 * A cursor of one row and one column, "token": the current sign-in token.
 */
public class TokenCursor extends MatrixCursor {
	public TokenCursor() {
		super(new String[] {"token"});
	}

	public void setToken(String token) {
		// Each call appends a row; a second call gives two rows.
		addRow(new Object[] {token});
	}
}
