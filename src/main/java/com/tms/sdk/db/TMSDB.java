/*
 * Stores inbox messages, their groups and logs in a SQLite database, through one shared helper per
 * application context that creates all three tables at version 1. Reads go through the query and
 * count helpers with bound arguments. All message lists share one newest-first order, and the
 * paged variants add LIMIT and OFFSET values built by page(). Methods that return a Cursor leave
 * closing it to the caller, while single-row lookups close their own. Each group row holds its
 * latest message, and its unread count is computed from TBL_MSG on every group read.
 */
package com.tms.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tms.sdk.bean.Msg;
import com.tms.sdk.bean.MsgGrp;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;

/**
 * The SDK's database (tms.db): the inbox messages, their groups and the logs CollectLog uploads.
 */
public class TMSDB extends SQLiteOpenHelper {
	/**
	 * Every column except id is TEXT, so numeric values such as regDate, expireDate and userMsgId
	 * are stored as text and must be CAST wherever they are ordered or compared as numbers.
	 */
	private static final String CREATE_MSG = "CREATE TABLE TBL_MSG (id INTEGER PRIMARY KEY AUTOINCREMENT, userMsgId TEXT, "
			+ "msgGrpNm TEXT, appLink TEXT, iconName TEXT, msgId TEXT, pushTitle TEXT, pushMsg TEXT, msgText TEXT, map1 TEXT, "
			+ "map2 TEXT, map3 TEXT, msgType TEXT, readYn TEXT, expireDate TEXT, regDate TEXT, msgGrpCd TEXT, delYn TEXT)";
	/**
	 * msgGrpCd is the primary key, so there is at most one row per group; insertMsgGrp's
	 * replace-on-conflict depends on this.
	 */
	private static final String CREATE_MSG_GRP = "CREATE TABLE TBL_MSG_GRP (msgGrpCd TEXT PRIMARY KEY, msgGrpNm TEXT, "
			+ "userMsgId TEXT, msgId TEXT, pushTitle TEXT, pushMsg TEXT, msgType TEXT, regDate TEXT)";
	private static final String CREATE_LOG = "CREATE TABLE TBL_LOG (id INTEGER PRIMARY KEY AUTOINCREMENT, logFlag TEXT, "
			+ "date TEXT, time TEXT, api TEXT, param TEXT, result TEXT, privateLog TEXT)";
	/**
	 * Casting avoids text order, where "9" would sort after "10"; userMsgId breaks ties between
	 * messages with the same regDate.
	 */
	private static final String MSG_ORDER = " ORDER BY CAST(regDate AS INTEGER) DESC, CAST(userMsgId AS INTEGER) DESC";
	/**
	 * newMsgCnt counts the group's messages with readYn 'N' at query time; it is not a stored
	 * column.
	 */
	private static final String GRP_SELECT = "SELECT g.*, (SELECT COUNT(*) FROM TBL_MSG m WHERE m.msgGrpCd = g.msgGrpCd "
			+ "AND m.readYn = 'N') AS newMsgCnt FROM TBL_MSG_GRP g";

	private static TMSDB instance;
	private final Context context;

	private TMSDB(Context context) {
		super(context, "tms.db", null, 1);
		this.context = context;
	}

	/** One database per application context. */
	public static synchronized TMSDB getInstance(Context context) {
		// The constructor is always given the application context, so a new helper is built only
		// on first use or when a different application context arrives.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new TMSDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MSG);
		db.execSQL(CREATE_MSG_GRP);
		db.execSQL(CREATE_LOG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private Cursor query(String sql, String... args) {
		return getReadableDatabase().rawQuery(sql, args);
	}

	/**
	 * Reads the first column of the first row as a long and narrows it to int; selectMinMsgCode
	 * also uses it for a MIN value rather than a count.
	 */
	private int count(String sql, String... args) {
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(), sql, args);
	}

	/**
	 * Appends the limit and then the offset after the caller's args, matching the order of the
	 * placeholders in the SQL. For example, page 3 with size 20 gives "20" and "40". A page number
	 * of 0 or less is treated as page 1.
	 */
	private static String[] page(int pageNumber, int pageSize, String... args) {
		String[] all = new String[args.length + 2];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = String.valueOf(pageSize);
		all[args.length + 1] = String.valueOf(Math.max(pageNumber - 1, 0) * pageSize);
		return all;
	}

	/**
	 * Relies on Msg.COLUMNS and msg.values() being parallel, with the same order and values() at
	 * least as long as COLUMNS.
	 */
	private static ContentValues msgValues(Msg msg) {
		ContentValues values = new ContentValues();
		String[] data = msg.values();
		for (int i = 0; i < Msg.COLUMNS.length; i++) {
			values.put(Msg.COLUMNS[i], data[i]);
		}
		return values;
	}

	private static ContentValues grpValues(Msg msg) {
		ContentValues values = new ContentValues();
		values.put("msgGrpCd", msg.msgGrpCd);
		values.put("msgGrpNm", msg.msgGrpNm);
		values.put("userMsgId", msg.userMsgId);
		values.put("msgId", msg.msgId);
		values.put("pushTitle", msg.pushTitle);
		values.put("pushMsg", msg.pushMsg);
		values.put("msgType", msg.msgType);
		values.put("regDate", msg.regDate);
		return values;
	}

	/**
	 * Closes the cursor whether or not a row was found or Msg construction throws, and returns
	 * null when there is no row.
	 */
	private Msg first(Cursor c) {
		try {
			return c.moveToFirst() ? new Msg(c) : null;
		} finally {
			c.close();
		}
	}

	// messages
	public long insertMsg(Msg msg) {
		return getWritableDatabase().insert("TBL_MSG", null, msgValues(msg));
	}

	/**
	 * readYn is dropped so that refreshing a message's content keeps its local read state. The
	 * method returns the number of rows matching userMsgId.
	 */
	public long updateMsg(Msg msg) {
		ContentValues values = msgValues(msg);
		values.remove("readYn");
		return getWritableDatabase().update("TBL_MSG", values, "userMsgId = ?", new String[] {msg.userMsgId});
	}

	public boolean isDuplicateMsgForNewMsg(String userMsgId) {
		return count("SELECT COUNT(*) FROM TBL_MSG WHERE userMsgId = ?", userMsgId) > 0;
	}

	public boolean isDuplicateMsgForPushReceiver(String msgId) {
		return count("SELECT COUNT(*) FROM TBL_MSG WHERE msgId = ?", msgId) > 0;
	}

	/** The newest user message id the server reported (DataKey max_user_msg_id), "-1" before any. */
	public String selectLastUserMsgId() {
		String id = DataKeyUtil.getDBKey(context, "max_user_msg_id");
		return id.isEmpty() ? "-1" : id;
	}

	public Cursor selectAllOfMsg() {
		return query("SELECT * FROM TBL_MSG" + MSG_ORDER);
	}

	public Cursor selectAllOfMsgByMsgGrpCode(String msgGrpCode) {
		return query("SELECT * FROM TBL_MSG WHERE msgGrpCd = ?" + MSG_ORDER, msgGrpCode);
	}

	public Cursor selectMsgList(String msgGrpCode) {
		return selectAllOfMsgByMsgGrpCode(msgGrpCode);
	}

	public Cursor selectMsgList(int pageNumber, int pageSize) {
		// As with every Cursor-returning method here, the caller must close the result.
		return query("SELECT * FROM TBL_MSG" + MSG_ORDER + " LIMIT ? OFFSET ?", page(pageNumber, pageSize));
	}

	public Cursor selectMsgList(String msgGrpCode, int pageNumber, int pageSize) {
		return query("SELECT * FROM TBL_MSG WHERE msgGrpCd = ?" + MSG_ORDER + " LIMIT ? OFFSET ?", page(pageNumber, pageSize, msgGrpCode));
	}

	public Cursor selectAllMsgByReadYN(String readYn) {
		return query("SELECT * FROM TBL_MSG WHERE readYn = ?" + MSG_ORDER, readYn);
	}

	public Cursor selectAllMsgByReadYNWithMsgGrpCode(String readYn, String msgGrpCode) {
		return query("SELECT * FROM TBL_MSG WHERE readYn = ? AND msgGrpCd = ?" + MSG_ORDER, readYn, msgGrpCode);
	}

	public Cursor selectMsgByReadYNPerPage(String readYn, int pageNumber, int pageSize) {
		return query("SELECT * FROM TBL_MSG WHERE readYn = ?" + MSG_ORDER + " LIMIT ? OFFSET ?", page(pageNumber, pageSize, readYn));
	}

	public Cursor selectMsgByReadYNWithMsgGrpCodePerPage(String readYn, String msgGrpCode, int pageNumber, int pageSize) {
		return query("SELECT * FROM TBL_MSG WHERE readYn = ? AND msgGrpCd = ?" + MSG_ORDER + " LIMIT ? OFFSET ?",
				page(pageNumber, pageSize, readYn, msgGrpCode));
	}

	public Msg selectMsgWhereMsgId(String msgId) {
		return first(query("SELECT * FROM TBL_MSG WHERE msgId = ?", msgId));
	}

	public Msg selectMsgWhereUserMsgId(String userMsgId) {
		return first(query("SELECT * FROM TBL_MSG WHERE userMsgId = ?", userMsgId));
	}

	/**
	 * Counts the ? marks in where so that each gets the same %query% pattern, then adds the group
	 * code last to match the trailing placeholder. For example, "pushMsg LIKE ? OR msgText LIKE ?"
	 * with a group gives ["%q%", "%q%", grp]. The parentheses keep the ORs inside the group
	 * filter. A null msgGrpCode searches every group, and % or _ typed in query act as wildcards.
	 */
	private Cursor search(String where, String query, String msgGrpCode) {
		String like = "%" + query + "%";
		int fields = where.length() - where.replace("?", "").length();
		String[] args = new String[fields + (msgGrpCode == null ? 0 : 1)];
		java.util.Arrays.fill(args, 0, fields, like);
		if (msgGrpCode != null) args[fields] = msgGrpCode;
		return query("SELECT * FROM TBL_MSG WHERE (" + where + ")" + (msgGrpCode == null ? "" : " AND msgGrpCd = ?") + MSG_ORDER, args);
	}

	public Cursor searchMsgListOnTitleWithGrpCode(String query, String msgGrpCode) {
		return search("pushTitle LIKE ?", query, msgGrpCode);
	}

	public Cursor searchMsgListOnMsgTextWithGrpCode(String query, String msgGrpCode) {
		return search("pushMsg LIKE ? OR msgText LIKE ?", query, msgGrpCode);
	}

	public Cursor searchMsgListOnAllFieldWithGrpCode(String query, String msgGrpCode) {
		return search("pushTitle LIKE ? OR pushMsg LIKE ? OR msgText LIKE ? OR msgGrpNm LIKE ?", query, msgGrpCode);
	}

	public int getAllMsgsCount() {
		return count("SELECT COUNT(*) FROM TBL_MSG");
	}

	public int getAllMsgsCountByMsgGrpCode(String msgGrpCode) {
		return count("SELECT COUNT(*) FROM TBL_MSG WHERE msgGrpCd = ?", msgGrpCode);
	}

	public int getAllOfUnreadMsgCount() {
		return count("SELECT COUNT(*) FROM TBL_MSG WHERE readYn = 'N'");
	}

	public int getUnreadMsgCountByMsgGrpCode(String msgGrpCode) {
		return count("SELECT COUNT(*) FROM TBL_MSG WHERE readYn = 'N' AND msgGrpCd = ?", msgGrpCode);
	}

	/**
	 * Sets readYn to 'Y' on every row matching where and returns how many rows changed.
	 */
	private long markRead(String where, String... args) {
		ContentValues values = new ContentValues();
		values.put("readYn", "Y");
		return getWritableDatabase().update("TBL_MSG", values, where, args);
	}

	public long updateReadMsgWhereMsgId(String msgId) {
		return markRead("msgId = ?", msgId);
	}

	public long updateReadMsgWhereUserMsgId(String userMsgId) {
		return markRead("userMsgId = ?", userMsgId);
	}

	/** Marks read, in the group, the message msgId and every message received up to recvDt. */
	public long updateReadMsg(String msgGrpCode, String msgId, String recvDt) {
		// A null msgId is passed as the text "null". A null recvDt becomes "0", so the date clause
		// then matches only regDates that cast to 0 or less.
		return markRead("msgGrpCd = ? AND (msgId = ? OR CAST(regDate AS INTEGER) <= CAST(? AS INTEGER))", msgGrpCode,
				String.valueOf(msgId), recvDt == null ? "0" : recvDt);
	}

	/** Deletes the messages whose expiry day has passed; an expiry of 0 never passes. */
	public long deleteExpireMsg() {
		// Integer division by 1000000 drops the last six digits of both values before comparing
		// them. For example, an expiry of 12345678000000 against now 12345679000000 compares
		// 12345678 < 12345679 and is deleted, while equal leading digits are kept. parseLong
		// throws if getNowDate is not all digits.
		return getWritableDatabase().delete("TBL_MSG", "CAST(expireDate AS INTEGER) > 0 AND CAST(expireDate AS INTEGER) / 1000000 < CAST(? AS INTEGER)",
				new String[] {String.valueOf(Long.parseLong(DateUtil.getNowDate()) / 1000000)});
	}

	/**
	 * Clears messages and groups but leaves TBL_LOG untouched.
	 */
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("TBL_MSG", null, null);
		db.delete("TBL_MSG_GRP", null, null);
	}

	// groups
	public long insertMsgGrp(Msg msg) {
		// CONFLICT_REPLACE deletes any existing row with the same msgGrpCd and inserts the new
		// one, so this also serves as an upsert.
		return getWritableDatabase().insertWithOnConflict("TBL_MSG_GRP", null, grpValues(msg), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Changes only an existing group row and returns 0 when the code is absent; insertMsgGrp is
	 * the way to create one.
	 */
	public long updateRecentMsgGrp(Msg msg) {
		return getWritableDatabase().update("TBL_MSG_GRP", grpValues(msg), "msgGrpCd = ?", new String[] {msg.msgGrpCd});
	}

	public long updateMsgGrp(String msgGrpCode, ContentValues values) {
		return getWritableDatabase().update("TBL_MSG_GRP", values, "msgGrpCd = ?", new String[] {msgGrpCode});
	}

	public MsgGrp selectMsgGrp(String msgGrpCode) {
		// Goes through GRP_SELECT so the returned group carries its live unread count; returns
		// null for an unknown code.
		Cursor c = query(GRP_SELECT + " WHERE g.msgGrpCd = ?", msgGrpCode);
		try {
			return c.moveToFirst() ? new MsgGrp(c) : null;
		} finally {
			c.close();
		}
	}

	public Cursor selectAllOfMsgGrp() {
		return query(GRP_SELECT + " ORDER BY CAST(g.regDate AS INTEGER) DESC");
	}

	public Cursor selectMsgGrpList() {
		return selectAllOfMsgGrp();
	}

	public int selectMinMsgCode() {
		// IFNULL yields 0 when the table is empty, and codes that do not cast to a number count as
		// 0 in the MIN.
		return count("SELECT IFNULL(MIN(CAST(msgGrpCd AS INTEGER)), 0) FROM TBL_MSG_GRP");
	}

	public long deleteEmptyMsgGrp() {
		// Removes groups that no longer have any messages, so it is meant to follow message
		// deletions such as deleteExpireMsg.
		return getWritableDatabase().delete("TBL_MSG_GRP", "msgGrpCd NOT IN (SELECT DISTINCT msgGrpCd FROM TBL_MSG)", null);
	}

	// logs
	public long insertLog(String logFlag, String date, String time, String api, String param, String result, String privateLog) {
		ContentValues values = new ContentValues();
		values.put("logFlag", logFlag);
		values.put("date", date);
		values.put("time", time);
		values.put("api", api);
		values.put("param", param);
		values.put("result", result);
		values.put("privateLog", privateLog);
		return getWritableDatabase().insert("TBL_LOG", null, values);
	}

	public Cursor selectLog(String logFlag, String date) {
		// time is compared as text, and id keeps entries with the same time in insertion order.
		return query("SELECT * FROM TBL_LOG WHERE logFlag = ? AND date = ? ORDER BY time, id", logFlag, date);
	}

	public long deleteLog(String date) {
		// Deletes every log row for that date, whatever its logFlag.
		return getWritableDatabase().delete("TBL_LOG", "date = ?", new String[] {date});
	}
}
