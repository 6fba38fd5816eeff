/*
 * Builds a message from a database row or a JSON entry in the same way: it fills a values array in
 * COLUMNS order and passes it to set, which assigns fields by position. values() returns the
 * fields in that same order. Rows keep their database id and may hold nulls. JSON entries get ""
 * for missing keys and "N" for a missing read flag.
 */
package com.tms.sdk.bean;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * An inbox message: a row of TMSDB's message table, or an entry of newMsg.m's "msgs".
 */
public class Msg {
	/**
	 * set, values() and both constructors depend on these positions, so a column added or moved
	 * must be changed in all of them together.
	 */
	public static final String[] COLUMNS = {"userMsgId", "msgGrpNm", "appLink", "iconName", "msgId", "pushTitle", "pushMsg",
			"msgText", "map1", "map2", "map3", "msgType", "readYn", "expireDate", "regDate", "msgGrpCd", "delYn"};

	/**
	 * Only the Cursor constructor fills id; messages built from JSON or with the empty constructor
	 * leave it null.
	 */
	public String id;
	public String userMsgId, msgGrpNm, appLink, iconName, msgId, pushTitle, pushMsg, msgText, map1, map2, map3, msgType,
			readYn, expireDate, regDate, msgGrpCd, delYn;

	public Msg() {
	}

	public Msg(Cursor c) {
		id = c.getString(c.getColumnIndexOrThrow("id"));
		String[] values = new String[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			values[i] = c.getString(c.getColumnIndexOrThrow(COLUMNS[i]));
		}
		set(values);
	}

	public Msg(JSONObject json) {
		String[] values = new String[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			values[i] = json.optString(COLUMNS[i], "");
		}
		set(values);
		// An entry with no readYn, or an empty one, is stored as unread "N"; "Y" passes through
		// unchanged.
		if (readYn.isEmpty()) readYn = "N";
	}

	private void set(String[] v) {
		userMsgId = v[0]; msgGrpNm = v[1]; appLink = v[2]; iconName = v[3]; msgId = v[4]; pushTitle = v[5]; pushMsg = v[6];
		msgText = v[7]; map1 = v[8]; map2 = v[9]; map3 = v[10]; msgType = v[11]; readYn = v[12]; expireDate = v[13];
		regDate = v[14]; msgGrpCd = v[15]; delYn = v[16];
	}

	/** The values in the order of COLUMNS. */
	public String[] values() {
		return new String[] {userMsgId, msgGrpNm, appLink, iconName, msgId, pushTitle, pushMsg, msgText, map1, map2, map3,
				msgType, readYn, expireDate, regDate, msgGrpCd, delYn};
	}

	@Override
	public String toString() {
		return "Msg{id=" + id + ", userMsgId=" + userMsgId + ", msgId=" + msgId + ", pushTitle=" + pushTitle + ", readYn=" + readYn + "}";
	}
}
