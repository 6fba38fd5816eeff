/*
 * A frame layout that holds a native ad's asset views and hands them to the ad's NativeNormalApi
 * for tracking. A full-size additional container added at construction is kept on top: addView and
 * bringChildToFront raise it again, removeAllViews re-adds it, and removeView ignores it. Callers
 * assign the asset view properties and may register extra views before calling setNativeAd.
 * setNativeAd requires assetsContainer and adChoicesView to be set.
 */
package com.naver.gfpsdk

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import com.naver.gfpsdk.provider.NativeNormalApi
import util.Preconditions
import common.NasLogger
import ads.NativeAd
import model.NativeAdViewBinder

class GfpNativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), NativeAdViewBinder {

    internal var api: NativeNormalApi? = null
    val additionalContainer: FrameLayout = FrameLayout(context).also {
        it.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Caller-chosen keys map to extra views, and registering a key again replaces the earlier
     * view. These entries are merged last in setNativeAd, so a built-in key such as "title" placed
     * here overrides the property view.
     */
    private val registeredViews = LinkedHashMap<String, View>()

    var advertiserView: View? = null

    var titleView: View? = null

    var bodyView: View? = null

    var callToActionView: View? = null

    var iconView: ImageView? = null

    var mediaView: GfpMediaView? = null

    var socialContextView: View? = null

    var adChoicesView: GfpAdChoicesView? = null

    var assetsContainer: ViewGroup? = null

    var noticeView: View? = null

    init {
        // The overridden addView runs here too, so the container also ends up in front.
        addView(additionalContainer)
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        // The super call keeps this view's own bringChildToFront override from being re-entered.
        super.bringChildToFront(additionalContainer)
    }

    override fun bringChildToFront(child: View?) {
        super.bringChildToFront(child)
        if (additionalContainer != child) {
            super.bringChildToFront(additionalContainer)
        }
    }

    fun findViewGroupByTag(key: String): ViewGroup? {
        // Only direct ViewGroup children are searched. The first one whose tag equals the key is
        // returned, or null if none matches.
        return children.filterIsInstance<ViewGroup>().find { it.tag == key }
    }

    fun registerView(key: String, view: View) {
        registeredViews[key] = view
    }

    override fun removeAllViews() {
        super.removeAllViews()
        super.addView(additionalContainer)
    }

    override fun removeView(child: View?) {
        if (additionalContainer != child) {
            super.removeView(child)
        }
    }

    fun setNativeAd(nativeAd: NativeAd) {
        Preconditions.checkNotNull(
            assetsContainer,
            "Assets container(ViewGroup) has not been assigned yet."
        )
        Preconditions.checkNotNull(
            adChoicesView,
            "AdChoicesView has not been assigned yet."
        )
        val newNativeApi: NativeNormalApi = Preconditions.checkNotNull(
            nativeAd.api,
            "NativeNormalApi object is required."
        )

        val previousNativeAdView = newNativeApi.getTrackedAdView()
        // The ad is already tracking this view, so nothing changes.
        if (previousNativeAdView == this) {
            NasLogger.d(LOG_TAG, "Same 'GfpNativeAdView' and 'NativeNormalApi', so no need to track it back.")
            return
        } else if (previousNativeAdView != null) {
            NasLogger.d(LOG_TAG, "There is a 'GfpNativeAdView' that was previously tracked by the given 'GfpNativeAd'.")
            // The other view stops being tracked and loses its api reference, so it no longer
            // holds this ad.
            previousNativeAdView.api?.untrackView(previousNativeAdView)
            previousNativeAdView.api = null
        }

        // The ad previously bound here stops tracking this view, and the icon background it may
        // have set is cleared.
        api?.let {
            it.untrackView(this)
            iconView?.setBackground(null)
        }
        api = newNativeApi

        val gfpNativeAdViews = LinkedHashMap<String, View>().apply {
            // advertiser
            advertiserView?.let {
                put("advertiser", it)
            }
            // title
            titleView?.let {
                put("title", it)
            }
            // body
            bodyView?.let {
                put("body", it)
            }
            // call_to_action
            callToActionView?.let {
                put("call_to_action", it)
            }
            // icon
            iconView?.let {
                put("icon", it)
            }
            // Alt texts become content descriptions only when the ad supplies them.
            newNativeApi.getIconAltText()?.let {
                iconView?.setContentDescription(it)
            }
            // social_context
            socialContextView?.let {
                put("social_context", it)
            }
            // main_image
            mediaView?.let {
                put("main_image", it)
            }
            newNativeApi.getMediaAltText()?.let {
                mediaView?.setContentDescription(it)
            }
            // notice
            noticeView?.let {
                put("notice", it)
            }

            putAll(registeredViews)
        }

        // Tracking uses the assigned views in the fixed key order, followed by any registered
        // views.
        newNativeApi.trackView(this, gfpNativeAdViews)
    }

    companion object {
        private val LOG_TAG = GfpNativeAdView::class.java.simpleName
    }
}
