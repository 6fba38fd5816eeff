/*
 * Works out its colours once in the constructor and returns them through getters. The background
 * comes from the picture. The primary text colour is chosen by contrast against that background,
 * and the secondary text colour is the primary one with partial alpha.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Colours of a colorized notification taken from its picture: the picture's average colour as background,
 * and black or white text, whichever reads better on it. Without a picture the background is white.
 */
public class MediaNotificationUtil {
	private final int backgroundColor;
	private final int primaryTextColor;

	public MediaNotificationUtil(Context context, Bitmap bitmap) {
		// Scaling to a single filtered pixel approximates the average colour. OR-ing in 0xFF000000
		// makes it opaque, which ColorUtils.calculateContrast requires of a background.
		backgroundColor = bitmap == null ? Color.WHITE : Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0) | 0xFF000000;
		// On a tie, black is chosen.
		primaryTextColor = ColorUtils.calculateContrast(Color.BLACK, backgroundColor) >= ColorUtils.calculateContrast(Color.WHITE, backgroundColor)
				? Color.BLACK : Color.WHITE;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getPrimaryTextColor() {
		return primaryTextColor;
	}

	public int getSecondaryTextColor() {
		// Alpha 0xB3 is 179 of 255, so secondary text is the primary colour made partly
		// see-through.
		return ColorUtils.setAlphaComponent(primaryTextColor, 0xB3);
	}
}
