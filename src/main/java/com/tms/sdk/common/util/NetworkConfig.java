/*
 * Every method returns a constant: each Set query returns false and each value returns zero or
 * false. A reader that checks the Set flags therefore leaves every network setting as stored. The
 * class holds no state, so all instances behave the same.
 */
package com.tms.sdk.common.util;

/**
 * Network settings applied by TMS.setNetworkConfig; nothing builds one yet, so none is set.
 */
public class NetworkConfig {
	public boolean isNetworkTimeoutSet() { return false; }
	public int getNetworkTimeout() { return 0; }
	public boolean isNetworkRetryCountSet() { return false; }
	public int getNetworkRetryCount() { return 0; }
	public boolean isNetworkBackoffMultiplierSet() { return false; }
	public float getNetworkBackoffMultiplier() { return 0f; }
	public boolean isNetworkPreventDuplicatedRequestEnabledSet() { return false; }
	public boolean isNetworkPreventDuplicatedRequestEnabled() { return false; }
	public boolean isNetworkPreventDuplicatedRequestMinimumIntervalSet() { return false; }
	public int getNetworkPreventDuplicatedRequestMinimumInterval() { return 0; }
}
