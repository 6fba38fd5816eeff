/*
 * Copies one row of a grouped message query into public fields by column name. The query must
 * supply all nine columns, including the computed newMsgCnt, or IllegalArgumentException is
 * thrown. toString shows only the code, name and count.
 */
package com.tms.sdk.bean;

import android.database.Cursor;

/**
 * A message group of the inbox: its code and name, its latest message and how many are unread.
 */
public class MsgGrp {
	public String msgGrpCd, msgGrpNm, userMsgId, msgId, pushTitle, pushMsg, msgType, regDate;
	public int newMsgCnt;

	public MsgGrp(Cursor c) {
		msgGrpCd = c.getString(c.getColumnIndexOrThrow("msgGrpCd"));
		msgGrpNm = c.getString(c.getColumnIndexOrThrow("msgGrpNm"));
		userMsgId = c.getString(c.getColumnIndexOrThrow("userMsgId"));
		msgId = c.getString(c.getColumnIndexOrThrow("msgId"));
		pushTitle = c.getString(c.getColumnIndexOrThrow("pushTitle"));
		pushMsg = c.getString(c.getColumnIndexOrThrow("pushMsg"));
		msgType = c.getString(c.getColumnIndexOrThrow("msgType"));
		regDate = c.getString(c.getColumnIndexOrThrow("regDate"));
		// newMsgCnt is read as an int, unlike the string columns around it.
		newMsgCnt = c.getInt(c.getColumnIndexOrThrow("newMsgCnt"));
	}

	@Override
	public String toString() {
		return "MsgGrp{msgGrpCd=" + msgGrpCd + ", msgGrpNm=" + msgGrpNm + ", newMsgCnt=" + newMsgCnt + "}";
	}
}
