// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package listener

import player.PlayerState
import player.ProgressUpdate

interface ProgressListener {
    fun update(state: PlayerState, progressUpdate: ProgressUpdate, playWhenReady: Boolean)
}
