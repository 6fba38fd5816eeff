/*
 * Implements the Initializer hook: the user agent factory and Nelo report options are read from
 * SdkInitializer on each access. create sets the logger level from the debug flag, then hands the
 * context, user id, event hub and listener to SdkInitializer.
 */
package com.naver.gfpsdk

import android.content.Context
import util.UserAgentFactory
import common.Initializer
import common.NasLogger
import ads.DebugFlags
import model.SdkInitializer
import uc.EventHub

class GfpInitializer : Initializer {

    override val userAgentFactory: UserAgentFactory
        get() = SdkInitializer.sdk.userAgentFactory

    override val neloReportOptions: Initializer.NeloReportOptions
        get() = SdkInitializer.neloReportOptions

    override fun create(
        context: Context,
        userId: String,
        eventHub: EventHub,
        initializerListener: Initializer.Listener
    ) {
        // The level is set first so that logging during SDK initialization already follows the
        // debug setting.
        NasLogger.setLevel(
            when (DebugFlags.isDebug) {
                true -> NasLogger.LogLevel.DEBUG
                else -> NasLogger.LogLevel.NONE
            }
        )
        SdkInitializer.initialize(
            context,
            userId,
            eventHub,
            initializerListener
        )
    }
}
