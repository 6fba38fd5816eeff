// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package player

enum class PlayerState { IDLE, PLAYING, PAUSED, ENDED }

/** A player's progress in milliseconds. */
data class ProgressUpdate(val position: Long, val bufferedPosition: Long, val duration: Long) {
    companion object {
        @JvmField val NO_POSITION = ProgressUpdate(-1, -1, -1)
    }
}
