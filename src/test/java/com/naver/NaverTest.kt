/*
 * Tests the ad SDK pieces bundled into the app. The init provider binds the SDK core to the app;
 * the full-screen activity reports lifecycle events as broadcasts tagged with a channel; schedule
 * JSON becomes an ad break; the reward close button and time bar react to progress; a video view
 * sizes itself before its video is known.
 */
package com.naver

import android.content.Intent
import android.content.pm.ProviderInfo
import com.caldetec.gs25.Host
import com.naver.ads.NasInitProvider
import com.naver.gfpsdk.VideoScheduleResponse
import com.naver.gfpsdk.internal.provider.fullscreen.FullScreenActivity
import com.naver.gfpsdk.internal.provider.fullscreen.RewardVideoCloseButton
import com.naver.gfpsdk.internal.provider.fullscreen.RewardVideoTimeBar
import common.SdkContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.PlayerState
import player.ProgressUpdate
import video.LinearAdType
import xc.Nas

@RunWith(RobolectricTestRunner::class)
class NaverTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test fun theProviderStartsTheSdkCoreWithTheAppAndRefusesTheDefaultAuthority() {
        // As a device does at app start (the host here starts no providers by itself).
        Robolectric.setupContentProvider(NasInitProvider::class.java, "com.caldetec.gs25.nasinitprovider")
        assertEquals(app, Nas.applicationContext)
        assertEquals("com.caldetec.gs25", SdkContext.config.packageName)
        val info = ProviderInfo().apply { authority = "com.naver.ads.nasinitprovider" }
        // Attaching under the SDK's default authority throws instead of starting a second time.
        assertThrows(IllegalStateException::class.java) { NasInitProvider().attachInfo(app, info) }
    }

    @Test fun theFullScreenActivityBroadcastsItsLifecycleOnItsChannel() {
        Robolectric.setupContentProvider(NasInitProvider::class.java, "com.caldetec.gs25.nasinitprovider")
        val intent = Intent(app, FullScreenActivity::class.java).putExtra(FullScreenActivity.EXTRA_RECEIVE_CHANNEL_ID, "ch-1")
        val controller = Robolectric.buildActivity(FullScreenActivity::class.java, intent).setup()
        controller.get().onBackPressed()
        // Back is ignored while the ad is up, so the activity stays open.
        assertFalse(controller.get().isFinishing)
        controller.get().onWindowFocusChanged(false)
        // Switching to landscape is what produces the config_change event.
        controller.configurationChange(android.content.res.Configuration(app.resources.configuration).apply { orientation = 2 })
        controller.pause().stop().destroy()
        // Only events tagged with this activity's channel ID are kept.
        val events = shadowOf(app).broadcastIntents.filter { it.getStringExtra("GFP_FULL_SCREEN_AD_KEY") == "ch-1" }
        // Focus lost reports hidden, and so does the pause that follows it.
        assertEquals(listOf("ready_to_show", "shown", "hidden", "config_change", "hidden", "destroy"),
            events.map { it.action!!.substringAfterLast('.') })
        // The broadcasts name the app's package, so they reach only the app itself.
        assertEquals("com.caldetec.gs25", events.first().`package`)
    }

    @Test fun aScheduleIsParsed() {
        val json = JSONObject("""{"id":"b1","startDelay":-2,"preFetch":3,"adUnitId":"u","adSources":[{"id":"s1","withRemindAd":1},{"id":"s2"}]}""")
        val adBreak = VideoScheduleResponse.AdBreak.createFromJSONObject(json)!!
        // A negative startDelay of -2 gives a post-roll break.
        assertEquals(LinearAdType.POST_ROLL, adBreak.linearAdType)
        // preFetch is in seconds: 3 becomes 3000 ms.
        assertEquals(3000, adBreak.preFetchMillis)
        assertEquals(listOf("s1", "s2"), adBreak.adSources.map { it.id })
        // An offset given in seconds comes back in milliseconds: 60 gives 60000.
        assertEquals(60000, adBreak.getTimeOffsetMillis(60))
        assertEquals(null, VideoScheduleResponse.AdBreak.createFromJSONObject(null))
    }

    @Test fun theCloseButtonCountsDownAndTheTimeBarFollowsTheProgress() {
        val button = RewardVideoCloseButton(app)
        button.updateCountdown(currentTimeMills = 13500, durationTimeMills = 30000, rewardGrantTime = 15000, hasCompanionAd = false)
        // 13500 ms against a reward at 15000 leaves 1500 ms, shown rounded up as 2 seconds.
        assertEquals("Reward in 2 sec", button.currentText)
        button.updateCountdown(currentTimeMills = 14960, durationTimeMills = 30000, rewardGrantTime = 15000, hasCompanionAd = false)
        // At 14960 ms, only 40 ms before the reward time, the close icon is already visible.
        assertEquals(android.view.View.VISIBLE, button.closeIconView.visibility)

        val bar = RewardVideoTimeBar(app)
        bar.update(PlayerState.PLAYING, ProgressUpdate(5000, 8000, 20000), true)
        // A bar taller than its track still draws the scrub thumb.
        bar.setScrubPosition(10000)
        bar.measure(exactly(200), exactly(100))
        bar.layout(0, 0, 200, 100)
        var thumbRadius = 0f
        // The canvas records the radius passed to drawCircle, the call that draws the thumb.
        bar.draw(object : android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888)) {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: android.graphics.Paint) { thumbRadius = radius }
        })
        assertTrue(thumbRadius > 0)
        // No assertion follows: an update without a position must simply not throw.
        bar.update(PlayerState.PLAYING, ProgressUpdate.NO_POSITION, true)
    }

    private fun exactly(size: Int) = android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY)

    @Test fun aVideoViewKeepsItsRatioUntilTheVideoIsKnown() {
        val view = com.naver.ads.video.player.ResizableTextureView(app)
        // A ratio of 0 means the video size is not known yet.
        view.setAspectRatio(0f)
        view.measure(exactly(1600), exactly(1600))
        // The view falls back to 16:9: 1600 wide gives 1600 * 9 / 16 = 900 high.
        assertEquals(listOf(1600, 900), listOf(view.measuredWidth, view.measuredHeight))
    }
}
