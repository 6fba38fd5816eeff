/*
 * Immutable holder for a context, a package name, an open flag and an image URL, all fixed at
 * construction. The private constructor leaves getInstance as the only way to make one, and
 * getInstance builds a new object on every call rather than keeping one.
 */
package com.tms.sdk;

import android.content.Context;

/**
 * The deprecated pop-up settings TMS.setPopupSetting keeps: whether the pop-up is open and its image.
 */
@Deprecated
public class TMSPopup {
	private final Context context;
	private final String packageName;
	private final Boolean isOpen;
	private final String imageUrl;

	private TMSPopup(Context context, String packageName, Boolean isOpen, String imageUrl) {
		this.context = context;
		this.packageName = packageName;
		this.isOpen = isOpen;
		this.imageUrl = imageUrl;
	}

	public static TMSPopup getInstance(Context context, String packageName, Boolean isOpen, String imageUrl) {
		return new TMSPopup(context, packageName, isOpen, imageUrl);
	}
}
