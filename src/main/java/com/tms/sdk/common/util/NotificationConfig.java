/*
 * Collects notification settings through its Builder, for a caller to read back with getters. Six
 * switches come as value-and-Set-flag pairs. The channel id and name and the click activity's
 * action and class are plain references, where null means not given. All other getters return
 * constants, so those settings always read as not set.
 */
package com.tms.sdk.common.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tms.sdk.ITMSConsts;

/**
 * Notification settings applied by TMS.setNotificationConfig. A value counts only when its "Set" flag is raised.
 */
public class NotificationConfig {
	/**
	 * Each value travels with its Set flag, which the Builder raises for false as well as for
	 * true, so an explicit false differs from a value never given.
	 */
	private boolean expandableSet, expandable, groupableSet, groupable, stackableSet, stackable;
	private boolean vibrateSet, vibrate, ringSet, ring, wakeLockScreenSet, wakeLockScreen;
	/**
	 * These have no Set flag; null means the Builder was never asked for them.
	 */
	private String channelId, channelName;
	private String clickActivityAction;
	private Class<?> clickActivityClass;

	public static class Builder {
		/**
		 * create returns this same object, so Builder calls made after create still change the
		 * created config.
		 */
		private final NotificationConfig config = new NotificationConfig();

		public Builder setExpandable(boolean expandable) {
			config.expandableSet = true;
			config.expandable = expandable;
			return this;
		}

		public Builder setRing(boolean ring) {
			config.ringSet = true;
			config.ring = ring;
			return this;
		}

		public Builder setVibrate(boolean vibrate) {
			config.vibrateSet = true;
			config.vibrate = vibrate;
			return this;
		}

		public Builder setGroupable(boolean groupable) {
			config.groupableSet = true;
			config.groupable = groupable;
			return this;
		}

		public Builder setStackable(boolean stackable) {
			config.stackableSet = true;
			config.stackable = stackable;
			return this;
		}

		public Builder setWakeLockScreen(boolean wakeLockScreen) {
			config.wakeLockScreenSet = true;
			config.wakeLockScreen = wakeLockScreen;
			return this;
		}

		public Builder setChannelId(String channelId) {
			config.channelId = channelId;
			return this;
		}

		public Builder setChannelName(String channelName) {
			config.channelName = channelName;
			return this;
		}

		/**
		 * The action and class are replaced together; passing null for either stores null.
		 */
		public Builder setActivityToMoveWhenClick(String action, Class<?> cls) {
			config.clickActivityAction = action;
			config.clickActivityClass = cls;
			return this;
		}

		public NotificationConfig create() {
			return config;
		}
	}

	public boolean isExpandableSet() { return expandableSet; }
	public boolean isExpandable() { return expandable; }
	public boolean isGroupableSet() { return groupableSet; }
	public boolean isGroupable() { return groupable; }
	public boolean isStackableSet() { return stackableSet; }
	public boolean isStackable() { return stackable; }
	/**
	 * Getters that read no field return fixed values: their Set queries return false, and their
	 * values are null, false or 0, except getLargeIcon, which returns -1.
	 */
	public String getIndicatorForExpand() { return null; }
	public boolean isVibrateSet() { return vibrateSet; }
	public boolean isVibrate() { return vibrate; }
	public boolean isRingSet() { return ringSet; }
	public boolean isRing() { return ring; }
	public boolean isShowPopupActivitySet() { return false; }
	public boolean isShowPopupActivity() { return false; }
	public boolean isShowPopupActivityWhenForegroundSet() { return false; }
	public boolean isShowPopupActivityWhenForeground() { return false; }
	public boolean isWakeLockScreenSet() { return wakeLockScreenSet; }
	public boolean isWakeLockScreen() { return wakeLockScreen; }
	public String getPopupActivity() { return null; }
	public boolean isUseCustomLayoutSet() { return false; }
	public boolean isUseCustomLayout() { return false; }
	public boolean isSmallIconSet() { return false; }
	public int getSmallIcon() { return 0; }
	public boolean isLargeIconSet() { return false; }
	public int getLargeIcon() { return -1; }
	public boolean isColorSet() { return false; }
	public String getColor() { return null; }
	public boolean isSoundSet() { return false; }
	public int getSound() { return 0; }
	public String getChannelId() { return channelId; }
	public String getChannelName() { return channelName; }
	public String getChannelDescription() { return null; }
	public String getChannelMutedName() { return null; }
	public String getChannelMutedDescription() { return null; }
	public boolean isCanModifyNotificationChannelByUserSet() { return false; }
	public boolean isCanModifyNotificationChannelByUser() { return false; }
	public String getClickListenerAction() { return null; }
	public Class<?> getClickListenerReceiver() { return null; }
	public String getEventListenerAction() { return null; }
	public Class<?> getEventListenerReceiver() { return null; }
	public String getInterceptorAction() { return null; }
	public Class<?> getInterceptorReceiver() { return null; }
	public boolean isPrioritySet() { return false; }
	public int getPriority() { return 0; }
	public boolean isImportanceSet() { return false; }
	public int getImportance() { return 0; }
	public boolean isDoNotDisturbSet() { return false; }
	public boolean isDoNotDisturb() { return false; }
	public String getDoNotDisturbStartTime() { return null; }
	public String getDoNotDisturbEndTime() { return null; }
	public Bitmap getLargeIconBitmap() { return null; }
	public boolean isShowThumbnailSet() { return false; }
	public boolean isShowThumbnail() { return false; }
	public boolean isShowThumbnailWhenExpandedSet() { return false; }
	public boolean isShowThumbnailWhenExpanded() { return false; }
	public boolean isShowLargeIconWhenExpandedSet() { return false; }
	public boolean isShowLargeIconWhenExpanded() { return false; }
	public boolean isImageScaleTypeSet() { return false; }
	public ImageView.ScaleType getImageScaleType() { return null; }
	public boolean isPaddingTypeSet() { return false; }
	public ITMSConsts.IMAGE_PADDING_TYPE getPaddingType() { return null; }
	public boolean isRatioTypeSet() { return false; }
	public ITMSConsts.IMAGE_RATIO_TYPE getRatioType() { return null; }
	public String getClickActivityAction() { return clickActivityAction; }
	public Class<?> getClickActivityClass() { return clickActivityClass; }
	public boolean isUseBackStackForClickActivitySet() { return false; }
	public boolean isUseBackStackForClickActivity() { return false; }
}
