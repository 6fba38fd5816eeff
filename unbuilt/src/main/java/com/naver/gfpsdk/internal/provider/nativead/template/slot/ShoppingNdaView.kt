/*
 * Lays out a shopping native ad slot as a square media image with, below it, a discount and price
 * row, a product title and a coupon or label badge, using one of ten fixed designs. The
 * companion's create turns the ad's assets into a bit mask and looks up the matching SlotLayout.
 * bindAssets fills and shows only the views whose assets exist, then measureContent and onLayout
 * size and place them. Vertical offsets in SlotLayout are in design dp and are divided by the
 * design height, so every position and text size scales with the measured height.
 */
package com.naver.gfpsdk.internal.provider.nativead.template.slot

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.naver.ads.ui.NasFrameLayout
import com.naver.gfpsdk.GfpMediaView
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.internal.provider.ResolvedAd
import com.naver.gfpsdk.internal.provider.ResolvedAdForTemplate
import res.R
import util.DensityUtil
import util.TextLayoutUtil
import util.setViewBounds
import util.setViewSize

internal class ShoppingNdaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSlotView<SlotLayout>(context, attrs, defStyleAttr) {

    /**
     * Served as baseSlotHeight: the 156 dp media-area height, the same value for every SlotLayout.
     */
    private val baseHeight = DEFAULT_HEIGHT_DP
    /**
     * Pixel sizes fixed at construction; measureContent multiplies them by the height scale each
     * pass.
     */
    private val productTextSize = DensityUtil.dpToPixelsAsFloat(context, PRODUCT_TEXT_SIZE_DP)
    private val badgeTextSize = DensityUtil.dpToPixelsAsFloat(context, BADGE_TEXT_SIZE_DP)
    private val badgePadding = DensityUtil.dpToPixelsAsFloat(context, BADGE_PADDING_DP)

    private val mediaContainer: NasFrameLayout
    private val media: GfpMediaView
    private val discountView: TextView
    private val priceView: TextView
    private val productView: TextView
    private val badgeView: TextView

    override val baseSlotHeight: Float
        get() = baseHeight

    /**
     * Badge height as a fraction of the design height, or 0 while no layout is set; multiplied by
     * the content height in measureContent.
     */
    private val badgeHeight: Float
        get() = slotLayout?.let { it.badgeHeightInDp / designHeightInDp } ?: 0f

    private val badgeTop: Float
        get() = slotLayout?.let { it.badgeTop / designHeightInDp } ?: 0f

    private val priceGap: Float
        get() = DensityUtil.dpToPixelsAsFloat(context, GAP_DP)

    /**
     * Converted to pixels before the height scale is applied; falls back to 0 px when no layout is
     * set.
     */
    private val discountTextSize: Float
        get() = DensityUtil.dpToPixelsAsFloat(context, slotLayout?.discountPriceTextSizeInDp ?: 0f)

    private val discountHeight: Float
        get() = slotLayout?.let { it.discountPriceHeightInDp / designHeightInDp } ?: 0f

    private val discountTop: Float
        get() = slotLayout?.let { it.discountTop / designHeightInDp } ?: 0f

    private val productTop: Float
        get() = slotLayout?.let { it.productTop / designHeightInDp } ?: 0f

    init {
        // Inflates into this view itself, so the findViewById calls below find the children.
        LayoutInflater.from(context).inflate(R.layout.shopping_nda_view, this)

        mediaContainer = findViewById(R.id.media_container)

        media = findViewById(R.id.media)
        discountView = findViewById(R.id.discount)
        priceView = findViewById(R.id.price)
        productView = findViewById(R.id.product)
        badgeView = findViewById(R.id.badge)
    }

    override fun measureContent(contentWidth: Int, contentHeight: Int) {
        // Ratio of the actual to the design height, used to scale every text size and padding.
        val dp = contentHeight.toFloat() / designHeight
        // The media container is square, as wide as the content and just as tall.
        setViewSize(mediaContainer, contentWidth, contentWidth)

        val discountTextSize = this.discountTextSize * dp
        val discountHeight = (this.discountHeight * contentHeight).toInt()
        discountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountTextSize)
        setViewBounds(discountView, contentWidth, discountHeight)

        // Price shares the discount's text size and height so both fit one row.
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountTextSize)
        setViewBounds(priceView, contentWidth, discountHeight)

        productView.setTextSize(TypedValue.COMPLEX_UNIT_PX, productTextSize * dp)
        // Product and badge get the whole content box as bounds; only their text sizes differ.
        setViewBounds(productView, contentWidth, contentHeight)

        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeTextSize * dp)
        setViewBounds(badgeView, contentWidth, contentHeight)
        // Re-sizes the badge after measuring: width is the measured text width plus padding on
        // both sides, so with scale 1 and 6 dp at density 2 it gains 2 × 12 = 24 px.
        setViewSize(
            badgeView,
            badgeView.measuredWidth + (badgePadding * dp).toInt() * 2,
            (contentHeight * this.badgeHeight).toInt()
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val contentHeight = measuredHeight
        // Same scale as in measureContent, recomputed from the measured height.
        val contentScale = (contentHeight.toFloat() / designHeight)
        applyAssetSize(mediaContainer, l, t)

        val discountTop = t + (this.discountTop * contentHeight).toInt()
        // Shift the discount text so that its baseline lines up with the price text.
        val baseDiff = priceView.baseline - discountView.baseline
        // With equal baselines the discount keeps its row top; otherwise it moves by the
        // difference so both texts share a baseline.
        val discountViewTop = if (baseDiff != 0) discountTop + baseDiff else discountTop
        applyAssetSize(discountView, l, discountViewTop)

        val discountWidth = discountView.measuredWidth
        // Price follows the discount plus a scaled 4 dp gap; when the discount has no measured
        // width it starts at the left edge instead.
        val priceLeft = if (discountWidth <= 0) l else l + discountWidth + (priceGap * contentScale).toInt()
        applyAssetSize(priceView, priceLeft, discountTop)

        applyAssetSize(productView, l, t + (this.productTop * contentHeight).toInt())

        applyAssetSize(badgeView, l, t + (this.badgeTop * contentHeight).toInt())
    }

    override fun bindAssets(
        nativeAdView: GfpNativeAdView,
        resolvedAdForTemplate: ResolvedAdForTemplate,
        isDarkMode: Boolean
    ): MutableMap<String, View> {
        nativeAdView.setMediaView(media)
        // The media view is always registered, under "main_image"; other entries depend on which
        // assets exist.
        val result = mutableMapOf<String, View>("main_image" to media)
        val bodyColor = when {
            isDarkMode -> ContextCompat.getColor(context, R.color.text_color_dark)
            else -> ContextCompat.getColor(context, R.color.text_color_light)
        }

        val bodyAsset = resolvedAdForTemplate.getAsset("body")
        val discountAsset = resolvedAdForTemplate.getAsset(DISCOUNT_KEY)
        val titleAsset = resolvedAdForTemplate.getAsset("title")
        val badgeLabelAsset = resolvedAdForTemplate.getAsset(LABEL_TEXT_KEY)
        val badgeCouponAsset = resolvedAdForTemplate.getAsset(COUPON_KEY)

        // Each view is hidden first so a rebind with fewer assets leaves no stale view showing.
        discountView.visibility = View.GONE
        // The discount needs the body asset too, since it only appears beside the price.
        if (bodyAsset != null && discountAsset != null) {
            discountView.visibility = View.VISIBLE
            discountView.text = discountAsset.text
            nativeAdView.registerView(DISCOUNT_KEY, discountView)
            result[DISCOUNT_KEY] = discountView
        }

        priceView.visibility = View.GONE
        if (bodyAsset != null) {
            priceView.visibility = View.VISIBLE
            priceView.text = bodyAsset.text
            priceView.setTextColor(bodyColor)
            nativeAdView.setBodyView(priceView)
            result["body"] = priceView
        }

        productView.visibility = View.GONE
        if (titleAsset != null) {
            productView.visibility = View.VISIBLE
            productView.text = titleAsset.text
            productView.setTextColor(bodyColor)
            nativeAdView.setTitleView(productView)
            result["title"] = productView
        }

        badgeView.visibility = View.GONE
        // Coupon wins over label text; both use the one badge view, each with its own colors and
        // key.
        if (badgeCouponAsset != null) {
            badgeView.visibility = View.VISIBLE
            badgeView.text = badgeCouponAsset.text
            badgeView.setTextColor(ContextCompat.getColor(context, R.color.coupon_text_color))
            badgeView.setBackgroundColor(ContextCompat.getColor(context, R.color.coupon_background_color))
            nativeAdView.registerView(COUPON_KEY, badgeView)
            result[COUPON_KEY] = badgeView
        } else if (badgeLabelAsset != null) {
            badgeView.visibility = View.VISIBLE
            badgeView.text = badgeLabelAsset.text
            badgeView.setTextColor(ContextCompat.getColor(context, R.color.label_text_color))
            badgeView.setBackgroundColor(ContextCompat.getColor(context, R.color.label_background_color))
            nativeAdView.registerView(LABEL_TEXT_KEY, badgeView)
            result[LABEL_TEXT_KEY] = badgeView
        }

        // Maps asset keys to the views that show them.
        return result
    }

    /**
     * One entry per mask of present assets; margins and heights are design dp and feed the derived
     * tops below.
     */
    enum class SlotLayout(
        val key: Int,
        override val baseHeightInDp: Float,
        discountPriceTopMarginInDp: Float,
        val discountPriceHeightInDp: Float,
        val discountPriceTextSizeInDp: Float,
        productTopMarginInDp: Float,
        productHeightInDp: Float,
        badgeTopMarginInDp: Float,
        val badgeHeightInDp: Float,
    ) : BaseSlotView.Layout {
        /**
         * Traced for PRICE: discount top 10 + 156 = 166, plus its 22 dp height ends at 188, which
         * is 156 + 32.
         */
        PRICE(1, BASE_HEIGHT_DP + 32f, 10f, 22f, 18f, 0f, 0f, 0f, 0f),
        PRICE_BADGE(0b001001, BASE_HEIGHT_DP + 62f, 10f, 22f, 18f, 6f, 0f, 0f, 24f),
        PRICE_PRODUCT1(0b000011, BASE_HEIGHT_DP + 55f, 10f, 18f, 15f, 6f, 21f, 0f, 0f),
        PRICE_PRODUCT2(0b000101, BASE_HEIGHT_DP + 75f, 10f, 18f, 15f, 6f, 41f, 0f, 0f),
        /**
         * Traced: discount top 166, product top 166 + 18 + 6 = 190, badge top 190 + 21 + 8 = 219,
         * badge end 219 + 24 = 243 = 156 + 87.
         */
        PRICE_PRODUCT1_BADGE(0b001011, BASE_HEIGHT_DP + 87f, 10f, 18f, 15f, 6f, 21f, 8f, 24f),
        PRICE_PRODUCT2_BADGE(0b001101, BASE_HEIGHT_DP + 107f, 10f, 18f, 15f, 6f, 41f, 8f, 24f),

        /**
         * Without a body the discount row has zero margin and height, so the product starts 12 dp
         * under the media at 168.
         */
        PRODUCT1(0b000010, BASE_HEIGHT_DP + 33f, 0f, 0f, 0f, 12f, 21f, 0f, 0f),
        PRODUCT2(0b000100, BASE_HEIGHT_DP + 53f, 0f, 0f, 0f, 12f, 41f, 0f, 0f),
        PRODUCT1_BADGE(0b001010, BASE_HEIGHT_DP + 65f, 0f, 0f, 0f, 12f, 21f, 8f, 24f),
        PRODUCT2_BADGE(0b001100, BASE_HEIGHT_DP + 85f, 0f, 0f, 0f, 12f, 41f, 8f, 24f)
        ;

        // Offsets are measured from the bottom of the square media area.
        val discountTop: Float = discountPriceTopMarginInDp + BASE_HEIGHT_DP

        /**
         * Product starts below the discount row and its margin.
         */
        val productTop: Float = this.discountTop + discountPriceHeightInDp + productTopMarginInDp

        /**
         * Badge starts below the product's reserved lines and its margin.
         */
        val badgeTop: Float = this.productTop + productHeightInDp + badgeTopMarginInDp

        companion object {
            @JvmStatic
            fun findByKey(key: Int): SlotLayout? {
                // Linear search over the entries, whose keys are all distinct; returns null for
                // masks with no entry, such as 0 or a badge alone (0b001000).
                return values().find { it.key == key }
            }
        }
    }

    companion object {
        private const val BASE_HEIGHT_DP = 156f
        private const val DEFAULT_HEIGHT_DP = BASE_HEIGHT_DP
        private const val GAP_DP = 4f
        private const val PRODUCT_TEXT_SIZE_DP = 16f
        private const val BADGE_TEXT_SIZE_DP = 12f
        /**
         * Bits OR-ed together by create to form a SlotLayout key; the two title bits never appear
         * together.
         */
        const val FLAG_BODY = 0b000001
        const val FLAG_TITLE_SINGLE_LINE = 0b000010
        const val FLAG_TITLE_MULTI_LINE = 0b000100
        const val FLAG_LABEL = 0b001000

        private const val DISCOUNT_KEY = "discount"
        private const val LABEL_TEXT_KEY = "labeltext"
        private const val COUPON_KEY = "coupon"

        private const val BADGE_PADDING_DP = 6f

        @JvmStatic
        fun create(context: Context, resolvedAd: ResolvedAd): SlotLayout? {
            val nativeAd = resolvedAd
            var patternKey = 0
            // A throwaway view used only to build a text layout config for counting title lines.
            val textView = TextView(context).apply {
                includeFontPadding = false
            }
            val textConfig = TextLayoutUtil.configFor(textView).copy(
                textPaint = TextPaint().apply {
                    textSize = DensityUtil.dpToPixelsAsFloat(context, PRODUCT_TEXT_SIZE_DP)
                },
                width = DensityUtil.dpToPixels(context, BASE_HEIGHT_DP),
            )

            val bodyAsset = nativeAd.getAsset("body")
            val title = nativeAd.getAsset("title")?.text
            val lineCount = title?.let { TextLayoutUtil.measureLineCount(textConfig, it) }
            val labelTextAsset = nativeAd.getAsset("labeltext")
            val couponAsset = nativeAd.getAsset("coupon")

            // The layout key is a bit mask of the assets that are present.
            if (bodyAsset != null) {
                patternKey = patternKey or FLAG_BODY
            }
            // A null or zero line count adds no title bit; one line picks the single-line bit,
            // more lines the multi-line bit.
            if (lineCount != null && lineCount > 0) {
                patternKey = if (lineCount == 1) {
                    patternKey or FLAG_TITLE_SINGLE_LINE
                } else {
                    patternKey or FLAG_TITLE_MULTI_LINE
                }
            }
            // Label text and coupon set the same bit, since they share the one badge slot.
            if (labelTextAsset != null || couponAsset != null) {
                patternKey = patternKey or FLAG_LABEL
            }

            // Null when no design matches, e.g. when neither body nor title is present.
            return SlotLayout.findByKey(patternKey)
        }
    }

}
