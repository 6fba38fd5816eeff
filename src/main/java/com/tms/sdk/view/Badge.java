/*
 * Keeps one shared badge state: text views are bound through addBadge, and each refresh reads the
 * unread count from TMSDB and writes it into every bound view still alive. The requery broadcast
 * triggers that refresh from outside. getInstance must run before any refresh, because it is the
 * only place the database context is set.
 */
package com.tms.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tms.sdk.db.TMSDB;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bound badge views showing the inbox's unread count; "com.pms.sdk.requery" (sent after NewMsg) refreshes them.
 */
public class Badge extends BroadcastReceiver {
	private static Badge instance;
	private final List<WeakReference<TextView>> views = new ArrayList<WeakReference<TextView>>();
	private Context context;
	private int badgeColor;

	public static synchronized Badge getInstance(Context context) {
		if (instance == null) {
			instance = new Badge();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The system builds a fresh receiver for each broadcast, so the work goes to the shared
		// instance and not this one.
		if ("com.pms.sdk.requery".equals(intent.getAction())) {
			getInstance(context).refresh();
		}
	}

	/** Sets the colour of the bound badges' background. */
	public void addBadge(Context context, int badgeColor) {
		this.badgeColor = badgeColor;
		refresh();
	}

	public void addBadge(TextView textView) {
		views.add(new WeakReference<TextView>(textView));
		refresh();
	}

	public void unregisterReceiver() {
		views.clear();
	}

	private void refresh() {
		int count = TMSDB.getInstance(context).getAllOfUnreadMsgCount();
		for (WeakReference<TextView> ref : views) {
			TextView view = ref.get();
			// Views already collected come back null and are skipped.
			if (view == null) continue;
			view.setText(String.valueOf(count));
			// For example, a count of 0 shows "0" and hides the view, while a count of 3 shows "3"
			// and makes it visible.
			view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			if (badgeColor != 0) view.setBackgroundColor(badgeColor);
		}
	}
}
