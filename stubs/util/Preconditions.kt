// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package util

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T = value ?: throw NullPointerException(message)
}
