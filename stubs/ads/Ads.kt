// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package ads

import android.graphics.drawable.Drawable
import android.net.Uri

open class Image(
    val drawable: Drawable?,
    val uri: Uri,
    val scale: Double,
    val width: Int,
    val height: Int,
    val requiredWidth: Int,
    val requiredHeight: Int
)

class AdStyleOption
class GfpError
class NativeImage
class NativeSimpleAdContainer
class NativeSimpleAdOptions
class NativeSimpleImage
class NonLinearAdInfo
class TextWithOption
class VideoAdInfo
class VideoMediaInfo
