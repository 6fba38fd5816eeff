/*
 * Holds a dialog's look and button settings as a fixed snapshot that the nested Builder produces.
 * The Builder starts each setting at a default. Its setters change a setting and, for the boolean,
 * size and color settings, raise a matching "Set" flag. create() passes the builder to the
 * constructor, which copies every value and every flag. Colors can be given as an ARGB int or as a
 * string parsed by android.graphics.Color. A color that fails the check clears its flag but leaves
 * the stored color as it was. Readers use the paired is...Set getters to tell a caller's explicit
 * choice from a default.
 */
package com.tms.sdk.common.util;

import android.graphics.Color;

public class DefaultDialogConfig {

	/**
	 * Behaviour switches. Each is read through a getter alongside its own "Set" flag.
	 */
	private boolean isCancellable;
	private boolean hasShadow;
	private boolean isDimOnOutside;
	private boolean hasTransition;
	private boolean showOnLockScreen;

	/**
	 * Colors are ARGB ints, as produced by the Builder constants or by Color.parseColor. Sizes are
	 * stored exactly as given; their unit is up to whoever renders the dialog.
	 */
	private int cornerStyle;
	private int backgroundColor;
	private int titleTextColor;
	private int titleTextSize;
	private int contentTextColor;
	private int contentTextSize;
	private int leftButtonTextColor;
	private int leftButtonTextSize;
	private int leftButtonBackgroundColor;
	private int rightButtonTextColor;
	private int rightButtonTextSize;
	private int rightButtonBackgroundColor;

	/**
	 * True only when the matching Builder setter was called and, for colors, the value passed its
	 * check. When a flag is false, the paired value is the Builder default or an earlier accepted
	 * value.
	 */
	private boolean isCancellableSet;
	private boolean hasShadowSet;
	private boolean isDimOnOutsideSet;
	private boolean hasTransitionSet;
	private boolean showOnLockScreenSet;

	private boolean cornerStyleSet;
	private boolean backgroundColorSet;
	private boolean titleTextColorSet;
	private boolean titleTextSizeSet;
	private boolean contentTextColorSet;
	private boolean contentTextSizeSet;
	private boolean leftButtonTextColorSet;
	private boolean leftButtonTextSizeSet;
	private boolean leftButtonBackgroundColorSet;
	private boolean rightButtonTextColorSet;
	private boolean rightButtonTextSizeSet;
	private boolean rightButtonBackgroundColorSet;

	/**
	 * Button labels and click wiring have no "Set" flags, so a reader cannot tell a default label
	 * or action from an explicit one. The receiver classes stay null unless a click-listener
	 * setter supplied one.
	 */
	private String leftButtonText;
	private String rightButtonText;
	private Class leftButtonClickListenerReceiver;
	private String leftButtonClickListenerAction;
	private Class rightButtonClickListenerReceiver;
	private String rightButtonClickListenerAction;

	/**
	 * Copies every Builder field at the moment of the call. All the fields are primitives, Strings
	 * or Class references, so later calls on the same Builder do not change a config that was
	 * already created.
	 */
	public DefaultDialogConfig(Builder builder) {
		isCancellable = builder.isCancellable;
		hasShadow = builder.hasShadow;
		isDimOnOutside = builder.isDimOnOutside;
		hasTransition = builder.hasTransition;
		showOnLockScreen = builder.showOnLockScreen;
		cornerStyle = builder.cornerStyle;
		backgroundColor = builder.backgroundColor;
		titleTextColor = builder.titleTextColor;
		titleTextSize = builder.titleTextSize;
		contentTextColor = builder.contentTextColor;
		contentTextSize = builder.contentTextSize;
		leftButtonTextColor = builder.leftButtonTextColor;
		leftButtonTextSize = builder.leftButtonTextSize;
		leftButtonBackgroundColor = builder.leftButtonBackgroundColor;
		rightButtonTextColor = builder.rightButtonTextColor;
		rightButtonTextSize = builder.rightButtonTextSize;
		rightButtonBackgroundColor = builder.rightButtonBackgroundColor;
		isCancellableSet = builder.isCancellableSet;
		hasShadowSet = builder.hasShadowSet;
		isDimOnOutsideSet = builder.isDimOnOutsideSet;
		hasTransitionSet = builder.hasTransitionSet;
		showOnLockScreenSet = builder.showOnLockScreenSet;
		cornerStyleSet = builder.cornerStyleSet;
		backgroundColorSet = builder.backgroundColorSet;
		titleTextColorSet = builder.titleTextColorSet;
		titleTextSizeSet = builder.titleTextSizeSet;
		contentTextColorSet = builder.contentTextColorSet;
		contentTextSizeSet = builder.contentTextSizeSet;
		leftButtonTextColorSet = builder.leftButtonTextColorSet;
		leftButtonTextSizeSet = builder.leftButtonTextSizeSet;
		leftButtonBackgroundColorSet = builder.leftButtonBackgroundColorSet;
		rightButtonTextColorSet = builder.rightButtonTextColorSet;
		rightButtonTextSizeSet = builder.rightButtonTextSizeSet;
		rightButtonBackgroundColorSet = builder.rightButtonBackgroundColorSet;
		leftButtonText = builder.leftButtonText;
		rightButtonText = builder.rightButtonText;
		leftButtonClickListenerReceiver = builder.leftButtonClickListenerReceiver;
		leftButtonClickListenerAction = builder.leftButtonClickListenerAction;
		rightButtonClickListenerReceiver = builder.rightButtonClickListenerReceiver;
		rightButtonClickListenerAction = builder.rightButtonClickListenerAction;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getContentTextColor() {
		return contentTextColor;
	}

	public int getContentTextSize() {
		return contentTextSize;
	}

	public int getCornerStyle() {
		return cornerStyle;
	}

	public int getLeftButtonBackgroundColor() {
		return leftButtonBackgroundColor;
	}

	public String getLeftButtonClickListenerAction() {
		return leftButtonClickListenerAction;
	}

	/**
	 * Returns null when setLeftButtonClickListener was never called or was given a null receiver.
	 */
	public Class getLeftButtonClickListenerReceiver() {
		return leftButtonClickListenerReceiver;
	}

	public String getLeftButtonText() {
		return leftButtonText;
	}

	public int getLeftButtonTextColor() {
		return leftButtonTextColor;
	}

	public int getLeftButtonTextSize() {
		return leftButtonTextSize;
	}

	public int getRightButtonBackgroundColor() {
		return rightButtonBackgroundColor;
	}

	public String getRightButtonClickListenerAction() {
		return rightButtonClickListenerAction;
	}

	/**
	 * Returns null when setRightButtonClickListener was never called or was given a null receiver.
	 */
	public Class getRightButtonClickListenerReceiver() {
		return rightButtonClickListenerReceiver;
	}

	public String getRightButtonText() {
		return rightButtonText;
	}

	public int getRightButtonTextColor() {
		return rightButtonTextColor;
	}

	public int getRightButtonTextSize() {
		return rightButtonTextSize;
	}

	public int getTitleTextColor() {
		return titleTextColor;
	}

	public int getTitleTextSize() {
		return titleTextSize;
	}

	/**
	 * Each is...Set getter reports whether its value was chosen explicitly. For example, after
	 * setBackgroundColor("not-a-color"), getBackgroundColor() still returns COLOR_WHITE, while
	 * isBackgroundColorSet() returns false.
	 */
	public boolean isBackgroundColorSet() {
		return backgroundColorSet;
	}

	public boolean isCancellable() {
		return isCancellable;
	}

	public boolean isCancellableSet() {
		return isCancellableSet;
	}

	public boolean isContentTextColorSet() {
		return contentTextColorSet;
	}

	public boolean isContentTextSizeSet() {
		return contentTextSizeSet;
	}

	public boolean isCornerStyleSet() {
		return cornerStyleSet;
	}

	public boolean isDimOnOutside() {
		return isDimOnOutside;
	}

	public boolean isDimOnOutsideSet() {
		return isDimOnOutsideSet;
	}

	public boolean isHasShadow() {
		return hasShadow;
	}

	public boolean isHasShadowSet() {
		return hasShadowSet;
	}

	public boolean isHasTransition() {
		return hasTransition;
	}

	public boolean isHasTransitionSet() {
		return hasTransitionSet;
	}

	public boolean isLeftButtonBackgroundColorSet() {
		return leftButtonBackgroundColorSet;
	}

	public boolean isLeftButtonTextColorSet() {
		return leftButtonTextColorSet;
	}

	public boolean isLeftButtonTextSizeSet() {
		return leftButtonTextSizeSet;
	}

	public boolean isRightButtonBackgroundColorSet() {
		return rightButtonBackgroundColorSet;
	}

	public boolean isRightButtonTextColorSet() {
		return rightButtonTextColorSet;
	}

	public boolean isRightButtonTextSizeSet() {
		return rightButtonTextSizeSet;
	}

	public boolean isShowOnLockScreen() {
		return showOnLockScreen;
	}

	public boolean isShowOnLockScreenSet() {
		return showOnLockScreenSet;
	}

	public boolean isTitleTextColorSet() {
		return titleTextColorSet;
	}

	public boolean isTitleTextSizeSet() {
		return titleTextSizeSet;
	}

	/**
	 * Mutable, chainable builder. Every setter returns this, and create() may be called repeatedly
	 * to take independent snapshots.
	 */
	public static class Builder {
		/**
		 * Full-alpha ARGB values used as the starting colors below.
		 */
		public final static int COLOR_BLACK = 0xFF000000;
		public final static int COLOR_WHITE = 0xFFFFFFFF;
		public final static int COLOR_GRAY = 0xFFE0E0E0;

		/**
		 * Starting values: the dialog is cancellable, shadowed, dimmed outside and animated, and
		 * is not shown on the lock screen. The matching flags stay false until a setter runs.
		 */
		private boolean isCancellable = true;
		private boolean hasShadow = true;
		private boolean isDimOnOutside = true;
		private boolean hasTransition = true;
		private boolean showOnLockScreen = false;

		/**
		 * Initial corner style. Only the private setCornerStyle changes it, so from outside the
		 * class it stays 1 and cornerStyleSet stays false.
		 */
		private int cornerStyle = 1;
		private int backgroundColor = COLOR_WHITE;
		private int titleTextColor = COLOR_BLACK;
		private int titleTextSize = 20;
		private int contentTextColor = COLOR_BLACK;
		private int contentTextSize = 16;
		private int leftButtonTextColor = COLOR_BLACK;
		private int leftButtonTextSize = 16;
		private int leftButtonBackgroundColor = COLOR_GRAY;
		private int rightButtonTextColor = COLOR_BLACK;
		private int rightButtonTextSize = 16;
		private int rightButtonBackgroundColor = COLOR_GRAY;

		private boolean isCancellableSet;
		private boolean hasShadowSet;
		private boolean isDimOnOutsideSet;
		private boolean hasTransitionSet;
		private boolean showOnLockScreenSet;

		private boolean cornerStyleSet;
		private boolean backgroundColorSet;
		private boolean titleTextColorSet;
		private boolean titleTextSizeSet;
		private boolean contentTextColorSet;
		private boolean contentTextSizeSet;
		private boolean leftButtonTextColorSet;
		private boolean leftButtonTextSizeSet;
		private boolean leftButtonBackgroundColorSet;
		private boolean rightButtonTextColorSet;
		private boolean rightButtonTextSizeSet;
		private boolean rightButtonBackgroundColorSet;

		/**
		 * Default labels and broadcast-style action strings for the two buttons. A click-listener
		 * setter replaces an action string, and passing null replaces it with null.
		 */
		private String leftButtonText = "LEFT";
		private String rightButtonText = "RIGHT";
		private Class leftButtonClickListenerReceiver;
		private String leftButtonClickListenerAction = "sdk.defaultdialog.click.left";
		private Class rightButtonClickListenerReceiver;
		private String rightButtonClickListenerAction = "sdk.defaultdialog.click.right";

		/**
		 * Int color check. It drops the alpha byte and formats the remaining 24 bits as "#RRGGBB"
		 * before handing that to Color.parseColor. The calling setter still stores the original
		 * int, alpha included.
		 */
		private boolean isAvailableColor(int color) {
			try {
				// Example: 0x80336699 is masked to 0x336699 and formatted as "#336699". The mask
				// keeps the value between 0 and 0xFFFFFF, so "%06X" always yields exactly six hex
				// digits.
				Color.parseColor(String.format("#%06X", 0xFFFFFF & color));
				return true;
			} catch (Exception e) {
				// A rejected color is only logged and reported as false, so the builder chain
				// continues without throwing.
				CLog.e("Unknown color [" + color + "]");
				return false;
			}
		}

		private Builder setCornerStyle(int cornerStyle) {
			this.cornerStyle = cornerStyle;
			cornerStyleSet = true;

			return this;
		}

		/**
		 * Snapshots the builder's current state into a new config.
		 */
		public DefaultDialogConfig create() {
			return new DefaultDialogConfig(this);
		}

		/**
		 * Pattern shared by every int color setter. A valid color is stored and its flag is set.
		 * An invalid one resets the flag, even if an earlier call had set it, and the last
		 * accepted color stays in place.
		 */
		public Builder setBackgroundColor(int backgroundColor) {
			if (isAvailableColor(backgroundColor)) {
				this.backgroundColor = backgroundColor;
				backgroundColorSet = true;
			} else {
				backgroundColorSet = false;
			}
			return this;
		}

		/**
		 * Boolean and size setters always mark their flag, even when the value equals the default.
		 * For example, setCancellable(true) makes isCancellableSet() true.
		 */
		public Builder setCancellable(boolean isCancellable) {
			this.isCancellable = isCancellable;
			isCancellableSet = true;
			return this;
		}

		public Builder setContentTextColor(int contentTextColor) {
			if (isAvailableColor(contentTextColor)) {
				this.contentTextColor = contentTextColor;
				contentTextColorSet = true;
			} else {
				contentTextColorSet = false;
			}
			return this;
		}

		/**
		 * Sizes are not range-checked, so zero or negative values are stored and flagged as set.
		 */
		public Builder setContentTextSize(int contentTextSize) {
			this.contentTextSize = contentTextSize;
			contentTextSizeSet = true;
			return this;
		}

		public Builder setDimOnOutside(boolean isDimOnOutside) {
			this.isDimOnOutside = isDimOnOutside;
			isDimOnOutsideSet = true;
			return this;
		}

		public Builder setHasShadow(boolean hasShadow) {
			this.hasShadow = hasShadow;
			hasShadowSet = true;
			return this;
		}

		public Builder setHasTransition(boolean hasTransition) {
			this.hasTransition = hasTransition;
			hasTransitionSet = true;
			return this;
		}

		public Builder setLeftButtonBackgroundColor(int leftButtonBackgroundColor) {
			if (isAvailableColor(leftButtonBackgroundColor)) {
				this.leftButtonBackgroundColor = leftButtonBackgroundColor;
				leftButtonBackgroundColorSet = true;
			} else {
				leftButtonBackgroundColorSet = false;
			}
			return this;
		}

		/**
		 * Replaces both the action and the receiver together. Passing only one of them still
		 * overwrites the other.
		 */
		public Builder setLeftButtonClickListener(String listenerAction, Class listenerReceiver) {
			this.leftButtonClickListenerAction = listenerAction;
			this.leftButtonClickListenerReceiver = listenerReceiver;
			return this;
		}

		/**
		 * Label setters store the text as given, null included, and set no flag.
		 */
		public Builder setLeftButtonText(String leftButtonText) {
			this.leftButtonText = leftButtonText;
			return this;
		}

		public Builder setLeftButtonTextColor(int leftButtonTextColor) {
			if (isAvailableColor(leftButtonTextColor)) {
				this.leftButtonTextColor = leftButtonTextColor;
				leftButtonTextColorSet = true;
			} else {
				leftButtonTextColorSet = false;
			}
			return this;
		}

		public Builder setLeftButtonTextSize(int leftButtonTextSize) {
			this.leftButtonTextSize = leftButtonTextSize;
			leftButtonTextSizeSet = true;
			return this;
		}

		public Builder setRightButtonBackgroundColor(int rightButtonBackgroundColor) {
			if (isAvailableColor(rightButtonBackgroundColor)) {
				this.rightButtonBackgroundColor = rightButtonBackgroundColor;
				rightButtonBackgroundColorSet = true;
			} else {
				rightButtonBackgroundColorSet = false;
			}
			return this;
		}

		public Builder setRightButtonClickListener(String listenerAction, Class listenerReceiver) {
			this.rightButtonClickListenerAction = listenerAction;
			this.rightButtonClickListenerReceiver = listenerReceiver;
			return this;
		}

		public Builder setRightButtonText(String rightButtonText) {
			this.rightButtonText = rightButtonText;
			return this;
		}

		public Builder setRightButtonTextColor(int rightButtonTextColor) {
			if (isAvailableColor(rightButtonTextColor)) {
				this.rightButtonTextColor = rightButtonTextColor;
				rightButtonTextColorSet = true;
			} else {
				rightButtonTextColorSet = false;
			}
			return this;
		}

		public Builder setRightButtonTextSize(int rightButtonTextSize) {
			this.rightButtonTextSize = rightButtonTextSize;
			rightButtonTextSizeSet = true;
			return this;
		}

		public Builder setShowOnLockScreen(boolean showOnLockScreen) {
			this.showOnLockScreen = showOnLockScreen;
			showOnLockScreenSet = true;
			return this;
		}

		public Builder setTitleTextColor(int titleTextColor) {
			if (isAvailableColor(titleTextColor)) {
				this.titleTextColor = titleTextColor;
				titleTextColorSet = true;
			} else {
				titleTextColorSet = false;
			}
			return this;
		}

		public Builder setTitleTextSize(int titleTextSize) {
			this.titleTextSize = titleTextSize;
			titleTextSizeSet = true;
			return this;
		}

		/**
		 * String color check. It accepts whatever Color.parseColor accepts, such as "#RRGGBB",
		 * "#AARRGGBB" or a color name the platform knows. Any exception from the parse is logged
		 * and turned into false.
		 */
		private boolean isAvailableColor(String color) {
			try {
				Color.parseColor(color);
				return true;
			} catch (Exception e) {
				CLog.e("Unknown color [" + color + "]");
				return false;
			}
		}

		/**
		 * Parses the string twice: once in the check and once here. Only the second parse produces
		 * the stored ARGB int, so a string such as "#FF0000" is stored as 0xFFFF0000.
		 */
		public Builder setBackgroundColor(String backgroundColor) {
			if (isAvailableColor(backgroundColor)) {
				this.backgroundColor = Color.parseColor(backgroundColor);
				backgroundColorSet = true;
			} else {
				// As with the int setters, a rejected string clears the flag and leaves the
				// previously stored color untouched.
				backgroundColorSet = false;
			}
			return this;
		}

		public Builder setContentTextColor(String contentTextColor) {
			if (isAvailableColor(contentTextColor)) {
				this.contentTextColor = Color.parseColor(contentTextColor);
				contentTextColorSet = true;
			} else {
				contentTextColorSet = false;
			}
			return this;
		}

		public Builder setLeftButtonBackgroundColor(String leftButtonBackgroundColor) {
			if (isAvailableColor(leftButtonBackgroundColor)) {
				this.leftButtonBackgroundColor = Color.parseColor(leftButtonBackgroundColor);
				leftButtonBackgroundColorSet = true;
			} else {
				leftButtonBackgroundColorSet = false;
			}
			return this;
		}

		public Builder setLeftButtonTextColor(String leftButtonTextColor) {
			if (isAvailableColor(leftButtonTextColor)) {
				this.leftButtonTextColor = Color.parseColor(leftButtonTextColor);
				leftButtonTextColorSet = true;
			} else {
				leftButtonTextColorSet = false;
			}
			return this;
		}

		public Builder setRightButtonBackgroundColor(String rightButtonBackgroundColor) {
			if (isAvailableColor(rightButtonBackgroundColor)) {
				this.rightButtonBackgroundColor = Color.parseColor(rightButtonBackgroundColor);
				rightButtonBackgroundColorSet = true;
			} else {
				rightButtonBackgroundColorSet = false;
			}
			return this;
		}

		public Builder setRightButtonTextColor(String rightButtonTextColor) {
			if (isAvailableColor(rightButtonTextColor)) {
				this.rightButtonTextColor = Color.parseColor(rightButtonTextColor);
				rightButtonTextColorSet = true;
			} else {
				rightButtonTextColorSet = false;
			}
			return this;
		}

		public Builder setTitleTextColor(String titleTextColor) {
			if (isAvailableColor(titleTextColor)) {
				this.titleTextColor = Color.parseColor(titleTextColor);
				titleTextColorSet = true;
			} else {
				titleTextColorSet = false;
			}
			return this;
		}
	}

}
