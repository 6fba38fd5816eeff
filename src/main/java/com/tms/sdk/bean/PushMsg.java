/*
 * Reads a push payload Bundle into fields once, in the constructor, using short keys and readable
 * keys side by side. style and notificationId are final and have getters; the other fields are
 * public and can be changed later. isAvailable decides whether the copied values are complete
 * enough to show.
 */
package com.tms.sdk.bean;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A TMS push as its payload Bundle carries it (i: msg id, t: msg type, d: data, c: contents).
 */
public class PushMsg {
	public String msgId;
	public String notiTitle;
	public String notiMsg;
	public String msgType;
	public String data;
	public String contents;
	public String category;
	public String colorize;
	public String frameDelayTime;
	private final String style;
	private final int notificationId;

	public PushMsg(Bundle extras) {
		// A null extras is read as an empty Bundle, so every string comes out null and the
		// notification id 0, and nothing throws.
		Bundle bundle = extras == null ? new Bundle() : extras;
		msgId = bundle.getString("i");
		notiTitle = bundle.getString("notiTitle");
		notiMsg = bundle.getString("notiMsg");
		msgType = bundle.getString("t");
		data = bundle.getString("d");
		contents = bundle.getString("c");
		category = bundle.getString("category");
		colorize = bundle.getString("colorize");
		frameDelayTime = bundle.getString("ft");
		style = bundle.getString("style");
		// getInt gives 0 when the key is absent or does not hold an int.
		notificationId = bundle.getInt("notificationId");
	}

	public String getStyle() {
		return style;
	}

	public int getNotificationId() {
		return notificationId;
	}

	/** A push is shown only with its msg id, title, text and type. */
	public boolean isAvailable() {
		// TextUtils.isEmpty rejects null and "", so a blank title fails the check; whitespace-only
		// text passes.
		return !TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(notiTitle) && !TextUtils.isEmpty(notiMsg) && !TextUtils.isEmpty(msgType);
	}

	@Override
	public String toString() {
		return "PushMsg{msgId=" + msgId + ", notiTitle=" + notiTitle + ", notiMsg=" + notiMsg + ", msgType=" + msgType
				+ ", category=" + category + ", style=" + style + "}";
	}
}
