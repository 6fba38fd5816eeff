/*
 * Wraps an image for NDA ads with the scale factor fixed at 2.0; the required size defaults to the
 * image's own width and height. The second constructor copies another Image's drawable, URI and
 * size, replacing only the required size.
 */
package com.naver.gfpsdk.provider

import android.graphics.drawable.Drawable
import android.net.Uri
import ads.Image

class NdaImage : Image {

    @JvmOverloads
    constructor(
        drawable: Drawable?,
        uri: Uri,
        width: Int,
        height: Int,
        requiredWidth: Int = width,
        requiredHeight: Int = height
    ) : super(
        drawable,
        uri,
        IMAGE_SCALE_FACTOR,
        width,
        height,
        requiredWidth,
        requiredHeight
    )

    constructor(
        image: Image,
        requiredWidth: Int,
        requiredHeight: Int
    ) : this(
        image.drawable,
        image.uri,
        image.width,
        image.height,
        requiredWidth,
        requiredHeight
    )

    companion object {
        /** Scale factor applied to every NDA image. */
        const val IMAGE_SCALE_FACTOR = 2.0
    }
}
