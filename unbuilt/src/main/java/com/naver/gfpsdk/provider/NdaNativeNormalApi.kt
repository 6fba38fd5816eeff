/*
 * Wraps a loaded NdaNativeAd as the native normal API that callers read ad content from. prepare
 * checks that the ad is present and passes a new instance to the callback's onPrepared, or reports
 * a no-fill error through onApiError. Text and image getters look up fixed asset keys such as
 * "title", "body" and "main_image", so each returns null when the ad lacks that key. View tracking
 * goes to one NdaNativeNormalAdTracker built from the same options, ad and click handler.
 * AdChoices data and muting reach the ad only when custom AdChoices is enabled in the options.
 */
package com.naver.gfpsdk.provider

import com.naver.gfpsdk.internal.provider.NdaAdStyleOption
import com.naver.gfpsdk.internal.provider.NdaNativeAd
import util.ClickHandler
import util.Preconditions
import logging.NasLogger
import ads.AdChoicesData
import ads.AdStyleOption
import ads.ErrorCode
import ads.ErrorReason
import ads.Feedback
import ads.GfpError
import ads.ImageAsset
import ads.MediaData
import ads.NativeNormalAdOptions
import ads.TextWithOption
import model.RenderType

/**
 * The constructor is private, so only prepare creates instances, and prepare only does so after
 * the null check, so every instance holds a non-null ad.
 */
internal class NdaNativeNormalApi private constructor(
    nativeAdOptions: NativeNormalAdOptions,
    private val nativeNormalAd: NdaNativeAd,
    clickHandler: ClickHandler,
    callback: Callback
) : NativeNormalApi(nativeAdOptions, callback) {

    companion object {
        private val LOG_TAG = NdaNativeNormalApi::class.java.simpleName

        @JvmStatic
        internal fun prepare(
            nativeAdOptions: NativeNormalAdOptions,
            nativeNormalAd: NdaNativeAd?,
            clickHandler: ClickHandler,
            callback: Callback
        ) {
            try {
                val ndaNativeAd = Preconditions.checkNotNull(nativeNormalAd, "NdaNativeAd is null.")
                callback.onPrepared(NdaNativeNormalApi(nativeAdOptions, ndaNativeAd, clickHandler, callback))
            } catch (e: Exception) {
                // Any exception in the try block is turned into a no-fill error carrying the
                // exception's message, whether it comes from the null check or from onPrepared
                // itself.
                callback.onApiError(GfpError.create(ErrorCode.LOAD_NO_FILL_ERROR, "GFP_NO_FILL", e.message, ErrorReason.NO_FILL))
            }
        }
    }

    /**
     * Built once when the object is constructed, and returned by tracker on every read, so all
     * callers share this one tracker.
     */
    private val adTracker = NdaNativeNormalAdTracker(nativeAdOptions, nativeNormalAd, clickHandler)

    override val tracker: NativeNormalAdTracker
        get() = adTracker

    /**
     * The safe call makes a missing asset give null instead of throwing.
     */
    private fun findImageAsset(key: String) = nativeNormalAd.findAsset(key)?.imageAsset()

    /**
     * Both text helpers read the same text entry, one with its options and one as plain text, so
     * body and bodyWithOption come from one "body" entry.
     */
    private fun findTextWithOption(key: String) = nativeNormalAd.findTextEntry(key)?.textWithOption()
    private fun findText(key: String) = nativeNormalAd.findTextEntry(key)?.text()

    override val isAdInvalidated: Boolean
        get() = nativeNormalAd.isAdInvalidated

    override val renderType: RenderType
        get() = RenderType.NDA_NATIVE_NORMAL

    override fun getExtraText(assetName: String): String? = findText(assetName)

    override fun getExtraTextWithOption(key: String): TextWithOption? = findTextWithOption(key)

    override val title: String?
        get() = findText("title")

    override val advertiserName: String?
        get() = findText("advertiser")

    override val icon: ImageAsset?
        get() = findImageAsset("icon")

    override val image: ImageAsset?
        get() = findImageAsset("main_image")

    override val mediaData: MediaData?
        get() = nativeNormalAd.mediaData

    override val mediaAltText: String?
        get() = nativeNormalAd.mediaAltText

    override val body: String?
        get() = findText("body")

    override val bodyWithOption: TextWithOption?
        get() = findTextWithOption("body")

    override val socialContext: String?
        get() = findText("social_context")

    override val notice: String?
        get() = findText("notice")

    override val callToAction: String?
        get() = findText("call_to_action")

    override val callToActionWithOption: TextWithOption?
        get() = findTextWithOption("call_to_action")

    override val isCustomAdChoicesEnabled: Boolean
        get() = nativeAdOptions.isCustomAdChoicesEnabled

    /**
     * When custom AdChoices is off, this logs and returns null without asking the ad.
     */
    override val adChoicesData: AdChoicesData?
        get() {
            return if (nativeAdOptions.isCustomAdChoicesEnabled) {
                nativeNormalAd.adChoicesData()
            } else {
                NasLogger.i(LOG_TAG, "Custom ad choices is not enabled.")
                null
            }
        }

    /**
     * Built anew on each read, pairing the style from the options with the ad's own style config.
     */
    override val adStyleOption: AdStyleOption
        get() = NdaAdStyleOption(nativeAdOptions.style, nativeNormalAd.styleConfig())

    /**
     * Feedback reaches the ad only with custom AdChoices enabled; otherwise it is dropped after an
     * info log.
     */
    override fun muteAd(feedback: Feedback) {
        return if (nativeAdOptions.isCustomAdChoicesEnabled) {
            nativeNormalAd.mute(feedback)
        } else {
            NasLogger.i(LOG_TAG, "Custom ad choices is not enabled.")
        }
    }

    override val iconAltText: String?
        get() = nativeNormalAd.iconAltText
}
