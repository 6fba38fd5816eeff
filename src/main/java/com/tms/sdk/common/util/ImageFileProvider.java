/*
 * Extends FileProvider but catches an IllegalArgumentException thrown during attachment and logs
 * it as a warning instead of rethrowing it.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

public class ImageFileProvider extends FileProvider {

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		try {
			super.attachInfo(context, info);
		} catch(IllegalArgumentException e) {
			CLog.w(e.toString());
		}
	}

}
