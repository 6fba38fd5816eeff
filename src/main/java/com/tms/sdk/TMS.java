/*
 * Serves as the app's single entry point to a push messaging SDK. Apps get it through getInstance
 * or Builder.build, then read and write settings, query the local message inbox, and drive
 * launcher badges. Settings calls forward to TMSUtil, DataKeyUtil, Prefs and CLog using the static
 * context. Message queries forward to TMSDB, and the find methods copy each cursor row into Msg or
 * MsgGrp lists. Badge changes travel as broadcasts to PushReceiver. Every getInstance call
 * replaces the shared static context, so getInstance must run before any instance method; Builder
 * gathers options and applies them after getInstance has seeded the default flags.
 */
package com.tms.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tms.sdk.bean.Msg;
import com.tms.sdk.bean.MsgGrp;
import com.tms.sdk.common.util.BadgeConfig;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DefaultDialogConfig;
import com.tms.sdk.common.util.NetworkConfig;
import com.tms.sdk.common.util.NotificationConfig;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.common.util.PhoneState;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;
import com.tms.sdk.push.PushReceiver;
import com.tms.sdk.view.Badge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only one instance exists at a time, kept in instanceTms. clear() drops it, and the next
 * getInstance then builds a fresh one: a new TMSDB lookup, a rerun of initOption and a new Prefs.
 */
@SuppressWarnings("deprecation")
public class TMS implements ITMSConsts, Serializable {
	/**
	 * serial version id
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance method and by the configs Builder applies. getInstance overwrites
	 * it with the caller's context on each call, so later calls use the context of whoever called
	 * getInstance last.
	 */
	private static Context context = null;
	/**
	 * Obtained once in the constructor; every query, count, update and delete method in this class
	 * goes through it.
	 */
	private TMSDB mDB = null;
	/**
	 * Null until the first getInstance and again after a successful clear().
	 */
	private static TMS instanceTms = null;
	/**
	 * Assigned only by setPopupSetting, so getPopUpInstance returns null until that has been
	 * called.
	 */
	private static TMSPopup instanceTmsPopup = null;
	/**
	 * Set to true by setPushToken and never reset here. Because it lives on the instance, a
	 * clear() followed by getInstance starts again with false.
	 */
	public boolean isUsingSetPushToken = false;
	/**
	 * Built after initOption has run. It holds the inbox activity class name that setInboxActivity
	 * writes and showMsgBox reads back.
	 */
	private final Prefs mPrefs;

	/**
	 * initOption takes the constructor's parameter because the static context is only assigned by
	 * getInstance after this constructor returns. On the very first call, that static field is
	 * still null here.
	 */
	private TMS(final Context context) {
		mDB = TMSDB.getInstance(context);
		CLog.i("Version:3.9.34,UpdateDate:202211221359");
		initOption(context);

		mPrefs = new Prefs(context);
	}

	/**
	 * 단말 등록 정보 초기화
	 */
	public static boolean clear() {
		// Sets the device certificate status to pending, unregisters the badge receiver, then
		// drops the singleton. Any exception returns false, including the one thrown when no
		// instance exists yet and instanceTms is null. Stored settings and the static context are
		// left as they were.
		try {
			TMSUtil.setDeviceCertStatus(context, "devicecert_pending");
			instanceTms.unregisterReceiver();
			instanceTms = null;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @param context
	 * @return
	 */
	public static TMS getInstance(final Context context) {
		// The project id is read from the passed context before the instance exists. This log
		// therefore works even on the very first call.
		CLog.d("getInstance:projectId="+TMSUtil.getGCMProjectId(context));
		// The instance is created only on first use. The context swap below runs on every call, so
		// each caller's context replaces the previous one.
		if (instanceTms == null) {
			instanceTms = new TMS(context);
		}
		instanceTms.setmContext(context);
		return instanceTms;
	}

	@Deprecated
	public static TMSPopup getPopUpInstance() {
		return instanceTmsPopup;
	}

	/**
	 * Writes a default only where the stored value is empty, so earlier user choices survive a
	 * rebuild after clear(). The defaults are: ring and vibration on, popup alert off,
	 * logged_in_state N, and max_user_msg_id -1.
	 */
	private void initOption(final Context context) {
		// 별다른 옵션이 설정되어있지 않은 경우, 디폴트값으로 설정
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {
			DataKeyUtil.setDBKey(context, "ring_flag", "Y");
		}
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {
			DataKeyUtil.setDBKey(context, "vibe_flag", "Y");
		}
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "alert_flag"))) {
			DataKeyUtil.setDBKey(context, "alert_flag", "N");
		}
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "logined_state"))) {
			DataKeyUtil.setDBKey(context, "logined_state", "N");
		}
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "max_user_msg_id"))) {
			DataKeyUtil.setDBKey(context, "max_user_msg_id", "-1");
		}
	}

	/**
	 * bitmap 으로 LargeIcon 설정
	 * 
	 * @param largeIcon
	 */
	private void setNotificationLargeIcon(final Bitmap largeIcon) {
		// Stores the bitmap through TMSUtil. setNotificationConfig calls this after the
		// resource-id variant, so a bitmap supplied in the config replaces an icon set by resource
		// id.
		TMSUtil.setLargeIconBitmap(context, largeIcon);
	}

	/**
	 * @param context
	 */
	private void setmContext(final Context context) {
		TMS.context = context;
	}

	private void unregisterReceiver() {
		// Used only by clear(); it targets the Badge singleton of the current static context.
		Badge.getInstance(context).unregisterReceiver();
	}

	/**
	 * @param context
	 * @param badgeColor
	 */
	public void bindBadge(final Context context, final int badgeColor) {
		// Delegates to the Badge singleton for the given context rather than the static one.
		Badge.getInstance(context).addBadge(context, badgeColor);
	}

	/**
	 * @param tellServer
	 */
	public void clearLauncherBadgeValue(final boolean tellServer) {
		// Sends an explicit broadcast to PushReceiver with badge type 4 and the tellServer flag as
		// the extra. The receiver applies the change asynchronously, after this method has
		// returned.
		final Intent intent = new Intent(context, PushReceiver.class);
		intent.setAction("pushreceiver.badge.action");
		intent.putExtra("pushreceiver.badge.type", 4);
		intent.putExtra("pushreceiver.badge.extra", tellServer);
		context.sendBroadcast(intent);
	}

	/**
	 * 
	 * @param context
	 */
	public void closeMsgBox(final Context context) {
		// An implicit broadcast carrying only an action name, with no extras or target component.
		// Only receivers registered for that action get it.
		final Intent intent = new Intent("com.pms.sdk.closeinbox");
		context.sendBroadcast(intent);
	}

	/**
	 * 메시지 채널 생성
	 */
	public void createNotificationChannel() {
		// Runs against the static context, so getInstance must have been called first.
		NotificationUtil.getInstance().createNotificationChannel(context);
	}

	public void deleteAll() {
		this.mDB.deleteAll();
	}

	public void deleteEmptyMsgGrp() {
		this.mDB.deleteEmptyMsgGrp();
	}

	/**
	 * Returns the count reported by TMSDB.
	 */
	public long deleteExpireMsg() {
		return this.mDB.deleteExpireMsg();
	}

	/**
	 * @return 메시지 그룹 전체를 가져옵니다.
	 */
	public ArrayList<MsgGrp> findAllMsgGrps() {
		// Copies every group row into a list and closes the cursor before returning. On an empty
		// result, moveToFirst leaves the cursor after the last row, so the loop is skipped and an
		// empty list comes back.
		final Cursor cursor = this.mDB.selectAllOfMsgGrp();
		final ArrayList<MsgGrp> msgGrps = new ArrayList<MsgGrp>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			msgGrps.add(new MsgGrp(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return msgGrps;
	}

	/**
	 * @return 메시지 전체를 가져옵니다.
	 */
	public ArrayList<Msg> findAllMsgs() {
		// Same copy-then-close pattern as findAllMsgGrps: one Msg per row, in the order TMSDB
		// returns them.
		final Cursor cursor = this.mDB.selectAllOfMsg();
		final ArrayList<Msg> msgs = new ArrayList<Msg>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			msgs.add(new Msg(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return msgs;
	}

	/**
	 * @param msgId
	 * @return
	 */
	public Msg findMsgByMsgId(final String msgId) {
		return this.mDB.selectMsgWhereMsgId(msgId);
	}

	/**
	 * @param msgGrpCode
	 * @return
	 */
	public MsgGrp findMsgGrpByMsgGrpCode(final String msgGrpCode) {
		return this.mDB.selectMsgGrp(msgGrpCode);
	}

	/**
	 * @param msgGrpCode
	 * @return 해당 메시지 그룹에 포함된 메시지 전체를 가져옵니다.
	 */
	public ArrayList<Msg> findMsgsByMsgGrpCode(final String msgGrpCode) {
		// Returns an empty list when the group code matches no rows; the caller never sees the
		// cursor.
		final Cursor cursor = this.mDB.selectAllOfMsgByMsgGrpCode(msgGrpCode);
		final ArrayList<Msg> msgs = new ArrayList<Msg>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			msgs.add(new Msg(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return msgs;
	}

	/**
	 * @param isRead
	 * @return readYN 이 같은 메시지들을 가져옵니다.
	 */
	public ArrayList<Msg> findMsgsByReadYN(final boolean isRead) {
		// The boolean maps to the stored flag text: true queries rows marked Y, false rows marked
		// N.
		final String readYN= isRead ? "Y" : "N";
		final Cursor cursor = this.mDB.selectAllMsgByReadYN(readYN);
		final ArrayList<Msg> msgs = new ArrayList<Msg>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			msgs.add(new Msg(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return msgs;
	}

	/**
	 * @param isRead
	 * @param pageNumber
	 * @param pageSize
	 */
	public ArrayList<Msg> findMsgsByReadYNPerPage(final boolean isRead,
			final int pageNumber, final int pageSize) {
		// The page number and size go to TMSDB unchanged; whether pages count from zero or one is
		// decided there.
		final String readYN= isRead ? "Y" : "N";
		final Cursor cursor = this.mDB.selectMsgByReadYNPerPage(readYN, pageNumber, pageSize);
		final ArrayList<Msg> msgs = new ArrayList<Msg>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			msgs.add(new Msg(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return msgs;
	}

	/**
	 * @param msgGrpCode
	 * @return 해당 메시지 그룹에 포함된 메시지 중 readYN 이 같은 메시지들을 가져옵니다.
	 */
	public ArrayList<Msg> findMsgsByReadYNWithMsgGrpCode(final boolean isRead,
			final String msgGrpCode) {
		// Combines the Y/N mapping of findMsgsByReadYN with the group filter; unlike the
		// neighbouring methods, it reads mDB without this.
		final String readYN= isRead ? "Y" : "N";
		final Cursor cursor = mDB.selectAllMsgByReadYNWithMsgGrpCode(readYN, msgGrpCode);
		final ArrayList<Msg> msgs = new ArrayList<Msg>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			msgs.add(new Msg(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return msgs;
	}

	/**
	 * @param isRead
	 * @param msgGrpCode
	 * @param pageNumber
	 * @param pageSize
	 */
	public ArrayList<Msg> findMsgsByReadYNWithMsgGrpCodePerPage(final boolean isRead,
			final String msgGrpCode, final int pageNumber, final int pageSize) {
		// Applies the same Y/N mapping and the same unchanged paging values as
		// findMsgsByReadYNPerPage, restricted to one group.
		final String readYN= isRead ? "Y" : "N";
		final Cursor cursor = this.mDB.selectMsgByReadYNWithMsgGrpCodePerPage(readYN, msgGrpCode,
				pageNumber, pageSize);
		final ArrayList<Msg> msgs = new ArrayList<Msg>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			msgs.add(new Msg(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return msgs;
	}

	/**
	 * @return 메시지 목록을 페이지 단위로 가져옵니다.
	 */
	public ArrayList<Msg> findMsgsPerPage(final int pageNumber, final int pageSize) {
		// Pages over all messages; each page is fully copied and its cursor closed before
		// returning.
		final Cursor cursor = this.mDB.selectMsgList(pageNumber, pageSize);
		final ArrayList<Msg> msgs = new ArrayList<Msg>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			msgs.add(new Msg(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return msgs;
	}

	/**
	 * @param msgGrpCode
	 * @return 메시지 그룹에 포함된 메시지 목록을 페이지 단위로 가져옵니다.
	 */
	public ArrayList<Msg> findMsgsWithMsgGrpCodePerPage(final String msgGrpCode,
			final int pageNumber, final int pageSize) {
		// Uses the three-argument selectMsgList overload of TMSDB, the same one the public Cursor
		// method selectMsgList with a group code calls.
		final Cursor cursor = this.mDB.selectMsgList(msgGrpCode, pageNumber, pageSize);
		final ArrayList<Msg> msgs = new ArrayList<Msg>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			msgs.add(new Msg(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return msgs;
	}

	@Deprecated
	private long deleteMsgGrp(final String msgGrpCode) {
		return -1;
	}

	@Deprecated
	private long deleteMsgId(final String msgId) {
		return -1;
	}

	@Deprecated
	private long deleteUserMsgId(final String userMsgId) {
		return -1;
	}

	public int getAllMsgsCount() {
		return this.mDB.getAllMsgsCount();
	}

	public int getAllMsgsCountByMsgGrpCode(final String msgGrpCode) {
		return this.mDB.getAllMsgsCountByMsgGrpCode(msgGrpCode);
	}

	/**
	 * Counts unread messages across all groups; selectNewMsgCnt returns this same value.
	 */
	public int getAllOfUnreadCount() {
		return this.mDB.getAllOfUnreadMsgCount();
	}

	public String getCustId() {
		return TMSUtil.getCustId(context);
	}

	public String getDeviceId() {
		return TMSUtil.getDeviceId(context);
	}

	/**
	 * fcm sender id
	 * 
	 * @return
	 */
	public String getFirebaseSenderId() {
		return TMSUtil.getGCMProjectId(context);
	}

	public String getGoogleID() {
		return TMSUtil.getGoogleID(context);
	}

	public int getLauncherBadgeValue() {
		// Reads pref_badge_count from a new Prefs built on the static context, not from mPrefs.
		// setLauncherBadgeValue and clearLauncherBadgeValue only send broadcasts, so a read right
		// after them can run before the receiver has handled them.
		final Prefs prefs = new Prefs(context);
		return prefs.getInt("pref_badge_count");
	}

	/**
	 * @return 서버로부터 받은 메시지들 중 가장 큰 userMsgId를 가져옵니다.
	 */
	public String getMaxUserMsgId() {
		// Asks TMSDB for the largest stored userMsgId. It does not read the max_user_msg_id key
		// that initOption seeds.
		return this.mDB.selectLastUserMsgId();
	}

	public String getMktFlag() {
		return DataKeyUtil.getDBKey(context, "mkt_flag");
	}

	public String getNotiFlag() {
		return DataKeyUtil.getDBKey(context, "noti_flag");
	}

	/**
	 * 채널 ID
	 */
	public String getNotificationChannelId() {
		return NotificationUtil.getInstance().getNotificationChannelId(context);
	}

	public String getNotificationColor() {
		return TMSUtil.getNotiBackColor(context);
	}

	/**
	 * 실제 Noti에 적용된 LargeIcon 얻기
	 */
	public Bitmap getNotificationLargeIcon() {
		return NotificationUtil.getInstance().getLargeIcon(context);
	}

	public int getNotificationSmallIcon() {
		return TMSUtil.getIconId(context);
	}

	public String getPCID() {
		return TMSUtil.getPcId(context);
	}

	public String getPrivateEnabled() {
		// Returns the MQTT flag written by setPrivateEnabled or by Builder.build.
		return TMSUtil.getMQTTFlag(context);
	}

	/**
	 * gcm token
	 * 
	 * @return
	 */
	public String getPushToken() {
		return TMSUtil.getGCMToken(context);
	}

	public String getServerAppKey() {
		return TMSUtil.getApplicationKey(context);
	}

	public String getServerUrl() {
		return TMSUtil.getServerUrl(context);
	}

	public String getUUID() {
		return TMSUtil.getUUID(context);
	}

	public int getUnreadCountByMsgGrpCode(final String msgGrpCode) {
		return this.mDB.getUnreadMsgCountByMsgGrpCode(msgGrpCode);
	}

	public String getWapcId() {
		return TMSUtil.getWapcId(context);
	}

	public boolean isShowPopupActivity() {
		// True only when alert_flag is exactly Y. initOption seeds N, and setPopupNoti writes Y or
		// N, so an absent or other value reads as false.
		return "Y".equals(DataKeyUtil.getDBKey(context, "alert_flag"));
	}

	/**
	 * @param query
	 * @param msgGrpCode
	 * @return
	 */
	public Cursor searchMsgListOnAllFieldWithGrpCode(final String query, final String msgGrpCode) {
		// Returns the TMSDB cursor directly. Unlike the find methods, the caller owns this cursor
		// and the other Cursor-returning methods below, and must close them.
		return this.mDB.searchMsgListOnAllFieldWithGrpCode(query, msgGrpCode);
	}

	public Cursor searchMsgListOnMsgTextWithGrpCode(final String query, final String msgGrpCode) {
		return this.mDB.searchMsgListOnMsgTextWithGrpCode(query, msgGrpCode);
	}

	public Cursor searchMsgListOnTitleWithGrpCode(final String query, final String msgGrpCode) {
		return this.mDB.searchMsgListOnTitleWithGrpCode(query, msgGrpCode);
	}

	public Cursor selectAllOfMsg() {
		return this.mDB.selectAllOfMsg();
	}

	public Cursor selectAllOfMsgByMsgGrpCode(final String msgGrpCode) {
		return this.mDB.selectAllOfMsgByMsgGrpCode(msgGrpCode);
	}

	public Cursor selectAllOfMsgGrp() {
		// Both selectAllOfMsgGrp and selectMsgGrpList call TMSDB.selectMsgGrpList, so they return
		// the same rows.
		return this.mDB.selectMsgGrpList();
	}

	public Cursor selectMsgGrpList() {
		return this.mDB.selectMsgGrpList();
	}

	/**
	 * @return 메시지 목록을 페이지 단위로 가져옵니다.
	 */
	public Cursor selectMsgList(final int pageNumber, final int pageSize) {
		return this.mDB.selectMsgList(pageNumber, pageSize);
	}

	/**
	 * @param msgId
	 * @return
	 */
	public Msg selectMsgWhereMsgId(final String msgId) {
		return this.mDB.selectMsgWhereMsgId(msgId);
	}

	public Msg selectMsgWhereUserMsgId(final String userMsgId) {
		return this.mDB.selectMsgWhereUserMsgId(userMsgId);
	}

	public int selectNewMsgCnt() {
		// Same value as getAllOfUnreadCount, under another name.
		return getAllOfUnreadCount();
	}

	/**
	 * 배지 설정을 한다.
	 * 
	 * @param badgeConfig
	 */
	public void setBadgeConfig(final BadgeConfig badgeConfig) {

		// A null config is logged and ignored. Each option below is written only when its matching
		// ...Set flag is true, so a config that sets one option leaves the other stored badge
		// settings untouched.
		if(badgeConfig == null) {
			CLog.i("BadgeConfig cannot be null");
			return;
		}

		if(badgeConfig.isNotificationBadgeEnabledSet())
			TMSUtil.setNotificationBadgeEnabled(context, badgeConfig.isNotificationBadgeEnabled());
		if(badgeConfig.isLauncherBadgeEnabledSet())
			TMSUtil.setLauncherBadgeEnabled(context, badgeConfig.isLauncherBadgeEnabled());
		if(badgeConfig.isLauncherBadgeAutoUpdateEnabledSet())
			TMSUtil.setLauncherBadgeAutoUpdateEnabled(context, badgeConfig.isLauncherBadgeAutoUpdateEnabled());
		if(badgeConfig.isLauncherBadgeAutoClearEnabledSet())
			TMSUtil.setLauncherBadgeAutoClearEnabled(context, badgeConfig.isLauncherBadgeAutoClearEnabled());
	}

	/**
	 * @param custId
	 */
	public void setCustId(final String custId) {
		TMSUtil.setCustId(context, custId);
	}

	/**
	 * 디버그모드 설정
	 * 
	 * @param mod 사용 유무
	 */
	public void setDebugEnabled(final boolean mod) {
		// Stores the debug mode through CLog using the static context; Builder.build writes the
		// same setting with its own context.
		CLog.setDebugMode(context, mod);
	}

	/**
	 * 로그구분자 설정
	 * 
	 * @param tag 로그구분자
	 */
	public void setDebugTag(final String tag) {
		CLog.setDebugName(context, tag);
	}

	/**
	 * 기본 팝업창 설정
	 */
	public void setDefaultDialogConfig(final DefaultDialogConfig defaultDialogConfig) {

		// A null config is logged and ignored. Flag-guarded options work as in setBadgeConfig.
		// Button texts are written whenever non-null, so an empty string replaces a stored text.
		// Listener actions need non-empty text, and listener receivers need to be non-null.
		if(defaultDialogConfig == null) {
			CLog.i("DefaultConfig cannot be null");
			return;
		}

		if(defaultDialogConfig.isCancellableSet()) 				TMSUtil.setCancellable(context, defaultDialogConfig.isCancellable());
		if(defaultDialogConfig.isCornerStyleSet()) 				TMSUtil.setCornerStyle(context, defaultDialogConfig.getCornerStyle());
		if(defaultDialogConfig.isHasShadowSet()) 				TMSUtil.setHasShadow(context, defaultDialogConfig.isHasShadow());
		if(defaultDialogConfig.isDimOnOutsideSet()) 			TMSUtil.setDimOnOutside(context, defaultDialogConfig.isDimOnOutside());
		if(defaultDialogConfig.isHasTransitionSet()) 			TMSUtil.setHasTransition(context, defaultDialogConfig.isHasTransition());
		if(defaultDialogConfig.isShowOnLockScreenSet()) 		TMSUtil.setShowOnLockScreen(context, defaultDialogConfig.isShowOnLockScreen());
		if(defaultDialogConfig.isBackgroundColorSet()) 			TMSUtil.setBackgroundColor(context, defaultDialogConfig.getBackgroundColor());
		if(defaultDialogConfig.isTitleTextColorSet())			TMSUtil.setTitleTextColor(context, defaultDialogConfig.getTitleTextColor());
		if(defaultDialogConfig.isTitleTextSizeSet()) 			TMSUtil.setTitleTextSize(context, defaultDialogConfig.getTitleTextSize());
		if(defaultDialogConfig.isContentTextColorSet())			TMSUtil.setContentTextColor(context, defaultDialogConfig.getContentTextColor());
		if(defaultDialogConfig.isContentTextSizeSet()) 			TMSUtil.setContentTextSize(context, defaultDialogConfig.getContentTextSize());
		if(defaultDialogConfig.isLeftButtonTextColorSet()) 		TMSUtil.setLeftButtonTextColor(context, defaultDialogConfig.getLeftButtonTextColor());
		if(defaultDialogConfig.isLeftButtonTextSizeSet()) 		TMSUtil.setLeftButtonTextSize(context, defaultDialogConfig.getLeftButtonTextSize());
		if(defaultDialogConfig.isLeftButtonBackgroundColorSet()) TMSUtil.setLeftButtonBackgroundColor(context, defaultDialogConfig.getLeftButtonBackgroundColor());
		if(defaultDialogConfig.isRightButtonTextColorSet()) 	TMSUtil.setRightButtonTextColor(context, defaultDialogConfig.getRightButtonTextColor());
		if(defaultDialogConfig.isRightButtonTextSizeSet()) 		TMSUtil.setRightButtonTextSize(context, defaultDialogConfig.getRightButtonTextSize());
		if(defaultDialogConfig.isRightButtonBackgroundColorSet()) TMSUtil.setRightButtonBackgroundColor(context, defaultDialogConfig.getRightButtonBackgroundColor());
		if(defaultDialogConfig.getLeftButtonText() != null) 	TMSUtil.setLeftButtonText(context, defaultDialogConfig.getLeftButtonText());
		if(defaultDialogConfig.getRightButtonText() != null) 	TMSUtil.setRightButtonText(context, defaultDialogConfig.getRightButtonText());
		if(!TextUtils.isEmpty(defaultDialogConfig.getLeftButtonClickListenerAction()))
			TMSUtil.setLeftButtonClickListenerAction(context, defaultDialogConfig.getLeftButtonClickListenerAction());
		if(defaultDialogConfig.getLeftButtonClickListenerReceiver() != null)
			TMSUtil.setLeftButtonClickListenerReceiver(context, defaultDialogConfig.getLeftButtonClickListenerReceiver());
		if(!TextUtils.isEmpty(defaultDialogConfig.getRightButtonClickListenerAction()))
			TMSUtil.setRightButtonClickListenerAction(context, defaultDialogConfig.getRightButtonClickListenerAction());
		if(defaultDialogConfig.getRightButtonClickListenerReceiver() != null)
			TMSUtil.setRightButtonClickListenerReceiver(context, defaultDialogConfig.getRightButtonClickListenerReceiver());
	}

	/**
	 * @param deviceId
	 */
	public void setDeviceId(final String deviceId) {
		// Writes the device id through TMSUtil; getDeviceId reads it back.
		TMSUtil.setDeviceId(context, deviceId);
	}

	/**
	 * 방해금지 모드 설정
	 * 
	 * @param value 사용 유무
	 */
	public void setDoNotDisturb(final boolean value) {
		// Stores the do-not-disturb switch as Y or N.
		DataKeyUtil.setDBKey(context, "do_not_disturb_flag", value ? "Y" : "N");
	}

	/**
	 * 방해금지모드 시간설정
	 * 
	 * @param startTime 시작시간
	 * @param endTime 끝시간
	 */
	public void setDoNotDisturbTime(final String startTime, final String endTime) {
		// Stores both times as one string with no separator; for example, 2200 and 0700 become
		// 22000700. The split point can only be recovered from the lengths of the inputs.
		DataKeyUtil.setDBKey(context, "do_not_disturb_time", startTime + endTime);
	}

	/**
	 * fcm sender id
	 * 
	 * @param firebaseSenderId
	 */
	public void setFirebaseSenderId(final String firebaseSenderId) {
		// Stored as the GCM project id, the same value getFirebaseSenderId returns and getInstance
		// logs.
		TMSUtil.setGCMProjectId(context, firebaseSenderId);
	}

	public void setGoogleID(final String googleID) {
		TMSUtil.setGoogleID(context, googleID);
	}

	public void setInboxActivity(final String inboxActivity) {
		// Stores a fully qualified class name. showMsgBox loads it with Class.forName, so it must
		// name a class packaged in the app.
		mPrefs.putString("pref_inbox_activity", inboxActivity);
	}

	@Deprecated
	public void setIsPopupActivity(final Boolean isPopupActivity) {
		// Also called by setNotificationConfig when the show-popup-when-foreground option is set.
		TMSUtil.setShowPopupActivityWhenForeground(context, isPopupActivity);
	}

	/**
	 * @param count
	 */
	public void setLauncherBadgeValue(final int count) {
		// Sends an explicit broadcast to PushReceiver with badge type 3 and the int count as the
		// extra; the count is applied when the receiver handles it.
		final Intent intent = new Intent(context, PushReceiver.class);
		intent.setAction("pushreceiver.badge.action");
		intent.putExtra("pushreceiver.badge.type", 3);
		intent.putExtra("pushreceiver.badge.extra", count);
		context.sendBroadcast(intent);
	}

	/**
	 * 통신 설정을 한다.
	 * 
	 * @param networkConfig
	 */
	public void setNetworkConfig(final NetworkConfig networkConfig) {

		// A null config is logged and ignored. Timeout, retry count, backoff multiplier and the
		// duplicate-request options are each written only when their ...Set flag is true.
		if(networkConfig == null) {
			CLog.i("NetworkConfig cannot be null");
			return;
		}

		if (networkConfig.isNetworkTimeoutSet()) {
			TMSUtil.setNetworkTimeout(context, networkConfig.getNetworkTimeout());
		}

		if (networkConfig.isNetworkRetryCountSet()) {
			TMSUtil.setNetworkRetryCount(context, networkConfig.getNetworkRetryCount());
		}

		if (networkConfig.isNetworkBackoffMultiplierSet()) {
			TMSUtil.setNetworkBackoffMultiplier(context, networkConfig.getNetworkBackoffMultiplier());
		}

		if (networkConfig.isNetworkPreventDuplicatedRequestEnabledSet()) {
			TMSUtil.setNetworkPreventDuplicatedRequestEnabled(context, networkConfig.isNetworkPreventDuplicatedRequestEnabled());
		}

		if (networkConfig.isNetworkPreventDuplicatedRequestMinimumIntervalSet()) {
			TMSUtil.setNetworkPreventDuplicatedRequestMinimumInterval(context, networkConfig.getNetworkPreventDuplicatedRequestMinimumInterval());
		}
	}

	@Deprecated
	public void setNotiOrPopup(final Boolean isPopup) {
		TMSUtil.setNotiOrPopup(context, isPopup);
	}

	/**
	 * 상태바 설정을 한다.
	 * 
	 * @param notificationConfig
	 */
	public void setNotificationConfig(final NotificationConfig notificationConfig) {

		// Applies options in a fixed order and stores each one immediately, so a failure part-way
		// keeps the ones already written. Most options are written only when set or non-null. The
		// expand indicator, channel id and click activity class are written unconditionally,
		// replacing stored values with whatever the config holds, even null.
		if(notificationConfig == null) {
			CLog.i("NotificationConfig cannot be null");
			return;
		}

		if (notificationConfig.isExpandableSet()) {
			TMSUtil.setNotificationToExpandable(context, notificationConfig.isExpandable());
		}

		if (notificationConfig.isGroupableSet()) {
			TMSUtil.setNotificationToGroupable(context, notificationConfig.isGroupable());
		}

		if (notificationConfig.isStackableSet()) {
			TMSUtil.setNotificationToStackable(context, notificationConfig.isStackable());
		}

		// indicator
		TMSUtil.setBigNotiContextMsg(context, notificationConfig.getIndicatorForExpand());

		// vibrate
		if (notificationConfig.isVibrateSet()) {
			// Reuses the deprecated public setters, so the same ring_flag, vibe_flag and
			// alert_flag keys that initOption seeds are the ones written.
			setVibeMode(notificationConfig.isVibrate());
		}
		
		if (notificationConfig.isRingSet()) {
			setRingMode(notificationConfig.isRing());
		}
		
		if (notificationConfig.isShowPopupActivitySet()) {
			// Writes alert_flag, the value isShowPopupActivity reads.
			setPopupNoti(notificationConfig.isShowPopupActivity());
		}
		
		if (notificationConfig.isShowPopupActivityWhenForegroundSet()) {
			setIsPopupActivity(notificationConfig.isShowPopupActivityWhenForeground());
		}

		if (notificationConfig.isWakeLockScreenSet()) {
			TMSUtil.setWakeLockScreen(context, notificationConfig.isWakeLockScreen());
		}

		if (notificationConfig.getPopupActivity() != null) {
			TMSUtil.setPopupActivity(context, notificationConfig.getPopupActivity());
		}

		// custom layout
		if (notificationConfig.isUseCustomLayoutSet()) {
			// Written before the image scale, padding and ratio checks further down. A config that
			// enables the custom layout and sets those types in the same call therefore gets them
			// applied.
			TMSUtil.setUseCustomLayout(context, notificationConfig.isUseCustomLayout());
		}

		if (notificationConfig.isSmallIconSet()) {
			TMSUtil.setIconId(context, notificationConfig.getSmallIcon());
		}

		if (notificationConfig.isLargeIconSet()) {
			// A resource id of -1 clears the stored icon. A bitmap from getLargeIconBitmap is
			// applied later in this method and replaces what this step stored.
			this.setNotificationLargeIcon(notificationConfig.getLargeIcon());
		}

		if (notificationConfig.isColorSet()) {
			TMSUtil.setNotiBackColor(context, notificationConfig.getColor());
		}

		if (notificationConfig.isSoundSet()) {
			TMSUtil.setNotiSound(context, notificationConfig.getSound());
		}

		// Channel Info
		TMSUtil.setNotificationChannelId(context, notificationConfig.getChannelId());

		// Channel name, description and the muted variants are written only when non-null; an
		// empty string still replaces a stored value.
		if (notificationConfig.getChannelName() != null) {
			TMSUtil.setNotificationChannelName(context, notificationConfig.getChannelName());
		}

		if (notificationConfig.getChannelDescription() != null) {
			TMSUtil.setNotificationChannelDescription(context, notificationConfig.getChannelDescription());
		}

		if (notificationConfig.getChannelMutedName() != null) {
			TMSUtil.setNotificationChannelMutedName(context, notificationConfig.getChannelMutedName());
		}

		if (notificationConfig.getChannelMutedDescription() != null) {
			TMSUtil.setNotificationChannelMutedDescription(context, notificationConfig.getChannelMutedDescription());
		}

		if (notificationConfig.isCanModifyNotificationChannelByUserSet()) {
			TMSUtil.setCanModifyNotificationChannelByUser(context, notificationConfig.isCanModifyNotificationChannelByUser());
		}

		// 푸시 클릭
		if (!TextUtils.isEmpty(notificationConfig.getClickListenerAction())) {
			TMSUtil.setNotificationClickListenerAction(context, notificationConfig.getClickListenerAction());
		}

		if (notificationConfig.getClickListenerReceiver() != null) {
			TMSUtil.setNotificationClickListenerClass(context, notificationConfig.getClickListenerReceiver());
		}

		// 이벤트 리스너
		if (!TextUtils.isEmpty(notificationConfig.getEventListenerAction())) {
			TMSUtil.setNotificationEventListenerAction(context, notificationConfig.getEventListenerAction());
		}

		if (notificationConfig.getEventListenerReceiver() != null) {
			TMSUtil.setNotificationEventListenerClass(context, notificationConfig.getEventListenerReceiver());
		}

		// 푸시 인터셉터
		if (notificationConfig.getInterceptorAction() != null) {
			TMSUtil.setNotificationInterceptorAction(context, notificationConfig.getInterceptorAction());
		}

		if (notificationConfig.getInterceptorReceiver() != null) {
			TMSUtil.setNotificationInterceptorClass(context, notificationConfig.getInterceptorReceiver());
		}

		// priority
		if (notificationConfig.isPrioritySet()) {
			TMSUtil.setNotificationPriority(context, notificationConfig.getPriority());
		}
		
		// importance
		if (notificationConfig.isImportanceSet()) {
			TMSUtil.setNotificationChannelImportance(context, notificationConfig.getImportance());
		}
		
		// do not disturb
		if (notificationConfig.isDoNotDisturbSet()) {
			setDoNotDisturb(notificationConfig.isDoNotDisturb());
		}

		// The quiet-hours window is stored only when both ends are non-empty; giving only one end
		// leaves the stored window unchanged.
		if (!TextUtils.isEmpty(notificationConfig.getDoNotDisturbStartTime())
				&& !TextUtils.isEmpty(notificationConfig.getDoNotDisturbEndTime())) {
			setDoNotDisturbTime(notificationConfig.getDoNotDisturbStartTime(),
					notificationConfig.getDoNotDisturbEndTime());
		}

		if (notificationConfig.getLargeIconBitmap() != null) {
			setNotificationLargeIcon(notificationConfig.getLargeIconBitmap());
		}

		// thumbnail
		if (notificationConfig.isShowThumbnailSet()) {
			TMSUtil.setShowThumbnail(context, notificationConfig.isShowThumbnail());
		}

		// thumbnail when expanded
		if (notificationConfig.isShowThumbnailWhenExpandedSet()) {
			TMSUtil.setShowThumbnailWhenExpanded(context, notificationConfig.isShowThumbnailWhenExpanded());
		}

		// largeIcon when expanded
		if (notificationConfig.isShowLargeIconWhenExpandedSet()) {
			TMSUtil.setShowLargeIconWhenExpanded(context, notificationConfig.isShowLargeIconWhenExpanded());
		}

		if (notificationConfig.isImageScaleTypeSet()) {
			// Applied only when the custom layout flag is on, whether set in this call or earlier;
			// otherwise the value is dropped and an error is logged. The padding and ratio types
			// below follow the same rule.
			if (TMSUtil.isUseCustomLayout(context)) {
				TMSUtil.setImageScaleType(context, notificationConfig.getImageScaleType());
			} else {
				CLog.e("If you want to use ImageScaleType, you must call useCustomLayout(true)");
			}
		}

		if(notificationConfig.isPaddingTypeSet()) {
			if (TMSUtil.isUseCustomLayout(context)) {
				TMSUtil.setImagePaddingType(context, notificationConfig.getPaddingType());
			} else {
				CLog.e("If you want to use ImagePaddingType, you must call useCustomLayout(true)");
			}
		}
		if(notificationConfig.isRatioTypeSet()) {
			if (TMSUtil.isUseCustomLayout(context)) {
				TMSUtil.setImageRatioType(context, notificationConfig.getRatioType());
			} else {
				CLog.e("If you want to use ImageRatioType, you must call useCustomLayout(true)");
			}
		}

		// Reads TMS_SET_ICON from the application meta-data. If the meta-data or the key is
		// missing, the lookup throws on a null metaData or on unboxing null; the empty catch
		// swallows that and leaves 0.
		int smallIcon = 0;
		try {
			smallIcon = (Integer) context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get("TMS_SET_ICON");
		} catch(Exception e) {}

		// TMS_SET_ICON meta-data is mandatory
		if(smallIcon == 0) {
			// Throwing here skips the click activity settings below. When called from
			// Builder.build, it also skips the badge, dialog and network configs, while every
			// option stored above stays saved.
			throw new IllegalArgumentException("AndroidManifest에 smallIcon이 설정되어 있지 않습니다. 필수값이므로 설정하여 주시기 바랍니다.\n" +
					"예시)<meta-data android:name=\"TMS_SET_ICON\" android:resource=\"@drawable/...\"/>");
		}

		// notification click activity action
		if(!TextUtils.isEmpty(notificationConfig.getClickActivityAction())) {
			TMSUtil.setNotificationClickActivityAction(context, notificationConfig.getClickActivityAction());
		}

		// Written even when getClickActivityClass returns null, replacing any class stored
		// earlier.
		TMSUtil.setNotificationClickActivityClass(context, notificationConfig.getClickActivityClass());

		// notification click activity BackStack
		if (notificationConfig.isUseBackStackForClickActivitySet()) {
			TMSUtil.setNotificationClickActivityUseBackStack(context, notificationConfig.isUseBackStackForClickActivity());
		}
	}

	/**
	 * @param pcId
	 */
	public void setPCID(final String pcId) {
		TMSUtil.setPcId(context, pcId);
	}

	@Deprecated
	public void setPopupNoti(final boolean isPopupNoti) {
		DataKeyUtil.setDBKey(context, "alert_flag", isPopupNoti ? "Y" : "N");
	}

	/**
	 * 상태바 및 팝업 설정을 위한 객체 얻기
	 *
	 * @param isOpen 팝업 사용 여부
   * @param imageUrl 이미지 URL
	 */
	@Deprecated
	public void setPopupSetting(final Boolean isOpen, final String imageUrl) {
    // Keeps the popup object in the static field that getPopUpInstance returns; the package name
    // comes from the static context.
    instanceTmsPopup = TMSPopup.getInstance(context, context.getPackageName(), isOpen, imageUrl);
  }

	public void setPrivateEnabled(final boolean enabled) {
		TMSUtil.setMQTTFlag(context, enabled);
	}

	public void setPrivateServerUrl(final String tcpMqttUrl, final String sslMqttUrl) {
		// TMSUtil takes the SSL URL before the TCP URL, the same order Builder.build uses.
		TMSUtil.setMQTTServerUrl(context, sslMqttUrl, tcpMqttUrl);
	}
	/**
	 * PUSH Token 설정
	 *
	 * @param pushToken 푸시 토큰
	 */
	public void setPushToken(final String pushToken) {
		// Stores the token and raises isUsingSetPushToken on this instance only.
		TMSUtil.setGCMToken(context, pushToken);
		isUsingSetPushToken = true;
	}

	@Deprecated
	public void setRingMode(final boolean isRingMode) {
		DataKeyUtil.setDBKey(context, "ring_flag", isRingMode ? "Y" : "N");
	}

	/**
	 * @param appKey
	 */
	public void setServerAppKey(final String appKey) {
		TMSUtil.setApplicationKey(context, appKey);
	}

	/**
	 * @param serverUrl
	 */
	public void setServerUrl(final String serverUrl) {
		TMSUtil.setServerUrl(context, serverUrl);
	}

	@Deprecated
	public void setVibeMode(final boolean isVibeMode) {
		DataKeyUtil.setDBKey(context, "vibe_flag", isVibeMode ? "Y" : "N");
	}

	/**
	 * @param wapcId
	 */
	public void setWapcId(final String wapcId) {
		TMSUtil.setWapcId(context, wapcId);
	}

	/**
	 * Inbox 호출
	 * 
	 * @param context
	 */
	public void showMsgBox(final Context context) {
		// Opens the inbox with no extras by delegating to the Bundle overload.
		showMsgBox(context, null);
	}

	/**
	 * @param msgGrpCode
	 * @param values
	 * @return update count
	 **/
	public long updateMsgGrp(final String msgGrpCode, final ContentValues values) {
		// Passes the ContentValues to TMSDB unchanged and returns its update count.
		return this.mDB.updateMsgGrp(msgGrpCode, values);
	}

	/**
	 * @param msgGrpCode
	 * @param msgId
	 * @param recvDt
	 * @return update count
	 */
	public long updateReadMsg(final String msgGrpCode, final String msgId, final String recvDt) {
		// Marks a message read through TMSDB using the group code, message id and receive date,
		// and returns the number of rows updated.
		return this.mDB.updateReadMsg(msgGrpCode, msgId, recvDt);
	}

	/**
	 * @param msgId
	 * @return update count
	 **/
	public long updateReadMsgWhereMsgId(final String msgId) {
		return this.mDB.updateReadMsgWhereMsgId(msgId);
	}

	/**
	 * @param userMsgId
	 * @return update count
	 **/
	public long updateReadMsgWhereUserMsgId(final String userMsgId) {
		return this.mDB.updateReadMsgWhereUserMsgId(userMsgId);
	}

	private void setNotificationLargeIcon(final int endIconId) {
		// -1 clears the icon by storing null. Any other id is decoded as a drawable through the
		// static context. decodeResource returns null for resources it cannot decode as a bitmap,
		// so such ids also store null.
		if (endIconId == -1) {
			TMSUtil.setLargeIconBitmap(context, null);
		} else {
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
					endIconId);
			TMSUtil.setLargeIconBitmap(context, largeIcon);
		}
	}

	public void bindBadge(final TextView textView) {
		// Uses the view's own context for the Badge singleton, not the static context.
		Badge.getInstance(textView.getContext()).addBadge(textView);
	}

	/**
	 * @param msgGrpCode
	 * @return
	 */
	public Cursor selectMsgList(final String msgGrpCode) {
		return this.mDB.selectMsgList(msgGrpCode);
	}

	/**
	 * 방해금지 모드
	 * 
	 * @param context
	 * @param flag 사용 유무
	 */
	@Deprecated
	public void setDoNotDisturb(final Context context, final boolean flag) {
		// Writes the same key as the one-argument form, but through the passed context instead of
		// the static one.
		DataKeyUtil.setDBKey(context, "do_not_disturb_flag", flag ? "Y" : "N");
	}

	/**
	 * inbox 호출
	 * 
	 * @param context
	 * @param kv
	 */
	public void showMsgBox(final Context context, final Bundle kv) {
		CLog.i("showMsgBox");
		// Does nothing unless PhoneState.isAvailablePush() is true. FLAG_ACTIVITY_NEW_TASK lets a
		// non-Activity context start the inbox. CLEAR_TOP with SINGLE_TOP reuses an inbox already
		// in the task instead of stacking a new copy.
		if (PhoneState.isAvailablePush()) {
			try {
				// The class comes from the name saved by setInboxActivity; a name that cannot be
				// loaded is logged, and no activity starts.
				final Class<?> inboxClass = Class.forName(mPrefs.getString(
						"pref_inbox_activity"));
				final Intent dataIntent = new Intent(TMS.context, inboxClass);
				dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Extras are copied only when a Bundle is given, so the single-argument showMsgBox
				// sends none.
				if (kv != null) {
					dataIntent.putExtras(kv);
				}
				context.startActivity(dataIntent);
			} catch (ClassNotFoundException e) {
				CLog.e(e.getMessage());
			}
		}
	}

	/**
	 * @param msgGrpCode
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	public Cursor selectMsgList(final String msgGrpCode, final int pageNumber, final int pageSize) {
		// Returns the TMSDB cursor as it stands, for the caller to close.
		return this.mDB.selectMsgList(msgGrpCode, pageNumber, pageSize);
	}

	/**
	 * 방해금지모드 시간설정
	 * 
	 * @param context
	 * @param startTime 시작시간
	 * @param endTime 끝시간
	 */
	@Deprecated
	public void setDoNotDisturbTime(final Context context, final String startTime, final String endTime) {
		// Builds the same concatenated string as the two-argument form, written through the passed
		// context.
		DataKeyUtil.setDBKey(context, "do_not_disturb_time", startTime + endTime);
	}

	/**
	 * @param msgGrpCode
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	public ArrayList<Msg> findMsgsWithMsgGrpCodePerPage(final String msgGrpCode,
			final String pageNumber, final String pageSize) {
		// Parses both strings with Integer.parseInt, so "2" and "20" request page 2 with 20 rows.
		// Non-numeric text throws NumberFormatException before any query runs.
		return findMsgsWithMsgGrpCodePerPage(msgGrpCode, Integer.parseInt(pageNumber),
				Integer.parseInt(pageSize));
	}

	/**
	 * 디폴트 설정값을 저장한다.
	 * Builder를 통해 설정값을 저장한 후 build() 하면
	 * 그 값이 디폴트 값으로 할당된다.
	 */
	public static class Builder {
		/**
		 * Builder fields only hold values; nothing is stored until build runs. A null or empty
		 * field means the matching setting is left as it is.
		 */
		private String firebaseSenderId;
		private String serverAppKey;
		private String serverUrl;
		private BadgeConfig badgeConfig;
		private NetworkConfig networkConfig;
		private NotificationConfig notificationConfig;
		private DefaultDialogConfig defaultDialogConfig;
		/**
		 * Distinguishes an explicit false from no call at all, so build changes debug mode only
		 * when setDebugEnabled was used.
		 */
		private boolean debugEnabledSet = false;
		private boolean debugEnabled = false;
		private String debugTag;
		private String privateServerTcpUrl;
		private String privateServerSslUrl;
		/**
		 * Works like debugEnabledSet: the MQTT flag is written only after setPrivateEnabled has
		 * been called.
		 */
		private boolean privateEnabledSet = false;
		private boolean privateEnabled = false;

		/**
		 * 설정 적용
		 *
		 * @return TMS 객체
		 */
		public TMS build(Context context) {
			// getInstance runs first, which sets the static context and seeds the default flags.
			// String options are written only when non-empty, so an empty string cannot clear a
			// stored server URL or app key.
			TMS tmsObj = TMS.getInstance(context);

			// set fcm sender id
			if (!TextUtils.isEmpty(firebaseSenderId)) {
				TMSUtil.setGCMProjectId(context, firebaseSenderId);
			}

			// set server app key
			if (!TextUtils.isEmpty(serverAppKey)) {
				TMSUtil.setApplicationKey(context, serverAppKey);
			}

			// set server url
			if (!TextUtils.isEmpty(serverUrl)) {
				TMSUtil.setServerUrl(context, serverUrl);
			}

			if(debugEnabledSet) {
				CLog.setDebugMode(context, debugEnabled);
			}

			if(!TextUtils.isEmpty(debugTag)) {
				CLog.setDebugName(context, debugTag);
			}

			// private gate enabled
			if(privateEnabledSet) {
				TMSUtil.setMQTTFlag(context, privateEnabled);
			}

			// private gate url
			if (!TextUtils.isEmpty(privateServerTcpUrl) || !TextUtils.isEmpty(privateServerSslUrl)) {
				// Written when either URL is non-empty; the other is passed as it stands, possibly
				// null, with SSL before TCP.
				TMSUtil.setMQTTServerUrl(context, privateServerSslUrl, privateServerTcpUrl);
			}

			// set noti configuration
			if(notificationConfig != null) {
				// Config objects are applied in the order notification, badge, dialog, network,
				// through the same instance methods apps can call directly. An exception from
				// setNotificationConfig skips the three after it.
				tmsObj.setNotificationConfig(notificationConfig);
			}

			// set badge configuration
			if(badgeConfig != null) {
				tmsObj.setBadgeConfig(badgeConfig);
			}

			// set default dialog configuration
			if(defaultDialogConfig != null) {
				tmsObj.setDefaultDialogConfig(defaultDialogConfig);
			}

			// set network configuration
			if(networkConfig != null) {
				tmsObj.setNetworkConfig(networkConfig);
			}

			// Returns the same singleton getInstance hands out, not a new object.
			return tmsObj;
		}

		/**
		 * 배지 설정을 위한 객체 얻기
		 *
		 * @param badgeConfig
		 * @return
		 */
		public Builder setBadgeConfig(BadgeConfig badgeConfig) {
			this.badgeConfig = badgeConfig;
			return this;
		}

		/**
		 * 디버그모드 설정
		 * setDebugTag와 다름에 주의한다.
		 *
		 * @param debugEnabled 사용 유무
		 * @return
		 */
		public Builder setDebugEnabled(boolean debugEnabled) {
			this.debugEnabled = debugEnabled;
			// Marks the option as given, so build writes debugEnabled even when it is false.
			this.debugEnabledSet = true;
			return this;
		}

		/**
		 * 로그구분자 설정
		 * setDebugEnabled와 다름에 주의한다.
		 *
		 * @param debugTag 로그구분자
		 * @return
		 */
		public Builder setDebugTag(final String debugTag) {
			// The tag is applied in build only when non-empty.
			this.debugTag = debugTag;
			return this;
		}

		/**
		 * 기본 팝업창 설정을 위한 객체 얻기
		 *
		 * @param defaultDialogConfig
		 * @return
		 */
		public Builder setDefaultDialogConfig(DefaultDialogConfig defaultDialogConfig) {
			this.defaultDialogConfig = defaultDialogConfig;
			return this;
		}

		/**
		 * @param firebaseSenderId
		 * @return
		 */
		public Builder setFirebaseSenderId(String firebaseSenderId) {
			this.firebaseSenderId = firebaseSenderId;
			return this;
		}

		/**
		 * 통신 설정을 위한 객체 얻기
		 *
		 * @param networkConfig
		 * @return
		 */
		public Builder setNetworkConfig(NetworkConfig networkConfig) {
			this.networkConfig = networkConfig;
			return this;
		}

		/**
		 * 상태바 설정을 위한 객체 얻기
		 *
		 * @param notificationConfig
		 * @return
		 */
		public Builder setNotificationConfig(NotificationConfig notificationConfig) {
			this.notificationConfig = notificationConfig;
			return this;
		}

		/**
		 * 프라이빗 사용 유무
		 *
		 * @param privateServerEnabled 사용 유무
		 * @return
		 */
		public Builder setPrivateEnabled(boolean privateServerEnabled) {
			this.privateEnabled = privateServerEnabled;
			// Marks the option as given, so build writes the flag even when it is false.
			this.privateEnabledSet = true;
			return this;
		}

		/**
		 * 프라이빗 서버 url
		 *
		 * @param privateServerTcpUrl tcp server url
		 * @param privateServerSslUrl ssl server url
		 * @return
		 */
		public Builder setPrivateServerUrl(String privateServerTcpUrl, String privateServerSslUrl) {
			// Takes the TCP URL first, while build passes the SSL URL first to TMSUtil.
			this.privateServerTcpUrl = privateServerTcpUrl;
			this.privateServerSslUrl = privateServerSslUrl;
			return this;
		}

		/**
		 * @param serverAppKey
		 * @return
		 */
		public Builder setServerAppKey(String serverAppKey) {
			// Stored in build only when non-empty; the static-context instance method
			// setServerAppKey writes without that check.
			this.serverAppKey = serverAppKey;
			return this;
		}

		/**
		 * @param serverUrl
		 * @return
		 */
		public Builder setServerUrl(String serverUrl) {
			// Stored in build only when non-empty; the instance method setServerUrl writes even an
			// empty value.
			this.serverUrl = serverUrl;
			return this;
		}

	}
}
