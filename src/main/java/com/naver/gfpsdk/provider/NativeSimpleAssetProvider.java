/*
 * Exposes a nullable image asset for simple native ads to callers.
 */
package com.naver.gfpsdk.provider;

import androidx.annotation.Nullable;

import ads.NativeSimpleImage;

public interface NativeSimpleAssetProvider {
    @Nullable
    NativeSimpleImage getImage();
}
