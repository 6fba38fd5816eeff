/*
 * Measures a colour's contrast against a background after making the colour opaque; the background
 * must already be opaque, or ColorUtils throws.
 */
package com.tms.sdk.common.util;

import androidx.core.graphics.ColorUtils;

public class NotificationColorUtil {
	/** The contrast ratio of a colour on an opaque background (1 to 21). */
	public static double calculateContrast(int foreground, int background) {
		return ColorUtils.calculateContrast(ColorUtils.setAlphaComponent(foreground, 255), background);
	}
}
