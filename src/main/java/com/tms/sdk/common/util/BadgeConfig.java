/*
 * Carries up to four badge switches from a caller to whoever applies them. Each switch is a pair
 * of booleans: the value, and a flag the Builder raises whenever the value is given. This lets an
 * explicit false be told apart from a value never given.
 */
package com.tms.sdk.common.util;

/**
 * Badge settings applied by TMS.setBadgeConfig. A value counts only when its "Set" flag is raised.
 */
public class BadgeConfig {
	private boolean notificationBadgeEnabledSet, notificationBadgeEnabled;
	private boolean launcherBadgeEnabledSet, launcherBadgeEnabled;
	private boolean launcherBadgeAutoUpdateEnabledSet, launcherBadgeAutoUpdateEnabled;
	private boolean launcherBadgeAutoClearEnabledSet, launcherBadgeAutoClearEnabled;

	public static class Builder {
		/**
		 * The Builder fills one config object, and create returns that same object, so setters
		 * called after create still change it.
		 */
		private final BadgeConfig config = new BadgeConfig();

		/**
		 * The Set flag is raised for false as well as for true.
		 */
		public Builder setLauncherBadgeEnabled(boolean enabled) {
			config.launcherBadgeEnabledSet = true;
			config.launcherBadgeEnabled = enabled;
			return this;
		}

		public Builder setLauncherBadgeAutoUpdateEnabled(boolean enabled) {
			config.launcherBadgeAutoUpdateEnabledSet = true;
			config.launcherBadgeAutoUpdateEnabled = enabled;
			return this;
		}

		public Builder setLauncherBadgeAutoClearEnabled(boolean enabled) {
			config.launcherBadgeAutoClearEnabledSet = true;
			config.launcherBadgeAutoClearEnabled = enabled;
			return this;
		}

		public Builder setNotificationBadgeEnabled(boolean enabled) {
			config.notificationBadgeEnabledSet = true;
			config.notificationBadgeEnabled = enabled;
			return this;
		}

		public BadgeConfig create() {
			return config;
		}
	}

	/**
	 * A pair never set reads false and false, so a reader should check the Set getter before using
	 * the value.
	 */
	public boolean isNotificationBadgeEnabledSet() { return notificationBadgeEnabledSet; }
	public boolean isNotificationBadgeEnabled() { return notificationBadgeEnabled; }
	public boolean isLauncherBadgeEnabledSet() { return launcherBadgeEnabledSet; }
	public boolean isLauncherBadgeEnabled() { return launcherBadgeEnabled; }
	public boolean isLauncherBadgeAutoUpdateEnabledSet() { return launcherBadgeAutoUpdateEnabledSet; }
	public boolean isLauncherBadgeAutoUpdateEnabled() { return launcherBadgeAutoUpdateEnabled; }
	public boolean isLauncherBadgeAutoClearEnabledSet() { return launcherBadgeAutoClearEnabledSet; }
	public boolean isLauncherBadgeAutoClearEnabled() { return launcherBadgeAutoClearEnabled; }
}
