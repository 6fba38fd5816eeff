/*
 * Exposes the shared SSO session token through the ContentProvider interface. onCreate initializes
 * the SsoSessionManager singleton and restores its session. query wraps the current token in a
 * TokenCursor, and update hands the selection string to the manager as the new token. Delete,
 * insert and getType ignore their arguments and return fixed values.
 */
package com.symevan.sso;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import session.SsoSessionManager;
import session.TokenCursor;

import logging.SsoLogger;

public class SSOProvider extends ContentProvider {
	
	public SSOProvider() {
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		SsoSessionManager.getInstance().init(getContext());
		SsoSessionManager.getInstance().restoreSession();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		TokenCursor cursor = new TokenCursor();
		cursor.setToken(SsoSessionManager.getInstance().getToken());
		SsoLogger.log(String.format("SSOProvider.query() - Token: %s", cursor.getColumnName(0)));
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SsoLogger.log(String.format("SSOProvider.update() - %s", selection));
		// The new token is taken from the selection argument alone; values and selectionArgs are
		// not read, and 0 rows is reported whatever happens.
		SsoSessionManager.getInstance().updateToken(selection);
		return 0;
	}
	
}
