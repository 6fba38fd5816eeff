package com.naver.gfpsdk.provider

import ads.NativeSimpleAdContainer
import ads.NativeSimpleAdOptions

/**
 * This is an abstract class used for tracking, extended for simple native ad.
 */
abstract class NativeSimpleAdTracker(
    val nativeSimpleAdOptions: NativeSimpleAdOptions
) {
    /**
     * Subclasses attach tracking to the container here; untrackView is the matching release.
     */
    abstract fun trackView(container: NativeSimpleAdContainer)

    abstract fun untrackView(container: NativeSimpleAdContainer)
}
